/*
 * Listener that BmobSocket calls once when a connected socket closes.
 */
package com.bmob.net.socket.callback;

/**
 * socket连接已关闭
 */
public interface ClosedCallback {
	void onClosed();
}
