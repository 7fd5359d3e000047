/*
 * Encodes a download request as a UTF-8 JSON object with the file name under "name" and the
 * download type. CacheManager keys its download records by the same file name.
 */
package com.bmob.btp.packet.model;

import com.bmob.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载请求：文件名和下载类型（CommandTarget.BEGIN、CHECKPOINT、CONTINUE）
 */
public class FileInfo implements IEncoder {

	private final String fileName;
	private final int type;

	public FileInfo(String fileName, int type) {
		this.fileName = fileName;
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public int getType() {
		return type;
	}

	@Override
	public byte[] toByteArray() {
		try {
			return new JSONObject().put("name", fileName).put("type", type).toString().getBytes(Constants.CHARSET);
		} catch (JSONException e) {
			return null;
		}
	}
}
