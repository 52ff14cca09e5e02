package com.veltaria.mo.dto;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One key layout of the film: the touch points and how a key is clicked.
 */
public class TemplateDTO extends BaseDTO implements Serializable {

    public int upperpoint_num;
    public int click_type;
    public int resolution_width;
    public int resolution_length;
    public List<PointDTO> pointDTOs;

    @Override
    public void ObjectToModel(JSONObject result) {
        upperpoint_num = result.optInt("upperpoint_num", 0);
        click_type = result.optInt("click_type", 0);
        resolution_width = result.optInt("resolution_width", 0);
        resolution_length = result.optInt("resolution_length", 0);
        pointDTOs = new ArrayList<PointDTO>();
        JSONArray points = result.optJSONArray("pointDTOs");
        if (points != null) {
            for (int i = 0; i < points.length(); i++) {
                PointDTO point = new PointDTO();
                point.ObjectToModel(points.optJSONObject(i));
                pointDTOs.add(point);
            }
        }
    }

    public int getUpperpoint_num() {
        return upperpoint_num;
    }

    public List<PointDTO> getPointDTOs() {
        return pointDTOs;
    }

    /**
     * Writes nothing; the template is stored by Java serialization.
     */
    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
