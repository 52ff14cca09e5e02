/*
 * Abstract base for the JSON-backed DTOs: subclasses override ObjectToModel to fill their fields,
 * and must implement both Parcelable methods.
 */
package com.veltaria.mo.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * DTO（Data Transfer Object）的概念
 *
 */
public abstract class BaseDTO implements Parcelable {

    BaseDTO() {
    }

    public void ObjectToModel(JSONObject result){

    }

    @Override
    public abstract void writeToParcel(Parcel dest, int parcelableFlags);

    @Override
    public abstract int describeContents();
}
