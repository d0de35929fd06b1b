/*
 * Runs the app as a launcher start would: it opens the splash screen and follows its queued start
 * to the main screen. It then waits for the theme list to fill, optionally saving screenshots, and
 * returns the main activity for other tests to reuse.
 */
package com.example.telshow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.example.flashphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * README's start command: runs the app in Robolectric from its launcher intent, and writes
 * target/screens/splash.png and target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Before
    public void setUp() throws Exception {
        // Clears singletons so a run does not see state left by an earlier test.
        TestSupport.resetSingletons();
    }

    /** Launches the app as the home screen would; returns MainActivity once its list has filled. */
    public static Activity start(boolean screenshots) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is taken from the package manager's launch intent rather than named
        // in code.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        if (screenshots) {
            TestSupport.screenshot(splash, "splash");
        }
        // Moves the looper 1100 ms ahead so the splash screen's delayed start of the next screen
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen is built from the intent the splash screen queued, so it gets the same
        // extras.
        Class<? extends Activity> mainClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity main = Robolectric.buildActivity(mainClass, next).setup().get();
        final RecyclerView list = main.findViewById(R.id.main_theme_recyclerView);
        // Waits up to 30000 for the adapter to have at least one theme. The result is not checked
        // here, so callers must check the list themselves.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0, 30000);
        if (screenshots) {
            // Gives Glide a moment to put the preview images into the grid before the shot.
            TestSupport.idleUntil(() -> false, 3000);
            TestSupport.screenshot(main, "main");
        }
        return main;
    }

    @Test
    public void start() throws Exception {
        Activity main = start(true);
        // The class name serves as the failure message, so a run that lands elsewhere reports
        // where it ended.
        assertTrue(main.getClass().getSimpleName(), main.getClass().getSimpleName().equals("MainActivity"));
    }
}
