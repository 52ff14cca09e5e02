/*
 * Carries one public int limit given at construction and writable afterward.
 */
package com.veltaria.mo.event;

public class LimitHolder {

    public int limit;

    public LimitHolder(int limit) {
        this.limit = limit;
    }
}
