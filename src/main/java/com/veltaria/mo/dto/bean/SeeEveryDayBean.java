/*
 * Gson-mapped response: ret and message bind by field name. MessageBean uses @SerializedName, so
 * the JSON keys icon, name, sort, url and wname fill the fields ending in X. Both classes are
 * Serializable.
 */
package com.veltaria.mo.dto.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SeeEveryDayBean implements Serializable {

    private int ret;

    /**
     * For Java serialization to succeed, the list set here must be a Serializable implementation
     * such as the ArrayList Gson creates for List fields.
     */
    private List<MessageBean> message;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<MessageBean> getMessage() {
        return message;
    }

    public void setMessage(List<MessageBean> message) {
        this.message = message;
    }

    public static class MessageBean implements Serializable {

        /**
         * Renaming these Java fields keeps the JSON mapping intact; changing the annotation
         * strings changes which keys are read and written.
         */
        @SerializedName("icon")
        private String iconX;
        @SerializedName("name")
        private String nameX;
        /**
         * A JSON object without a sort key leaves sortX at 0.
         */
        @SerializedName("sort")
        private int sortX;
        @SerializedName("url")
        private String urlX;
        @SerializedName("wname")
        private String wnameX;

        public String getIconX() {
            return iconX;
        }

        public void setIconX(String iconX) {
            this.iconX = iconX;
        }

        public String getNameX() {
            return nameX;
        }

        public void setNameX(String nameX) {
            this.nameX = nameX;
        }

        public int getSortX() {
            return sortX;
        }

        public void setSortX(int sortX) {
            this.sortX = sortX;
        }

        public String getUrlX() {
            return urlX;
        }

        public void setUrlX(String urlX) {
            this.urlX = urlX;
        }

        public String getWnameX() {
            return wnameX;
        }

        public void setWnameX(String wnameX) {
            this.wnameX = wnameX;
        }
    }
}
