package com.veltaria.mo.TBase.TBean;

import java.util.ArrayList;

/**
 * Statistics upload: device identity plus a list of recorded actions.
 */
public class StatisticsBean {
    public String deviceImei;
    public String deviceModel;
    public String deviceBand;
    public ArrayList<ActionBean> actionlist;
}
