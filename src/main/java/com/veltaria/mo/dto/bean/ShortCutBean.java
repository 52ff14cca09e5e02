/*
 * Four package-private fields exposed through getters and setters. icon is an int and the rest are
 * strings, starting at 0 or null.
 */
package com.veltaria.mo.dto.bean;

public class ShortCutBean {

    /**
     * With no access modifiers, these fields are visible to every class in this package, so that
     * code can bypass the setters.
     */
    String class_name;
    int icon;
    String name;
    String pack_name;

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPack_name() {
        return pack_name;
    }

    public void setPack_name(String pack_name) {
        this.pack_name = pack_name;
    }
}
