// Stand-in for Facebook Audience Network (com.facebook.ads): not the real SDK. Ad sizes in dp; a
// width of -1 fills the parent.
package com.facebook.ads;

public class AdSize {

    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
