/*
 * Carries a single public int count set at construction, and no other state.
 */
package com.veltaria.mo.event;

public class CountHolder {

    public int count;

    public CountHolder(int count) {
        this.count = count;
    }

}
