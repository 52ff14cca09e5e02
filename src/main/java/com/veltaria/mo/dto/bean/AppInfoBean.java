package com.veltaria.mo.dto.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed launchable app: label, icon and package.
 */
public class AppInfoBean {

    public String name;
    public Drawable icon;
    public String packageName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
