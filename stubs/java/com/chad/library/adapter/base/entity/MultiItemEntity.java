// Stand-in for the BaseRecyclerViewAdapterHelper library: the item type of a multi-type row.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
