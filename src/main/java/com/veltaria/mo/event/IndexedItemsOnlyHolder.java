package com.veltaria.mo.event;

import java.util.List;

/**
 * Offers no getters, so only classes in this package can read the list and index.
 */
public class IndexedItemsOnlyHolder {

    List<Integer> items;
    int index;

    public IndexedItemsOnlyHolder(List<Integer> items, int index) {
        this.items = items;
        this.index = index;
    }
}
