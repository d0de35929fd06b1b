/*
 * A menu entry with an icon resource ID, its text and a mutable selected flag, reported as view
 * type 1 so that a multi-item adapter can give it a layout different from MenuItem's type 0.
 */
package com.example.telshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MenuSelectableItem implements MultiItemEntity {
    private int imgId;
    private String content;
    private boolean isChoice;

    public MenuSelectableItem(int imgId, String content, boolean isChoice) {
        this.imgId = imgId;
        this.content = content;
        this.isChoice = isChoice;
    }

    public String getContent() {
        return content;
    }

    public int getImgId() {
        return imgId;
    }

    public boolean isChoice() {
        return isChoice;
    }

    /**
     * Changes only this instance; the flags of other entries are left as they are.
     */
    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}
