/*
 * Read-only view of one extra-address entry whose meaning depends on type. The port is read as a
 * string, offset and length as longs, and DeviceInfoUtil rebuilds saved download tasks from such
 * entries.
 */
package com.bmob.btp.packet.model;

import org.json.JSONObject;

/**
 * 扩展地址的一项：type为0时是下次连接的地址(ip, port)，为 ExtraAddressType.DOWNLOAD 时是要下载的文件(key, name, offset, length)
 */
public class UploadInfo extends ResponseData {

	public UploadInfo(JSONObject json) {
		super(json);
	}

	public int getType() {
		return json.optInt("type");
	}

	public String getIp() {
		return json.optString("ip");
	}

	public String getPort() {
		return json.optString("port");
	}

	public String getKey() {
		return json.optString("key");
	}

	public String getName() {
		return json.optString("name");
	}

	public long getOffset() {
		return json.optLong("offset");
	}

	public long getLength() {
		return json.optLong("length");
	}
}
