/*
 * Wraps an int size read through getSize, in a package-private field with no setter.
 */
package com.veltaria.mo.event;

public class SizeHolder {

    int size;

    public SizeHolder(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

}
