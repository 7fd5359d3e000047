package com.bmob.btp.callback;

import com.bmob.btp.packet.model.ResponseData;

/**
 * 是否成功及返回的数据
 */
public interface StringCallback extends ErrorListener {
	void onResult(boolean success, ResponseData result);
}
