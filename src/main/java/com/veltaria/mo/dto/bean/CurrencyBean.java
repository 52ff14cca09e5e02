/*
 * Holds a response made of an int ret and a list of MessageBean entries, with every field reached
 * through getters and setters. MessageBean keeps each of its fields as a String, id and status
 * included. EmojiBean.MessageBean, by contrast, uses ints for app, id, status and type.
 */
package com.veltaria.mo.dto.bean;

import java.util.List;

public class CurrencyBean {

    /**
     * Defaults to 0 until setRet runs.
     */
    private int ret;
    private List<MessageBean> message;

    /**
     * Returns the stored list reference itself, so changes made through it alter this bean. It is
     * null until setMessage is called.
     */
    public List<MessageBean> getMessage() {
        return message;
    }

    public void setMessage(List<MessageBean> message) {
        this.message = message;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    /**
     * Static nested class, so it can be created without a CurrencyBean instance.
     */
    public static class MessageBean {

        private String app;
        private String dateline;
        private String id;
        private String name;
        private String status;
        private String type;
        private String update_at;
        private List<String> content;

        public String getApp() {
            return app;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUpdate_at() {
            return update_at;
        }

        public void setUpdate_at(String update_at) {
            this.update_at = update_at;
        }

        /**
         * Returns the same list object that was passed to setContent, with no copy made.
         */
        public List<String> getContent() {
            return content;
        }

        public void setContent(List<String> content) {
            this.content = content;
        }
    }
}
