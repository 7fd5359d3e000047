package com.belvolia.calendar.base.a;

import android.util.Log;

/**
 * 请求失败的统一处理
 */
public class ErrorHandler {

    private static final String TAG = "ErrorHandler";

    public static void handleError(Throwable t) {
        Log.e(TAG, "request failed", t);
    }
}
