package com.beldafen.mobile.client.beans;

import java.util.List;

/**
 * The first home page: the focus banners and the first page of both lists.
 */
public class HomeInitialBean {
    public List<H5GameBean> focus;
    public HomeTabsListBean list;
}
