/*
 * Robolectric tests drive the incoming-call path the way the phone would. phone() broadcasts
 * PHONE_STATE, checks that the receiver started the foreground relay, runs the relay, and feeds
 * the CallService intent it starts into one service instance kept for the whole test. Results are
 * read from shadows: views added to the window manager, torch states in the camera manager, calls
 * recorded by the Telecom shadow, started activities and intents, and stored preferences. setUp
 * resets static state and installs a fake contacts provider and two cameras, only one of which has
 * a flash.
 */
package com.example.telshow;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.flashphone.R;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.service.CallForegroundService;
import com.example.telshow.service.CallService;
import com.example.telshow.util.DatabaseManager;
import com.example.telshow.util.Md5Util;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.view.activity.AssistantActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallShowTest.Telecom.class)
public class CallShowTest {
    /**
     * Contact 1 in the fake provider; it has no photo.
     */
    private static final String NUMBER = "13800000001";
    /** Bob, contact 2, who has a photo. */
    private static final String BOB = "13800000002";
    /**
     * Prefix of the button image URLs; the tests compare Glide models with these exact strings.
     */
    private static final String BUTTONS = "http://themes.example/buttons/";
    /**
     * Fixed SMS body the missed-call message actions must prefill.
     */
    private static final String SMS = "您好！我现在有事~一会儿在和您联系";

