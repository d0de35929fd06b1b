/*
 * Works out which runtime permissions, system settings and overlay rights the app still lacks, and
 * steers the user to fix them through dialogs. countMissingPermissions picks one of three item
 * lists by manufacturer and Android version. checkPermissions turns a non-zero count into a repair
 * dialog that opens a manufacturer-specific permissions activity, and requestOverlayPermission
 * handles the draw-over-apps right on its own. Manufacturer tests compare the string from
 * AutoStartUtil.getManufacturer with a lowercase brand name. showAutoStartGuide configures
 * auto-start guide overlays on OPPO devices and shows the general lead overlay on all others.
 */
package com.example.telshow.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.example.flashphone.R;
import com.example.telshow.bean.PermissionItemInfo;
import com.example.telshow.floatwindow.FloatWindowUtils;
import com.example.telshow.floatwindow.OverlayPermissionHelper;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.view.activity.LeadActivity;
import com.example.telshow.view.activity.OppoPermissionsSupportActivity;
import com.example.telshow.view.activity.PermissionsActivity;
import com.example.telshow.view.activity.VivoPermissionsSupportActivity;
import com.example.telshow.view.fragment.AutoStartOverlay;
import com.example.telshow.view.fragment.LeadOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请帮助类
 */
public class PermissionHelper {
    /**
     * Invoked after either button of the repair dialog. It is never invoked when nothing is
     * missing, because no dialog is shown then.
     */
    public interface Callback {
        void onResult();
    }

    public static boolean checkPermissions(Context context) {
        return checkPermissions(context, null);
    }

