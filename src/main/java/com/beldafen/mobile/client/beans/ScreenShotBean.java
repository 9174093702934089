package com.beldafen.mobile.client.beans;

/**
 * A screenshot: the full picture and its thumbnail.
 */
public class ScreenShotBean {
    public String original_picture;
    public String internal_picture;
}
