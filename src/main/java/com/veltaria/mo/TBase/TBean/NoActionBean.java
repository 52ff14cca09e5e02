package com.veltaria.mo.TBase.TBean;

import java.util.ArrayList;

/**
 * Four feature slots plus the float list. floatsSynTime is a long timestamp recording when the
 * float list was synced.
 */
public class NoActionBean {
    public FeatureKey featureKey1;
    public FeatureKey featureKey2;
    public FeatureKey featureKey3;
    public FeatureKey featureKey4;
    public ArrayList<FloatConfigBean> floats;
    public long floatsSynTime;
}
