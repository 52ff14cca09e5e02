/*
 * Three device strings plus a public list of ActionBean records, null until assigned.
 */
package com.veltaria.mo.dto.bean;

import java.util.ArrayList;

public class StatisticsBean {

    public String deviceImei;
    public String deviceModel;
    public String deviceBand;
    public ArrayList<ActionBean> actionlist;
}
