/*
 * Process-wide cache of report records, upload and download progress, and downloaded file paths,
 * stored as PreferenceHelper strings under prefixed keys (items_, upload_, download_). Records
 * load lazily into an in-memory map per key and are written through on save. getItems therefore
 * returns the same list object until resetItems drops it. The singleton is built once, and the
 * record methods lock on it.
 */
package com.bmob.cache;

import android.content.Context;

import cn.bmob.v3.preference.PreferenceHelper;
import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.packet.model.FileInfo;
import com.bmob.btp.packet.model.ItemData;
import com.bmob.btp.packet.model.TransferConfig;
import com.bmob.btp.packet.model.UploadTask;
import com.bmob.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地缓存：待上报的记录、上传记录、下载记录及已下载的文件，保存在本地配置中
 * @ClassName: CacheManager
 */
public final class CacheManager {

	private static CacheManager instance;

	private final PreferenceHelper pref;
	private final Map<String, List<ItemData>> items = new HashMap<String, List<ItemData>>();// 内存中的记录

	private CacheManager(Context context) {
		pref = new PreferenceHelper(context);
	}

	/**
	 * Keeps the application context rather than the caller's, so an Activity passed in is not
	 * retained.
	 */
	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 某个缓存key下待上报的记录，先取内存中的，没有时从本地读取
	 */
	public synchronized List<ItemData> getItems(String key) {
		List<ItemData> list = items.get(key);
		if (list == null) {
			list = new ArrayList<ItemData>();
			try {
				// A missing key falls back to an empty array, so a new key yields an empty list.
				JSONArray array = new JSONArray(pref.getValue("items_" + key, "[]"));
				for (int i = 0; i < array.length(); i++) {
					list.add(new ItemData(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				// After a parse error, the entries read so far are kept, and that partial list is
				// cached.
				Logger.log("读取缓存记录出错：" + e);
			}
			items.put(key, list);
		}
		return list;
	}

	public synchronized void saveItems(String key, List<ItemData> list) {
		items.put(key, list);
		final StringBuilder json = new StringBuilder("[");
		for (ItemData item : list) {
			// A comma is added once the builder holds more than the opening bracket, so two
			// records give [a,b].
			json.append(json.length() > 1 ? "," : "").append(ByteUtils.bytesToString(item.toByteArray()));
		}
		pref.putValue("items_" + key, json.append("]").toString());
	}

	/**
	 * 删除本地保存的记录
	 */
	public void clearItems(String key) {
		// Removes only the stored copy; an in-memory list for the key stays until resetItems.
		pref.remove("items_" + key);
	}

	/**
	 * 丢弃内存中的记录，下次从本地重新读取
	 */
	public synchronized void resetItems(String key) {
		items.remove(key);
	}

	/**
	 * 删除某个文件的记录（见 saveDownloadedFile）
	 */
	public void remove(String filename) {
		pref.remove(filename);
	}

	public boolean hasUploadRecord(String path) {
		// An absent record reads as an empty string, which counts as no record.
		return !pref.getValue("upload_" + path, "").equals("");
	}

	/**
	 * 开始上传一个本地文件时记下它的分片大小
	 */
	public void saveUploadRecord(UploadTask task, int blockSize) {
		pref.putValue("upload_" + task.getPath(), String.valueOf(blockSize));
	}

	/**
	 * 上传完成：记录改为文件的访问地址，服务端返回的文件信息保存在该地址下
	 */
	public void completeUploadRecord(String path, String url, String info) {
		pref.putValue("upload_" + path, url);
		pref.putValue(url, info);
	}

	public boolean hasDownloadRecord(String filename) {
		return !pref.getValue("download_" + filename, "").equals("");
	}

	/**
	 * 开始下载一个文件时建立记录，已下载的分片数为0
	 */
	public void saveDownloadRecord(FileInfo info, TransferConfig config) {
		pref.putValue("download_" + info.getFileName(), "0");
	}

	/**
	 * 下载目录中该文件记录的已下载分片数
	 */
	public int getDownloadedCount(String path) {
		// Only the last path segment is used, matching the name given to saveDownloadRecord; for
		// example, /a/b/x.mp4 reads download_x.mp4.
		return Integer.parseInt(pref.getValue("download_" + new File(path).getName(), "0"));
	}

	public void removeDownloadRecord(String filename) {
		pref.remove("download_" + filename);
	}

	public void saveDownloadedFile(String filename, String path) {
		pref.putValue(filename, path);
	}
}
