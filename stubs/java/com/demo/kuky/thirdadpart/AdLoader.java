// Stand-in for the third-party ad SDK (not rebuilt): loads a placeholder ad like AdHelper.showAd.
package com.demo.kuky.thirdadpart;

import android.content.Context;
import android.view.ViewGroup;

public class AdLoader {

    public static void loadAd(Context context, ViewGroup container, String slot, AdCallback callback) {
        AdHelper.showAd(context, container, slot, callback);
    }
}
