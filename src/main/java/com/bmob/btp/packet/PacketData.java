/*
 * Decodes one received frame from a blocking stream in the layout PacketWriter produces: request
 * number, command byte, a skipped version byte, a four-byte length, then exactly that many payload
 * bytes.
 */
package com.bmob.btp.packet;

import com.bmob.btp.constant.CommandType;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 收到的一个数据帧，格式见 PacketWriter
 * @ClassName: PacketData
 */
public final class PacketData {

	private final int commandId;
	private CommandType command;
	private final byte[] data;

	/**
	 * 从流中读出一帧，读不满时抛出异常
	 */
	public PacketData(DataInputStream in) throws IOException {
		commandId = in.readUnsignedShort();
		final int value = in.readUnsignedByte();
		// Scans every CommandType constant for the byte just read; when none matches, command
		// stays null.
		for (CommandType type : CommandType.values()) {
			if (type.getValue() == value) {
				command = type;
			}
		}
		in.readByte();// 协议版本
		data = new byte[in.readInt()];
		in.readFully(data);
	}

	/**
	 * 请求号
	 */
	public int getCommandId() {
		return commandId;
	}

	public CommandType getCommand() {
		return command;
	}

	public byte[] getData() {
		return data;
	}
}
