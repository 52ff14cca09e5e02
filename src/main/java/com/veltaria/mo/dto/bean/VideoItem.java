package com.veltaria.mo.dto.bean;

import java.io.File;
import java.io.Serializable;

/**
 * A local video file handed to the player; the title is the file name.
 */
public class VideoItem implements Serializable {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return new File(path).getName();
    }
}
