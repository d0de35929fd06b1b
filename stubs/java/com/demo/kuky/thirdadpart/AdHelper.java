// Stand-in for the third-party ad SDK (not rebuilt): shows a plain placeholder in the ad slot
// instead of a real ad.
package com.demo.kuky.thirdadpart;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdHelper {

    public static void showBanner(Context context, ViewGroup container, String slot, AdCallback callback) {
        showAd(context, container, slot, callback);
    }

    /**
     * Puts a grey "广告位 slot" placeholder into the container, in place of the ad it held. Tapping
     * it removes it and calls callback.onAdClosed().
     */
    public static void showAd(Context context, final ViewGroup container, String slot, final AdCallback callback) {
        final TextView placeholder = new TextView(context);
        placeholder.setText("广告位 " + slot);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setPadding(24, 24, 24, 24);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(placeholder);
                callback.onAdClosed();
            }
        });
        container.removeAllViews();
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
