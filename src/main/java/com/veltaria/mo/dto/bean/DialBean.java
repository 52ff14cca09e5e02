/*
 * Public-field entry with an int id, plus name and number, both strings.
 */
package com.veltaria.mo.dto.bean;

public class DialBean {

    public int id;
    public String name;
    public String number;
}
