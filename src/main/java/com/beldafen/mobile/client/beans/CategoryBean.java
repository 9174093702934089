/*
 * Plain data holder for a category: id, title and image URL.
 */
package com.beldafen.mobile.client.beans;

public class CategoryBean {
    public String id;
    public String title;
    public String imgUrl;
}
