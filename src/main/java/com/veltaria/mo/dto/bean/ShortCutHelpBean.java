/*
 * Public name, msg and detail strings plus an int icon, with no behaviour.
 */
package com.veltaria.mo.dto.bean;

public class ShortCutHelpBean {

    public String name;
    public int icon;
    public String msg;
    public String detail;
}
