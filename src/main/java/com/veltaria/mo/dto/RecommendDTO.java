/*
 * Holds five string fields copied from JSON keys of the same names, and renders them through
 * toString.
 */
package com.veltaria.mo.dto;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommendDTO extends BaseDTO implements Serializable {

    public String name;
    public String name_en;
    public String packname;
    public String icon;
    public String url;

    @Override
    public void ObjectToModel(JSONObject result) {
        // Each optString call falls back to null, so a key absent from result leaves its field
        // null rather than holding an empty string.
        name = result.optString("name", null);
        name_en = result.optString("name_en", null);
        packname = result.optString("packname", null);
        icon = result.optString("icon", null);
        url = result.optString("url", null);

    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Unset fields print as the text null inside quotes. For example, name "A" with the rest
        // unset gives RecommendDTO{name='A', name_en='null', packname='null', icon='null',
        // url='null'}.
        return "RecommendDTO{" +
                "name='" + name + '\'' +
                ", name_en='" + name_en + '\'' +
                ", packname='" + packname + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
