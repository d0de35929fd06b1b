/*
 * Draws a full-screen incoming-call screen over other apps while the phone rings and removes it
 * when the call goes off hook, ends, or a button is tapped. onCallStateChanged fills the view
 * through populateCallView and adds it on ringing, then removes it on offhook or idle; the showing
 * flag keeps additions and removals paired. populateCallView chooses the looping background video
 * and button images by falling back from the matched contact's own theme to the globally selected
 * theme, then to a bundled clip and default icons. The answer and refuse taps stop the flash and
 * pass the call to CallUtil.
 */
package com.example.telshow.service;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.flashphone.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.entity.ContactsEntityDao;
import com.example.telshow.entity.DaoSession;
import com.example.telshow.flash.FlashController;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.util.CallUtil;
import com.example.telshow.util.ContactUtil;
import com.example.telshow.util.DatabaseManager;
import com.example.telshow.util.Md5Util;

import java.io.File;

public class CallShowWindow implements View.OnClickListener {
    public static final String TAG = "CallShowWindow";

    /**
     * Parses the selected theme JSON stored in preferences.
     */
    private Gson gson;
    private WindowManager windowManager;
    private View rootView;
    private WindowManager.LayoutParams layoutParams;

    private CallService service;

    private boolean showing = false;

    public CallShowWindow(CallService service) {
        this.service = service;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        gson = new Gson();
        // From Android 8.0 an app overlay must use TYPE_APPLICATION_OVERLAY; earlier versions use
        // the system error type together with the keyguard-dismiss flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSPARENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // NEVER keeps the window out of the display cutout area on Android 9 and later.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        // Holds the screen in portrait while the window is shown.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Inflated once; every call refills and reuses this same view.
        rootView = LayoutInflater.from(service).inflate(R.layout.call_show, null);
    }

    private void populateCallView(String lastPhoneNumber) {
        ImageView portraitImage = rootView.findViewById(R.id.call_show_portrait_imageView);
        ImageView answerButton = rootView.findViewById(R.id.call_show_answer_imageView);
        ImageView refuseButton = rootView.findViewById(R.id.call_show_refuse_imageView);
        TextView numberText = rootView.findViewById(R.id.call_show_number_textView);
        TextView callerText = rootView.findViewById(R.id.call_show_caller_textView);
        // Set again on each populate, but always to this object, so the click handling stays the
        // same.
        answerButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);

        Animation answerAnim = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.show_call_answer);

        answerButton.startAnimation(answerAnim);

        String contactName = ContactUtil.getContactName(service, lastPhoneNumber);
        callerText.setText(contactName);
        numberText.setText(lastPhoneNumber);
        Bitmap avatar = ContactUtil.getContactAvatar(service, lastPhoneNumber);
        Glide.with(service.getApplicationContext()).load(avatar).into(portraitImage);

        String answerImgUrl = null;
        String refuseImgUrl = null;

        Uri uri = null;

        // Only a number found in contacts can have a personal theme; the contact row is matched by
        // display name, and unique() expects at most one row with that name.
        if (!TextUtils.isEmpty(contactName)) {
            DaoSession session = DatabaseManager.init(service).getSession();
            ContactsEntity entity = session.getContactsEntityDao().queryBuilder().where(ContactsEntityDao.Properties.Name.eq(contactName)).unique();
            if (entity != null) {
                answerImgUrl = entity.getAnswerImgUrl();
                refuseImgUrl = entity.getRefuseImgUrl();
                callerText.setText(entity.getName());
                // The contact's video is named by its keyword under the app's external videos
                // folder and is used only if that file exists.
                String path = service.getExternalFilesDir(null) + "/videos/" + entity.getKeyword();
                File videoFile = new File(path);
                if (videoFile.exists()) {
                    uri = Uri.fromFile(videoFile);
                }
            }
        }

        // Second choice: the globally selected theme, whose video file is named by the MD5 hash of
        // its URL.
        if (uri == null) {
            String url = PreferenceUtil.getString(service, "selected_url");
            if (!TextUtils.isEmpty(url)) {
                String path = service.getExternalFilesDir(null) + "/videos/" + Md5Util.md5(url);
                File videoFile = new File(path);
                if (videoFile.exists()) {
                    uri = Uri.fromFile(videoFile);
                }
            }
        }

        if (uri == null) {
            // Last choice: the clip bundled in the app's raw resources.
            uri = Uri.parse("android.resource://" + service.getPackageName() + "/" + R.raw.video);
        }

        if (uri != null) {

            VideoView videoView = rootView.findViewById(R.id.call_show_videoView);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Starting the player again on completion loops the video for as long as the
                    // window is up.
                    mediaPlayer.start();
                }
            });
        }

        // If the contact lacks either image, both are taken from the selected theme, so a contact
        // with only an answer image still gets the theme's pair. When the stored JSON is absent or
        // malformed, the parse or the field read throws and the catch keeps the earlier values.
        if (TextUtils.isEmpty(answerImgUrl) || TextUtils.isEmpty(refuseImgUrl)) {
            try {
                ThemeData.Theme data = gson.fromJson(PreferenceUtil.getString(service, "selected_bean"), ThemeData.Theme.class);
                answerImgUrl = data.getAnswer();
                refuseImgUrl = data.getRefuse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(answerImgUrl)) {
            // The default icon shows while loading and on failure; with no URL the image from the
            // layout stays.
            Glide.with(service).load(answerImgUrl).apply(new RequestOptions().placeholder(R.drawable.ic_call_answer).error(R.drawable.ic_call_answer)).into(answerButton);
        }

        if (!TextUtils.isEmpty(refuseImgUrl)) {
            Glide.with(service).load(refuseImgUrl).apply(new RequestOptions().placeholder(R.drawable.ic_call_refuse).error(R.drawable.ic_call_refuse)).into(refuseButton);
        }
    }

    /**
     * Only the three telephony states act; any other value is ignored.
     */
    public void onCallStateChanged(int state, String phoneNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // A second ringing update while the window is up does nothing, so the view is
                // added once per call.
                if (!showing) {
                    populateCallView(phoneNumber);
                    windowManager.addView(rootView, layoutParams);
                    showing = true;
                    // The LED flash is off unless the user turned it on.
                    if (PreferenceUtil.getBoolean(service, "menu_led_flash", false)) {
                        FlashController.getInstance().startFlash();
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Any move off hook, including answering outside this window, closes it and stops
                // the flash.
                if (showing) {
                    windowManager.removeView(rootView);
                    showing = false;
                    FlashController.getInstance().stopFlash();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (showing) {
                    windowManager.removeView(rootView);
                    showing = false;
                    FlashController.getInstance().stopFlash();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button stops the flash first, then acts on the call; the finally block removes the
        // window even when CallUtil throws.
        switch (v.getId()) {
            case R.id.call_show_answer_imageView:
                try {
                    Log.e(TAG, "onClick: 接听----");
                    FlashController.getInstance().stopFlash();
                    CallUtil.getInstance(service).acceptCall();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (showing) {
                        windowManager.removeView(rootView);
                        showing = false;
                    }
                }
                break;
            case R.id.call_show_refuse_imageView:
                try {
                    Log.e(TAG, "onClick: 拒绝----");
                    FlashController.getInstance().stopFlash();
                    CallUtil.getInstance(service).endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (showing) {
                        windowManager.removeView(rootView);
                        showing = false;
                    }
                }
                break;
        }
    }
}
