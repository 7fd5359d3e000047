/*
 * Read-only view over the server's developer config JSON. Each getter uses an opt method, so a
 * missing key gives an empty string, zero or null rather than an exception.
 */
package com.bmob.btp.packet.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开发者配置（业务类型0）
 */
public class DeveloperConfig extends ResponseData {

	public DeveloperConfig(JSONObject json) {
		super(json);
	}

	public String getDns() {
		return json.optString("dns");
	}

	public long getFileLimit() {
		return json.optLong("fileLimit");
	}

	public JSONArray getScaleModels() {
		return json.optJSONArray("scaleModels");
	}

	public long getServerInterval() {
		return json.optLong("serverInterval");
	}
}
