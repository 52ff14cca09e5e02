/*
 * Name, Drawable icon and package name, all public and set by the constructor; the class is not
 * Serializable.
 */
package com.veltaria.mo.dto.bean;

import android.graphics.drawable.Drawable;

public class QuickFileBean {

    public String name;
    public Drawable icon;
    public String packName;

    public QuickFileBean(String name, Drawable icon, String packName) {
        this.name = name;
        this.icon = icon;
        this.packName = packName;
    }
}
