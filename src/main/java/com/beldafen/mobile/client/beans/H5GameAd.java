package com.beldafen.mobile.client.beans;

import java.io.Serializable;

/**
 * An ad in a game list or on a game's page. type is "link" (link is a URL), "tag" or "theme" (link
 * is the id of the list and content its title).
 */
public class H5GameAd implements Serializable {
    public String image;
    public String type;
    public String link;
    public String content;
}
