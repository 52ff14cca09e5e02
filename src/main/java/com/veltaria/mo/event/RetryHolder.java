/*
 * Carries one public int retries value from the constructor, mutable afterward.
 */
package com.veltaria.mo.event;

public class RetryHolder {

    public int retries;

    public RetryHolder(int retries){
        this.retries=retries;
    }
}
