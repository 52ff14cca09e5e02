/*
 * Carries one public int timeout set by the constructor, and writable afterward.
 */
package com.veltaria.mo.event;

public class TimeoutHolder {
    public int timeout;

    public TimeoutHolder(int timeout) {
        this.timeout = timeout;
    }
}
