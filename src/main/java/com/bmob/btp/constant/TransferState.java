package com.bmob.btp.constant;

/**
 * 上传配置中的任务类型
 */
public final class TransferState {

	public static final int NEW = 0;// 新任务
	public static final int RESUME = 1;// 续传
}
