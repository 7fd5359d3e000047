/*
 * Encodes a by-name request as a UTF-8 JSON object with name and type, and returns null if
 * building the JSON fails.
 */
package com.bmob.btp.packet.model;

import com.bmob.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按名称请求的数据（业务类型5）
 */
public class NamedData implements IEncoder {

	private final String name;
	private final int type;

	public NamedData(String name, int type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public byte[] toByteArray() {
		try {
			return new JSONObject().put("name", name).put("type", type).toString().getBytes(Constants.CHARSET);
		} catch (JSONException e) {
			return null;
		}
	}
}
