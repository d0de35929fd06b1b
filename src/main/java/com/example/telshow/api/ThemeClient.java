/*
 * Wraps a singleton Retrofit client for the theme endpoint, with Gson decoding bodies and RxJava 2
 * turning calls into observables. loadThemes runs the request on the IO scheduler and delivers the
 * result to the given observer on the Android main thread.
 */
package com.example.telshow.api;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.example.telshow.bean.Response;
import com.example.telshow.bean.ThemeData;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ThemeClient {

    /**
     * Created when the class loads, so callers that go through getInstance share one Retrofit
     * setup.
     */
    private static final ThemeClient instance = new ThemeClient();

    public static ThemeClient getInstance() {
        return instance;
    }

    private Retrofit retrofit;

    private ThemeService service;

    public ThemeClient() {
        retrofit = new Retrofit.Builder().baseUrl("http://themes.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        service = retrofit.create(ThemeService.class);
    }

    /**
     * Each call subscribes again and so issues a new request. Network or parse failures reach the
     * observer as onError rather than being thrown from this method.
     */
    public void loadThemes(Observer<Response<ThemeData>> observer) {
        service.getThemes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

}
