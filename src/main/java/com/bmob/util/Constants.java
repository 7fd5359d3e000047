package com.bmob.util;

import java.nio.charset.Charset;

/**
 * 常量
 * @ClassName: Constants
 */
public final class Constants {

	/**
	 * 传输数据使用的字符集
	 */
	public static final Charset CHARSET = Charset.forName("UTF-8");
}
