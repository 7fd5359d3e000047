/*
 * Read-only accessors over the configuration the server returns during an upload; a missing
 * integer key reads as 0 through optInt.
 */
package com.bmob.btp.packet.model;

import org.json.JSONObject;

/**
 * 上传时服务端返回的配置：返回类型、分片方式及完成后的文件信息
 */
public class DownloadConfig extends ResponseData {

	public DownloadConfig(JSONObject json) {
		super(json);
	}

	public int getResponseType() {
		return json.optInt("responseType");
	}

	public FileResult getFileInfo() {
		// Builds a new FileResult on every call, wrapping the nested fileInfo object.
		return new FileResult(json.optJSONObject("fileInfo"));
	}

	public int getType() {
		return json.optInt("type");
	}

	public int getMode() {
		return json.optInt("mode");
	}

	public int getOffset() {
		return json.optInt("offset");
	}

	public int getOffsetType() {
		return json.optInt("offsetType");
	}

	public int getBlockSize() {
		return json.optInt("blockSize");
	}

	public int getCompressType() {
		return json.optInt("compressType");
	}
}
