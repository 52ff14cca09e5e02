package com.veltaria.mo.dto.bqssbean;

/**
 * A hot tag of the sticker API: its text and a cover picture.
 */
public class BQSSHotTag {

    private String text;
    private String cover;

    public String getText() {
        return text;
    }

    public String getCover() {
        return cover;
    }
}
