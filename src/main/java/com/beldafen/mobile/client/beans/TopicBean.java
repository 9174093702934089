/*
 * Plain data holder for a topic: id, name and cover picture URL.
 */
package com.beldafen.mobile.client.beans;

public class TopicBean {
    public String id;
    public String name;
    public String cover_pic;
}
