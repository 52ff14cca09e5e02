package com.veltaria.mo.dto.bqssbean;

/**
 * A sticker found by the sticker API; main is the picture url.
 */
public class BQSSWebSticker {

    private String main;

    public String getMain() {
        return main;
    }
}
