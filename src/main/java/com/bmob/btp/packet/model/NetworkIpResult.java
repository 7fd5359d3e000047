/*
 * Read-only view of the server's reply, where missing fields read as an empty string or 0.
 */
package com.bmob.btp.packet.model;

import org.json.JSONObject;

/**
 * 外网IP（业务类型3）：服务端看到的客户端地址及服务端时间（秒）
 */
public class NetworkIpResult extends ResponseData {

	public NetworkIpResult(JSONObject json) {
		super(json);
	}

	public String getIp() {
		return json.optString("ip");
	}

	public long getServerTime() {
		return json.optLong("serverTime");
	}
}
