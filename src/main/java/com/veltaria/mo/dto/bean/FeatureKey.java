/*
 * All ten fields are public strings, including id, sort_order and status, so any numeric use needs
 * parsing.
 */
package com.veltaria.mo.dto.bean;

public class FeatureKey {

    public String dateline;
    public String icon;
    public String id;
    public String name;
    public String name_en;
    public String packname;
    public String sort_order;
    public String status;
    public String type;
    public String url;
}
