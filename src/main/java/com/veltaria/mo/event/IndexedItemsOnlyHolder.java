package com.veltaria.mo.event;

import java.util.List;

/**
 * The sfs counterpart of IndexedItemsHolder: deleted positions within one row of the sfs grid.
 */
public class IndexedItemsOnlyHolder {

    List<Integer> items;
    int index;

    public IndexedItemsOnlyHolder(List<Integer> items, int index) {
        this.items = items;
        this.index = index;
    }

    public List<Integer> getItems() {
        return items;
    }

    public int getIndex() {
        return index;
    }
}
