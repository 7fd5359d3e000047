package com.bmob.btp.callback;

/**
 * 成对的结果（如缩略图的key和地址）
 */
public interface PairListener extends ErrorListener {
	void onSuccess(String first, String second);
}
