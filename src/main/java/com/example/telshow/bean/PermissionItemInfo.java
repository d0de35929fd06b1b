/*
 * Describes one runtime permission for display: the permission string, its title, a resource ID
 * and whether it is currently granted.
 */
package com.example.telshow.bean;

public class PermissionItemInfo {
    private String permission;
    private String title;
    private int resId;
    private boolean isGranted;

    /**
     * resId is not taken here and stays 0 until setResId is called.
     */
    public PermissionItemInfo(String permission, String title, boolean isGranted) {
        this.permission = permission;
        this.title = title;
        this.isGranted = isGranted;
    }

    public String getPermission() {
        return permission;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGranted() {
        return isGranted;
    }

    /**
     * Only stores the flag; it neither queries nor requests the permission.
     */
    public void setGranted(boolean granted) {
        isGranted = granted;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
