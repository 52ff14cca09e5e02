/*
 * Device record holding string identifiers and times, plus an int screen height and width. Plain
 * getters and setters store each value without checks. The strings start as null and both screen
 * sizes start at 0.
 */
package com.veltaria.mo.dto.bean;

public class DeviceInfo {

    private String activeCode;
    private String activeId;
    private String devId;
    private String devModel;
    private String deviceType;
    private String osType;
    /**
     * Held as a String, so any date handling needs the caller to parse it.
     */
    private String registerTime;
    private int screenHeight;

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * The field read here is declared at the end of the class; Java lets methods use a field that
     * is declared later in the text.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Declared after the accessors, but otherwise the same as screenHeight: private, an int, and 0
     * by default.
     */
    private int screenWidth;

}
