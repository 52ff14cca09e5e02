/*
 * Wraps a boolean with no getter; the package-private field can be read directly only by code in
 * this package.
 */
package com.veltaria.mo.event;

public class FlagHolder {

    boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
