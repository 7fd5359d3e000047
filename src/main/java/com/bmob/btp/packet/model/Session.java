/*
 * Read-only view of the first handshake's reply: where to connect next and the key for the second
 * handshake. A missing port reads as 0.
 */
package com.bmob.btp.packet.model;

import org.json.JSONObject;

/**
 * 握手一返回的会话：job server地址和握手二的密钥
 */
public class Session extends ResponseData {

	public Session(JSONObject json) {
		super(json);
	}

	public String getHost() {
		return json.optString("host");
	}

	public int getPort() {
		return json.optInt("port");
	}

	public String getShake2Key() {
		return json.optString("shake2key");
	}
}
