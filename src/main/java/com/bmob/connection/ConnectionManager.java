/*
 * Keeps one shared socket to the file server, plus flags showing whether its handshake and
 * developer config are done. ensureConnected checks the flags and calls connectToServer when
 * needed. That method reads a host and port from preferences, opens the socket, writes the first
 * handshake request and installs a SocketDataHandler to parse replies. The handshake result
 * arrives through a CommandListener that stores the socket in currentSocket and attaches
 * disconnectListener, which clears connected when the socket closes. When config is requested, a
 * config request is written after the handshake and its callback sets configLoaded.
 */
package com.bmob.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.preference.PreferenceHelper;

import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.callback.DownloadCallback;
import com.bmob.btp.callback.ErrorListener;
import com.bmob.btp.handler.SocketDataHandler;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.btp.constant.StatusCode;
import com.bmob.net.socket.BaseSocket;
import com.bmob.net.socket.BmobSocket;
import com.bmob.net.socket.SocketClient;
import com.bmob.net.socket.callback.ClosedCallback;
import com.bmob.net.socket.callback.ConnectCallback;
import com.bmob.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * socket连接管理器，用于统一管理所有与云端的连接
 * @ClassName: ConnectionManager
 */
public abstract class ConnectionManager {
	
	/**
	 * Static, so every manager instance shares the last handshaken socket, while connected and
	 * configLoaded belong to each instance.
	 */
	public volatile static BmobSocket currentSocket;
	final AtomicBoolean connected = new AtomicBoolean(false);// 是否完成二次握手
	final AtomicBoolean configLoaded = new AtomicBoolean(false);// 是否获取开发配置表
	ClosedCallback disconnectListener = new ClosedCallback() {
		@Override
		public void onClosed() {
			Logger.log("----socket连接已关闭------");
			connected.set(false);
		}
	};

	/**
	 * 请求连接
	 * @Title: connectToServer
	 * @param context
	 * @param cb
	 */
	private void connectToServer(final Context context, final DownloadCallback cb) {
		final CommandListener listener = new CommandListener() {
			@Override
			public void onFailure(int code, String result) {
				cb.onFailure(code, result);
			}

			@Override
			public void onResult(BmobSocket socket, int code, String result) {
				// A failed handshake removes the cached host and port, so the next attempt uses
				// the defaults below.
				if (code == StatusCode.Success.getValue()) {
					currentSocket = socket;
					socket.setClosedCallback(disconnectListener);
					cb.onSuccess(socket);
				} else {
					final PreferenceHelper pref = new PreferenceHelper(context);
					pref.remove("extra_ip");
					pref.remove("extra_port");
					cb.onFailure(code, result);
				}
			}
		};
		final PreferenceHelper pref = new PreferenceHelper(context);// 缓存中的IP信息
		// Defaults apply when no cached value exists; a stored port that is not a number makes
		// parseInt throw before any connect.
		final String ip = pref.getValue("extra_ip", "storage-node.example");
		final String port = pref.getValue("extra_port", "20007");
		SocketClient.getInstance().connect(ip, Integer.parseInt(port), new ConnectCallback() {// 请求与服务器建立socket连接
			@Override
			public void onConnectCompleted(Exception e, final BaseSocket socket) {
				if (null == e) {// 连接建立成功
					// Each connection sends its own first-handshake request, carrying this call's listener.
					Request request = RequestQueue.getInstance(context).addHandshakeOneRequest(listener);
					socket.write(request.encode());
					socket.setDataCallback(new SocketDataHandler(context, (BmobSocket) socket));// 设置对象的传输监听器
				} else {
					listener.onFailure(StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(), StatusCode.messageOf(StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
				}
			}
		});
	}

	/**
	 * 确保与文件服务器的连接
	 * @param context
	 * @param loadConfig 是否需要获取开发者的基础配置信息
	 * @param cb 
	 */
	public void ensureConnected(final Context context, final boolean loadConfig, final BusiDataCallback cb) {
		if (connected.get()) {// 是否已完成握手
			// connected can still be true after the socket was closed elsewhere; this check clears
			// it so a reconnect follows.
			if (currentSocket == null || !currentSocket.isConnected()) {// socket连接是否被外部关闭
				Logger.log("----socket连接未建立---");
				connected.set(false);
			} else {
				Logger.log("----socket连接存在---");
				connected.set(true);
			}
		}
		// With loadConfig the developer config must also have been fetched; otherwise a
		// reconnect plus config request runs even if the socket is still up.
		if (loadConfig) {// 是否需要获取开发者的基础配置信息
			if (connected.get() && configLoaded.get()) {// 如果已经获取过基础配置信息
				Logger.log("---socket连接可用且已经获取过基础配置信息---");
				if (cb != null) {
					cb.onSuccess();
				}
			} else {
				Logger.log("---未建立socket连接或未获取过最新的基础配置信息---");
				connectToServer(context, new DownloadCallback() {
					@Override
					public void onSuccess(final Object obj) {
						Logger.log("---二次握手成功--");
						connected.set(true);
						final RequestQueue queue = RequestQueue.getInstance(context);
						final BmobSocket socket = (BmobSocket) obj;
						final BusiDataCallback callback = new BusiDataCallback() {// 获取开发者配置的基本参数成功

							@Override
							public void onSuccess() {// 数据获取成功
								Logger.log("---getdata0成功---");
								configLoaded.set(true);
								if (cb != null) {
									cb.onSuccess();
								}
							}

							@Override
							public void onFailure(int code, String result) {
								if (cb != null) {
									cb.onFailure(code, result);
								}
							}
						};
						// If the socket is gone by this point, the config request is not written
						// and neither of cb's methods is called.
						if (socket != null && socket.isConnected()) {
							socket.write(queue.addBusiDataCallbackRequest(callback).encode());
						}
					}

					@Override
					public void onFailure(int code, String errorMessage) {
						if (cb != null) {
							cb.onFailure(code, errorMessage);
						}
					}
				});
			}
		} else {
			if (connected.get()) {
				Logger.log("---socket连接可用---");
				if (cb != null) {
					cb.onSuccess();
				}
			} else {
				Logger.log("---socket连接不可用---");
				connectToServer(context, new DownloadCallback() {
					@Override
					public void onSuccess(Object obj) {
						// Only the handshake is needed on this path; configLoaded is left as it
						// was.
						connected.set(true);
						if (cb != null) {
							cb.onSuccess();
						}
					}

					@Override
					public void onFailure(int code, String errorMsg) {
						if (cb != null) {
							cb.onFailure(code, errorMsg);
						}
					}
				});
			}
		}
	}

	/**
	 * 在主线程运行
	 * @param runnable
	 */
	public void runOnMainThread(Runnable runnable) {
		// Each call creates a Handler on the main Looper; the runnable runs later on the main
		// thread, not before this method returns.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(runnable);
	}
	
	/**
	 * 异常监听器，主要用于错误返回
	 * @Title: reportError
	 */
	public void reportError(final ErrorListener listener, final int code,
			final String errorMsg) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// A null listener is skipped inside the posted runnable, so reportError accepts
				// null.
				if (null != listener) {
					listener.onFailure(code, errorMsg);
				}
			}
		});
	}
}
