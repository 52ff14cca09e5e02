/*
 * Public-field record: category and position are ints, while function and time are strings.
 */
package com.veltaria.mo.dto.bean;

public class ActionBean {

    public int actionCategory;
    public String actionFunc;

    public String actionTime;
    public int actionPosition;
}
