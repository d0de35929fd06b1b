/*
 * Declares the single GET request for theme data, resolved against the base URL configured in
 * ThemeClient.
 */
package com.example.telshow.api;

import io.reactivex.Observable;

import com.example.telshow.bean.Response;
import com.example.telshow.bean.ThemeData;

import retrofit2.http.GET;

public interface ThemeService {

    @GET("xuancai.cc")
    Observable<Response<ThemeData>> getThemes();

}
