/*
 * A tag string plus two public ArrayList<String> fields, each null until assigned.
 */
package com.veltaria.mo.dto.bean;

import java.util.ArrayList;

public class HotEmojiBean {

    public String emojiTag;
    public ArrayList<String> emojiList;
    public ArrayList<String> removeList;
}
