/*
 * Runs as a foreground service on Android 8.0 and later and relays a call-state change, given as
 * the call_state and phone_number extras, to CallService. It first posts a minimal notification on
 * a minimum-importance channel named after the package, then forwards the extras. For any state
 * other than ringing it leaves the foreground and stops at once; while ringing it keeps running
 * until a later state arrives. Below Android 8.0 it only returns.
 */
package com.example.telshow.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.example.flashphone.R;

public class CallForegroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            if (manager != null) {
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(getApplicationContext(), getPackageName()).build();
                // startForeground is reached only when the notification manager was obtained.
                startForeground(1, notification);
            }
            // 10 marks a missing call state, as does the null intent of a sticky restart
            int state = intent == null ? 10 : intent.getIntExtra("call_state", 10);
            String phoneNumber = intent == null ? null : intent.getStringExtra("phone_number");
            if (!TextUtils.isEmpty(phoneNumber) && state != 10) {
                Intent serviceIntent = new Intent(getApplicationContext(), CallService.class);
                serviceIntent.putExtra("call_state", state);
                serviceIntent.putExtra("phone_number", phoneNumber);
                startService(serviceIntent);
                // Ringing keeps this service in the foreground; the following offhook or idle
                // update stops it.
                if(state != TelephonyManager.CALL_STATE_RINGING){
                    stopForeground(true);
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