    private Application app;
    /**
     * Kept across phone() calls, so state set on ringing is still there on off-hook or idle.
     */
    private CallService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Static flags outlive a test within the same JVM, so each test sets them back.
        CallService.ringing = true;
        CallService.offhook = false;
        Telecom.calls.clear();
        app = RuntimeEnvironment.getApplication();
        // Registers the fake Contacts class under the contacts authority, so the app's lookups
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // A front camera without a flash, then a back camera with one; CAMERA is never granted.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            // Only camera 1 reports a flash, so any torch change must show up on 1 and never on 0.
            shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, id.equals("1"));
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
        }
    }

    @Test
    public void ringShowsCallWindowAndAnswerTakesTheCall() {
        phone(EXTRA_STATE_RINGING, NUMBER);
        View window = window(R.id.call_show_videoView);
        assertTrue(window.isAttachedToWindow());
        assertEquals("Alice", text(window, R.id.call_show_caller_textView));
        assertEquals(NUMBER, text(window, R.id.call_show_number_textView));
        // Contact 1 has no photo, so the portrait is a bitmap created from the default portrait
        // drawable.
        Bitmap portrait = (Bitmap) glideModel(window, R.id.call_show_portrait_imageView);
        assertEquals(R.drawable.ic_default_portrait, shadowOf(portrait).getCreatedFromResId());
        // With no theme selected, the video is the bundled raw resource.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.video, videoUri());
        // The LED switch defaults to off, so the torch was never set.
        assertNull(torch("1"));

        window.findViewById(R.id.call_show_answer_imageView).performClick();
        // Runs the posted work, so the window's removal has finished before the checks.
        ShadowLooper.idleMainLooper();
        // Exactly one accept was recorded, and no end.
        assertEquals("[accept]", Telecom.calls.toString());
        assertNull(window(R.id.call_show_videoView));
        assertFalse(window.isAttachedToWindow());

        // A sticky restart hands the relay a null intent: it passes nothing on.
        Robolectric.buildService(CallForegroundService.class).create().get().onStartCommand(null, 0, 2);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void portraitIsThePhotoOfTheCallersContact() {
        phone(EXTRA_STATE_RINGING, BOB);
        Bitmap portrait = (Bitmap) glideModel(window(R.id.call_show_videoView), R.id.call_show_portrait_imageView);
        // 7 is the width of the PNG the fake provider returns for contact 2, so this shows the
        // photo was decoded instead of the default being used.
        assertEquals(7, portrait.getWidth());
    }

    @Test
    public void flashBlinksWhileRingingAndRefuseEndsTheCall() {
        PreferenceUtil.putBoolean(app, "menu_led_flash", true);
        phone(EXTRA_STATE_RINGING, NUMBER);
        // The first blink tick already ran inside phone().
        Boolean first = torch("1");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Compared as a set, so order doesn't matter: for example, on after the first tick and off
        // 300 ms later give [false, true].
        assertEquals("[false, true]", new TreeSet<>(Arrays.asList(first, torch("1"))).toString());
        // Camera 0 reports no flash and is never chosen.
        assertNull(torch("0"));

        window(R.id.call_show_videoView).findViewById(R.id.call_show_refuse_imageView).performClick();
        // Refusing ends the call and records no accept.
        assertEquals("[end]", Telecom.calls.toString());
        assertNull(window(R.id.call_show_videoView));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Once stopped, the torch stays off, and no later tick turns it back on.
        assertFalse(torch("1"));
    }

    @Test
    public void missedCallShowsAssistant() {
        // With overlays allowed, the assistant should appear as a floating window, not as an
        // activity.
        ShadowSettings.setCanDrawOverlays(true);
        missedCall();
        assertNull(window(R.id.call_show_videoView));
        // The missed number is stored for AssistantActivity to read.
        assertEquals(NUMBER, PreferenceUtil.getString(app, "missed_phone"));
        // The assistant window is found by its call button id.
        View assistant = window(R.id.iv_call);
        assertEquals(NUMBER, text(assistant, R.id.tv_phone));
        assertEquals("Alice", text(assistant, R.id.tv_contacts));
        assistant.findViewById(R.id.iv_call).performClick();
        assertNull(window(R.id.iv_call));
        Intent dial = shadowOf(app).getNextStartedActivity();
        // The floating window dials (ACTION_DIAL), while the activity places the call
        // (ACTION_CALL), as the next tests check.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + NUMBER, dial.getDataString());

        // Each missed call shows the assistant again, because the last click removed it.
        missedCall();
        window(R.id.iv_call).findViewById(R.id.iv_message).performClick();
        assertNull(window(R.id.iv_call));
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + NUMBER, sms.getDataString());
        assertEquals(SMS, sms.getStringExtra("sms_body"));

        missedCall();
        window(R.id.iv_call).findViewById(R.id.iv_back).performClick();
        assertNull(window(R.id.iv_call));

        missedCall();
        ((ViewGroup) window(R.id.iv_call).findViewById(R.id.flt_container)).getChildAt(0).performClick();
        assertNull(window(R.id.iv_call));
    }

    @Test
    public void missedCallWithoutOverlayOpensAssistantPage() {
        missedCall();
        // No overlay permission in this test, so no window is added.
        assertTrue(windows().isEmpty());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AssistantActivity.class.getName(), page.getComponent().getClassName());
        // The page is started outside any activity, so it needs a new task.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building the activity from the started intent shows it displays the missed number.
        AssistantActivity activity = Robolectric.buildActivity(AssistantActivity.class, page).setup().get();
        assertEquals(NUMBER, text(activity.getWindow().getDecorView(), R.id.tv_phone));
    }

    @Test
    public void assistantActivityShowsMissedNumber() {
        // The activity reads the number only from this preference.
        PreferenceUtil.putString(app, "missed_phone", NUMBER);
        AssistantActivity activity = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(NUMBER, text(root, R.id.tv_phone));
        assertEquals("Alice", text(root, R.id.tv_contacts));
        root.findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + NUMBER, call.getDataString());
        root.findViewById(R.id.iv_message).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:" + NUMBER, sms.getDataString());
        assertEquals(SMS, sms.getStringExtra("sms_body"));
        root.findViewById(R.id.iv_back).performClick();
        // Back finishes the page.
        assertTrue(activity.isFinishing());

        // A number the fake provider doesn't know must show "--" as the contact.
        PreferenceUtil.putString(app, "missed_phone", "10086");
        activity = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        assertEquals("--", text(activity.getWindow().getDecorView(), R.id.tv_contacts));
    }

    @Test
    public void contactThemeElseDefaultTheme() throws Exception {
        String url = "http://themes.example/videos/1.mp4";
        // The default theme: a video URL and a JSON object with the answer and refuse button URLs.
        PreferenceUtil.putString(app, "selected_url", url);
        PreferenceUtil.putString(app, "selected_bean", "{\"answer\":\"" + BUTTONS + "answer1.png\",\"refuse\":\"" + BUTTONS + "refuse1.png\"}");
        // The contact's row holds the MD5 of the URL plus "?2", and its video file below is named
        // by the same hash.
        ContactsEntity row = contactRow(Md5Util.md5(url + "?2"), BUTTONS + "answer3.png", BUTTONS + "refuse3.png");
        File contactFile = video(Md5Util.md5(url + "?2"));
        // Empty files under videos/ in the external files dir; their presence is what selects each
        // video.
        File defaultFile = video(Md5Util.md5(url));
        phone(EXTRA_STATE_RINGING, NUMBER);
        View window = window(R.id.call_show_videoView);
        // The contact's own video wins over the default one.
        assertEquals(Uri.fromFile(contactFile).toString(), videoUri());
        assertEquals(BUTTONS + "answer3.png", glideModel(window, R.id.call_show_answer_imageView));
        assertEquals(BUTTONS + "refuse3.png", glideModel(window, R.id.call_show_refuse_imageView));
        // Idle ends this ring, so the next ring starts fresh.
        phone(EXTRA_STATE_IDLE, NUMBER);

        contactFile.delete();
        row.setRefuseImgUrl(null);
        // Written to the database, so the next ring's lookup sees the cleared URL.
        DatabaseManager.init(app).getSession().getContactsEntityDao().update(row);
        phone(EXTRA_STATE_RINGING, NUMBER);
        assertEquals(Uri.fromFile(defaultFile).toString(), videoUri());
        // Reads the window captured on the first ring, so this holds only if that view is shown
        // again. Both buttons fall back even though the row's answer URL is still set.
        assertEquals(BUTTONS + "answer1.png", glideModel(window, R.id.call_show_answer_imageView));
        assertEquals(BUTTONS + "refuse1.png", glideModel(window, R.id.call_show_refuse_imageView));
    }

    @Test
    public void answeredCallShowsNoAssistantAndRepeatedRingOneWindow() {
        PreferenceUtil.putBoolean(app, "menu_led_flash", true);
        phone(EXTRA_STATE_RINGING, NUMBER);
        phone(EXTRA_STATE_RINGING, NUMBER);
        // A repeated ringing state adds no second window.
        assertEquals(1, windows().size());
        assertNotNull(torch("1"));
        phone(EXTRA_STATE_OFFHOOK, NUMBER);
        assertTrue(windows().isEmpty());
        // Answering turns the torch off and removes the window.
        assertFalse(torch("1"));
        phone(EXTRA_STATE_IDLE, NUMBER);
        assertTrue(windows().isEmpty());
        // An empty string means the key is missing, so an answered call stores no missed number.
        assertEquals("", PreferenceUtil.getString(app, "missed_phone"));
    }

    @Test
    public void switchesOffShowNoWindowAndStopTheFlash() {
        // With the master switch off, neither the call window nor the assistant appears.
        PreferenceUtil.putBoolean(app, "menu_color_phone_enable", false);
        missedCall();
        assertTrue(windows().isEmpty());

        PreferenceUtil.putBoolean(app, "menu_color_phone_enable", true);
        // With the assistant switch off, no window appears, but the missed number is still stored.
        PreferenceUtil.putBoolean(app, "call_assistant", false);
        missedCall();
        assertTrue(windows().isEmpty());
        assertEquals(NUMBER, PreferenceUtil.getString(app, "missed_phone"));

        PreferenceUtil.putBoolean(app, "menu_led_flash", true);
        phone(EXTRA_STATE_RINGING, NUMBER);
        assertNotNull(torch("1"));
        PreferenceUtil.putBoolean(app, "menu_color_phone_enable", false);
        phone(EXTRA_STATE_RINGING, NUMBER);
        // A ring that arrives while the master switch is off stops a torch that is already
        // blinking.
        assertFalse(torch("1"));
    }

    private void missedCall() {
        phone(EXTRA_STATE_RINGING, NUMBER);
        phone(EXTRA_STATE_IDLE, NUMBER);
    }

    /** Sends PHONE_STATE through the app and runs the services it starts, as the phone would. */
    private void phone(String state, String number) {
        // Reaches the app's PHONE_STATE receiver; the relay check below shows that it ran.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
        Intent relay = shadowOf(app).getNextStartedService();
        // The test platform is O or later, since the receiver chose the foreground relay.
        assertEquals(CallForegroundService.class.getName(), relay.getComponent().getClassName());
        // The relay must in turn start CallService with the forwarded extras.
        Robolectric.buildService(CallForegroundService.class, relay).create().startCommand(0, 1);
        Intent call = shadowOf(app).getNextStartedService();
        assertEquals(CallService.class.getName(), call.getComponent().getClassName());
        if (service == null) {
            // Created once per test, so onCreate runs once and every later state reaches the same
            // instance.
            service = Robolectric.buildService(CallService.class, call).create().get();
        }
        // Called directly, not through the controller, so this one instance handles each state.
        service.onStartCommand(call, 0, 1);
        // Runs work the service posted, such as adding or removing windows and blink ticks.
        ShadowLooper.idleMainLooper();
    }

    private ContactsEntity contactRow(String keyword, String answer, String refuse) {
        // Stores one row for contact 1 with the given keyword and button URLs, and returns it so
        // tests can update it.
        ContactsEntity row = new ContactsEntity(null, "Alice", 1L, "alice", keyword, answer, refuse);
        DatabaseManager.init(app).getSession().getContactsEntityDao().insert(row);
        return row;
    }

    private File video(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), "videos/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** The torch state Robolectric's camera manager holds for the id, null if never set. */
    private static Boolean torch(String cameraId) {
        // Reads Robolectric's private static torch map by field name; a missing entry means the id
        // was never set.
        Map<String, Boolean> torches = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "cameraTorches");
        return torches.get(cameraId);
    }

    private List<View> windows() {
        // Every view added through the window manager and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * First window containing the id, or null when none is shown.
     */
    private View window(int id) {
        for (View v : windows()) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    private String videoUri() {
        return shadowOf((VideoView) window(R.id.call_show_videoView).findViewById(R.id.call_show_videoView)).getVideoURIString();
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static Object glideModel(View window, int id) {
        // Reads the model field of the request Glide keeps as the view's tag, which is what was
        // passed to load(): a URL string or a Bitmap.
        return ReflectionHelpers.getField(window.findViewById(id).getTag(), "model");
    }

    /** Records answer and end; Robolectric's own shadow does nothing for either. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        /**
         * Static, so the shadow and the tests share one list; setUp clears it.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void acceptRingingCall() {
            calls.add("accept");
        }

        @Implementation
        public boolean endCall() {
            calls.add("end");
            return true;
        }
    }

    /** Alice at NUMBER, with no photo, and Bob at BOB, with a photo. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query not on phone_lookup is treated as a photo query for a contact id.
            if (!uri.getPathSegments().get(0).equals("phone_lookup")) {
                MatrixCursor photos = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO});
                // Only contact 2 gets a photo row; any other id gets an empty cursor, meaning no
                // photo.
                if (selection.startsWith("contact_id = ?") && args[0].equals("2")) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // A 7 by 7 PNG, the width portraitIsThePhotoOfTheCallersContact checks.
                    Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                    photos.addRow(new Object[]{png.toByteArray()});
                }
                return photos;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            String number = uri.getLastPathSegment();
            if (NUMBER.equals(number) || BOB.equals(number)) {
                // Answers a one-column projection. CONTACT_ID gives the id, anything else the
                // display name; for example, NUMBER with CONTACT_ID returns "1".
                boolean id = projection[0].equals(ContactsContract.PhoneLookup.CONTACT_ID);
                cursor.addRow(new Object[]{NUMBER.equals(number) ? (id ? "1" : "Alice") : (id ? "2" : "Bob")});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be used once registered.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
