/*
 * A Runnable that hands both strings, in construction order, to the PairListener's onSuccess, and
 * does nothing if the listener is null.
 */
package com.bmob.btp.command;

import com.bmob.btp.callback.PairListener;

final class PairNotifier implements Runnable {
	
	private final PairListener listener;
	private final String first;
	private final String second;

	PairNotifier(BaseCommand baseCommand, PairListener callback, String first, String second) {
		listener = callback;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void run() {
		if (listener != null) {
			listener.onSuccess(first, second);
		}
	}
}
