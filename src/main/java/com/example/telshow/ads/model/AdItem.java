/*
 * Data holder for one ad, filled by Gson from the ad JSON with the key names given by the
 * annotations. A field stays null when its key is absent.
 */
package com.example.telshow.ads.model;

import com.google.gson.annotations.SerializedName;

public class AdItem {
    @SerializedName("title")
    private String title;
    @SerializedName("pack")
    private String pkn;
    @SerializedName("content")
    private String content;
    // 小icon
    @SerializedName("icon")
    private String icon;
    // 大Icon
    @SerializedName("big_icon")
    private String big_icon;

    /**
     * Gives Gson a no-argument constructor to create instances before it fills the fields.
     */
    public AdItem() {
    }

    public AdItem(String title, String pkn, String content, String icon, String big_icon) {
        this.title = title;
        this.pkn = pkn;
        this.content = content;
        this.icon = icon;
        this.big_icon = big_icon;
    }

    public String getBig_icon() {
        return big_icon;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getPkn() {
        return pkn;
    }

    public String getTitle() {
        return title;
    }

    public void setBig_icon(String big_icon) {
        this.big_icon = big_icon;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPkn(String pkn) {
        this.pkn = pkn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "AdItem{" +
                "title='" + title + '\'' +
                ", pkn='" + pkn + '\'' +
                ", content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", big_icon='" + big_icon + '\'' +
                '}';
    }
}
