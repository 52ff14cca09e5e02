/*
 * Wraps an int level, read through getLevel; there is no setter.
 */
package com.veltaria.mo.event;

public class LevelHolder {

    int level;

    public LevelHolder(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

}
