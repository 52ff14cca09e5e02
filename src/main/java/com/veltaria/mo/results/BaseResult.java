/*
 * Reads the shared response envelope: parseJsonString turns text into a JSONObject for
 * parseJsonObject, which stores code and message and then offers the data field to each fullModel
 * hook whose type fits. Subclasses override those hooks; the defaults here do nothing. Any parse
 * failure is swallowed, leaving earlier fields as they were.
 */
package com.veltaria.mo.results;

import android.text.TextUtils;

import com.veltaria.mo.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseResult extends AbstractResult {

	public int returnCode;
	private String message;
	private String dataString;

	public void parseJsonString(String mString) {
		try {
			JSONObject mJsonObject = new JSONObject(mString);
			parseJsonObject(mJsonObject);
		} catch (Exception mE) {

		}
	}

	public void parseJsonObject(JSONObject mJsonObject) {
		try {
			LogUtils.i("---json response---","" +mJsonObject.toString());
			// A missing or non-numeric code becomes -1.
			returnCode = mJsonObject.optInt("code", -1);
			if (returnCode == 1) {
				
			} 
			message = mJsonObject.optString("message","");
			JSONObject mObject = mJsonObject.optJSONObject("data");
			if (null != mObject) {
				fullModel(mObject);
			}
			JSONArray mJsonArray = mJsonObject.optJSONArray("data");
			if (null != mJsonArray) {
				fullModel(mJsonArray);
			}
			// optString also renders object or array data as text, so a data object reaches both
			// its own hook and the string hook.
			dataString = mJsonObject.optString("data");
			if (!TextUtils.isEmpty(dataString)) {
				fullModel(dataString);
			}
		} catch (Exception mE) {
		}
	}

	@Override
	protected void fullModel(JSONObject mJSONObject) {

	}

	@Override
	protected void fullModel(JSONArray mJSONArray) {

	}

	@Override
	protected void fullModel(String mString) {

	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getMessage() {
		return message;
	}
	
	public String getDataString() {
		return dataString;
	}
	
}
