/*
 * A menu list entry with an icon resource ID, its text and an optional URL, reported as view type
 * 0 to a multi-item adapter.
 */
package com.example.telshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MenuItem implements MultiItemEntity {
    private int imgId;
    private String content;
    private String url;

    /**
     * url is not set by the constructor and stays null until setUrl is called.
     */
    public MenuItem(int imgId, String content) {
        this.imgId = imgId;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getImgId() {
        return imgId;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
