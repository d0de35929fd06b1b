/*
 * Robolectric tests of the main screen: a theme grid loaded from a server or from bundled themes,
 * pull to refresh, tap to preview, and a text ad rotated through the repair-hint line with its
 * cache age, daily cap and package filters. TestSupport turns a local content server on and off.
 * tearDown turns it off and evicts ThemeClient's pooled connections, so the next test cannot reuse
 * one. Loads run off the main thread, so steps wait with idleUntil. Preference keys set before an
 * activity is built steer the ad logic. Native graphics mode lets the preview test read real
 * pixels.
 */
package com.example.telshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.flashphone.R;
import com.example.telshow.api.ThemeClient;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.view.activity.MainActivity;
import com.example.telshow.view.activity.PreviewActivity;
import com.example.telshow.view.adapter.ThemeAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** MainActivity: the theme grid, pull to refresh, the text ad in the repair-hint line and the banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * The two ad texts come from the server's ad list; FAILED is the toast shown when a load
     * fails.
     */
    private static final String WEATHER_AD = "天气预报：出门前看一眼天气";
    private static final String LEDGER_AD = "记账本：一键记下每笔开销";
    private static final String FAILED = "加载失败~，请检查网络是否通畅";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopUsingContentServer();
        dropThemeConnections();
    }

    /** ThemeClient outlives a test; a pooled connection to the proxy would outlive the proxy setting. */
    private static void dropThemeConnections() {
        // Reads the private retrofit field by reflection and casts its call factory to
        // OkHttpClient to reach the connection pool.
        Retrofit retrofit = ReflectionHelpers.getField(ThemeClient.getInstance(), "retrofit");
        ((OkHttpClient) retrofit.callFactory()).connectionPool().evictAll();
    }

    /** Waits until the grid holds COUNT themes, then lays it out so that its rows exist. */
    private static ThemeAdapter grid(MainActivity main, int count) throws Exception {
        RecyclerView grid = main.findViewById(R.id.main_theme_recyclerView);
        ThemeAdapter adapter = (ThemeAdapter) grid.getAdapter();
        // Fails the test if the adapter does not reach the count within 30 seconds. Layout runs
        // only after that, so a row exists for each loaded theme.
        assertTrue(TestSupport.idleUntil(() -> adapter.getData().size() == count, 30000));
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        return adapter;
    }

    private static TextView hint(MainActivity main) {
        return main.findViewById(R.id.main_repair_hint_textView);
    }

    /** Waits until the repair-hint line shows the given ad text. */
    private static void assertAdShown(MainActivity main, String text) throws Exception {
        TextView hint = hint(main);
        // The result of idleUntil is ignored here; the two asserts that follow report which part,
        // visibility or text, did not match.
        TestSupport.idleUntil(() -> hint.getVisibility() == View.VISIBLE && text.equals(hint.getText().toString()), 15000);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(text, hint.getText().toString());
    }

    /** What the widget does at the end of a pull: spinner on, then its registered listener. */
    private static void pullToRefresh(MainActivity main) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // Turning the spinner on and then calling the private mListener stands in for a drag
        // gesture. Later checks can then see the screen turn the spinner off.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private static String today() {
        // The daily ad count is stored as this yyyyMMdd date, a slash and the count.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    @Test
    public void gridShowsServerThemesWithTitleAndPreview() throws Exception {
        TestSupport.useContentServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server list has three themes; position 2 is checked for its title and image.
        grid(main, 3);
        RecyclerView list = main.findViewById(R.id.main_theme_recyclerView);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("极光", ((TextView) row.findViewById(R.id.item_theme_title_textView)).getText().toString());
        // previews/3.png is plain purple; the bundled placeholder is dark blue
        ImageView preview = row.findViewById(R.id.item_theme_preview_imageView);
        // The pixel at (10, 10) must equal 0xff6a1b9a, the purple of the server image. It is
        // retried until the placeholder is replaced.
        assertTrue(TestSupport.idleUntil(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(10, 10) == 0xff6a1b9a, 20000));
    }

    @Test
    public void withoutServerToastAndBundledThemes() throws Exception {
        // With no server, the load fails: the screen toasts, shows the two bundled themes and
        // hides the progress view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThemeAdapter adapter = grid(main, 2);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertEquals("星空", adapter.getData().get(0).getTitle());
        assertEquals(View.GONE, main.findViewById(R.id.rlt_progress).getVisibility());
    }

    @Test
    public void pullToRefreshReplacesList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid(main, 2);
        // The server is turned on only after the bundled list is shown, so the refresh replaces 2
        // themes with the server's 3.
        TestSupport.useContentServer();
        pullToRefresh(main);
        ThemeAdapter adapter = grid(main, 3);
        assertEquals("星空 (在线)", adapter.getData().get(0).getTitle());
        assertTrue(TestSupport.idleUntil(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isRefreshing(), 5000));
    }

    @Test
    public void failedRefreshKeepsShownList() throws Exception {
        TestSupport.useContentServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid(main, 3);
        // Stopping the server and dropping pooled connections makes the refresh really fail. The
        // grid then still holds the 3 online themes.
        TestSupport.stopUsingContentServer();
        dropThemeConnections();
        pullToRefresh(main);
        assertTrue(TestSupport.idleUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()), 30000));
        ThemeAdapter adapter = grid(main, 3);
        assertEquals("星空 (在线)", adapter.getData().get(0).getTitle());
    }

    @Test
    public void tapThemeOpensPreview() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid(main, 2);
        RecyclerView list = main.findViewById(R.id.main_theme_recyclerView);
        // Position 1 is the second bundled theme. The preview screen receives it as the
        // serializable "theme" extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("海浪", ((ThemeData.Theme) started.getSerializableExtra("theme")).getTitle());
    }

    @Test
    public void tapAdOpensMarketAndFlagsPackage() throws Exception {
        // Each ad test calls grantAll before building the activity.
        TestSupport.grantAll();
        TestSupport.useContentServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertAdShown(main, WEATHER_AD);
        hint(main).performClick();
        // The market intent is read from the application's shadow, not the activity's. The click
        // also stores true under the package name, which is how a package is flagged.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.weather", market.getDataString());
        assertTrue(PreferenceUtil.getBoolean(app, "com.example.weather", false));
    }

    @Test
    public void adListCachedThirtyMinutesAndUsedAfterNetworkFailure() throws Exception {
        TestSupport.grantAll();
        // A one-ad cache stamped 31 minutes ago is stale. With no server the fetch fails, and the
        // stale cache is shown anyway.
        String cached = "[{\"pack\":\"com.example.cached\",\"content\":\"缓存广告\"}]";
        PreferenceUtil.putString(app, "my_ads_json", cached);
        PreferenceUtil.putLong(app, "my_ads_update_at", System.currentTimeMillis() - 31 * 60 * 1000);
        // no server: the stale cache is shown
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertAdShown(main, "缓存广告");
        // server up, cache 29 minutes old: no request
        TestSupport.useContentServer();
        // At 29 minutes the cache is under the 30-minute limit: no request is made, so the
        // timestamp stays as written.
        long at = System.currentTimeMillis() - 29 * 60 * 1000;
        PreferenceUtil.putLong(app, "my_ads_update_at", at);
        controller.pause().resume();
        assertAdShown(main, "缓存广告");
        assertEquals(at, PreferenceUtil.getLong(app, "my_ads_update_at", 0L));
        // 31 minutes old: fetched again (the one-ad list wrapped the index to 0, now moved to 1)
        PreferenceUtil.putLong(app, "my_ads_update_at", System.currentTimeMillis() - 31 * 60 * 1000);
        // Pausing and resuming binds the next ad, and the stale stamp makes this resume fetch the
        // server's list.
        controller.pause().resume();
        assertAdShown(main, LEDGER_AD);
        assertTrue(PreferenceUtil.getString(app, "my_ads_json").contains("com.example.ledger"));
    }

    @Test
    public void dailyCapOfFour() throws Exception {
        TestSupport.grantAll();
        TestSupport.useContentServer();
        // a count from another day starts over
        PreferenceUtil.putString(app, "text_my_ads_data", "19991231/9");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertAdShown(main, WEATHER_AD);
        // The first ad shown today replaces the old day's count of 9 with 1.
        assertEquals(today() + "/1", PreferenceUtil.getString(app, "text_my_ads_data"));
        // From 4, the next resume moves the count to 5 and hides the hint, so no fifth ad is shown
        // that day.
        PreferenceUtil.putString(app, "text_my_ads_data", today() + "/4");
        controller.pause().resume();
        TestSupport.idleUntil(() -> PreferenceUtil.getString(app, "text_my_ads_data").endsWith("/5"), 5000);
        assertEquals(today() + "/5", PreferenceUtil.getString(app, "text_my_ads_data"));
        assertEquals(View.GONE, hint(main).getVisibility());
    }

    @Test
    public void ownPackageFilteredOut() throws Exception {
        TestSupport.grantAll();
        TestSupport.useContentServer();
        // the resume moves the index to 1: the second ad of the server's list is the app's own
        PreferenceUtil.putInt(app, "my_ads_index", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertAdShown(main, LEDGER_AD);
    }

    @Test
    public void flaggedPackageNotShownAgain() throws Exception {
        TestSupport.grantAll();
        TestSupport.useContentServer();
        // Weather is flagged as already tapped, so it must not be shown.
        PreferenceUtil.putBoolean(app, "com.example.weather", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for the fetched list to be cached. The real 300 ms sleep lets background work post
        // its result before the looper is idled. The first bind lands on the flagged weather ad,
        // so the hint stays hidden.
        TestSupport.idleUntil(() -> !PreferenceUtil.getString(app, "my_ads_json").isEmpty(), 15000);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, hint(main).getVisibility());
        // The next resume moves on to the ledger ad.
        controller.pause().resume();
        assertAdShown(main, LEDGER_AD);
        // the flagged ad's turn: the ledger ad is bound again and still opens its market page
        controller.pause().resume();
        assertAdShown(main, LEDGER_AD);
        hint(main).performClick();
        assertEquals("market://details?id=com.example.ledger", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
