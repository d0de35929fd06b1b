/*
 * Sends the user to a settings screen where this app can be allowed to start on its own. The
 * screen is chosen from the lowercased device manufacturer string: a vendor settings activity
 * named by a ComponentName, an action-only intent, or the app-details page for this package. The
 * chosen intent is launched, optionally with a second caller-supplied intent on top. If launching
 * throws, the general Settings screen opens instead.
 */
package com.example.telshow.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class AutoStartUtil {

    /**
     * Lowercasing here, and lowercasing each literal below, makes every branch test ignore letter
     * case.
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER.toLowerCase();
    }

    public static void openAutoStart(Context context) {
        openAutoStartSettings(context, null);
    }

    public static void openAutoStartSettings(Context context, Intent extraIntent){
        Intent intent = new Intent();
        ComponentName cn = null;
        try {
            // Needed because the Context may not be an Activity, and starting an activity from a
            // non-Activity context without a new task throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if(getManufacturer().equals("Xiaomi".toLowerCase())){
                cn = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            }else if (getManufacturer().equals("Letv".toLowerCase())){
                // This branch sets only an action, so cn stays null and the intent is resolved by
                // its action alone.
                intent.setAction("com.letv.android.permissionautoboot");
            }else if (getManufacturer().equals("samsung".toLowerCase())){//三星
                cn = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
            }else if (getManufacturer().equals("HUAWEI".toLowerCase())){//华为
                cn = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            }else if (getManufacturer().equals("vivo".toLowerCase())){
                cn = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
            }else if (getManufacturer().equals("Meizu".toLowerCase())){//魅族
                cn = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
            }else if (getManufacturer().equals("OPPO".toLowerCase())){

                // Below API 26 each sub-branch sets the same component; from API 26 on, the
                // app-details page is opened instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cn = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                        cn = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
                    } else {
                        cn = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
                    }
                } else {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                }
            }else if (getManufacturer().equals("ulong".toLowerCase())) {//酷派
                cn = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
            }else {
                Log.e("MobileUtils", "APPLICATION_DETAILS_SETTINGS");
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
            }

            // For the action-based branches cn is null here, which leaves resolution to the action
            // and data.
            intent.setComponent(cn);
            if (extraIntent != null) {
                // Both screens start in one call, and extraIntent, being last in the array, ends
                // up on top of the settings screen.
                context.startActivities(new Intent[] {intent, extraIntent});
            } else {
                context.startActivity(intent);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Reached when the chosen activity is absent or can't be started on this device; this
            // fallback launch is not itself inside a try.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
