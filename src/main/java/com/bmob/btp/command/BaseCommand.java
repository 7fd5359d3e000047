/*
 * Shared base for the protocol commands: it holds the finished flag, gives no-op defaults for the
 * Command methods, and sends every listener callback through postToMain so listeners run on the
 * Android main thread. Each notify method captures its arguments in a Runnable and posts it. The
 * listener is checked for null only when that Runnable runs, so a null listener still costs a post
 * but nothing is called.
 */
package com.bmob.btp.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.datatype.BmobFile;

import com.bmob.btp.constant.CommandType;
import com.bmob.btp.callback.ErrorListener;
import com.bmob.btp.callback.MessageListener;
import com.bmob.btp.callback.StatusListener;
import com.bmob.btp.callback.StringCallback;
import com.bmob.btp.callback.TransferListener;
import com.bmob.btp.packet.model.ResponseData;
import com.bmob.btp.request.Request;
import com.bmob.net.socket.BmobSocket;

/**
 * 命令基类,这里主要处理一些共性的东西
 */
public class BaseCommand implements Command {

	/**
	 * 标记任务是否已结束
	 */
	protected volatile boolean finished = false;

	@Override
	public int getCommandId() {
		return 0;
	}

	public CommandType getCommand() {
		return null;
	}

	@Override
	public void execute(Context context, BmobSocket socket, Request request) {
	}

	@Override
	public void notifyResult() {

	}

	@Override
	public boolean isFinished() {
		// The flag is volatile, so a value written on one thread is seen by readers on others; the
		// base class never sets it, only subclasses do.
		return finished;
	}

	public static void postToMain(Runnable r) {
		// A new Handler bound to the main looper is built on each call; posts to one looper run in
		// the order made, so a progress post followed by a success post reaches the listener in
		// that order.
		new Handler(Looper.getMainLooper()).post(r);
	}

	public final void notifySuccess(final TransferListener listener, final String filename, final String url, final BmobFile file) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// Progress 100 is sent before onSuccess, so a listener always sees completion
					// first.
					listener.onProgress(100);
					listener.onSuccess(filename, url, file);
				}
			}
		});
	}

	public final void notifyProgress(final TransferListener listener, final int progress) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onProgress(progress);
				}
			}
		});
	}

	public final void notifyStatus(final StatusListener listener, final String message, final int status) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStatus(message, status);
				}
			}
		});
	}

	public final void notifyText(final String str, final MessageListener listener) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onMessage(str);
				}
			}
		});
	}

	public final void notifyPlayResult(final StringCallback listener, final ResponseData result) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// Success and failure share StringCallback.onResult and differ only in the
					// boolean: true here, false in notifyFailure.
					listener.onResult(true, result);
				}
			}
		});
	}

	public final void notifyFailure(final StringCallback listener, final ResponseData result) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onResult(false, result);
				}
			}
		});
	}

	public final void notifyError(final ErrorListener listener, final int code, final String message) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFailure(code, message);
				}
			}
		});

	}

}
