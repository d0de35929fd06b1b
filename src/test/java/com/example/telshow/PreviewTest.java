/*
 * Robolectric tests for the theme preview screen: downloading and caching the video, looping
 * playback, handling a failed or abandoned download, and the set-default and apply buttons.
 * `setUp` resets singletons, switches to the test content server, and loads the first bundled
 * theme from the assets. Video files are located the way the screen stores them, by a hash of the
 * URL with an optional `_temp` suffix for a download in progress. Downloads run on OkHttp, so
 * tests wait for its dispatcher to empty and then run the main looper before checking the UI.
 */
package com.example.telshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.flashphone.R;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.util.Md5Util;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.util.UmengConfigReader;
import com.example.telshow.view.activity.ContactsActivity;
import com.example.telshow.view.activity.PreviewActivity;
import com.google.gson.Gson;
import com.network.http.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private Application app;
    private ThemeData.Theme theme;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.useContentServer();
        app = RuntimeEnvironment.getApplication();
        theme = new Gson().fromJson(UmengConfigReader.readAssetText(app, "xuancai.json"), ThemeData.class)
                .getThemeList().get(0);
    }

    @After
    public void tearDown() {
        // Undoes `useContentServer` so later test classes do not inherit its network setup.
        TestSupport.stopUsingContentServer();
    }

    private File video(String suffix) {
        // Path of the theme's video: the MD5 of its URL under `videos/`. An empty suffix is the
        // finished file and `_temp` is the partial download.
        return new File(app.getExternalFilesDir(null), "videos/" + Md5Util.md5(theme.getVideo()) + suffix);
    }

    private File cache(String suffix) throws Exception {
        // Creates an empty file at that path, so the screen finds a cached video or a leftover
        // temp file before it opens.
        video(suffix).getParentFile().mkdirs();
        video(suffix).createNewFile();
        return video(suffix);
    }

    /** Opens the screen as a tap in the theme grid does, without running the main looper meanwhile. */
    private ActivityController<PreviewActivity> open() {
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("theme", theme);
        return Robolectric.buildActivity(PreviewActivity.class, intent).create().start().resume();
    }

    private static void awaitDownload() throws Exception {
        // Done once OkHttp has no running calls, or fails if that takes longer than the limit. The
        // final idle delivers the callbacks the finished call posted.
        assertTrue(TestSupport.idleUntil(
                () -> HttpClient.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 20000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheVideoThenPlaysItInLoop() throws Exception {
        PreviewActivity preview = open().get();

        assertEquals("小明", ((TextView) preview.findViewById(R.id.call_show_caller_textView)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.call_show_preview_imageView)).getDrawable());
        View bottom = preview.findViewById(R.id.preview_bottom_handler);
        View loading = preview.findViewById(R.id.preview_loading);
        // While downloading, the loading view shows and the bottom buttons stay hidden.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());

        assertTrue(TestSupport.idleUntil(() -> bottom.getVisibility() == View.VISIBLE, 20000));
        assertNotNull(preview.findViewById(R.id.call_show_answer_imageView).getAnimation());
        assertEquals(100, ((ProgressBar) preview.findViewById(R.id.preview_loading_progressBar)).getProgress());
        assertEquals(View.GONE, loading.getVisibility());
        // The downloaded file has the server's exact size, and the temp file no longer exists, so
        // the download completed into its final name.
        assertEquals(1827, video("").length());
        assertFalse(video("_temp").exists());
        VideoView videoView = preview.findViewById(R.id.call_show_videoView);
        assertEquals(Uri.fromFile(video("")).toString(), shadowOf(videoView).getVideoURIString());
        videoView.pause();
        // Firing the completion callback on a paused view must start playback again, which is how
        // the video loops.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void cachedVideoPlaysAtOnce() throws Exception {
        // An empty cached file is enough for the screen to skip downloading and play at once.
        File file = cache("");
        PreviewActivity preview = open().get();
        VideoView videoView = preview.findViewById(R.id.call_show_videoView);
        assertTrue(videoView.isPlaying());
        assertEquals(Uri.fromFile(file).toString(), shadowOf(videoView).getVideoURIString());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_loading).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_bottom_handler).getVisibility());
    }

    @Test
    public void failedDownloadLeavesNoVideo() throws Exception {
        // Rewrites the URL through JSON so it points at a file the server does not have, which
        // makes the download fail.
        theme = new Gson().fromJson(new Gson().toJson(theme).replace("1.mp4", "404.mp4"), ThemeData.Theme.class);
        PreviewActivity preview = open().get();
        awaitDownload();
        assertFalse(video("").exists());
        // After a failure the video, buttons and loading view are all hidden, and a toast reports
        // the error.
        assertEquals(View.GONE, preview.findViewById(R.id.call_show_videoView).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_bottom_handler).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_loading).getVisibility());
        assertEquals(app.getString(R.string.video_download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingCancelsDownloadAndDeletesTempFile() throws Exception {
        // A leftover temp file must be deleted when the screen is left.
        cache("_temp");
        // Evicting pooled connections forces the next request to open a new connection, rather
        // than reuse one to the content server.
        HttpClient.getInstance().getOkHttpClient().connectionPool().evictAll();
        try (ServerSocket server = new ServerSocket(0)) {
            // A server that answers only once the screen is left.
            server.setSoTimeout(20000);
            // Directs the proxy port at this socket, so the screen's request arrives here.
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
            ActivityController<PreviewActivity> preview = open();
            Socket socket = server.accept();
            preview.pause().stop().destroy();
            // The one-byte reply is sent only after `destroy`, so the response reaches a screen
            // that is already gone.
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1\r\n\r\nx".getBytes());
            awaitDownload();
        }
        assertFalse(video("").exists());
        assertFalse(video("_temp").exists());
    }

    @Test
    public void setDefaultStoresThemeShowsDialogAndSelects() throws Exception {
        TestSupport.grantAll();
        cache("");
        Button button = open().get().findViewById(R.id.preview_set_default_button);
        button.performClick();

        // The theme is stored twice: its video URL and its full JSON, checked here by the answer
        // field.
        assertEquals(theme.getVideo(), PreferenceUtil.getString(app, "selected_url"));
        ThemeData.Theme stored = new Gson().fromJson(PreferenceUtil.getString(app, "selected_bean"), ThemeData.Theme.class);
        assertEquals(theme.getAnswer(), stored.getAnswer());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_back).performClick();
        assertFalse(dialog.isShowing());
        // After closing the dialog, the button is disabled and shows the selected text.
        assertFalse(button.isEnabled());
        assertEquals(app.getString(R.string.set_selected), button.getText().toString());

        // Opened again, the default theme shows its selected state.
        Button again = open().get().findViewById(R.id.preview_set_default_button);
        assertFalse(again.isEnabled());
        assertEquals(app.getString(R.string.set_selected), again.getText().toString());
    }

    @Test
    public void applyOpensContactsWithThemeAndBackCloses() throws Exception {
        // All permissions are granted so the button acts instead of showing the repair dialog.
        TestSupport.grantAll();
        cache("");
        PreviewActivity preview = open().get();
        preview.findViewById(R.id.preview_apply_button).performClick();
        Intent started = shadowOf(preview).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), started.getComponent().getClassName());
        // The theme travels as a serializable extra, and its video URL identifies it.
        assertEquals(theme.getVideo(), ((ThemeData.Theme) started.getSerializableExtra("theme")).getVideo());
        preview.findViewById(R.id.preview_back_imageView).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void missingPermissionsShowRepairDialogInsteadOfSetting() throws Exception {
        // No permissions are granted, so the button shows the repair dialog instead of acting.
        cache("");
        Button button = open().get().findViewById(R.id.preview_set_default_button);
        button.performClick();
        // No URL is stored, so the default is read back as an empty string and the button stays
        // enabled.
        assertEquals("", PreferenceUtil.getString(app, "selected_url"));
        assertTrue(button.isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.repair_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
