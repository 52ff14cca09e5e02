package com.veltaria.mo.TBase.TBean;

/**
 * One recorded user action, with its time, category, position and function.
 */
public class ActionBean {
    public String actionTime;
    public int actionCategory;
    public int actionPosition;
    public String actionFunc;
}
