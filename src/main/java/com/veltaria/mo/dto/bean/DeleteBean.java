/*
 * Three strings set once by the constructor; length is held as text, not as a number.
 */
package com.veltaria.mo.dto.bean;

public class DeleteBean {

    public String title;
    public String content;
    public String length;

    public DeleteBean(String title, String content,String length) {
        this.title = title;
        this.content = content;
        this.length = length;
    }
}
