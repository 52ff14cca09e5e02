/*
 * Carries one public int delay taken from the constructor argument.
 */
package com.veltaria.mo.event;

public class DelayHolder {

    public int delay;

    public DelayHolder(int delay){
        this.delay=delay;
    }

}
