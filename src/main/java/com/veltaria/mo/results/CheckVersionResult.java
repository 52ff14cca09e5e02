package com.veltaria.mo.results;

import org.json.JSONObject;

/**
 * @Description:版本检查接口
 */
public class CheckVersionResult extends BaseResult {

	private String version_code;
	private String version;
	private String url;
	public String name;
	private String description;

	@Override
	protected void fullModel(JSONObject mJSONObject) {
		version_code = mJSONObject.optString("version_code", "");
		version = mJSONObject.optString("version", "");
		url = mJSONObject.optString("url", "");
		name = mJSONObject.optString("name", "");
		description = mJSONObject.optString("description", "");
	}

	public String getVersion_code() {
		return version_code;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
