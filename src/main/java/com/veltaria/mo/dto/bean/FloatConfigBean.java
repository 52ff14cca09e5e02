/*
 * Public string fields that start as null, except usersetting, which every new instance starts as
 * "1".
 */
package com.veltaria.mo.dto.bean;

public class FloatConfigBean {

    public String dateline;
    public String icon;
    public String id;
    public String name;
    public String packname;
    public String sort_order;
    public String type;
    public String updatetime;
    public String usersetting = "1";
}
