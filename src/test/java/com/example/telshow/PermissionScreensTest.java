/*
 * Robolectric tests for the permission-repair flow, driven only through what the user sees: the
 * repair dialog, the permission lists, the settings intents and the guide screens or overlays. The
 * helpers fake the phone by rewriting the static manufacturer and SDK fields, lay out the list to
 * read its rows, and click rows by title. Started activities are read one at a time from the
 * application's queue, so each assertion consumes one start and the assertions must follow the
 * order of the starts. Every test begins with fresh singletons, and `tearDown` resets the faked
 * fields.
 */
package com.example.telshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.flashphone.R;
import com.example.telshow.util.AutoStartUtil;
import com.example.telshow.util.PermissionHelper;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.view.activity.LeadActivity;
import com.example.telshow.view.activity.MainActivity;
import com.example.telshow.view.activity.OppoLeadActivity;
import com.example.telshow.view.activity.OppoPermissionsSupportActivity;
import com.example.telshow.view.activity.PermissionsActivity;
import com.example.telshow.view.activity.VivoPermissionsSupportActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    /**
     * Title of the auto-start row, shared by several tests because each removes or taps it.
     */
    private static final String AUTO_START = "允许自启动和后台运行";
    /**
     * The full list as `rows` returns it: the header count "8" first, then the eight titles in
     * display order. Index 7 is the contacts row, whose icon one test checks.
     */
    private static final List<String> ALL = Arrays.asList("8", "显示悬浮窗", "读取通话记录", "读取通知", "设置来电窗口",
            "读写存储空间", "拨打和管理电话", "读取联系人", AUTO_START);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Manufacturer saved in `setUp` so that `tearDown` can put it back after tests that pretend to
     * be other phones.
     */
    private String maker;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        maker = Build.MANUFACTURER;
    }

    @After
    public void tearDown() {
        // Restores the saved manufacturer and sets the SDK to 35, the level most tests assume.
        phone(maker, 35);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup();
    }

    /**
     * Writes the static `Build` fields by reflection. Code under test reads them when it runs, so
     * a change takes effect at the next check and not for work that has already finished.
     */
    private void phone(String manufacturer, int sdk) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** The header count, then each row's title, as the laid-out list shows them. */
    private List<String> rows(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.setting_rv);
        // The exact 1000 by 6000 pixel size is tall enough for every row to be laid out. Without
        // it the `RecyclerView` has no children, and an empty list would be returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 6000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Child 0 is the header, which shows the count in `tv_title`. Every other child is a
            // permission row with its own title view.
            TextView t = rv.getChildAt(i).findViewById(i == 0 ? R.id.tv_title : R.id.item_permission_title_textView);
            out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * Looks the title up in a fresh `rows` layout. A title that is not listed gives index -1,
     * `getChildAt` then returns null, and the click throws.
     */
    private void tap(Activity activity, String title) {
        ((RecyclerView) activity.findViewById(R.id.setting_rv)).getChildAt(rows(activity).indexOf(title)).performClick();
    }

    /**
     * Removes and returns the oldest queued start, or null if there is none. A repeated call reads
     * the next start.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    /** Taps the positive button of the latest (support or platform) alert dialog. */
    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Runs the work the click posted to the main looper, such as starting a screen or
        // reloading the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 500 ms on, the auto-start guide's text if FloatWindowManager added it to the WindowManager. */
    private TextView leadOverlay() {
        // The overlay is added after a delay, so the main looper is run 500 ms ahead before the
        // window manager's views are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Only attached views count. A view that has been removed again does not make this
            // helper return text.
            if (v.isAttachedToWindow() && v.findViewById(R.id.lead_overlay_content_textView) != null) {
                return v.findViewById(R.id.lead_overlay_content_textView);
            }
        }
        return null;
    }

    /** Below M the overlay op is read from the app-ops service; this one answers "ignored". */
    private void denyOverlayOp() throws Exception {
        Class<?> service = Class.forName("com.android.internal.app.IAppOpsService");
        // Replaces the manager's binder with a proxy whose every method returns `MODE_IGNORED`, so
        // every op check below M reads as refused.
        ReflectionHelpers.setField(app.getSystemService(Context.APP_OPS_SERVICE), "mService", Proxy.newProxyInstance(
                service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> AppOpsManager.MODE_IGNORED));
    }

    private void grantResult(Activity a, String permission) {
        // The shadow is granted before the callback so that checks made inside
        // `onRequestPermissionsResult` already see the permission as held.
        shadowOf(app).grantPermissions(permission);
        a.onRequestPermissionsResult(100, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void repairDialogAndHintOpenThePhonesScreen() {
        MainActivity main = open(MainActivity.class).get();
        TextView hint = main.findViewById(R.id.main_repair_hint_textView);
        // Each entry is a manufacturer, the SDK to use when confirming, and the screen expected
        // from both the dialog and the hint. The first entry keeps the real manufacturer.
        Object[][] phones = {{maker, 35, PermissionsActivity.class},
                {"OPPO", 22, OppoPermissionsSupportActivity.class}, {"vivo", 35, VivoPermissionsSupportActivity.class}};
        for (Object[] p : phones) {
            phone((String) p[0], 35);
            // On the first pass the dialog is the one `MainActivity` showed on open. Later passes
            // show it again by calling the check, which returns false because permissions are
            // still missing.
            if (p != phones[0]) {
                assertFalse(PermissionHelper.checkPermissions(main));
            }
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The SDK changes after the dialog shows but before it is confirmed, so the OPPO entry
            // picks its screen with SDK 22.
            phone((String) p[0], (Integer) p[1]);
            confirm();
            hint.performClick();
            // Two starts are expected in order: one from confirming the dialog and one from
            // tapping the hint.
            assertStarted((Class<?>) p[2]);
            assertStarted((Class<?>) p[2]);
            assertEquals(View.VISIBLE, hint.getVisibility());
        }
    }

    @Test
    public void screensListMissingItemsByPhoneAndSdk() throws Exception {
        Activity a = open(PermissionsActivity.class).get();
        assertEquals(ALL, rows(a));
        // Child 7 is the contacts row (see `ALL`), and its icon must come from that drawable
        // resource.
        ImageView icon = ((RecyclerView) a.findViewById(R.id.setting_rv)).getChildAt(7)
                .findViewById(R.id.item_permission_icon_imageView);
        assertEquals(R.drawable.icon_constacts, shadowOf(icon.getDrawable()).getCreatedFromResId());
        phone("OPPO", 22);
        // With the overlay op refused at SDK 22, the OPPO screen lists five items, in its own
        // order.
        denyOverlayOp();
        Activity oppo = open(OppoPermissionsSupportActivity.class).get();
        assertEquals(Arrays.asList("5", "显示悬浮窗", AUTO_START, "读取联系人", "拨打和管理电话", "读写存储空间"), rows(oppo));
        // With the real manufacturer at SDK 22, only the notification and call-window rows remain.
        phone(maker, 22);
        assertEquals(Arrays.asList("2", "读取通知", "设置来电窗口"),
                rows(open(PermissionsActivity.class).get()));
        phone("vivo", 35);
        // The vivo screen still shows all eight rows even though overlays are allowed.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(ALL, rows(open(VivoPermissionsSupportActivity.class).get()));
    }

    @Test
    public void grantedItemGoesListReloadsOnResumeAndScreenClosesWhenEmpty() {
        // Grants everything except contacts and storage: overlay, call permissions, the
        // notification listener entry and the stored auto-start flag.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.CALL_PHONE);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.example.telshow.service.CallService");
        PreferenceUtil.putBoolean(app, "application_details_settings", true);
        ActivityController<PermissionsActivity> c = open(PermissionsActivity.class);
        tap(c.get(), "读取联系人");
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions[0]);
        grantResult(c.get(), Manifest.permission.READ_CONTACTS);
        // The row leaves as soon as the result arrives, without a resume.
        assertFalse(rows(c.get()).contains("读取联系人"));
        // Pause then resume reloads the list from the current grants, leaving only the storage row
        // and a count of 1.
        c.pause().resume();
        assertEquals(Arrays.asList("1", "读写存储空间"), rows(c.get()));
        grantResult(c.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the last missing item leaves the list empty, and the screen finishes itself.
        assertTrue(c.get().isFinishing());
        // With every item already granted, a newly opened screen finishes at once.
        assertTrue(open(PermissionsActivity.class).get().isFinishing());
    }

    @Test
    public void overlayAndNotificationItemsOpenSettingsAndGuideOnPause() {
        ActivityController<PermissionsActivity> c = open(PermissionsActivity.class);
        tap(c.get(), "显示悬浮窗");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        // The guide starts on pause, after the settings intent, which is why `next` is read before
        // pausing.
        c.pause();
        assertStarted(LeadActivity.class);
        c.resume();
        tap(c.get(), "读取通知");
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next().getAction());
        c.pause();
        assertStarted(LeadActivity.class);
        c.resume();
        // The manufacturer changes while the screen is open, and the next pause then picks the
        // OPPO guide.
        phone("OPPO", 35);
        tap(c.get(), "显示悬浮窗");
        c.pause();
        assertStarted(OppoLeadActivity.class);
    }

    @Test
    public void autoStartItemOpensSettingsDialogAndGuideOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<PermissionsActivity> c = open(PermissionsActivity.class);
        tap(c.get(), AUTO_START);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
        c.pause();
        // On pause the guide is shown as a window overlay, not as an activity, and `leadOverlay`
        // reads its text.
        assertEquals("请找到 来电秀 并打开开关", leadOverlay().getText().toString());
        c.resume();
        // After returning, a dialog asks for confirmation. Confirming stores the auto-start flag
        // and removes the row.
        confirm();
        assertTrue(PreferenceUtil.getBoolean(app, "application_details_settings", false));
        assertFalse(rows(c.get()).contains(AUTO_START));
    }

    @Test
    public void oppoOverlayGuideOpensAtOnceAndItemsAreRecordedAsFlags() throws Exception {
        phone("OPPO", 22);
        denyOverlayOp();
        // The phone-state permission and a device id are supplied before the OPPO screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234");
        Activity a = open(OppoPermissionsSupportActivity.class).get();
        tap(a, "显示悬浮窗");
        // On this phone the guide starts first and the details settings second, at the moment of
        // the tap rather than on pause.
        assertStarted(LeadActivity.class);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
        tap(a, "读取联系人");
        tap(a, "拨打和管理电话");
        tap(a, "读写存储空间");
        // Tapping these three rows only records flags and removes the rows. Indexes 1 to 2 skip
        // the header and leave the overlay and auto-start rows.
        assertEquals(Arrays.asList("显示悬浮窗", AUTO_START), rows(a).subList(1, 3));
        for (String flag : new String[]{"oppo_permission_contacts", "oppo_permission_call_phone", "oppo_permission_storage"}) {
            assertTrue(flag, PreferenceUtil.getBoolean(app, flag, false));
        }
    }

    @Test
    public void oppoAutoStartGuideIsOnlyConfigured() {
        phone("OPPO", 22);
        ActivityController<OppoPermissionsSupportActivity> c = open(OppoPermissionsSupportActivity.class);
        tap(c.get(), AUTO_START);
        // The auto-start tap targets a vendor settings component, identified here by its package
        // name.
        assertEquals("com.coloros.safecenter", next().getComponent().getPackageName());
        c.pause();
        // No guide overlay is added on pause for this OPPO auto-start path.
        assertEquals(null, leadOverlay());
    }

    @Test
    public void vivoOverlayThroughAndPermissionAndAutoStartThroughItsDialog() {
        phone("vivo", 35);
        ActivityController<VivoPermissionsSupportActivity> c = open(VivoPermissionsSupportActivity.class);
        tap(c.get(), "显示悬浮窗");
        // AndPermission asks on its own screen, where the system turns the overlay permission down.
        Robolectric.buildActivity(PermissionActivity.class, next()).setup().get().onRequestPermissionsResult(0,
                new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, new int[]{PackageManager.PERMISSION_DENIED});
        // One second of looper time lets the denial reach the vivo screen and its alert dialog
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("悬浮窗权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirm();
        // Confirming the dialog opens the vendor permission manager, and pausing then starts the
        // guide.
        assertEquals("com.vivo.permissionmanager", next().getComponent().getPackageName());
        c.pause();
        assertStarted(LeadActivity.class);
        c.resume();
        ShadowSettings.setCanDrawOverlays(true);
        tap(c.get(), AUTO_START);
        // On vivo, auto-start first asks through a dialog, and only after confirmation opens the
        // vendor manager.
        confirm();
        assertEquals("com.vivo.permissionmanager", next().getComponent().getPackageName());
        c.pause();
        assertTrue(leadOverlay() != null);
        c.resume();
        // The dialog shown on return is confirmed, just as on the generic screen.
        confirm();
        assertTrue(PreferenceUtil.getBoolean(app, "application_details_settings", false));
        assertFalse(rows(c.get()).contains(AUTO_START));
    }

    @Test
    public void leadHighlightsTheNameAnimatesTheFingerAndCloses() {
        LeadActivity a = open(LeadActivity.class).get();
        Spanned title = (Spanned) ((TextView) a.findViewById(R.id.lead_title_textView)).getText();
        // Only the first colour span is checked. It must cover exactly the app name and use opaque
        // orange `0xFFFF6D00`.
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals("来电秀", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString());
        assertEquals(0xFFFF6D00, span.getForegroundColor());
        Animation finger = a.findViewById(R.id.lead_finger_imageView).getAnimation();
        assertTrue(finger instanceof TranslateAnimation && finger.getRepeatCount() == Animation.INFINITE);
        assertTrue(((SwitchButton) a.findViewById(R.id.lead_switchButton)).isChecked());
        a.findViewById(R.id.confirm_textView).performClick();
        assertTrue(a.isFinishing());
        // Pausing finishes the guide, so a guide left for settings does not stay behind.
        assertTrue(open(LeadActivity.class).pause().get().isFinishing());
    }

    @Test
    public void openAutoStartFallsBackToDetailsThenSettings() {
        // A plain `Activity` is used only as the context for `openAutoStart`.
        Activity a = open(Activity.class).get();
        phone("Xiaomi", 35);
        AutoStartUtil.openAutoStart(a);
        assertEquals("com.miui.securitycenter", next().getComponent().getPackageName());
        phone(maker, 35);
        AutoStartUtil.openAutoStart(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
        phone("Xiaomi", 35);
        // With activity checking on, starts that resolve to no activity fail. Only
        // `ACTION_SETTINGS` is registered, so the vendor and details starts both fail and the call
        // falls back to settings.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), new ResolveInfo());
        AutoStartUtil.openAutoStart(a);
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
    }
}
