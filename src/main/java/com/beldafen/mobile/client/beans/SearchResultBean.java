package com.beldafen.mobile.client.beans;

import java.util.List;

/**
 * One page of search results and the total count of results.
 */
public class SearchResultBean {
    public List<H5GameBean> list;
    public int count;
}
