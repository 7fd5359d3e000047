/*
 * Encodes a delete request as a JSON object that holds only the file name, as UTF-8 bytes.
 */
package com.bmob.btp.packet.model;

import com.bmob.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除文件（业务类型8）
 */
public class FileDeleteTask implements IEncoder {

	private final String filename;

	public FileDeleteTask(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	@Override
	public byte[] toByteArray() {
		try {
			return new JSONObject().put("filename", filename).toString().getBytes(Constants.CHARSET);
		} catch (JSONException e) {
			// Returns null when building the JSON fails.
			return null;
		}
	}
}
