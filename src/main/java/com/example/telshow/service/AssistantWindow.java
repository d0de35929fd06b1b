/*
 * Shows a floating panel after a missed call for the number in CallService.lastPhoneNumber,
 * letting the user dial back, send a preset text message or just close it, with an ad placed in
 * the panel's container. The constructor inflates the layout once and fills it. show adds the root
 * view through FloatWindowManager and refills the texts, listeners and ad from the current
 * lastPhoneNumber, while hide removes the view and empties the ad container. The showing flag
 * keeps show and hide from adding or removing the view twice.
 */
package com.example.telshow.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.flashphone.R;
import com.demo.kuky.thirdadpart.AdHelper;
import com.demo.kuky.thirdadpart.AdListener;
import com.example.telshow.util.ContactUtil;
import com.example.telshow.util.FloatWindowManager;

public class AssistantWindow {

    /**
     * True from a show until the next hide; both methods check it before touching the window.
     */
    private boolean showing;
    private ImageView backButton;
    private ImageView callButton;
    private ImageView messageButton;
    private TextView contactsText;
    private TextView phoneText;
    private FrameLayout adContainer;

    private View rootView;

    private CallService service;
    private FloatWindowManager floatWindowManager;

    public AssistantWindow(CallService service) {
        this.service = service;
        this.floatWindowManager = FloatWindowManager.getInstance(service);
        initViews();
        bindListeners();
    }

    private void initViews() {
        rootView = LayoutInflater.from(service).inflate(R.layout.activity_assistant, null, false);
        backButton = rootView.findViewById(R.id.iv_back);
        callButton = rootView.findViewById(R.id.iv_call);
        messageButton = rootView.findViewById(R.id.iv_message);
        contactsText = rootView.findViewById(R.id.tv_contacts);
        phoneText = rootView.findViewById(R.id.tv_phone);
        adContainer = rootView.findViewById(R.id.flt_container);

    }

    private void bindListeners() {
        // A null or empty lastPhoneNumber becomes "", so the tel: and smsto: URIs below are still
        // built, just with no number.
        String phoneNumber = TextUtils.isEmpty(CallService.lastPhoneNumber) ? "" : CallService.lastPhoneNumber;
        String contactName = ContactUtil.getContactName(service, phoneNumber);
        phoneText.setText(phoneNumber);
        // A number with no contact name leaves the name line blank.
        if (TextUtils.isEmpty(contactName)) {
            contactsText.setText("");
        } else {
            contactsText.setText(contactName);
        }

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onClick(View v) {
                try {
                    // The panel is removed before the dialer opens, so it does not stay on top of
                    // it.
                    hide();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    // NEW_TASK is required because the activity is started from a service context
                    // rather than an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hide();
                    Uri uri = Uri.parse("smsto:" + phoneNumber);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The preset text goes in the sms_body extra, which messaging apps read to
                    // prefill the message.
                    intent.putExtra("sms_body", "您好！我现在有事~一会儿在和您联系");
                    service.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Closing the ad also closes the whole panel through hide.
        AdHelper.showAd(service, adContainer, "call_show_ad", new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                hide();
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (!showing) {
            showing = true;
            floatWindowManager.addView(rootView);
            // Binding again reads lastPhoneNumber anew, so a panel shown for a later call shows
            // that call's number rather than the one seen at construction.
            bindListeners();
        }
    }

    public void hide() {
        if (isShowing()) {
            floatWindowManager.removeView(rootView);
            // Emptying the container drops the loaded ad, so the next show places a new one.
            adContainer.removeAllViews();
            showing = false;
        }
    }

    public void destroy() {
        hide();
        // Afterwards the shared FloatWindowManager is asked to remove all of its views.
        floatWindowManager.removeAllViews();
    }
}
