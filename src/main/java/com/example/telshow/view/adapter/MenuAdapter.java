/*
 * Binds each drawer row by its Java class. A MenuSelectableItem gets icon, text and check box; a
 * MenuItem gets icon and text. Types 0 and 1 pick the two row layouts, and the caller supplies the
 * data list.
 */
package com.example.telshow.view.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.flashphone.R;
import com.example.telshow.bean.MenuItem;
import com.example.telshow.bean.MenuSelectableItem;

import java.util.List;

/**
 * Drawer menu: type 0 is a plain MenuItem, type 1 a MenuSelectableItem with a check box.
 */
public class MenuAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public MenuAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_menu);
        addItemType(1, R.layout.item_menu_selectable);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Branches on instanceof rather than getItemType, and the selectable branch is tested
        // first, so binding follows the object's class.
        if (item instanceof MenuSelectableItem) {
            MenuSelectableItem selectable = (MenuSelectableItem) item;
            helper.setImageResource(R.id.item_menu_icon_imageView, selectable.getImgId())
                    .setText(R.id.item_menu_content_textView, selectable.getContent())
                    .setChecked(R.id.item_menu_checkBox, selectable.isChoice());
        } else if (item instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) item;
            helper.setImageResource(R.id.item_menu_icon_imageView, menuItem.getImgId())
                    .setText(R.id.item_menu_content_textView, menuItem.getContent());
        }
    }
}
