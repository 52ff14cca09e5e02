/*
 * Holds one int index, fixed after construction except to code in the same package.
 */
package com.veltaria.mo.event;

public class IndexHolder {

    int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
