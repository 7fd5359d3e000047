package cn.bmob.v3.config;

import android.content.Context;

import cn.bmob.v3.preference.PreferenceHelper;

/**
 * 应用配置：握手一发送的应用ID、盐值和是否启用认证。
 * 调用者用 PreferenceHelper 设置：putValue("app_id", ...)、putValue("app_salt", ...)、putValue("auth_enabled", "true")
 * @ClassName: AppConfig
 */
public final class AppConfig {

	public static String getAppId(Context context) {
		return new PreferenceHelper(context).getValue("app_id", "");
	}

	public static String getSalt(Context context) {
		return new PreferenceHelper(context).getValue("app_salt", "");
	}

	public static boolean isAuthEnabled(Context context) {
		return Boolean.parseBoolean(new PreferenceHelper(context).getValue("auth_enabled", "false"));
	}
}
