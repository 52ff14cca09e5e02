package com.veltaria.mo.TBase.TBean;

/**
 * Four string settings: broken, floats, points and prompt.
 */
public class MobileBean {
    public String broken;
    public String floats;
    public String points;
    public String prompt;
}
