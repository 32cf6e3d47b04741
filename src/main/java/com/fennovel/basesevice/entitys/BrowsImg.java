package com.fennovel.basesevice.entitys;

import java.io.Serializable;

/**
 * One image for the image browser: page title, path or URL, and its index in the list.
 */
public class BrowsImg implements Serializable {
    private String title;
    private String imgPath;
    private int imgIndex;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getImgIndex() {
        return imgIndex;
    }

    public void setImgIndex(int imgIndex) {
        this.imgIndex = imgIndex;
    }
}
