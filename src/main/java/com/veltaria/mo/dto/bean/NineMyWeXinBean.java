/*
 * Time string and URL list, stored as given; Java serialization needs a Serializable list
 * implementation.
 */
package com.veltaria.mo.dto.bean;

import java.io.Serializable;
import java.util.List;

public class NineMyWeXinBean implements Serializable {

    public String time;
    public List<String> urlList;

    public NineMyWeXinBean(String time, List<String> urlList) {
        this.urlList = urlList;
        this.time = time;
    }
}
