/*
 * A Gson model of a theme listing. count and list are read from the JSON keys of those names, and
 * each list element becomes a Theme that holds the string fields for one theme.
 */
package com.example.telshow.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ThemeData {
    /**
     * This is the value sent in the JSON, not one derived from themeList, so it need not equal
     * themeList.size().
     */
    @SerializedName("count")
    private int count;
    @SerializedName("list")
    private List<Theme> themeList;

    public int getCount() {
        return count;
    }

    public List<Theme> getThemeList() {
        return themeList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setThemeList(List<Theme> themeList) {
        this.themeList = themeList;
    }

    @Override
    public String toString() {
        // The list's toString prints each Theme with Object's default toString, which gives the
        // class name and hash code rather than the fields.
        return "ThemeData{" +
                "count=" + count +
                ", themeList=" + themeList +
                '}';
    }

    /**
     * Static so that Gson can build it without an outer ThemeData instance. Being Serializable
     * lets a Theme be put into an Intent or Bundle as an extra.
     */
    public static class Theme implements Serializable {
        private String id;
        private String title;
        private String preview;
        private String video;
        private String answer;
        private String refuse;
        private String portrait;
        private String caller;

        public String getAnswer() {
            return answer;
        }

        public String getCaller() {
            return caller;
        }

        public String getId() {
            return id;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getPreview() {
            return preview;
        }

        public String getRefuse() {
            return refuse;
        }

        public String getTitle() {
            return title;
        }

        public String getVideo() {
            return video;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setCaller(String caller) {
            this.caller = caller;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public void setRefuse(String refuse) {
            this.refuse = refuse;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVideo(String video) {
            this.video = video;
        }
    }
}
