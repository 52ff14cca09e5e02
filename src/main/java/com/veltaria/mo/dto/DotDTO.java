/*
 * Reads the integers x, y, w and h from a JSON object, each defaulting to 0 when its key is absent
 * or non-numeric.
 */
package com.veltaria.mo.dto;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONObject;

public class DotDTO extends BaseDTO implements Serializable {

    public int x = 0;
    public int y = 0;
    public int w = 0;
    public int h = 0;

    @Override
    public void ObjectToModel(JSONObject result) {
        // A null result throws on the first optInt call and is caught here, so all four fields
        // keep their earlier values.
        try {
            x = result.optInt("x",0);
            y = result.optInt("y",0);
            w = result.optInt("w",0);
            h = result.optInt("h",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
