/*
 * Holds a string list and an int position; nothing keeps the position within the list's range.
 */
package com.veltaria.mo.dto.bean;

import java.util.List;

public class FileDataBean {

    public List<String> mList;
    public int position;
}
