/*
 * Robolectric tests of the side menu on the main screen, the settings and terms screens, and the
 * analytics config read from an asset. The first two menu rows are switches saved to preferences,
 * and the next two open activities. The settings row flips one preference, the terms screen shows
 * a string resource, and both screens finish on back. row() lays a list out before looking up a
 * position, and settle() steps the drawer's slide by hand.
 */
package com.example.telshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.flashphone.R;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.util.UmengConfigReader;
import com.example.telshow.view.activity.MainActivity;
import com.example.telshow.view.activity.SettingActivity;
import com.example.telshow.view.activity.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The side menu, the settings and terms screens, and the analytics config. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Lays the list out and returns the row at that adapter position. */
    private static View row(RecyclerView list, int position) {
        // Without a measure and layout, the list has no view holders and the lookup returns null.
        // At 1600 pixels tall, each position used here gets laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the drawer's slide to its end: Robolectric draws no frames, which would step it. */
    private static void settle(DrawerLayout drawer) {
        // Sixty 16 ms steps give about one second of frames. computeScroll after each step drives
        // the drawer's scroller, as a drawn frame would.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static boolean checked(View row, int id) {
        return ((CheckBox) row.findViewById(id)).isChecked();
    }

    @Test
    public void menuSwitchesFlipAndStoreAndRowsOpenPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.main_drawerLayout);
        main.findViewById(R.id.main_menu_show_imageView).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        RecyclerView menu = main.findViewById(R.id.main_left_fl).findViewById(R.id.menu_recyclerView);
        // The call show switch is on and the flash off until the user taps them.
        assertTrue(checked(row(menu, 0), R.id.item_menu_checkBox));
        assertFalse(checked(row(menu, 1), R.id.item_menu_checkBox));
        row(menu, 0).performClick();
        row(menu, 1).performClick();
        // Each default passed here is the opposite of the expected value, so the assert fails if
        // the key was never written.
        assertFalse(PreferenceUtil.getBoolean(app, "menu_color_phone_enable", true));
        assertTrue(PreferenceUtil.getBoolean(app, "menu_led_flash", false));
        assertFalse(checked(row(menu, 0), R.id.item_menu_checkBox));
        assertTrue(checked(row(menu, 1), R.id.item_menu_checkBox));

        // Row 2 opens settings and starts closing the drawer; settle finishes the slide before the
        // closed check.
        row(menu, 2).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        row(menu, 3).performClick();
        assertEquals(TermsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsRowFlipsCallAssistantAndBackCloses() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.setting_rv);
        View item = row(list, 0);
        assertEquals(app.getString(R.string.call_assistant), ((TextView) item.findViewById(R.id.item_setting_title_textView)).getText().toString());
        assertEquals(app.getString(R.string.call_assistant_content), ((TextView) item.findViewById(R.id.item_setting_content_textView)).getText().toString());
        // The call assistant switch starts checked.
        assertTrue(checked(item, R.id.item_setting_checkBox));

        item.performClick();
        // The default true means this passes only if false was actually stored.
        assertFalse(PreferenceUtil.getBoolean(app, "call_assistant", true));
        assertFalse(checked(row(list, 0), R.id.item_setting_checkBox));
        row(list, 0).performClick();
        assertTrue(PreferenceUtil.getBoolean(app, "call_assistant", false));

        settings.findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void termsShowTextAndBackCloses() {
        // An empty Intent is passed, since terms needs no extras.
        Activity terms = Robolectric.buildActivity(TermsActivity.class, new Intent()).setup().get();
        TextView content = terms.findViewById(R.id.tv_content);
        assertEquals(app.getString(R.string.terms_content), content.getText().toString());
        terms.findViewById(R.id.iv_back).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void analyticsConfigReadsAssetAndEmptyChannelGivesPackage() {
        UmengConfigReader.UmengConfig config = UmengConfigReader.readUmengConfig(app);
        assertEquals("000000000000000000000000", config.getAppKey());
        // The asset's channel is empty, so the reader gives the package name; the push secret
        // comes back as an empty string.
        assertEquals(app.getPackageName(), config.getChannel());
        assertEquals("", config.getPushSecret());
    }
}
