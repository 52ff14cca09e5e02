package com.veltaria.mo.TBase.TBean;

/**
 * Float-menu item from the server. usersetting is local state that marks whether the user has
 * enabled the item.
 */
public class FloatConfigBean {

    public String id;
    public String packname;
    public String name;
    public String icon;
    public String type;
    public String sort_order;
    public String dateline;
    public String updatetime;
    //用户是否启用标记
    public String usersetting = "1";
}
