package com.bmob.btp.callback;

/**
 * 业务数据请求成功
 */
public interface BusiDataCallback extends ErrorListener {
	void onSuccess();
}
