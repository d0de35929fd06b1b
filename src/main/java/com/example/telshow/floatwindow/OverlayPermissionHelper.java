/*
 * isOverlayAllowed answers by API level. From M it uses the platform check. From KitKat it calls
 * the hidden checkOp through reflection with the overlay op, the app's uid and the package name.
 * Below KitKat it returns true. requestOverlayPermission opens the matching settings page in a new
 * task.
 */
package com.example.telshow.floatwindow;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Checks and requests the system overlay ("draw over other apps") permission.
 */
public class OverlayPermissionHelper {
    /**
     * AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden before API 23.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean isOverlayAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
                // Takes the op number, the calling app's uid and its package, and returns the op
                // mode as an Integer.
                int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
                // Only MODE_ALLOWED passes; ignored, errored or default modes read as not allowed.
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure of the reflective call, such as the method being absent, counts as
                // not allowed.
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the overlay permission page from M on, otherwise the app's details page.
     */
    public static void requestOverlayPermission(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        // Lets a service or application context start the page, since no activity task is
        // required.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
