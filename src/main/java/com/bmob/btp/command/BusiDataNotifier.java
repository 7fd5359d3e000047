/*
 * A Runnable that calls the stored BusiDataCallback's onSuccess when run, and does nothing if the
 * callback is null.
 */
package com.bmob.btp.command;

import com.bmob.btp.callback.BusiDataCallback;

final class BusiDataNotifier implements Runnable {

	private final BusiDataCallback listener;

	BusiDataNotifier(BaseCommand baseCommand, BusiDataCallback callback) {
		listener = callback;
	}

	@Override
	public final void run() {
		if (listener != null) {
			listener.onSuccess();
		}
	}
}
