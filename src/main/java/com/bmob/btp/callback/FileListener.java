package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

/**
 * 文件地址获取成功
 */
public interface FileListener extends ErrorListener {
	void onSuccess(BmobFile file);
}
