package com.bmob.btp.constant;

/**
 * 状态码：服务端返回的2字节状态加30000，SDK自身的错误为SDK_ERROR_*
 * @ClassName: StatusCode
 */
public enum StatusCode {

	Success(30000, "success"),
	SDK_ERROR_PARSE_EXCEPTION(9001, "解析返回数据出错"),
	SDK_ERROR_CONNECT_SOCKET_FAIL(9002, "socket连接不可用"),
	SDK_ERROR_CONNECT_JOB_SERVER_FAIL(9003, "连接job server失败"),
	SDK_ERROR_REPORT_FAIL(9004, "上报失败"),
	SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL(9005, "缩略图任务提交失败"),
	SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL(9006, "播放地址转换失败"),
	SDK_ERROR_FILE_DELETE_FAIL(9007, "文件删除失败"),
	SDK_ERROR_UPLOADING_EXCEPTION(9008, "上传文件出错"),
	SDK_ERROR_UPLOAD_FINISH_EXCEPTION(9009, "上传完成后处理出错");

	private final int value;
	private final String message;

	StatusCode(int value, String message) {
		this.value = value;
		this.message = message;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @return 对应的状态，未知的状态码为null
	 */
	public static StatusCode fromValue(int value) {
		for (StatusCode status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return null;
	}

	public static String messageOf(StatusCode status) {
		return status == null ? "服务端返回错误" : status.message;
	}

	/**
	 * 切片任务的返回码对应的状态码，与服务端状态同样加30000
	 */
	public static int taskErrorCode(byte result) {
		return Success.value + result;
	}

	public static String taskErrorMessage(byte result) {
		return "切片任务失败：" + result;
	}
}
