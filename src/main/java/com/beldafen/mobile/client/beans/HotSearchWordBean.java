package com.beldafen.mobile.client.beans;

/**
 * A hot search word. type is "link" (link is a URL), "tag" or "theme" (link is the id of the list
 * and content its title); any other type searches for key.
 */
public class HotSearchWordBean {
    public String key;
    public String type;
    public String link;
    public String content;
}
