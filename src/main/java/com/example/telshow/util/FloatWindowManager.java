/*
 * Keeps one process-wide registry of views attached directly to the window manager as floating
 * windows, so callers can add, remove or clear them without holding their own handles. getInstance
 * creates the single instance from the first context passed and keeps that context's
 * WindowManager; later contexts are ignored. addView builds one shared default LayoutParams on
 * first use, records the view in the views list and switches it to a full-screen system UI mode.
 * removeView and removeAllViews detach only views found in that list.
 */
package com.example.telshow.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗管理器
 */
public class FloatWindowManager {
    /**
     * Created under the class lock in getInstance; the inner null check stops a second thread that
     * waited on the lock from building another instance.
     */
    private static FloatWindowManager instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Every view currently attached through this class. This membership is what lets addView skip
     * duplicates and lets removeView ignore views it did not add.
     */
    private static List<View> views;

    /**
     * 获取单例
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager(context);
                }
            }
        }
        return instance;
    }

    private FloatWindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        views = new ArrayList<>();
    }

    /**
     * 初始化布局参数
     */
    private void initLayoutParams() {
        // Built at most once and reused by reference for every view added without its own params,
        // so changing it affects all such views on their next layout update.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不获取焦点
                // 窗口（悬浮窗）以外部分都设置可以接收事件
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.CENTER;
        // From Android O, windows drawn over other apps must use the application overlay type;
        // older releases get the system error type here.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;
    }

    public void removeAllViews() {
        if (!views.isEmpty()) {
            // 遍历副本，removeView 会修改 views
            for (View v : new ArrayList<>(views)) {
                removeView(v);
            }
        }
    }

    public void addView(View v) {
        addView(v, null);
    }

    /**
     * 添加悬浮view，lp 为空时使用默认布局参数，并设置系统UI可见性
     */
    public void addView(View v, WindowManager.LayoutParams lp) {
        // A view already in the list is neither re-added nor laid out again, so a second call with
        // the same view does nothing.
        if (views.contains(v)) {
            return;
        }
        if (layoutParams == null) {
            initLayoutParams();
        }
        // The same params go to addView and updateViewLayout. The view joins the list only after
        // the window manager has accepted it, so if addView throws, the view is not tracked.
        windowManager.addView(v, lp == null ? layoutParams : lp);
        windowManager.updateViewLayout(v, lp == null ? layoutParams : lp);
        views.add(v);
        // Before KitKat a raw flag value is passed. From KitKat on, the view hides the navigation
        // and status bars in sticky immersive mode, which hides the bars again after a swipe
        // briefly reveals them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            v.setSystemUiVisibility(8);
        } else {
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 移除view
     */
    public void removeView(View v) {
        if (views.contains(v)) {
            views.remove(v);
            // Detaches synchronously, unlike WindowManager.removeView, so the view is gone before
            // this method returns.
            windowManager.removeViewImmediate(v);
        }
    }
}
