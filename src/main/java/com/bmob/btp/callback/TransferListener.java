package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

/**
 * 上传进度及结果：文件名、访问地址、文件
 */
public interface TransferListener extends ErrorListener {
	void onProgress(int progress);

	void onSuccess(String fileName, String url, BmobFile file);
}
