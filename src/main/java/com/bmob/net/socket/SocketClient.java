/*
 * Single shared factory that opens blocking TCP connections off the caller's thread and reports
 * each result through ConnectCallback.
 */
package com.bmob.net.socket;

import com.bmob.net.socket.callback.ConnectCallback;

import java.io.IOException;
import java.net.Socket;

/**
 * 建立TCP连接
 * @ClassName: SocketClient
 */
public final class SocketClient {

	private static final SocketClient instance = new SocketClient();

	public static SocketClient getInstance() {
		return instance;
	}

	/**
	 * 在新线程中连接，结果在该线程回调
	 */
	public void connect(final String host, final int port, final ConnectCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BmobSocket socket;
				try {
					socket = new BmobSocket(SocketClient.this, new Socket(host, port));
				} catch (IOException e) {
					// On failure the callback gets the exception and a null socket, and nothing
					// further runs.
					callback.onConnectCompleted(e, null);
					return;
				}
				// Marked connected before the callback, so the first close after it notifies the
				// ClosedCallback.
				socket.setConnected();
				callback.onConnectCompleted(null, socket);
			}
		}).start();
	}
}
