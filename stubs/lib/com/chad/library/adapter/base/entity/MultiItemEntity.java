/** Stand-in for BaseRecyclerViewAdapterHelper 2.x's multi-type item (not served at a usable version). */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