    /**
     * Returns true only when the chosen list is empty. Otherwise it shows a non-cancelable dialog
     * and returns false at once, before the user answers, so any follow-up work has to go in the
     * callback. The positive button picks its activity in the same order countMissingPermissions
     * uses: OPPO below Android M, then VIVO, then the default screen.
     */
    public static boolean checkPermissions(final Context context, final Callback callback) {
        int count = countMissingPermissions(context);
        if (count > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.repair_dialog_title)
                    .setMessage(R.string.repair_dialog_message)
                    .setPositiveButton(R.string.repair_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (PermissionHelper.isOppoRom(context)) {
                                context.startActivity(new Intent(context, OppoPermissionsSupportActivity.class));
                            } else if (PermissionHelper.isVivoRom(context)) {
                                context.startActivity(new Intent(context, VivoPermissionsSupportActivity.class));
                            } else {
                                context.startActivity(new Intent(context, PermissionsActivity.class));
                            }
                            // Runs right after the activity is started, not when the user comes
                            // back from it.
                            if (callback != null) {
                                callback.onResult();
                            }
                        }
                    })
                    .setNegativeButton(R.string.repair_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onResult();
                            }
                        }
                    }).setCancelable(false).create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns false whenever it shows a dialog and true otherwise. That includes devices below
     * Android M that are not OPPO, which are not checked at all. Both dialogs can be closed only
     * through their buttons, and the negative button only dismisses.
     */
    public static boolean requestOverlayPermission(final Context context) {
        // Settings.canDrawOverlays exists only from Android M, so below M only OPPO devices are
        // checked, through OverlayPermissionHelper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && isOppoDevice(context) && !OverlayPermissionHelper.isOverlayAllowed(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.overlay_dialog_title)
                    .setMessage(R.string.overlay_dialog_message)
                    .setPositiveButton(R.string.overlay_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            OverlayPermissionHelper.requestOverlayPermission(context);
                            Intent intent = new Intent(context, LeadActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context
                            // is not an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.overlay_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.overlay_dialog_title)
                    .setMessage(R.string.overlay_dialog_message)
                    .setPositiveButton(R.string.overlay_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, LeadActivity.class);
                            // The package URI opens the overlay settings page for this app alone
                            // rather than the full list.
                            Intent overlaySettingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                            // startActivities builds a back stack in array order, so LeadActivity
                            // ends up on top of the overlay settings screen, which appears when
                            // LeadActivity is left.
                            context.startActivities(new Intent[]{overlaySettingsIntent, intent});
                        }
                    })
                    .setNegativeButton(R.string.overlay_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        }

        return true;
    }

    /**
     * 是否是 Android 6.0 以下的 oppo 设备
     */
    public static boolean isOppoRom(Context context) {
        // True only when getManufacturer returns exactly "oppo" and the device runs below Android
        // M. An OPPO device on M or later therefore counts as a default device in
        // countMissingPermissions and checkPermissions.
        return TextUtils.equals("OPPO".toLowerCase(), AutoStartUtil.getManufacturer()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * 是否 VIVO 设备
     */
    public static boolean isVivoRom(Context context) {
        // Same exact lowercase match as isOppoRom, with no version limit, so every VIVO device
        // takes the VIVO path.
        return TextUtils.equals("VIVO".toLowerCase(), AutoStartUtil.getManufacturer());
    }

    /**
     * 判断设备是否是 OPPO
     */
    public static boolean isOppoDevice(Context context) {
        // Brand test without the version limit of isOppoRom. requestOverlayPermission adds its own
        // pre-M condition next to it.
        return TextUtils.equals("OPPO".toLowerCase(), AutoStartUtil.getManufacturer());
    }

    /**
     * Only the size of the chosen list is used. The order of the tests matters: an OPPO device on
     * Android 7 fails isOppoRom, is not VIVO, and so is measured with the default list. Each
     * builder catches exceptions and returns what it had gathered so far, so a failure part-way
     * through gives a lower count.
     */
    public static int countMissingPermissions(Context context) {
        List<PermissionItemInfo> list;
        if (isOppoRom(context)) {
            list = getOppoPermissionItems(context);
        } else if (isVivoRom(context)) {
            list = getVivoPermissionItems(context);
        } else {
            list = getDefaultPermissionItems(context);
        }
        return list.size();
    }

    /**
     * 获取 OPPO 权限列表
     */
    public static List<PermissionItemInfo> getOppoPermissionItems(Context context) {
        // Items are added in a fixed order, each only when missing. An empty list means there is
        // nothing to repair.
        List<PermissionItemInfo> list = new ArrayList<>();
        try {
            // Only the overlay right is checked live, through OverlayPermissionHelper.
            if (!OverlayPermissionHelper.isOverlayAllowed(context)) {
                PermissionItemInfo info = new PermissionItemInfo(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context.getString(R.string.permission_manage_overlay), false);
                info.setResId(R.drawable.icon_call_phone);
                list.add(info);
            }

            // The four items after the overlay check rest on stored preference flags rather than
            // checkSelfPermission. With the default of false, each stays listed until its key is
            // stored as true.
            if (!PreferenceUtil.getBoolean(context, "application_details_settings", false)) {
                PermissionItemInfo info = new PermissionItemInfo("APPLICATION_DETAILS_SETTINGS", context.getString(R.string.permission_application_details_settings), false);
                info.setResId(R.drawable.icon_read_contacts);
                list.add(info);
            }

            if (!PreferenceUtil.getBoolean(context, "oppo_permission_contacts", false)) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_read_contacts), false);
                info.setResId(R.drawable.icon_constacts);
                list.add(info);
            }

            if (!PreferenceUtil.getBoolean(context, "oppo_permission_call_phone", false)) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_call_phone), false);
                info.setResId(R.drawable.icon_per_phone);
                list.add(info);
            }

            if (!PreferenceUtil.getBoolean(context, "oppo_permission_storage", false)) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_write_external_storage), false);
                info.setResId(R.drawable.icon_sdcart);
                list.add(info);
            }
        } catch (Exception e) {
            // An exception ends the scan early, and the items added before it are still returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取 VIVO 权限列表
     */
    public static List<PermissionItemInfo> getVivoPermissionItems(Context context) {
        List<PermissionItemInfo> list = new ArrayList<>();
        try {
            // This list differs from the default list only here: the overlay right comes from
            // FloatWindowUtils instead of Settings.canDrawOverlays, and it is checked on every
            // Android version.
            if (!FloatWindowUtils.isFloatWindowAllowed(context)) {
                PermissionItemInfo info = new PermissionItemInfo(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context.getString(R.string.permission_manage_overlay), false);
                info.setResId(R.drawable.icon_call_phone);
                list.add(info);
            }

            // The call-log item is offered only from Android P on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.READ_CALL_LOG, context.getString(R.string.permission_call_log), false);
                info.setResId(R.drawable.icon_call_log);
                list.add(info);
            }

            // The listener item is offered only on JELLY_BEAN_MR2 and later. On older releases a
            // disabled listener adds nothing.
            if (!isNotificationListenerEnabled(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    PermissionItemInfo info = new PermissionItemInfo("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", context.getString(R.string.permission_notification), false);
                    info.setResId(R.drawable.icon_listener);
                    list.add(info);
                }
            }

            // Checked on every version, outside the Android M block below.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.PROCESS_OUTGOING_CALLS, context.getString(R.string.permission_call_window_default), false);
                info.setResId(R.drawable.icon_call_window);
                list.add(info);
            }

            // The remaining runtime checks and the app-details flag apply only from M on. Below M
            // this list can hold at most the overlay, listener and outgoing-call items.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_write_external_storage), false);
                    info.setResId(R.drawable.icon_sdcart);
                    list.add(info);
                }

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_call_phone), false);
                    info.setResId(R.drawable.icon_per_phone);
                    list.add(info);
                }

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_read_contacts), false);
                    info.setResId(R.drawable.icon_constacts);
                    list.add(info);
                }

                // Unlike the checks around it, this item depends on a stored flag that defaults to
                // false, the same key the OPPO list reads.
                if (!PreferenceUtil.getBoolean(context, "application_details_settings", false)) {
                    PermissionItemInfo info = new PermissionItemInfo("APPLICATION_DETAILS_SETTINGS", context.getString(R.string.permission_application_details_settings), false);
                    info.setResId(R.drawable.icon_read_contacts);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取默认权限列表
     */
    public static List<PermissionItemInfo> getDefaultPermissionItems(Context context) {
        List<PermissionItemInfo> list = new ArrayList<>();
        try {
            // The overlay item is listed only from M on, where Settings.canDrawOverlays exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                PermissionItemInfo info = new PermissionItemInfo(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context.getString(R.string.permission_manage_overlay), false);
                info.setResId(R.drawable.icon_call_phone);
                list.add(info);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.READ_CALL_LOG, context.getString(R.string.permission_call_log), false);
                info.setResId(R.drawable.icon_call_log);
                list.add(info);
            }

            if (!isNotificationListenerEnabled(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    PermissionItemInfo info = new PermissionItemInfo("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", context.getString(R.string.permission_notification), false);
                    info.setResId(R.drawable.icon_listener);
                    list.add(info);
                }
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.PROCESS_OUTGOING_CALLS, context.getString(R.string.permission_call_window_default), false);
                info.setResId(R.drawable.icon_call_window);
                list.add(info);
            }

            // Below M only the listener and outgoing-call items can appear. For example, an
            // Android 5 device with the listener enabled and PROCESS_OUTGOING_CALLS granted
            // reports zero missing items.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_write_external_storage), false);
                    info.setResId(R.drawable.icon_sdcart);
                    list.add(info);
                }

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_call_phone), false);
                    info.setResId(R.drawable.icon_per_phone);
                    list.add(info);
                }

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo info = new PermissionItemInfo(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_read_contacts), false);
                    info.setResId(R.drawable.icon_constacts);
                    list.add(info);
                }

                if (!PreferenceUtil.getBoolean(context, "application_details_settings", false)) {
                    PermissionItemInfo info = new PermissionItemInfo("APPLICATION_DETAILS_SETTINGS", context.getString(R.string.permission_application_details_settings), false);
                    info.setResId(R.drawable.icon_read_contacts);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            // As in the other builders, a failure returns the partial list gathered so far.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Is Notification Listener Enabled.
     *
     * @return True if enabled.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        // Matching is by package only, so any enabled listener component belonging to this app
        // counts.
        String pkgName = context.getPackageName();
        // The secure setting holds flattened component names separated by colons. A null or empty
        // value means no listener is enabled and the method returns false.
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            // For example, "com.a/.Svc:com.b/com.b.X" splits into two names. With package name
            // com.b, the second name parses to a component in com.b and the method returns true.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Entries that cannot be parsed yield null and are skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * OPPO 设备按系统版本配置自启动引导浮层，其他设备直接显示引导浮层
     */
    public static void showAutoStartGuide(Context context) {
        // Stays false unless the OPPO branch is entered, so the finally block shows the lead
        // overlay on other devices. It also shows it when getManufacturer fails before the flag is
        // set, because equals is called directly on its result.
        boolean isIntercepted = false;
        try {
            if (AutoStartUtil.getManufacturer().equals("OPPO".toLowerCase())) {
                // Set before any overlay call, so an exception inside the OPPO branch leaves
                // nothing shown.
                isIntercepted = true;
                // No OPPO branch calls show; the overlays are only configured here. From O on, the
                // lead overlay gets auto-start text and a hidden icon. Below O, the auto-start
                // overlay gets icons and text instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LeadOverlay.getInstance(context).updateContent("允许自动启动", "允许自动启动", 0);
                    LeadOverlay.getInstance(context).setIconVisibility(View.INVISIBLE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    AutoStartOverlay.getInstance(context).setIcons(R.drawable.ic_oppo_self_starting, R.drawable.icon);
                    // The pre-O branches differ only in their bounds: 0, 0 on N and N_MR1, and 8,
                    // 0 on M and below.
                    AutoStartOverlay.getInstance(context).setBounds( 0, 0);
                    AutoStartOverlay.getInstance(context).updateContent("自启动管理", context.getResources().getString(R.string.app_name), "自启动管理", context.getResources().getString(R.string.app_name));
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    AutoStartOverlay.getInstance(context).setIcons(R.drawable.ic_oppo_self_starting, R.drawable.icon);
                    AutoStartOverlay.getInstance(context).setBounds( 8, 0);
                    AutoStartOverlay.getInstance(context).updateContent("自启动管理", context.getResources().getString(R.string.app_name), "自启动管理", context.getResources().getString(R.string.app_name));
                } else {
                    AutoStartOverlay.getInstance(context).setIcons(R.drawable.ic_oppo_self_starting, R.drawable.icon);
                    AutoStartOverlay.getInstance(context).setBounds( 8, 0);
                    AutoStartOverlay.getInstance(context).updateContent("自启动管理", context.getResources().getString(R.string.app_name), "自启动管理", context.getResources().getString(R.string.app_name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!isIntercepted) {
                LeadOverlay.getInstance(context).show();
            }
        }
    }
}
