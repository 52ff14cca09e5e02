package com.veltaria.mo.TBase.TBean;

/**
 * A feature entry from the server. All fields are strings, including status, sort_order and
 * dateline.
 */
public class FeatureKey {
    public String id;
    public String packname;
    public String name;
    public String url;
    public String icon;
    public String status;
    public String type;
    public String name_en;
    public String sort_order;
    public String dateline;
}
