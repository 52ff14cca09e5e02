package com.veltaria.mo.TBase;

/**
 * Server response envelope: status code, message, and data as a raw string.
 */
public class LYResultBean {
    public int status;

    public String msg;
    public String data;
}
