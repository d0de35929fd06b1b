/*
 * Wraps one Contact as a checkable list row of type 0. ContactAdapter sets the flag from the
 * current theme's contacts and binds it to the row's check box.
 */
package com.example.telshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A checkable contact row. View type 0; group headers (ContactGroupItem) use 1.
 */
public class ContactItem implements MultiItemEntity {
    private Contact contact;
    private boolean checked;

    public ContactItem(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
