/*
 * Wraps data with a version byte and a key preceded by its one-byte length. toBytes builds that
 * layout, and decode strips the header from an array already packed that way.
 */
package com.bmob.btp.packet.crypto;

import java.util.Arrays;

/**
 * 加密数据包：协议版本(1) + 密钥长度(1) + 密钥 + 数据。toBytes 打包，decode 从打包的字节中取出数据
 * @ClassName: CipherPacket
 */
public final class CipherPacket {

	private final byte[] data;
	private final byte[] key;
	private final byte version;

	public CipherPacket(byte[] data, byte[] key, byte version) {
		this.data = data;
		this.key = key == null ? new byte[0] : key;
		this.version = version;
	}

	public byte[] toBytes() {
		byte[] bytes = new byte[2 + key.length + data.length];
		bytes[0] = version;
		bytes[1] = (byte) key.length;
		System.arraycopy(key, 0, bytes, 2, key.length);
		System.arraycopy(data, 0, bytes, 2 + key.length, data.length);
		return bytes;
	}

	/**
	 * 构造时传入的是打包后的字节，返回其中的数据
	 */
	public byte[] decode() {
		// The mask reads the key length as 0 to 255, so with a 3-byte key the data starts at index
		// 5.
		return Arrays.copyOfRange(data, 2 + (data[1] & 0xff), data.length);
	}
}
