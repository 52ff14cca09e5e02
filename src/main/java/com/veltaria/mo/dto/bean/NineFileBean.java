/*
 * Time plus URL list, stored uncopied; serializing requires the list's runtime class to be
 * Serializable.
 */
package com.veltaria.mo.dto.bean;

import java.io.Serializable;
import java.util.List;

public class NineFileBean implements Serializable {

    public String time;
    public List<String> urlList;

    public NineFileBean(String time, List<String> urlList) {
        this.urlList = urlList;
        this.time = time;
    }
}
