/*
 * Makes a view visible and slides it 20 dp to the right with a decelerating translation.
 */
package com.example.telshow.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class ViewAnimUtil {

    /**
     * 滑动view动画
     * @param context
     * @param animView
     */
    public static void slideInView(Context context, View animView, long duration, int repeatCount) {
        // scrWidth stays 0, so the view moves right by distance only.
        int scrWidth = 0;
        int distance = 20;

        // 获取 density
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts dp to pixels with rounding, e.g. density 2.0 gives 20 × 2.0 + 0.5 = 40.5,
        // truncated to 40 px, and density 1.5 gives 30.
        distance = (int) (distance * dm.density + 0.5f);

        TranslateAnimation translateAnimation = new TranslateAnimation(0.f, scrWidth + distance, 0.f, 0.f);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        translateAnimation.setInterpolator(interpolator); // 先快后慢
        translateAnimation.setDuration(duration); // 动画时长
        // With fill-after the view stays drawn at the shifted position, while its layout position
        // does not change.
        translateAnimation.setFillAfter(true); // 动画结束后保持位置
        // Each repeat restarts from the original position, and a negative value such as
        // Animation.INFINITE repeats forever.
        translateAnimation.setRepeatCount(repeatCount); // 设置重复
        translateAnimation.setFillEnabled(true);
        animView.setVisibility(View.VISIBLE);
        animView.startAnimation(translateAnimation);

    }
}
