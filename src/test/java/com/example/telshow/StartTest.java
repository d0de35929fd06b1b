/*
 * Checks that the launcher path reaches `MainActivity` and that its grid holds the two bundled
 * themes, the first with the expected video URL. It reuses `StartApp.start` without screenshots.
 */
package com.example.telshow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.example.flashphone.R;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.view.activity.MainActivity;
import com.example.telshow.view.adapter.ThemeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void launcherReachesMainWithBundledThemes() throws Exception {
        Activity main = StartApp.start(false);
        assertEquals(MainActivity.class, main.getClass());
        RecyclerView list = main.findViewById(R.id.main_theme_recyclerView);
        ThemeAdapter adapter = (ThemeAdapter) list.getAdapter();
        // Exactly two themes are expected, and the first theme's video URL identifies the bundled
        // data.
        assertEquals(2, adapter.getData().size());
        ThemeData.Theme first = adapter.getData().get(0);
        assertEquals("http://themes.example/videos/1.mp4", first.getVideo());
    }
}
