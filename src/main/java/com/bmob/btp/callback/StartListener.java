package com.bmob.btp.callback;

/**
 * 操作成功
 */
public interface StartListener extends ErrorListener {
	void onSuccess();
}
