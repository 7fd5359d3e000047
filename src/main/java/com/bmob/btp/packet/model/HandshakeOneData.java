/*
 * Encodes the first handshake request as a UTF-8 JSON object carrying the timestamp, the app and
 * device identifiers, the network info, the salt and the auth type.
 */
package com.bmob.btp.packet.model;

import com.bmob.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 握手一的数据
 */
public class HandshakeOneData implements IEncoder {

	private final long timestamp;
	private final String appId;
	private final String deviceId;
	private final String network;
	private final String salt;
	private final int authType;// 1 启用认证，2 不启用

	public HandshakeOneData(long timestamp, String appId, String deviceId, String network, String salt, int authType) {
		this.timestamp = timestamp;
		this.appId = appId;
		this.deviceId = deviceId;
		this.network = network;
		this.salt = salt;
		this.authType = authType;
	}

	@Override
	public byte[] toByteArray() {
		try {
			return new JSONObject().put("timestamp", timestamp).put("appId", appId).put("deviceId", deviceId)
					.put("network", network).put("salt", salt).put("authType", authType).toString().getBytes(Constants.CHARSET);
		} catch (JSONException e) {
			// A JSONException yields null, which the caller must handle.
			return null;
		}
	}
}
