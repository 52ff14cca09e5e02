package com.veltaria.mo.TBase.TBean;

/**
 * Channel origin record: from, time, author and serial, all strings.
 */
public class Channel {
    public String from;
    public String time;
    public String author;
    public String serial;
}
