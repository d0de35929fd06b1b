/*
 * Previews a call-screen theme passed as the "theme" extra. Glide loads its answer, refuse,
 * preview and portrait images, the answer button is animated and the theme video plays on loop.
 * The video is cached under the external files dir in "videos", named by the MD5 of its URL. A
 * missing video is downloaded to that name plus "_temp", renamed on success and then played, while
 * a progress bar shows the percentage. Two buttons act on the theme once
 * PermissionHelper.checkPermissions passes: one stores it as the default, the other opens
 * ContactsActivity for a result. onDestroy cancels the download by tag and deletes any leftover
 * temp file.
 */
package com.example.telshow.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.flashphone.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.example.telshow.bean.Contact;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.util.Md5Util;
import com.example.telshow.util.PermissionHelper;
import com.example.telshow.util.SetOkDialog;
import com.network.http.HttpClient;
import com.network.http.callback.FileCallback;
import com.network.http.model.Progress;
import com.network.http.model.Response;
import com.network.http.request.base.Request;

import java.io.File;

public class PreviewActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance; it only posts the answer-button animation.
     */
    private static Handler handler = new Handler();
    private VideoView videoView;
    private ImageView portraitImageView;
    private ImageView previewImageView;
    private ImageView answerImageView;
    private ImageView refuseImageView;
    private View loadingView;
    private ProgressBar loadingProgressBar;
    private Button setDefaultButton;
    private ImageView applyButton;
    /**
     * Read from the "theme" extra in onCreate and stays null when the extra is absent.
     */
    private ThemeData.Theme theme;
    private View bottomHandlerView;

    private void onContactSelected(Contact contact) {
    }

    /**
     * Permissions are checked again on every click. When they pass, ContactsActivity is opened
     * with the theme and request code 1111, which onActivityResult matches.
     */
    private void setApplyListener(final ThemeData.Theme theme) {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check permissions
                if (!PermissionHelper.checkPermissions(PreviewActivity.this)) {
                    return;
                }

                Intent intent = new Intent(PreviewActivity.this, ContactsActivity.class);
                intent.putExtra("theme", theme);
                startActivityForResult(intent, 1111);
            }
        });
    }

    /**
     * Compares the theme's video URL with the stored "selected_url". When they match, this theme
     * is already the default, so the button is disabled and shows the selected label. Otherwise
     * the button becomes clickable. A click that passes the permission check stores the URL and
     * the theme as JSON under "selected_bean", then shows the confirmation. It then calls this
     * method again, which now takes the disabled branch.
     */
    private void updateSetDefaultButton(final ThemeData.Theme theme) {
        String selectedUrl = PreferenceUtil.getString(this, "selected_url");
        if (TextUtils.equals(theme.getVideo(), selectedUrl)) {
            setDefaultButton.setEnabled(false);
            setDefaultButton.setBackgroundResource(R.drawable.shape_sc_set_bt_yes);
            setDefaultButton.setText(getResources().getString(R.string.set_selected));
        } else {
            setDefaultButton.setEnabled(true);
            setDefaultButton.setText(getResources().getString(R.string.set_default));
            setDefaultButton.setBackgroundResource(R.drawable.shape_sc_set_bt_no);
            setDefaultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //check permissions
                    if (!PermissionHelper.checkPermissions(PreviewActivity.this)) {
                        return;
                    }

                    PreferenceUtil.putString(PreviewActivity.this, "selected_url", theme.getVideo());
                    PreferenceUtil.putString(PreviewActivity.this, "selected_bean", new Gson().toJson(theme));
                    SetOkDialog.showSetOkDialog(PreviewActivity.this);
                    updateSetDefaultButton(theme);
                }
            });
        }
    }

    /**
     * Returns true only when a theme is set and its cached file exists. It then plays the file,
     * restarts it on each completion so it loops, and shows the bottom controls. The path must
     * match the final name used by downloadVideo: a URL u is found at videos/md5(u), never at the
     * "_temp" name.
     */
    private boolean showLocalVideo() {
        if (theme != null) {
            String url = theme.getVideo();
            String fileSavePath = getApplicationContext().getExternalFilesDir(null) + "/videos/" + Md5Util.md5(url);
            File videoFile = new File(fileSavePath);
            if (videoFile.exists()) {
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.fromFile(videoFile));
                videoView.start();
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        videoView.start();
                    }
                });
                bottomHandlerView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    /**
     * The request is tagged with this activity, so deleteTempVideo can cancel it by that tag.
     */
    private void downloadVideo(String url, String downloadPath, String name) {

        HttpClient.get(url)
                .tag(this)
                .execute(new FileCallback(downloadPath, name) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        // oldPath rebuilds the directory plus "/" + md5 + "_temp" name that
                        // onCreate passed in. The file is moved to the final name only after
                        // success, so showLocalVideo never picks up a partial download. If the
                        // temp file is missing, the loading view stays up.
                        String newPath = getApplicationContext().getExternalFilesDir(null) + "/videos/" + Md5Util.md5(theme.getVideo());
                        String oldPath = getApplicationContext().getExternalFilesDir(null) + "/videos/" + Md5Util.md5(theme.getVideo()) + "_temp";
                        File videoFile = new File(oldPath);
                        if (videoFile.exists()) {
                            videoFile.renameTo(new File(newPath));
                            loadingView.setVisibility(View.GONE);
                            showLocalVideo();
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(PreviewActivity.this, R.string.video_download_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    @SuppressLint("SetTextI18n")
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        long totalSize = progress.totalSize;   // 获取总大小
                        long writeLength = progress.currentSize;  // 已写入的总大小
                        // The fraction becomes a whole percent by cutting the text at its last
                        // dot: a fraction of 0.5 gives "50.0", then "50". The bar is updated only
                        // while both it and the loading view are visible.
                        String value = String.valueOf(progress.fraction * 100.0f);
                        int lastDot = value.lastIndexOf(".");
                        value = value.substring(0, lastDot);
                        if (loadingProgressBar.getVisibility() == View.VISIBLE && loadingView.getVisibility() == View.VISIBLE) {
                            loadingProgressBar.setProgress(Integer.valueOf(value));
                        }
                    }

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                });

    }

    /**
     * In-flight requests tagged with this activity are cancelled first, then any "_temp" file is
     * removed. A finished video under the final name is kept as cache for later visits.
     */
    private void deleteTempVideo() {
        HttpClient.getInstance().cancelTag(this);
        String oldPath = getApplicationContext().getExternalFilesDir(null) + "/videos/" + Md5Util.md5(theme.getVideo()) + "_temp";
        File videoFile = new File(oldPath);
        if (videoFile.exists()) {
            videoFile.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 1111 request started by the apply button is handled, and only when the result
        // is RESULT_OK with data.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            if (data != null) {
                onContactSelected((Contact) data.getSerializableExtra("contact"));
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        previewImageView = findViewById(R.id.call_show_preview_imageView);
        loadingProgressBar = findViewById(R.id.preview_loading_progressBar);
        loadingView = findViewById(R.id.preview_loading);
        portraitImageView = findViewById(R.id.call_show_portrait_imageView);
        answerImageView = findViewById(R.id.call_show_answer_imageView);
        refuseImageView = findViewById(R.id.call_show_refuse_imageView);
        setDefaultButton = findViewById(R.id.preview_set_default_button);
        applyButton = findViewById(R.id.preview_apply_button);
        videoView = findViewById(R.id.call_show_videoView);
        bottomHandlerView = findViewById(R.id.preview_bottom_handler);

        TextView callerTextView = findViewById(R.id.call_show_caller_textView);

        findViewById(R.id.preview_back_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });

        // Everything below needs the "theme" extra. Without it only the bare layout is shown, and
        // both buttons stay without listeners.
        if (getIntent().getExtras() != null) {
            theme = (ThemeData.Theme) getIntent().getExtras().getSerializable("theme");
            if (theme != null) {
                callerTextView.setText(theme.getCaller());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_call_answer);
                        answerImageView.startAnimation(animation);
                    }
                });

                // Every image has the same placeholder and error drawable, so a missing or failing
                // URL falls back to the default artwork.
                Glide.with(getApplicationContext()).load(theme.getAnswer()).apply(new RequestOptions().placeholder(R.drawable.ic_call_answer).error(R.drawable.ic_call_answer)).into(answerImageView);
                Glide.with(getApplicationContext()).load(theme.getRefuse()).apply(new RequestOptions().placeholder(R.drawable.ic_call_refuse).error(R.drawable.ic_call_refuse)).into(refuseImageView);

                Glide.with(getApplicationContext()).load(theme.getPreview()).apply(new RequestOptions().placeholder(R.drawable.ic_default_show_call).error(R.drawable.ic_default_show_call)).into(previewImageView);
                Glide.with(getApplicationContext()).load(theme.getPortrait()).apply(new RequestOptions().placeholder(R.drawable.ic_default_portrait).error(R.drawable.ic_default_portrait)).into(portraitImageView);


                // When no cached video exists, the bottom controls are hidden until the video is
                // ready. The download into the temp name starts and the loading view is shown.
                // onSuccess or onError later hides it.
                if (!showLocalVideo()) {
                    bottomHandlerView.setVisibility(View.GONE);
                    String dir = getApplicationContext().getExternalFilesDir(null) + "/videos";
                    String name = "/" + Md5Util.md5(theme.getVideo()) + "_temp";
                    downloadVideo(theme.getVideo(), dir, name);
                    loadingView.setVisibility(View.VISIBLE);
                }
                updateSetDefaultButton(theme);
                setApplyListener(theme);

            }
        }
    }

    /**
     * Leaving mid-download discards the partial file, so the next visit to this theme downloads
     * from the start.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteTempVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The homeKeyPressed flag belongs to BaseActivity. When set, it is cleared and
        // SplashActivity is started before this screen resumes.
        if (homeKeyPressed) {
            homeKeyPressed = false;
            startActivity(new Intent(getApplicationContext(), SplashActivity.class));
        }
        super.onResume();

        // Playback resumes only when a video was shown. An exception from start is logged and
        // otherwise ignored.
        if (videoView.getVisibility() == View.VISIBLE) {
            try {
                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
