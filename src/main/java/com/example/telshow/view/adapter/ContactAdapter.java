/*
 * setNewData and setTheme both run markThemeContacts. It collects the names of the theme's
 * contacts and sets checked on each ContactItem whose contact name is among them. Marks are only
 * ever added here, so items checked earlier stay checked after a theme change. convert then binds
 * a header's initial, or a contact's name and check state.
 */
package com.example.telshow.view.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.flashphone.R;
import com.example.telshow.bean.ContactGroupItem;
import com.example.telshow.bean.ContactItem;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouped contact list: type 1 is a ContactGroupItem header, type 0 a checkable ContactItem.
 * Contacts already saved under the current theme are shown checked.
 */
public class ContactAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Null until setTheme is called; while it is null, nothing is marked.
     */
    private ThemeEntity theme;

    public ContactAdapter() {
        super(new ArrayList<MultiItemEntity>());
        addItemType(0, R.layout.item_contact);
        addItemType(1, R.layout.item_contact_group);
    }

    public void setTheme(ThemeEntity theme) {
        this.theme = theme;
        // Marks the list that is already shown, then redraws every row, since any row may have
        // changed.
        markThemeContacts(getData());
        notifyDataSetChanged();
    }

    @Override
    public void setNewData(List<MultiItemEntity> data) {
        // Marks before the base adapter takes the list, so the first bind already shows the
        // checks.
        markThemeContacts(data);
        super.setNewData(data);
    }

    /**
     * Checks the items whose contact name is among the theme's contacts; others are left as is.
     */
    private void markThemeContacts(List<MultiItemEntity> data) {
        if (theme == null || data == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        // Comparison is by exact name string. For example, theme contacts [A, B] check every row
        // named A or B, including two different contacts who share a name.
        for (ContactsEntity entity : theme.getContactsEntityList()) {
            names.add(entity.getName());
        }
        for (MultiItemEntity item : data) {
            if (item instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) item;
                if (names.contains(contactItem.getContact().getName())) {
                    contactItem.setChecked(true);
                }
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item instanceof ContactGroupItem) {
            helper.setText(R.id.item_contact_group_textView, ((ContactGroupItem) item).getInitial());
        } else if (item instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) item;
            helper.setText(R.id.item_contact_name_textView, contactItem.getContact().getName())
                    .setChecked(R.id.item_contact_check, contactItem.isChecked());
        }
    }
}
