package com.bmob.btp.command;

import com.bmob.btp.callback.MessageListener;

final class MessageNotifier implements Runnable {

	private final int code;
	private final MessageListener listener;

	MessageNotifier(BaseCommand baseCommand, MessageListener callback, int i) {
		listener = callback;
		code = i;
	}

	@Override
	public final void run() {
		if (listener != null) {
			listener.onProgress(code);
		}
	}
}
