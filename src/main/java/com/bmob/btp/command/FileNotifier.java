/*
 * A Runnable that passes the stored file to the FileListener's onSuccess when run, and does
 * nothing if the listener is null.
 */
package com.bmob.btp.command;

import cn.bmob.v3.datatype.BmobFile;

import com.bmob.btp.callback.FileListener;

final class FileNotifier implements Runnable {

	private final BmobFile file;
	private final FileListener listener;

	FileNotifier(BaseCommand baseCommand, FileListener callback, BmobFile bmobfile) {
		listener = callback;
		file = bmobfile;
	}

	@Override
	public final void run() {
		if (listener != null) {
			listener.onSuccess(file);
		}
	}
}
