/*
 * Builds two DotDTO values from the nested JSON objects under the keys "a" and "b".
 */
package com.veltaria.mo.dto;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONObject;

public class PointDTO extends BaseDTO implements Serializable {

    public DotDTO dotA;
    public DotDTO dotB;

    @Override
    public void ObjectToModel(JSONObject result) {
        // Each call replaces any earlier dots with fresh instances, and result itself must not be
        // null. A missing key passes null to DotDTO, which then keeps 0 in all four fields.
        dotA = new DotDTO();
        dotB = new DotDTO();
        dotA.ObjectToModel(result.optJSONObject("a"));
        dotB.ObjectToModel(result.optJSONObject("b"));
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
