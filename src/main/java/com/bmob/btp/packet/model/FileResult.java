/*
 * Read-only view of a file's JSON, where missing fields read as empty strings; getRawData
 * serializes the whole object back to text.
 */
package com.bmob.btp.packet.model;

import org.json.JSONObject;

/**
 * 文件信息：文件名、分组、访问地址及路径
 */
public class FileResult extends ResponseData {

	public FileResult(JSONObject json) {
		super(json);
	}

	public String getFilename() {
		return json.optString("filename");
	}

	public String getGroup() {
		return json.optString("group");
	}

	public String getUrl() {
		return json.optString("url");
	}

	public String getPath() {
		return json.optString("path");
	}

	public String getRawData() {
		return json.toString();
	}
}
