/*
 * Common contract for outgoing request bodies, which the models serialize to bytes.
 */
package com.bmob.btp.packet.model;

/**
 * 发送给服务端的数据，编码为JSON的UTF-8字节
 */
public interface IEncoder {
	byte[] toByteArray();
}
