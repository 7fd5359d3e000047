/*
 * Read-only view of the play-URL reply. forCommand tags it with the request it answers and returns
 * the same object for chaining.
 */
package com.bmob.btp.packet.model;

import com.bmob.btp.constant.CommandType;

import org.json.JSONObject;

/**
 * 播放地址（业务类型5）
 */
public class PlayUrlResult extends ResponseData {

	public PlayUrlResult(JSONObject json) {
		super(json);
	}

	public byte getResult() {
		// The cast to byte keeps only the low 8 bits of result.
		return (byte) json.optInt("result");
	}

	/**
	 * 标明所属的请求
	 */
	public PlayUrlResult forCommand(int commandId, CommandType command) {
		this.commandId = commandId;
		this.command = command;
		return this;
	}
}
