/*
 * Static helpers for device identity and local network details, plus restoring saved download
 * tasks from preferences. getNetworkInfo defers to getIpAddress, and getDownloadTasks consults
 * CacheManager to filter the tasks it restores.
 */
package com.bmob.util;

import android.content.Context;

import cn.bmob.v3.preference.PreferenceHelper;

import com.bmob.btp.download.DownloadTask;
import com.bmob.btp.packet.model.UploadInfo;
import com.bmob.cache.CacheManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息：设备ID、本机IP、时间戳，以及保存的下载任务
 * @ClassName: DeviceInfoUtil
 */
public final class DeviceInfoUtil {

	/**
	 * 设备ID：第一次使用时生成并保存在本地配置中
	 */
	public static String getDeviceId(Context context) {
		final PreferenceHelper pref = new PreferenceHelper(context);
		String id = pref.getValue("device_id", "");
		// An empty value means no ID was stored yet; the new random UUID is saved, so later calls
		// return the same ID.
		if (id.equals("")) {
			id = UUID.randomUUID().toString();
			pref.putValue("device_id", id);
		}
		return id;
	}

	/**
	 * 本机第一个非回环地址，没有时为回环地址
	 * @param useIPv4 是否只取IPv4地址
	 */
	public static String getIpAddress(boolean useIPv4) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// The equality keeps IPv4 addresses when useIPv4 is true and every other
					// family, such as IPv6, when it is false.
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Logger.log("获取本机IP出错：" + e);
		}
		// Reached when no interface matches or enumeration fails, so the result is never null.
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/**
	 * 握手时上报的网络信息，即本机IP：服务端用它和设备ID生成握手一返回数据的DES密钥
	 */
	public static String getNetworkInfo(boolean useIPv4) {
		return getIpAddress(useIPv4);
	}

	/**
	 * 当前时间，单位秒
	 */
	public static long getTimestamp() {
		// Integer division drops the milliseconds; for example, 1500 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	public static String serialize(JSONArray array) {
		return array.toString();
	}

	/**
	 * 保存的下载任务（见 DownloadTask）
	 * @param cachedOnly 是否只返回还有缓存数据未上报的任务
	 */
	public static List<DownloadTask> getDownloadTasks(Context context, boolean cachedOnly) {
		final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		try {
			JSONArray saved = new JSONArray(new PreferenceHelper(context).getValue("download_tasks", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				JSONObject item = saved.getJSONObject(i);
				// Each saved entry must hold an info object and an ip string. Otherwise the
				// JSONException ends the loop, and the tasks built before it are still returned.
				DownloadTask task = new DownloadTask(context, null, new UploadInfo(item.getJSONObject("info")), item.getString("ip"));
				if (!cachedOnly || !CacheManager.getInstance(context).getItems(task.getCacheKey()).isEmpty()) {
					tasks.add(task);
				}
			}
		} catch (JSONException e) {
			Logger.log("读取下载任务出错：" + e);
		}
		return tasks;
	}
}
