/*
 * Read-only view of a slice task's reply. The result is cut to a byte, and missing fields read as
 * 0 or empty.
 */
package com.bmob.btp.packet.model;

import org.json.JSONObject;

/**
 * 切片任务（业务类型4）：状态、进度和结果文本
 */
public class SliceTaskResult extends ResponseData {

	public SliceTaskResult(JSONObject json) {
		super(json);
	}

	public byte getResult() {
		return (byte) json.optInt("result");
	}

	public int getPercent() {
		return json.optInt("percent");
	}

	public String getContent() {
		return json.optString("content");
	}
}
