/*
 * Holds one gallery photo; orientation -1 means unknown until it is set.
 */
package com.tallania.news.image;

public class ImageItem {
    public String path;
    public boolean selected;
    public int imageId;
    protected int orientation;

    public ImageItem() {
        selected = false;
        orientation = -1;
    }
}
