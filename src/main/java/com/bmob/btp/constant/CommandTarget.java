package com.bmob.btp.constant;

/**
 * 传输指令的类型：上传时服务端的返回类型，下载时客户端通知服务端的类型
 * @ClassName: CommandTarget
 */
public final class CommandTarget {

	public static final int UPLOAD_FROM_START = 1;// 从头上传
	public static final int RESUME_UPLOAD = 2;// 续传
	public static final int RESEND_CHUNK = 3;// 补分片
	public static final int UPLOAD_COMPLETE = 4;// 上传完成

	public static final int BEGIN = 1;// 开始下载
	public static final int CHECKPOINT = 2;// 从断点下载
	public static final int CONTINUE = 3;// 继续下载
	public static final int COMPLETE = 4;// 下载完成
}
