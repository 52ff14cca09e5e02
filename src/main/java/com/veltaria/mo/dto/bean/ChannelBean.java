/*
 * Four public string fields with no behaviour; each one starts as null.
 */
package com.veltaria.mo.dto.bean;

public class ChannelBean {

    public String author;
    public String serial;
    public String time;
    public String from;
}
