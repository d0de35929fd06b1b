/*
 * One settings row holding string resource IDs for its title and description, plus an on/off flag.
 * Whoever displays the row resolves the IDs to text.
 */
package com.example.telshow.bean;

public class SettingInfo {
    private int titleResId;
    private int contentResId;
    private boolean isChoice;

    /**
     * Arguments are stored as given, with no check that the IDs refer to existing resources.
     */
    public SettingInfo(int titleResId, int contentResId, boolean isChoice) {
        this.titleResId = titleResId;
        this.contentResId = contentResId;
        this.isChoice = isChoice;
    }

    public int getContentResId() {
        return contentResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public void setContentResId(int contentResId) {
        this.contentResId = contentResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
}
