package com.beldafen.mobile.client.beans;

import unnamed.FieldAlias;

public class HomeTabsListBean  {

    /**
     * "new" is a Java keyword, so the field uses a different name and is aliased.
     */
    @FieldAlias(alias = "new")
    public H5ListDataBean newest;

    public H5ListDataBean recommend;



}
