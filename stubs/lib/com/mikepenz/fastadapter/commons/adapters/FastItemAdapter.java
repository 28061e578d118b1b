/** Stand-in for fastadapter-commons' FastItemAdapter (not served at a usable version): the real
 * fastadapter core's FastAdapter over one ItemAdapter. */
package com.mikepenz.fastadapter.commons.adapters;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

public class FastItemAdapter<Item extends IItem> extends FastAdapter<Item> {
    private final ItemAdapter<Item> itemAdapter = new ItemAdapter<>();

    public FastItemAdapter() {
        addAdapter(0, itemAdapter);
    }

    public ItemAdapter<Item> getItemAdapter() {
        return itemAdapter;
    }

    @SafeVarargs
    public final FastItemAdapter<Item> add(Item... items) {
        itemAdapter.add(items);
        return this;
    }
}
