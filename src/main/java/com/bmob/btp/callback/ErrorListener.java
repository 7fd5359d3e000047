package com.bmob.btp.callback;

/**
 * 出错回调
 */
public interface ErrorListener extends Callback {
	void onFailure(int code, String message);
}
