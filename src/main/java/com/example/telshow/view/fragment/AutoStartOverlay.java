/*
 * getInstance creates one instance per process, lazily, on the application context. The
 * constructor inflates the layout once and keeps its two icons and four text views. The setters
 * then change those views in place: icons, left/top padding and the four texts. Nothing here
 * attaches the view to a window.
 */
package com.example.telshow.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.flashphone.R;

/**
 * Auto-start guide view for OPPO settings pages. It is only configured here, never shown.
 */
public class AutoStartOverlay {
    private static AutoStartOverlay instance;

    private View rootView;
    private ImageView icon1Image;
    private ImageView icon2Image;
    private TextView[] texts;

    public static synchronized AutoStartOverlay getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton holds no activity.
            instance = new AutoStartOverlay(context.getApplicationContext());
        }
        return instance;
    }

    private AutoStartOverlay(Context context) {
        // Inflated with no parent, so the root has no layout params until something adds it.
        rootView = LayoutInflater.from(context).inflate(R.layout.auto_start_overlay, null, false);
        icon1Image = rootView.findViewById(R.id.auto_start_overlay_icon1_imageView);
        icon2Image = rootView.findViewById(R.id.auto_start_overlay_icon2_imageView);
        texts = new TextView[]{
                rootView.findViewById(R.id.auto_start_overlay_text1_textView),
                rootView.findViewById(R.id.auto_start_overlay_text2_textView),
                rootView.findViewById(R.id.auto_start_overlay_text3_textView),
                rootView.findViewById(R.id.auto_start_overlay_text4_textView)};
    }

    public void setIcons(int icon1, int icon2) {
        icon1Image.setImageResource(icon1);
        icon2Image.setImageResource(icon2);
    }

    /**
     * Offsets the content by left/top pixels of padding.
     */
    public void setBounds(int left, int top) {
        // Right and bottom padding are kept as they are.
        rootView.setPadding(left, top, rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    public void updateContent(String text1, String text2, String text3, String text4) {
        String[] values = {text1, text2, text3, text4};
        // The loop runs over the four views, and values always has four entries, so index i pairs
        // text i with view i. A null argument is passed to setText unchanged.
        for (int i = 0; i < texts.length; i++) {
            texts[i].setText(values[i]);
        }
    }
}
