/*
 * Shows one in-app ad at a time from a list that is fetched over HTTP and cached in preferences.
 * refresh calls fetchAds, which reuses the cached JSON while it is under 30 minutes old and
 * otherwise requests it with OkHttp. Either way the JSON passes through parseAds and then
 * showNextAd, which posts to the shared handler and calls the subclass's showAd or hideAd. The
 * preference key my_ads_index picks the ad to show. Only incrementAdIndex moves it forward, so
 * callers rotate ads by calling it between refreshes.
 */
package com.example.telshow.ads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.flashphone.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.ads.model.AdItem;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class AdLoader {

    /**
     * Shared by every loader and bound to the looper of the thread that loads this class; posting
     * through it moves OkHttp callback results onto that thread before any view is touched.
     */
    private static Handler handler = new Handler();

    protected Context context;

    public AdLoader(Application application) {
        // Keeps the application context, so a loader does not hold on to an activity.
        this.context = application.getApplicationContext();
    }

    protected abstract void hideAd();

    protected abstract void showAd(AdItem ad);

    /**
     * With no stored value the default -1 becomes 0, so the first call selects the first ad; an
     * index past the end of the list is wrapped back to 0 by showNextAd.
     */
    public static void incrementAdIndex(Context context) {
        int index = PreferenceUtil.getInt(context, "my_ads_index", -1);
        index++;
        PreferenceUtil.putInt(context, "my_ads_index", index);
    }

    /**
     * When no market app is present, startActivity throws; the exception is caught here and a
     * short toast is shown instead. NEW_TASK is added because the context may be the application
     * context rather than an activity.
     */
    public static void openMarket(Context context, String pkn) {
        try {
            Uri uri = Uri.parse("market://details?id=" + pkn);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(context, R.string.not_install_market, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    void openMarket(String pkn) {
        openMarket(context, pkn);
    }

    private void showNextAd(final List<AdItem> ads) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ads.size() > 0) {
                    // start over when the stored index has run past the list
                    int index = PreferenceUtil.getInt(context, "my_ads_index", 0);
                    // Example: with 3 ads and a stored index of 3, the index is reset to 0 and
                    // saved, so the next incrementAdIndex yields 1.
                    if (index >= ads.size()) {
                        index = 0;
                        PreferenceUtil.putInt(context, "my_ads_index", index);
                    }
                    AdItem ad = ads.get(index);
                    showAd(ad);
                } else {
                    // An empty list hides the ad; it comes from an empty cache, a non-200 reply or
                    // a read error.
                    hideAd();
                }
            }
        });
    }

    private List<AdItem> parseAds(Context context, String adJsonData) {
        List<AdItem> ads = new ArrayList<>();
        // Null or empty JSON yields an empty list rather than an error.
        if (!TextUtils.isEmpty(adJsonData)) {
            Type type = new TypeToken<ArrayList<AdItem>>() {
            }.getType();
            List<AdItem> adData = new Gson().fromJson(adJsonData, type);
            // 过滤掉自己的广告
            for (AdItem ad : adData) {
                if (!TextUtils.equals(context.getPackageName(), ad.getPkn())) {
                    ads.add(ad);
                }
            }
        }
        return ads;
    }

    private void fetchAds() {
        String json = PreferenceUtil.getString(context, "my_ads_json");
        // Example: 30 * 60 * 1000 is 1,800,000 ms. The default update time of 0 makes any
        // non-empty cache count as stale.
        long updateTime = PreferenceUtil.getLong(context, "my_ads_update_at", 0L);
        // the cached list is used while it is younger than 30 minutes
        if (!TextUtils.isEmpty(json) && System.currentTimeMillis() - updateTime < 30 * 60 * 1000) {
            showNextAd(parseAds(context, json));
            return;
        }

        OkHttpClient client = new OkHttpClient.Builder().build();
        String url = "http://ads.example/api/myads?pack=com.example.flashphone";
        Request request = new Request.Builder().url(url).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network error a stale cache is still shown; with no cache, nothing is shown
                // or hidden.
                if (!TextUtils.isEmpty(json)) {
                    showNextAd(parseAds(context, json));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<AdItem> ads = new ArrayList<>();
                try {
                    // Only a 200 reply is parsed and cached; any other code leaves ads empty,
                    // which leads to hideAd.
                    if (response.code() == 200) {
                        String dataString = response.body().string();
                        ads = parseAds(context, dataString);
                        // The raw body is cached rather than the filtered list, so the own-package
                        // filter runs again on every later read.
                        PreferenceUtil.putString(context, "my_ads_json", dataString);
                        PreferenceUtil.putLong(context, "my_ads_update_at", System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally so that each response is closed and leads to exactly one
                    // showNextAd, even when reading or parsing throws.
                    response.close();
                    showNextAd(ads);
                }
            }
        });
    }

    public void release() {
    }

    public void refresh() {
        fetchAds();
    }
}
