package com.beldafen.mobile.client.beans;

import com.google.gson.annotations.SerializedName;

public class HomeTabsListBean  {

    /**
     * Gson maps the JSON key "new", a Java keyword, onto this field.
     */
    @SerializedName("new")
    public H5ListDataBean newest;

    public H5ListDataBean recommend;



}
