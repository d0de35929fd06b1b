/*
 * One instance per process blinks the torch. startFlash picks a camera and then posts blink on the
 * main looper. blink flips the torch and reposts itself until stopFlash clears flashing, removes
 * it, turns the torch off and releases the camera. setTorch chooses its path from shared fields: a
 * non-null cameraId uses CameraManager, otherwise the opened Camera, and with neither it does
 * nothing. The flags are plain fields that the runnable reads on the main looper.
 */
package com.example.telshow.flash;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Blinks the camera torch while a call rings: from API 23 through CameraManager's torch mode,
 * which needs no CAMERA permission, below it through android.hardware.Camera.
 */
public class FlashController {
    private static final String TAG = "FlashController";
    /**
     * Milliseconds between toggles, so one full on-off cycle takes 600 ms.
     */
    private static final long INTERVAL = 300;

    private static FlashController instance;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private CameraManager cameraManager;
    private String cameraId;
    private boolean flashing;
    /**
     * Last state setTorch applied without error; blink toggles from it.
     */
    private boolean torchOn;

    private Runnable blink = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stopFlash has cleared the flag ends here without toggling or
            // reposting.
            if (!flashing) {
                return;
            }
            // If setTorch fails, torchOn is unchanged, so the next tick retries the same value.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getInstance() takes no context: the process's application gives the camera service.
                Context context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                // Keeps the first id whose characteristics report a flash; the null check skips
                // later ids. For example, id 0 without a flash and id 1 with one give cameraId 1.
                for (String id : cameraManager.getCameraIdList()) {
                    if (cameraId == null && Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        cameraId = id;
                    }
                }
                if (cameraId == null) {
                    // The throw lands in the catch, which releases and returns before flashing is
                    // set, so a later startFlash searches again.
                    throw new IllegalStateException("no camera with a flash");
                }
            } else {
                // The flash mode below M is a parameter of an open camera, so the default camera
                // is opened and its preview started before any tick.
                camera = Camera.open();
                camera.startPreview();
            }
        } catch (Exception e) {
            Log.e(TAG, "startFlash: camera unavailable", e);
            releaseCamera();
            return;
        }
        flashing = true;
        // Starting from off makes the first tick turn the torch on.
        torchOn = false;
        handler.post(blink);
    }

    public void stopFlash() {
        if (!flashing) {
            return;
        }
        flashing = false;
        handler.removeCallbacks(blink);
        // Runs after the runnable is removed, so no pending tick can turn the torch back on.
        setTorch(false);
        releaseCamera();
    }

    private void setTorch(boolean on) {
        // Covers a failed start and a stop after release.
        if (camera == null && cameraId == null) {
            return;
        }
        try {
            if (cameraId != null) {
                cameraManager.setTorchMode(cameraId, on);
            } else {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
            torchOn = on;
        } catch (Exception e) {
            Log.e(TAG, "setTorch: " + on, e);
        }
    }

    private void releaseCamera() {
        // Cleared first, so setTorch becomes a no-op and the next startFlash looks for a flash
        // camera again.
        cameraId = null;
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
