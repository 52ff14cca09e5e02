/*
 * Plain app entry with an isAdd flag; it is Serializable, so instances can go through Java object
 * serialization.
 */
package com.veltaria.mo.dto.bean;

import java.io.Serializable;

public class AddAppBean implements Serializable {

    public boolean isAdd;
    public String name;
    public String icon;
    public String url;
    public String desc;
}
