/*
 * Adds a connected flag and a close listener to BaseSocket. SocketClient marks the socket
 * connected after it opens. onClosed clears the flag under the lock, so a read error and a write
 * error together fire the callback at most once.
 */
package com.bmob.net.socket;

import com.bmob.net.socket.callback.ClosedCallback;

import java.net.Socket;

/**
 * 与服务端的连接：连接状态、关闭回调及建立它的 SocketClient
 * @ClassName: BmobSocket
 */
public class BmobSocket extends BaseSocket {

	private final SocketClient connector;
	private volatile boolean connected = false;
	private ClosedCallback closedCallback;

	BmobSocket(SocketClient connector, Socket socket) {
		super(socket);
		this.connector = connector;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * 标记连接已建立
	 */
	public void setConnected() {
		connected = true;
	}

	public void setClosedCallback(ClosedCallback callback) {
		closedCallback = callback;
	}

	public SocketClient getConnector() {
		return connector;
	}

	/**
	 * 只在第一次关闭时通知
	 */
	@Override
	protected synchronized void onClosed() {
		if (connected) {
			connected = false;
			if (closedCallback != null) {
				closedCallback.onClosed();
			}
		}
	}
}
