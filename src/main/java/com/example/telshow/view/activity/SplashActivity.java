package com.example.telshow.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.example.flashphone.R;

/**
 * Launcher screen. As task root it opens MainActivity; when started over another page (after the
 * home key) it only shows briefly and finishes.
 */
public class SplashActivity extends BaseActivity {
    private Handler handler = new Handler();

    private Runnable next = new Runnable() {
        @Override
        public void run() {
            if (isTaskRoot()) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(next, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(next);
    }
}
