/*
 * Time with its URL list reference; Serializable only in practice when the list's class is too.
 */
package com.veltaria.mo.dto.bean;

import java.io.Serializable;
import java.util.List;

public class NineSfsBean implements Serializable {

    public String time;
    public List<String> urlList;

    public NineSfsBean(String time, List<String> urlList) {
        this.urlList = urlList;
        this.time = time;
    }
}
