/*
 * Four public string fields with no logic; each starts as null.
 */
package com.veltaria.mo.dto.bean;

public class MobileBean {

    public String points;
    public String prompt;
    public String floats;
    public String broken;
}
