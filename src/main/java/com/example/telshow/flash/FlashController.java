package com.example.telshow.flash;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Blinks the camera torch while a call rings.
 */
public class FlashController {
    private static final String TAG = "FlashController";
    private static final long INTERVAL = 300;

    private static FlashController instance;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean flashing;
    private boolean torchOn;

    private Runnable blink = new Runnable() {
        @Override
        public void run() {
            if (!flashing) {
                return;
            }
            setTorch(!torchOn);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static synchronized FlashController getInstance() {
        if (instance == null) {
            instance = new FlashController();
        }
        return instance;
    }

    private FlashController() {
    }

    public void startFlash() {
        if (flashing) {
            return;
        }
        try {
            camera = Camera.open();
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "startFlash: camera unavailable", e);
            releaseCamera();
            return;
        }
        flashing = true;
        torchOn = false;
        handler.post(blink);
    }

    public void stopFlash() {
        if (!flashing) {
            return;
        }
        flashing = false;
        handler.removeCallbacks(blink);
        setTorch(false);
        releaseCamera();
    }

    private void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            torchOn = on;
        } catch (Exception e) {
            Log.e(TAG, "setTorch: " + on, e);
        }
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
            Log.e(TAG, "releaseCamera", e);
        }
        camera = null;
    }
}
