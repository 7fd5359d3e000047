/*
 * Encodes the second handshake request as a UTF-8 JSON object. Its shake2key is the value that
 * Session.getShake2Key reads from the first handshake's reply.
 */
package com.bmob.btp.packet.model;

import com.bmob.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 握手二的数据
 */
public class HandshakeTwoData implements IEncoder {

	private final String shake2key;
	private final String version;
	private final String platform;
	private final String network;
	private final String deviceId;

	public HandshakeTwoData(String shake2key, String version, String platform, String network, String deviceId) {
		this.shake2key = shake2key;
		this.version = version;
		this.platform = platform;
		this.network = network;
		this.deviceId = deviceId;
	}

	@Override
	public byte[] toByteArray() {
		try {
			return new JSONObject().put("shake2key", shake2key).put("version", version).put("platform", platform)
					.put("network", network).put("deviceId", deviceId).toString().getBytes(Constants.CHARSET);
		} catch (JSONException e) {
			// Returns null on JSONException.
			return null;
		}
	}
}
