/*
 * A Runnable that reports the progress value fixed at construction to the MessageListener's
 * onProgress, skipping a null listener.
 */
package com.bmob.btp.command;

import com.bmob.btp.callback.MessageListener;

final class MessageNotifier implements Runnable {

	private final int progress;
	private final MessageListener listener;

	MessageNotifier(BaseCommand baseCommand, MessageListener callback, int progress) {
		listener = callback;
		this.progress = progress;
	}

	@Override
	public final void run() {
		if (listener != null) {
			listener.onProgress(progress);
		}
	}
}
