/*
 * Common base for the app's screens. It reports each resume and pause to the MobclickAgent
 * analytics session and tracks whether the user left through the home or recent-apps key while the
 * screen was in front. It also offers a runtime-permission helper that reports back through a
 * callback. The system-dialog receiver is registered in onResume and unregistered in onPause, so
 * it listens only while the activity is in the foreground.
 */
package com.example.telshow.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set by the receiver when system dialogs close because of the home or recent-apps key, and
     * cleared again in onResume.
     */
    protected boolean homeKeyPressed = false;

    /**
     * Holds the callback from the latest requestPermissionsIfNeeded call until
     * onRequestPermissionsResult uses it; a new request replaces it.
     */
    private PermissionCallback permissionCallback;

    /**
     * Asks only for the permissions not yet granted, always with request code 1. If every
     * permission is already held, the callback's onResult runs at once; otherwise the answer
     * arrives through onRequestPermissionsResult. A null activity returns without calling the
     * callback.
     */
    protected void requestPermissionsIfNeeded(
            Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> requestList = new ArrayList<>();
        permissionCallback = callback;
        if (null == activity) {
            return;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permission);
            }
        }
        if (!requestList.isEmpty()) {
            ActivityCompat.requestPermissions(activity, requestList.toArray(new String[requestList.size()]), 1);
        } else {
            callback.onResult();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(systemDialogReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1 belongs to requestPermissionsIfNeeded, and other codes are left to
        // subclasses. An empty result array, which the system delivers when the request is
        // interrupted, calls neither callback method.
        if (requestCode == 1) {
            List<String> deniedList = new ArrayList<>();
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedList.add(permissions[i]);
                    }
                }
                if (deniedList.isEmpty()) {
                    permissionCallback.onResult();
                } else {
                    permissionCallback.onDenied(deniedList);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Cleared before the receiver is registered again. Subclasses that act on the flag must
        // read it before calling super.onResume.
        homeKeyPressed = false;
        registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, action)) {
                String reason = intent.getStringExtra("reason");
                // The reason extra separates the home and recent-apps keys from other dialog
                // dismissals; any other reason leaves the flag unchanged.
                if (TextUtils.equals("homekey", reason) || TextUtils.equals("recentapps", reason)) {
                    homeKeyPressed = true;
                }
            }
        }
    };

    /**
     * onResult means every requested permission is granted; onDenied receives the names the user
     * refused.
     */
    public interface PermissionCallback {
        void onResult();

        void onDenied(List<String> notGrantedList);
    }
}
