/*
 * Wraps one connected socket. Writes are serialized by the object's lock. A single reader thread,
 * started by the first setDataCallback, decodes frames and passes each one to whichever handler is
 * current. Any read or write error closes the socket and runs onClosed.
 */
package com.bmob.net.socket;

import com.bmob.btp.handler.SocketDataHandler;
import com.bmob.btp.packet.PacketData;
import com.bmob.util.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * 一个TCP连接：写出数据帧，并在自己的读线程中把收到的每一帧交给数据处理器
 * @ClassName: BaseSocket
 */
public class BaseSocket {

	private final Socket socket;
	private volatile SocketDataHandler handler;

	BaseSocket(Socket socket) {
		this.socket = socket;
	}

	/**
	 * 写出缓冲区中剩余的数据，出错时关闭连接
	 */
	public synchronized void write(ByteBuffer buffer) {
		try {
			socket.getOutputStream().write(buffer.array(), buffer.position(), buffer.remaining());
		} catch (IOException e) {
			Logger.log("socket写出错误：" + e);
			close();
		}
	}

	/**
	 * 设置数据处理器，第一次设置时开始读取
	 */
	public void setDataCallback(SocketDataHandler dataHandler) {
		final boolean first = handler == null;
		// The field is volatile, so the reader thread sees a replaced handler from its next frame
		// on.
		handler = dataHandler;
		if (first) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final DataInputStream in = new DataInputStream(socket.getInputStream());
						while (true) {
							handler.onData(new PacketData(in));
						}
					} catch (IOException e) {
						// The reader loop ends only through an exception, such as end of stream or
						// a short frame inside PacketData.
						close();
					}
				}
			}).start();
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			Logger.log("socket关闭错误：" + e);
		}
		onClosed();
	}

	/**
	 * 连接关闭后调用
	 */
	protected void onClosed() {
	}
}
