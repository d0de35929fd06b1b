/*
 * A process-wide singleton inflates the guide view once and fills in the app name and a default
 * hint. show adds the root view through FloatWindowManager, and a tap removes it through the same
 * manager. updateContent and setIconVisibility change the view in place, so they take effect on
 * the shown view or on the next show.
 */
package com.example.telshow.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.flashphone.R;
import com.example.telshow.util.FloatWindowManager;

/**
 * Floating guide shown over the system settings page. By default it tells the user to find this
 * app and turn its switch on (lead_check). A tap removes it.
 */
public class LeadOverlay {
    private static LeadOverlay instance;

    private Context context;
    private View rootView;
    private TextView titleText;
    private TextView contentText;
    private ImageView iconImage;

    public static synchronized LeadOverlay getInstance(Context context) {
        if (instance == null) {
            instance = new LeadOverlay(context.getApplicationContext());
        }
        return instance;
    }

    private LeadOverlay(Context context) {
        // The application context from getInstance, used for the window manager in both show and
        // the tap handler.
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.lead_overlay, null, false);
        titleText = rootView.findViewById(R.id.lead_overlay_title_textView);
        contentText = rootView.findViewById(R.id.lead_overlay_content_textView);
        iconImage = rootView.findViewById(R.id.lead_overlay_icon_imageView);
        String appName = context.getString(R.string.app_name);
        titleText.setText(appName);
        // lead_check takes the app name as its format argument.
        contentText.setText(context.getString(R.string.lead_check, appName));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same stored context as show, so both calls reach the same
                // FloatWindowManager instance.
                FloatWindowManager.getInstance(LeadOverlay.this.context).removeView(rootView);
            }
        });
    }

    /**
     * An iconResId of 0 keeps the current icon.
     */
    public void updateContent(String title, String content, int iconResId) {
        titleText.setText(title);
        contentText.setText(content);
        if (iconResId != 0) {
            iconImage.setImageResource(iconResId);
        }
    }

    public void setIconVisibility(int visibility) {
        iconImage.setVisibility(visibility);
    }

    public void show() {
        FloatWindowManager.getInstance(context).addView(rootView);
    }
}
