/*
 * Maps the broadcast's EXTRA_STATE string onto the matching TelephonyManager CALL_STATE int and
 * forwards it, with the incoming number, as extras to a call service. Any other state, including a
 * missing one, is dropped. From O the receiver starts CallForegroundService through
 * startForegroundService; below O it starts CallService directly with the same extras.
 */
package com.example.telshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.example.telshow.service.CallForegroundService;
import com.example.telshow.service.CallService;

/**
 * Turns PHONE_STATE broadcasts into call_state / phone_number extras for the call services.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        int state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else {
            // A null EXTRA_STATE also ends here, because equals on each constant returns false for
            // null.
            return;
        }
        // May be null; it is forwarded unchanged under phone_number.
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // From O, a background start needs the foreground relay.
        boolean foreground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        Intent serviceIntent = new Intent(context, foreground ? CallForegroundService.class : CallService.class);
        serviceIntent.putExtra("call_state", state);
        serviceIntent.putExtra("phone_number", phoneNumber);
        if (foreground) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
