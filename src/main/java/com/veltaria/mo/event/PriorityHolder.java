/*
 * Carries one public, mutable int priority from its constructor argument.
 */
package com.veltaria.mo.event;

public class PriorityHolder {

    public int priority;

    public PriorityHolder(int priority){
        this.priority=priority;
    }
}
