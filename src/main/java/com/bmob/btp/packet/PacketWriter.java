/*
 * Encodes one outgoing frame into a heap buffer that BaseSocket.write can send; PacketData reads
 * the same layout back.
 */
package com.bmob.btp.packet;

import com.bmob.btp.constant.CommandType;

import java.nio.ByteBuffer;

/**
 * 数据帧的写出。帧格式：请求号(2) + 命令字(1) + 协议版本(1，固定为1) + 数据长度(4) + 数据，大端序
 * @ClassName: PacketWriter
 */
public final class PacketWriter {

	private final short id;
	private final CommandType command;
	private final byte[] payload;

	public PacketWriter(short id, CommandType command, byte[] payload) {
		this.id = id;
		this.command = command;
		this.payload = payload == null ? new byte[0] : payload;
	}

	public ByteBuffer toByteBuffer() {
		// The 8 header bytes are 2 + 1 + 1 + 4, so a 5-byte payload gives a 13-byte buffer.
		ByteBuffer buffer = ByteBuffer.allocate(8 + payload.length);
		buffer.putShort(id).put((byte) command.getValue()).put((byte) 1).putInt(payload.length).put(payload);
		// Flipping sets the position to 0 and the limit to the written size, so the caller sends
		// exactly the frame.
		buffer.flip();
		return buffer;
	}
}
