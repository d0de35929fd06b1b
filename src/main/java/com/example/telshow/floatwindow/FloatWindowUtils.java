/*
 * Checks and requests the permission to draw over other apps. isFloatWindowAllowed first asks a
 * device vendor's security content provider for this package's row, then falls back to a second
 * vendor permission provider, and treats a mode of 0 as allowed. requestFloatWindow runs an
 * AndPermission request for SYSTEM_ALERT_WINDOW. Its dialogs offer to continue, cancel, open the
 * app's permission settings or launch the vendor's security app. All methods are static and keep
 * no state.
 */
package com.example.telshow.floatwindow;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class FloatWindowUtils {
    /**
     * 判断是否已开启悬浮窗权限
     */
    public static boolean isFloatWindowAllowed(Context context) {
        // A null context is rejected before any query is made.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        String packageName = context.getPackageName();
        Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
        String selection = "pkgname = ?";
        // The ? placeholder is bound to this app's package name, so only this app's row can match.
        String[] selectionArgs = new String[]{packageName};

        // query returns null when no provider answers this URI; that case falls through to the
        // second provider.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

        if (cursor != null) {
            // Only the first matching row is read, and the cursor is closed on each branch before
            // returning.
            if (cursor.moveToFirst()) {
                int currentMode = cursor.getInt(cursor.getColumnIndex("currentlmode"));
                cursor.close();
                // Mode 0 means allowed. Any other value, such as 1, returns false without
                // consulting the second provider.
                return currentMode == 0;
            } else {
                cursor.close();
                // An empty cursor means the first provider has no row for this app, so the second
                // provider decides.
                return isVivoFloatWindowAllowed(context);
            }
        } else {
            return isVivoFloatWindowAllowed(context);
        }
    }

    public static void requestFloatWindow(Context context) {
        requestOverlayPermission(context);
    }

    /**
     * Runs the same lookup against a second provider. It returns false when the provider is
     * absent, has no row for this package, or reports a nonzero currentmode.
     */
    private static boolean isVivoFloatWindowAllowed(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{packageName};

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                boolean isAllow = cursor.getInt(cursor.getColumnIndex("currentmode")) == 0;
                cursor.close();
                return isAllow;
            } else {
                cursor.close();
            }
        }

        return false;
    }

    private static void requestOverlayPermission(final Context context) {
        // The chain only configures the request; nothing is asked until start() at the end.
        AndPermission.with(context).permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                        // setCancelable(false) stops the dialog from being closed by the back key
                        // or by tapping outside it, so a button must be chosen.
                        AlertDialog.newBuilder(context).setCancelable(false).setTitle("悬浮窗权限申请")
                                .setMessage("为了保证来电秀正常使用，请先授予悬浮窗权限！(部分手机可能需要去i管家---->软件管家那里开启！)")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        executor.execute();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        executor.cancel();
                                    }
                                })
                                .setNeutralButton("去i管家开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // getLaunchIntentForPackage returns null when the security
                                        // app is not installed, and in that case the tap does
                                        // nothing.
                                        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                                        if (intent != null) {
                                            context.startActivity(intent);
                                        }
                                    }
                                }).show();
                    }
                }).onGranted(new Action() {
            @Override
            public void onAction(List<String> permissions) {
            }
        }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                // The dialog appears only when the permission is refused with no further prompting
                // allowed; an ordinary refusal ends with nothing shown.
                if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                    AlertDialog.newBuilder(context).setCancelable(false).setTitle("悬浮窗权限申请")
                            .setMessage("为了保证来电秀正常使用，请先授予悬浮窗权限！(部分手机可能需要去i管家---->软件管家那里开启！)")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system settings page for this app so that the user
                                    // can grant the permission by hand.
                                    AndPermission.permissionSetting(context).execute();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNeutralButton("去i管家开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                                    if (intent != null) {
                                        context.startActivity(intent);
                                    }
                                }
                            }).show();
                }
            }
        }).start();
    }
}
