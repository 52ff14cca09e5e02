/*
 * Public-field response with an int ret and a MessageBean list. Here app, id, status and type are
 * ints, unlike in CurrencyBean.MessageBean.
 */
package com.veltaria.mo.dto.bean;

import java.util.List;

public class EmojiBean {

    public int ret;
    public List<MessageBean> message;

    public static class MessageBean {
        public int app;
        public String dateline;
        public int id;
        public String name;
        public int status;
        public int type;
        public String update_at;
        public List<String> content;

    }
}
