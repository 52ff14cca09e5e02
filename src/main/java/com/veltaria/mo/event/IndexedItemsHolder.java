/*
 * Pairs an Integer list with an int index; getItems returns the list that was passed in, so
 * changes to it show through.
 */
package com.veltaria.mo.event;

import java.util.List;

public class IndexedItemsHolder {

    List<Integer> items;
    int index;

    public IndexedItemsHolder(List<Integer> items, int index) {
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
