/*
 * Single-type list of permission rows. The caller chooses the row layout, and each row shows the
 * item's icon resource and title.
 */
package com.example.telshow.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.flashphone.R;
import com.example.telshow.bean.PermissionItemInfo;

import java.util.List;

public class PermissionRvAdapter extends BaseQuickAdapter<PermissionItemInfo, BaseViewHolder> {

    public PermissionRvAdapter(int layoutResId, List<PermissionItemInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionItemInfo item) {
        helper.setImageResource(R.id.item_permission_icon_imageView, item.getResId())
                .setText(R.id.item_permission_title_textView, item.getTitle());
    }
}
