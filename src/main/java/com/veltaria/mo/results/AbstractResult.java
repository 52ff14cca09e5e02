/*
 * Declares fullModel hooks so a subclass can fill itself from JSON object, array or string data.
 */
package com.veltaria.mo.results;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractResult {
	protected abstract void fullModel(JSONObject mJSONObject);
	
	protected abstract void fullModel(JSONArray mJSONArray);
	
	protected abstract void fullModel(String mString);
}
