/*
 * Time, URL list and a VideoType string; videoType is the constructor's last argument, and the
 * list is stored uncopied.
 */
package com.veltaria.mo.dto.bean;

import java.io.Serializable;
import java.util.List;

public class NineVideoBean implements Serializable {


    public String time;
    public String VideoType;
    public List<String> urlList;

    public NineVideoBean(String time, List<String> urlList, String videoType) {
        this.urlList = urlList;
        this.time = time;
        this.VideoType = videoType;
    }
}
