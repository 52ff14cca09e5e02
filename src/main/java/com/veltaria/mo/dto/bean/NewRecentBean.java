package com.veltaria.mo.dto.bean;

/**
 * A package name with two long values, reachable both as public fields and through getters and
 * setters that read and write those same fields. Both longs start at 0.
 */
public class NewRecentBean {

    public String packageName;
    public long lastUsed;
    public long useTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }
}
