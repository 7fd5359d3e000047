/*
 * Receiver that SocketClient.connect calls from its connecting thread.
 */
package com.bmob.net.socket.callback;

import com.bmob.net.socket.BaseSocket;

/**
 * 连接结果：成功时e为null
 */
public interface ConnectCallback {
	void onConnectCompleted(Exception e, BaseSocket socket);
}
