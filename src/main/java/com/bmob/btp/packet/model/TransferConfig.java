/*
 * Read-only view of the file handshake sent before a download: size, mode, block size, encoding
 * and transfer mode, each 0 when absent.
 */
package com.bmob.btp.packet.model;

import org.json.JSONObject;

/**
 * 下载时服务端返回的文件握手信息
 */
public class TransferConfig extends ResponseData {

	public TransferConfig(JSONObject json) {
		super(json);
	}

	public long getFileSize() {
		return json.optLong("fileSize");
	}

	public int getMode() {
		return json.optInt("mode");
	}

	public int getBlockSize() {
		return json.optInt("blockSize");
	}

	public int getEncodeType() {
		return json.optInt("encodeType");
	}

	public int getTransferMode() {
		return json.optInt("transferMode");
	}
}
