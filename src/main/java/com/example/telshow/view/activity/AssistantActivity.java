/*
 * Shows the number of the last missed call, read from preferences under "missed_phone", together
 * with its contact name, and lets the user call back, send a prefilled text or close the screen.
 * onCreate inflates the layout, then findViews binds the widgets, and only then does loadContent
 * fill them and wire the buttons, so that order must be kept. An ad is placed in its container at
 * the end of loadContent.
 */
package com.example.telshow.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.flashphone.R;
import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.AdHelper;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.util.ContactUtil;

/**
 * 未接来电小助手页面
 */
public class AssistantActivity extends BaseActivity {
    ImageView backButton;

    ImageView callButton;

    ImageView messageButton;

    TextView contactsText;

    TextView phoneText;

    FrameLayout adContainer;

    /**
     * Both click listeners capture the phone read here, so they dial and text the number stored
     * when the screen opened, not any later value. When the lookup finds no name, as for an
     * unknown number, the contacts label shows "--".
     */
    private void loadContent() {
        String phone = PreferenceUtil.getString(this, "missed_phone");
        String contactName = ContactUtil.getContactName(this, phone);
        phoneText.setText(phone);
        if (TextUtils.isEmpty(contactName)) {
            contactsText.setText("--");
        } else {
            contactsText.setText(contactName);
        }
        callButton.setOnClickListener(new View.OnClickListener() {
            // ACTION_CALL places the call at once instead of only opening the dialer, so it relies
            // on the call permission; the missing-permission lint warning is suppressed on this
            // method.
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intentPhone);
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The smsto: URI with ACTION_SENDTO opens a messaging app addressed to the number,
                // and the sms_body extra prefills a short reply for the user to send.
                Uri smsToUri = Uri.parse("smsto:" + phone);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "您好！我现在有事~一会儿在和您联系");
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The ad is requested for the "call_show_ad" slot into adContainer; the anonymous callback
        // overrides no methods.
        AdHelper.showAd(this, adContainer, "call_show_ad", new AdCallback() {
        });
    }

    /**
     * Must run after setContentView, because each lookup searches the inflated activity_assistant
     * layout; an id missing from it leaves the field null for loadContent.
     */
    private void findViews() {
        backButton = findViewById(R.id.iv_back);
        callButton = findViewById(R.id.iv_call);
        messageButton = findViewById(R.id.iv_message);
        contactsText = findViewById(R.id.tv_contacts);
        phoneText = findViewById(R.id.tv_phone);
        adContainer = findViewById(R.id.flt_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant);
        findViews();
        loadContent();
    }
}
