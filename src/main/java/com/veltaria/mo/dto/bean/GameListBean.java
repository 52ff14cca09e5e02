/*
 * Entry with a package name, app type and title, plus a nested IconsBean whose px256 string is
 * reached through getIcons().getPx256().
 */
package com.veltaria.mo.dto.bean;

public class GameListBean {

    private String packageName;
    private String appType;
    private String title;
    /**
     * Stays null until setIcons runs, so callers reading px256 must check getIcons for null first.
     */
    private IconsBean icons;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public IconsBean getIcons() {
        return icons;
    }

    public void setIcons(IconsBean icons) {
        this.icons = icons;
    }

    /**
     * Static nested type holding one string; create it directly and pass it to setIcons.
     */
    public static class IconsBean {

        private String px256;

        public String getPx256() {
            return px256;
        }

        public void setPx256(String px256) {
            this.px256 = px256;
        }
    }
}
