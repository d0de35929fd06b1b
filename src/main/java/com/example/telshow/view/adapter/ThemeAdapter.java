/*
 * Fills one theme grid cell: the title text and the preview image, which Glide loads from the
 * item's preview source.
 */
package com.example.telshow.view.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.flashphone.R;
import com.example.telshow.bean.ThemeData;

/**
 * Theme grid cell: the preview image and the title.
 */
public class ThemeAdapter extends BaseQuickAdapter<ThemeData.Theme, BaseViewHolder> {

    public ThemeAdapter() {
        super(R.layout.item_theme);
    }

    @Override
    protected void convert(BaseViewHolder helper, ThemeData.Theme item) {
        helper.setText(R.id.item_theme_title_textView, item.getTitle());
        ImageView preview = helper.getView(R.id.item_theme_preview_imageView);
        // Shows the default call image while loading and when loading fails. The request is tied
        // to the row view's context.
        Glide.with(helper.itemView.getContext())
                .load(item.getPreview())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_default_show_call)
                        .error(R.drawable.ic_default_show_call))
                .into(preview);
    }
}
