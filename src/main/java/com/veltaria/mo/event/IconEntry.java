/*
 * Holds a Drawable and an int position, both private and set only by the constructor, and exposed
 * through read-only getters.
 */
package com.veltaria.mo.event;

import android.graphics.drawable.Drawable;

public class IconEntry {
    private Drawable icon;
    private int position;
    private String tag;

    public IconEntry( Drawable icon , int position, String tag) {
        this.icon = icon;
        this.position = position;
        this.tag=tag;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getPosition() {
        return position;
    }
}
