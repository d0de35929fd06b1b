// Stand-in for the AndPermission library: the executor a rationale uses to go on or cancel.
package com.yanzhenjie.permission;

public interface g {
    /**
     * Goes on: opens the setting page for the denied permissions.
     */
    void b();

    /**
     * Cancels: reports the denied permissions.
     */
    void c();
}
