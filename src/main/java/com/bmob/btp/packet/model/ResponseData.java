/*
 * Base for reply models. Subclasses read their fields from the shared JSON object, and the request
 * number and command stay unset until a subclass assigns them.
 */
package com.bmob.btp.packet.model;

import com.bmob.btp.constant.CommandType;

import org.json.JSONObject;

/**
 * 服务端返回的JSON数据
 * @ClassName: ResponseData
 */
public class ResponseData {

	protected final JSONObject json;
	protected int commandId;// 所属请求的请求号
	protected CommandType command;// 所属请求的命令字

	public ResponseData(JSONObject json) {
		this.json = json;
	}
}
