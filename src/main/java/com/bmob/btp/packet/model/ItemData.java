/*
 * Holds one reported record as a JSONObject and encodes it as UTF-8 text.
 */
package com.bmob.btp.packet.model;

import com.bmob.util.Constants;

import org.json.JSONObject;

/**
 * 上报的一条记录（如下载任务取得的文件）
 * @ClassName: ItemData
 */
public class ItemData implements IEncoder {

	/**
	 * Package-private so that BatchInfo can nest the object itself.
	 */
	final JSONObject data;

	public ItemData(JSONObject data) {
		this.data = data;
	}

	@Override
	public byte[] toByteArray() {
		return data.toString().getBytes(Constants.CHARSET);
	}
}
