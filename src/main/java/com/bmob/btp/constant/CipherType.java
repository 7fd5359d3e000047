package com.bmob.btp.constant;

/**
 * 加密算法
 */
public enum CipherType {
	AES, DES
}
