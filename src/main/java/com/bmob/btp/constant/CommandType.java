package com.bmob.btp.constant;

/**
 * 命令字：请求与返回的数据帧用同一个命令字
 * @ClassName: CommandType
 */
public enum CommandType {

	ShakeHands_One(1), // 握手一（index server）
	ShakeHands_Two(2), // 握手二（job server）
	Extra_Address_Tracker(3), // 扩展地址
	GetBusiData(4), // 业务数据
	UploadFile(5), // 文件上传
	DownloadFile(6); // 文件下载

	private final int value;

	CommandType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
