package com.bmob.btp.callback;

import com.bmob.net.socket.BmobSocket;

/**
 * 握手结果：状态码及所在socket
 */
public interface CommandListener extends ErrorListener {
	void onResult(BmobSocket socket, int code, String message);
}
