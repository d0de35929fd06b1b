/*
 * Shows a one-row settings list whose row switches the call_assistant preference on and off.
 * onCreate makes the back button finish the screen, builds the rows from stored preferences
 * through createSettingItems, and attaches a vertical list. Each tap on that row flips the flag,
 * writes it back and redraws only that row, so the screen and the stored value stay in step.
 */
package com.example.telshow.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.example.flashphone.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.telshow.util.PreferenceUtil;
import com.example.telshow.bean.SettingInfo;
import com.example.telshow.view.adapter.SettingRvAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity{


    ImageView backButton;
    RecyclerView recyclerView;

    private SettingRvAdapter settingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        backButton = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.setting_rv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // createSettingItems is read only once, here; later changes go through the click listener
        // instead of rebuilding the list.
        settingAdapter = new SettingRvAdapter(R.layout.item_rv_setting, createSettingItems());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        settingAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(settingAdapter);
    }

    public List<SettingInfo> createSettingItems() {
        List<SettingInfo> infoList = new ArrayList<>();
        // Defaults to true, so the assistant shows as on until the user first turns it off.
        boolean chosen = PreferenceUtil.getBoolean(this,"call_assistant", true);
        SettingInfo settingInfo = new SettingInfo(R.string.call_assistant, R.string.call_assistant_content, chosen);
        infoList.add(settingInfo);
        return  infoList;
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            SettingInfo settingInfo = settingAdapter.getItem(position);
            // Rows are told apart by their title resource, not by position; a tap on any other row
            // does nothing.
            if (settingInfo.getTitleResId() == R.string.call_assistant) {
                settingInfo.setChoice(!settingInfo.isChoice());
                // The stored value is written right after the in-memory toggle, so reopening the
                // screen shows the same state.
                PreferenceUtil.putBoolean(SettingActivity.this, "call_assistant", settingInfo.isChoice());
                settingAdapter.notifyItemChanged(position);
            }
        }
    };
}
