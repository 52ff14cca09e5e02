/*
 * Result with an int code and three strings; message and msg are separate fields.
 */
package com.veltaria.mo.dto.bean;

public class TResultBean {

    public int code;
    public String message;
    public String data;
    public String msg;
}
