package com.bmob.btp.constant;

/**
 * 扩展地址的类型（0为下次连接使用的地址）
 */
public final class ExtraAddressType {

	public static final int DOWNLOAD = 1;// 需要下载的文件
}
