/*
 * Answers and ends phone calls with whichever mechanism the running API level supports. One lazily
 * created instance keeps the first Context it was given and a telephony binder proxy, found by
 * reflection on the hidden ServiceManager, which the older paths use. acceptCall picks
 * TelecomManager, a media-session key press, an AudioManager key press, a shell key event or the
 * binder call; endCall picks TelecomManager or the binder.
 */
package com.example.telshow.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import com.phone.remote.aidl.IPhoneService;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CallUtil {

    /**
     * Stays null if the constructor throws, so the next getInstance call tries again.
     */
    private static CallUtil instance;
    /**
     * Comes from the first successful getInstance call; Contexts passed on later calls are
     * ignored.
     */
    private Context context;
    private IPhoneService phoneService;

    private CallUtil(Context context) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        this.context = context;
        initPhoneService();
    }

    /**
     * Synchronized so two threads can't both see null and build two instances; any reflection
     * failure from initPhoneService reaches the caller.
     */
    public synchronized static CallUtil getInstance(Context context) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if(instance == null) {
            instance = new CallUtil(context);
        }

        return instance;
    }

    /**
     * 初始化phoneService
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    private void initPhoneService() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // ServiceManager is not public API, so it is loaded by name and its static getService is
        // invoked with a null receiver.
        Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
        Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
        IBinder iBinder = (IBinder) getServiceMethod.invoke(null, Context.TELEPHONY_SERVICE);
        phoneService = IPhoneService.Stub.asInterface(iBinder);
    }

    /**
     * 接听电话（6.0至7.1）
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    @SuppressLint("NewApi")
    private void answerCallViaSession() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        MediaSessionManager mediaMgr = (MediaSessionManager) context.getApplicationContext()
                .getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Listing active sessions requires the app to be an enabled notification listener, which
        // is why the nested listener's component is passed; otherwise the platform throws
        // SecurityException.
        List<MediaController> controllers = mediaMgr
                .getActiveSessions(new ComponentName(context.getApplicationContext(),CallNotiReceiverService.class));

        for (MediaController mediaController : controllers) {
            // Only the telecom service's session gets the key press; if no such session is active,
            // the loop ends and nothing is sent.
            if ("com.android.server.telecom".equals(mediaController
                    .getPackageName())) {
                // The down event and the up event together form one complete headset-hook press.
                mediaController.dispatchMediaButtonEvent(new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                mediaController.dispatchMediaButtonEvent(new KeyEvent(
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                break;
            }
        }
    }

    /**
     * 接听电话（4.4至5.1）
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void answerCallViaAudioManager() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        audioManager.dispatchMediaKeyEvent(downEvent);
        audioManager.dispatchMediaKeyEvent(upEvent);
    }

    /**
     * 接听电话（4.1至4.3）
     * @throws IOException
     */
    private void answerCallViaShell() throws IOException {
        // The process is waited on and its streams closed, so no descriptors are left behind.
        Process process = Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
        try {
            // Closing the child's input first means it is never left waiting for input from this
            // process.
            process.getOutputStream().close();
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the finally block closes
            // the remaining streams either way.
            Thread.currentThread().interrupt();
        } finally {
            process.getInputStream().close();
            process.getErrorStream().close();
        }
    }

    /**
     * 接听电话（4.1以下）
     */
    private void answerCallViaService() throws RemoteException {
        phoneService.answerRingingCall();
    }

    /**
     * 挂断电话
     */
    public void endCall() throws RemoteException {
        // From API 28 TelecomManager.endCall is used, and any exception, such as a missing
        // permission, is only printed, so the caller sees no failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (tm != null) {
                    tm.endCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Below API 28 the binder proxy from initPhoneService hangs up, and a RemoteException
            // reaches the caller.
            phoneService.endCall();
        }
    }

    /**
     * 接听电话
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws IOException
     * @throws RemoteException
     */
    @SuppressLint("MissingPermission")
    public void acceptCall() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException, RemoteException {
        // Dispatch by API level, e.g. API 24 is not at least 26 and not below 23, so
        // answerCallViaSession runs; API 20 takes the AudioManager path, API 17 the shell, API 15
        // the binder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (tm != null) {
                    // Every exception in this branch is printed and swallowed, so from API 26
                    // acceptCall reports no failure.
                    tm.acceptRingingCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    answerCallViaAudioManager();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        answerCallViaShell();
                    } else {
                        answerCallViaService();
                    }
                }
            } else {
                answerCallViaSession();
            }
        }
    }

    /**
     * 通知绑定服务
     */
    @SuppressLint("OverrideAbstract")
    public static class CallNotiReceiverService extends NotificationListenerService {

    }
}
