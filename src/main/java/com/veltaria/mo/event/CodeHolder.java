/*
 * Wraps one public int code, set by the constructor and still writable afterward.
 */
package com.veltaria.mo.event;

public class CodeHolder {

    public int code;

    public CodeHolder(int code) {
        this.code = code;
    }

}
