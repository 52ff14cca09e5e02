/*
 * Holds a time and a URL list uncopied; serializing fails unless the list class is Serializable.
 */
package com.veltaria.mo.dto.bean;

import java.io.Serializable;
import java.util.List;

public class NinePicBean implements Serializable {

    public String time;
    public List<String> urlList;

    public NinePicBean(String time, List<String> urlList) {
        this.urlList = urlList;
        this.time = time;
    }
}
