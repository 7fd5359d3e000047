/*
 * A Runnable that calls the StartListener's onSuccess when run, skipping a null listener.
 */
package com.bmob.btp.command;

import com.bmob.btp.callback.StartListener;

final class StartNotifier implements Runnable {

	private final StartListener listener;

	StartNotifier(BaseCommand baseCommand, StartListener callback) {
		listener = callback;
	}

	@Override
	public final void run() {
		if (listener != null) {
			listener.onSuccess();
		}
	}
}
