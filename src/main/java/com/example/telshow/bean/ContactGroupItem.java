/*
 * A list entry that carries only a group's initial and reports view type 1 to a
 * BaseRecyclerViewAdapterHelper multi-item adapter.
 */
package com.example.telshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ContactGroupItem implements MultiItemEntity {

    private String initial;

    public ContactGroupItem(String initial) {
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

}
