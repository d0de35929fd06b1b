/*
 * Single-type settings list with a caller-chosen layout. Each row shows a title and content taken
 * from string resource ids, and a check box set from isChoice.
 */
package com.example.telshow.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.flashphone.R;
import com.example.telshow.bean.SettingInfo;

import java.util.List;

public class SettingRvAdapter extends BaseQuickAdapter<SettingInfo, BaseViewHolder> {

    public SettingRvAdapter(int layoutResId, List<SettingInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SettingInfo item) {
        // The int overload of setText resolves a string resource id, so these ids must name
        // strings.
        helper.setText(R.id.item_setting_title_textView, item.getTitleResId())
                .setText(R.id.item_setting_content_textView, item.getContentResId())
                .setChecked(R.id.item_setting_checkBox, item.isChoice());
    }
}
