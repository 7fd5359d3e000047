/*
 * Reuses ItemData's encoding and sends the wrapped JSON object unchanged.
 */
package com.bmob.btp.packet.model;

import org.json.JSONObject;

/**
 * 播放统计信息（业务类型6），和上报记录一样发送其JSON
 * @ClassName: DataFormat
 */
public class DataFormat extends ItemData {

	public DataFormat(JSONObject data) {
		super(data);
	}
}
