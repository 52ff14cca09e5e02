/*
 * Carries one public String text, which is null if constructed with null.
 */
package com.veltaria.mo.event;

public class TextHolder {

    public String text;

    public TextHolder(String text){
        this.text=text;
    }

}
