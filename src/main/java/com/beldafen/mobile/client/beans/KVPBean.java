package com.beldafen.mobile.client.beans;

/**
 * A named entry with an icon.
 */
public class KVPBean {

    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
