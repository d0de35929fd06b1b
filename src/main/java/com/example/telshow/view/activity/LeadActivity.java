/*
 * Shows a short guide screen that highlights a name inside a localized prompt, slides a finger
 * image to the right over and over, and turns on a demo switch with a one-second animation. The
 * highlighted name comes from the "high_line_text" extra and falls back to the app name when that
 * extra is empty or absent. The confirm button or any pause closes the screen, so the guide never
 * stays behind in the background.
 */
package com.example.telshow.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.example.flashphone.R;
import com.kyleduo.switchbutton.SwitchButton;

public class LeadActivity extends Activity {
    /**
     * Moves the view 20dp to the right, converted to pixels with rounding: at density 3.0 that is
     * (int)(60 + 0.5) = 60 px. Fill-after keeps the view at its end position, and the view is made
     * visible before the animation starts.
     */
    private void startFingerAnimation(View fingerView, long duration, int repeatCount) {
        int distance = (int) (20 * getApplicationContext()
                .getResources().getDisplayMetrics().density + 0.5f);
        TranslateAnimation animation = new TranslateAnimation(0, distance, 0, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setRepeatCount(repeatCount);
        animation.setFillEnabled(true);
        fingerView.setVisibility(View.VISIBLE);
        fingerView.startAnimation(animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead);
        String highLineText = getIntent().getStringExtra("high_line_text");
        if (TextUtils.isEmpty(highLineText)) {
            highLineText = getString(R.string.app_name);
        }
        TextView textView = findViewById(R.id.lead_title_textView);
        String mainText = getString(R.string.lead_check, highLineText);
        SpannableString spannableString = new SpannableString(mainText);
        // lead_check must contain the argument, or start is -1.
        int start = mainText.indexOf(highLineText);
        // The span colours exactly the name's characters: for a three-letter name found at index 4
        // it covers 4 to 7.
        spannableString.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.colorLeadHigh)),
                start, start + highLineText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
        View confirmView = findViewById(R.id.confirm_textView);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        View fingerView = findViewById(R.id.lead_finger_imageView);
        startFingerAnimation(fingerView, 1000, Animation.INFINITE);
        SwitchButton switchButton = findViewById(R.id.lead_switchButton);
        // The duration is set before setChecked so that the switch moves into its checked state at
        // the one-second speed.
        switchButton.setAnimationDuration(1000);
        switchButton.setChecked(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause dismisses the guide as soon as another screen or the launcher comes
        // to the front.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
