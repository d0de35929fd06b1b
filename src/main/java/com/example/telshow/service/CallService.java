/*
 * Receives call-state updates as intent extras and drives the incoming-call screen, LED flash and
 * after-call assistant from them. Each start that carries a number and a state passes both to
 * CallShowWindow, then updates the static ringing and offhook flags. When a call returns to idle
 * after ringing without going off hook, the number is saved as missed and the assistant appears,
 * as a floating window or, without overlay permission, as an activity. With the color-phone
 * setting off, each update only stops the flash.
 */
package com.example.telshow.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.example.telshow.flash.FlashController;
import com.example.telshow.floatwindow.OverlayPermissionHelper;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.view.activity.AssistantActivity;

@SuppressLint({"NewApi", "OverrideAbstract"})
public class CallService extends NotificationListenerService {
    // Shared with AssistantWindow, which reads it to fill its texts; here it is set only for
    // missed calls.
    public static String lastPhoneNumber;

    private CallShowWindow callShowWindow;
    private AssistantWindow assistantWindow;

    // Starts true so an idle update before any ringing is not taken as a missed call. Ringing sets
    // it false, and reporting a missed call sets it true again, so repeated idle updates for one
    // call report it once.
    public static boolean ringing = true;
    public static boolean offhook = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both windows are built once per service instance and reused for every call.
        callShowWindow = new CallShowWindow(this);
        assistantWindow = new AssistantWindow(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (assistantWindow != null) {
            assistantWindow.destroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below Android 4.3 the service goes foreground with an empty notification; from 4.3 up to
        // before 7.1 it also starts CallInnerService, which uses the same notification id 100.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(100, new Notification());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            startService(new Intent(this, CallInnerService.class));
            startForeground(100, new Notification());
        }

        if (intent != null) {
            // 10 marks a missing call state
            int state = intent.getIntExtra("call_state", 10);
            String phoneNumber = intent.getStringExtra("phone_number");

            // The setting counts as enabled when it was never stored.
            if(!PreferenceUtil.getBoolean(getApplicationContext(), "menu_color_phone_enable", true)){
                FlashController.getInstance().stopFlash();
            }else if (!TextUtils.isEmpty(phoneNumber) && state != 10) {

                // The window handles every state first, showing on ringing or closing on offhook
                // and idle, before the missed-call check below.
                callShowWindow.onCallStateChanged(state, phoneNumber);

                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // the call ended without having been answered
                        if (!ringing && !offhook) {
                            // Set back first, so further idle updates for the same call do not
                            // report it again.
                            ringing = true;
                            onIncomingNumber(phoneNumber);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        ringing = false;
                        offhook = false;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        ringing = false;
                        offhook = true;
                        break;
                }
            }

        }
        // START_STICKY has the system recreate the service after it is killed; that restart brings
        // a null intent, which the check above skips.
        return START_STICKY;
    }

    private void onIncomingNumber(String phoneNumber) {
        lastPhoneNumber = phoneNumber;
        // The missed number is also stored under missed_phone, so it outlives this service.
        PreferenceUtil.putString(getApplicationContext(), "missed_phone", phoneNumber);
        if (PreferenceUtil.getBoolean(getApplicationContext(), "call_assistant", true)
                && !TextUtils.isEmpty(lastPhoneNumber)) {
            if (OverlayPermissionHelper.isOverlayAllowed(this)) {
                assistantWindow.show();
            } else {
                // Without the overlay permission the window can't be added: the assistant page opens.
                startActivity(new Intent(this, AssistantActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        super.onNotificationPosted(statusBarNotification);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification, RankingMap rankingMap) {
        super.onNotificationPosted(statusBarNotification, rankingMap);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Starts the service again when the user removes the app's task.
        startService(new Intent(getApplicationContext(), CallService.class));
    }

    public static class CallInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Only in the same version range as the outer branch does it enter the foreground with
            // id 100, then leave it at once and stop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                startForeground(100, new Notification());
                stopForeground(true);
                stopSelf();
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
