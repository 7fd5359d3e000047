package com.bmob.btp.callback;

/**
 * 下载进度及完成后的文件路径
 */
public interface StatusListener extends ErrorListener {
	void onStatus(String path, int progress);

	void onComplete(String path);
}
