package com.veltaria.mo.TBase.TBean;

/**
 * Alternate response envelope that carries both a message field and a msg field.
 */
public class TResultBean {

    public int code;
    public String message;
    public String msg;
    public String data;
}
