// Stand-in for the AndPermission library: checks permissions (the overlay permission through
// Settings.canDrawOverlays) and sends the user to the matching settings page.
package com.yanzhenjie.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b_2 {

    public static Request b(Context context) {
        return new Request(context);
    }

    public static Setting a(Context context) {
        return new Setting(context);
    }

    /**
     * True when any of the permissions is still not granted.
     */
    public static boolean a(Context context, List<String> permissions) {
        return !deniedOf(context, permissions).isEmpty();
    }

    private static List<String> deniedOf(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void start(Context context, String action) {
        Intent intent = new Intent(action, Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Request implements g {
        private final Context context;
        private List<String> permissions = new ArrayList<>();
        private List<String> denied = new ArrayList<>();
        private e_2 rationale;
        private a_2 onGranted;
        private a_2 onDenied;

        Request(Context context) {
            this.context = context;
        }

        public Request a(String... permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }

        public Request a(e_2 rationale) {
            this.rationale = rationale;
            return this;
        }

        public Request a(a_2 onGranted) {
            this.onGranted = onGranted;
            return this;
        }

        public Request b(a_2 onDenied) {
            this.onDenied = onDenied;
            return this;
        }

        /**
         * Starts the request: reports a full grant at once, otherwise shows the rationale or
         * opens the settings page.
         */
        public void a() {
            denied = deniedOf(context, permissions);
            if (denied.isEmpty()) {
                if (onGranted != null) {
                    onGranted.a(permissions);
                }
            } else if (rationale != null) {
                rationale.a(context, denied, this);
            } else {
                b();
            }
        }

        @Override
        public void b() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && denied.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                start(context, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            } else {
                start(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            }
        }

        @Override
        public void c() {
            if (onDenied != null) {
                onDenied.a(denied);
            }
        }
    }

    public static class Setting {
        private final Context context;

        Setting(Context context) {
            this.context = context;
        }

        /**
         * Opens this app's details page in the system settings.
         */
        public void a() {
            start(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
    }
}
