package com.bmob.btp.callback;

/**
 * 所有回调的基类型
 */
public interface Callback {
}
