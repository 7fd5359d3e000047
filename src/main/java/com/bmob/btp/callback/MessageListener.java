package com.bmob.btp.callback;

/**
 * 任务进度及最后的结果文本
 */
public interface MessageListener extends ErrorListener {
	void onMessage(String message);

	void onProgress(int progress);
}
