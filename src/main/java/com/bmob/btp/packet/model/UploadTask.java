/*
 * Describes a local file to upload and encodes its name and current size as UTF-8 JSON.
 */
package com.bmob.btp.packet.model;

import com.bmob.util.Constants;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传任务：本地文件
 */
public class UploadTask implements IEncoder {

	private final File file;

	public UploadTask(String path) {
		this.file = new File(path);
	}

	public String getPath() {
		return file.getPath();
	}

	public String getFileName() {
		return file.getName();
	}

	public long getFileSize() {
		// Read from the file system on every call, so a missing file gives 0.
		return file.length();
	}

	@Override
	public byte[] toByteArray() {
		try {
			return new JSONObject().put("name", getFileName()).put("size", getFileSize()).toString().getBytes(Constants.CHARSET);
		} catch (JSONException e) {
			return null;
		}
	}
}
