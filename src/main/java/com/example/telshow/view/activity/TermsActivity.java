/*
 * Shows the terms screen from activity_terms; its back button closes the screen, and contentText
 * is looked up but not written here.
 */
package com.example.telshow.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.flashphone.R;

public class TermsActivity extends BaseActivity {

    ImageView backButton;
    TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        backButton = findViewById(R.id.iv_back);
        contentText = findViewById(R.id.tv_content);
        // The back arrow only finishes this activity, which returns to whatever started it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
