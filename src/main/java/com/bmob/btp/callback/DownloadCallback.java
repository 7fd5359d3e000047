package com.bmob.btp.callback;

/**
 * 带结果的成功回调
 */
public interface DownloadCallback extends ErrorListener {
	void onSuccess(Object result);
}
