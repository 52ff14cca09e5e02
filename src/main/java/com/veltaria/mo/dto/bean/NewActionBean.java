/*
 * Wraps a public list of ActionlistBean entries, each holding seven string fields, actionTime
 * included, none of them set by default.
 */
package com.veltaria.mo.dto.bean;

import java.util.ArrayList;

public class NewActionBean {

    public ArrayList<ActionlistBean> actionlist;

    public static class ActionlistBean {

        public String version;
        public String appname;
        public String type;
        public String brand;
        public String imei;
        public String model;
        public String actionTime;
    }
}
