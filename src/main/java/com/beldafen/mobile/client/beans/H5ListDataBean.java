package com.beldafen.mobile.client.beans;

import java.util.List;

/**
 * One page of a game list and the total count of the list.
 */
public class H5ListDataBean {
    public List<H5GameBean> list;
    public int count;
}
