package cn.bmob.v3.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地配置，保存在应用的SharedPreferences中
 * @ClassName: PreferenceHelper
 */
public class PreferenceHelper {

	private final SharedPreferences preferences;

	public PreferenceHelper(Context context) {
		preferences = context.getSharedPreferences("bmob_sdk", Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void putValue(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public void setLongValue(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}
}
