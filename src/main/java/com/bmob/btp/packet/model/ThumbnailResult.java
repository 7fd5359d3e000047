/*
 * Read-only view of a thumbnail task's reply: a byte-sized result code plus the key and path
 * strings, which are empty when absent.
 */
package com.bmob.btp.packet.model;

import org.json.JSONObject;

/**
 * 缩略图任务（业务类型1）
 */
public class ThumbnailResult extends ResponseData {

	public ThumbnailResult(JSONObject json) {
		super(json);
	}

	public byte getResult() {
		return (byte) json.optInt("result");
	}

	public String getKey() {
		return json.optString("key");
	}

	public String getPath() {
		return json.optString("path");
	}
}
