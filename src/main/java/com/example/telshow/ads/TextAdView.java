/*
 * Shows the ad picked by AdLoader as one line of text that opens the ad's store page when tapped.
 * Display is capped per day through a date/count preference. An ad whose package was already
 * opened in the market is not bound; the current ad is kept instead.
 */
package com.example.telshow.ads;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.ads.model.AdItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextAdView extends AdLoader {

    private TextView textView;

    /**
     * The ad last bound to the view; it is null until the first bind and null again after hideAd.
     */
    private AdItem currentAd = null;

    public TextAdView(Application application, TextView textView) {
        super(application);
        this.textView = textView;
    }

    private void bindAd(AdItem ad) {
        if (ad == null) {
            return;
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String nowTime = sf.format(new Date(System.currentTimeMillis()));

        // stored as "yyyyMMdd/count" for the current day
        String adData = PreferenceUtil.getString(context, "text_my_ads_data");
        int showCount = 0;
        if (!TextUtils.isEmpty(adData)) {
            String[] datas = adData.split("/");
            // A value from another day, or one that does not split into exactly two parts, leaves
            // showCount at 0 and so restarts the daily count.
            if (datas.length == 2 && TextUtils.equals(nowTime, datas[0])) {
                try {
                    showCount = Integer.parseInt(datas[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The count is written before the limit check, so capped calls still raise it. Example: on
        // the fifth call of a day the stored count is 4, the new value becomes the date followed
        // by /5, and the method returns because 4 >= 4.
        String data = nowTime + "/" + (showCount + 1);
        PreferenceUtil.putString(context, "text_my_ads_data", data);

        int maxShowCount = 4;   // 显示数量
        if (showCount >= maxShowCount) {
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(ad.getContent());
        final String appId = ad.getPkn();
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket(appId);
            }
        });
        currentAd = ad;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected void showAd(AdItem ad) {
        // The flag is the boolean that openMarket below stores under the package name once the
        // user taps that ad.
        boolean isInstall = PreferenceUtil.getBoolean(context, ad.getPkn(), false);
        if (isInstall) {
            // For an already opened package the current ad is rebound if it belongs to another
            // package; nothing happens when there is no current ad or it has the same package.
            if (currentAd != null &&
                    !TextUtils.equals(currentAd.getPkn(), ad.getPkn())) {
                bindAd(currentAd);
            }
        } else {
            bindAd(ad);
        }
    }

    @Override
    void openMarket(String pkn) {
        super.openMarket(pkn);
        // The flag is recorded even when the market could not be opened, because the static
        // openMarket catches that failure.
        PreferenceUtil.putBoolean(context, pkn, true);
    }

    @Override
    public void release() {
        super.release();
        textView.setOnClickListener(null);
    }

    @Override
    protected void hideAd() {
        textView.setVisibility(View.GONE);

        textView.setText("");
        textView.setOnClickListener(null);
        currentAd = null;
    }
}
