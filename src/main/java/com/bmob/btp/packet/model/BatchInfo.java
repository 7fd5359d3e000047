/*
 * Serializes a batch of reported records, together with where they came from, into one JSON object
 * as UTF-8 bytes.
 */
package com.bmob.btp.packet.model;

import com.bmob.util.Constants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报的一批记录（业务类型2）及其来源
 */
public class BatchInfo implements IEncoder {

	private final String key;
	private final String name;
	private final long offset;
	private final long length;
	private final int count;
	private final List<ItemData> items;

	public BatchInfo(String key, String name, long offset, long length, int count, List<ItemData> items) {
		this.key = key;
		this.name = name;
		this.offset = offset;
		this.length = length;
		this.count = count;
		this.items = items;
	}

	@Override
	public byte[] toByteArray() {
		final JSONArray array = new JSONArray();
		// Each record's JSONObject is put in directly, so items holds nested objects rather than
		// strings.
		for (ItemData item : items) {
			array.put(item.data);
		}
		try {
			return new JSONObject().put("key", key).put("name", name).put("offset", offset).put("length", length)
					.put("count", count).put("items", array).toString().getBytes(Constants.CHARSET);
		} catch (JSONException e) {
			// A JSONException returns null instead of propagating, so callers must check the
			// result.
			return null;
		}
	}
}
