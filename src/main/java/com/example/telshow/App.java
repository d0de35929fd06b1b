package com.example.telshow;

import android.app.Application;

import com.example.telshow.util.DatabaseManager;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Opens the greenDAO database once for the whole process.
        DatabaseManager.init(this);
    }
}
