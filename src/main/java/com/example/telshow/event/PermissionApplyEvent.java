package com.example.telshow.event;

/**
 * EventBus event posted after a permission request returns.
 */
public class PermissionApplyEvent {
    public final boolean granted;
    public final String[] permissions;

    public PermissionApplyEvent(boolean granted, String[] permissions) {
        this.granted = granted;
        this.permissions = permissions;
    }
}
