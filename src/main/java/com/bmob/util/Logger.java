/*
 * Sends every message to the Android log at info level under one fixed tag.
 */
package com.bmob.util;

import android.util.Log;

/**
 * 日志
 * @ClassName: Logger
 */
public final class Logger {

	public static void log(String msg) {
		Log.i("btp", msg);
	}
}
