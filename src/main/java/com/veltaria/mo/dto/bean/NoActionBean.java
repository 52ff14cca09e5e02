/*
 * Groups a FloatConfigBean list, seven separately named FeatureKey slots and a long floatsSynTime.
 * All start as null, except floatsSynTime, which starts at 0.
 */
package com.veltaria.mo.dto.bean;

import java.util.ArrayList;

public class NoActionBean {

    public ArrayList<FloatConfigBean> floats;

    public FeatureKey featureKey1;

    public FeatureKey featureKey2;

    public FeatureKey featureKey3;

    public FeatureKey featureKey4;

    public FeatureKey featureKey5;

    public FeatureKey featureKey6;

    public FeatureKey featureKey7;

    public long floatsSynTime;
}
