package com.bmob.btp.download;

import android.content.Context;

import cn.bmob.v3.preference.PreferenceHelper;

import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.callback.StatusListener;
import com.bmob.btp.constant.CommandTarget;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.model.FileInfo;
import com.bmob.btp.packet.model.ItemData;
import com.bmob.btp.packet.model.UploadInfo;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.cache.CacheManager;
import com.bmob.net.socket.BmobSocket;
import com.bmob.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展地址中的下载任务：保存任务，通过下载命令取得文件，把取得的文件记为缓存key下的一条记录并上报（业务类型2）
 * @ClassName: DownloadTask
 */
public class DownloadTask implements Runnable {

	private final Context context;
	private final BmobSocket socket;
	private final UploadInfo info;
	private final String ip;// 客户端的外网IP

	public DownloadTask(Context context, BmobSocket socket, UploadInfo info, String ip) {
		this.context = context;
		this.socket = socket;
		this.info = info;
		this.ip = ip;
	}

	public String getCacheKey() {
		return info.getKey();
	}

	/**
	 * 上报时的来源信息
	 */
	public UploadInfo getBusiType() {
		return info;
	}

	@Override
	public void run() {
		save();
		RequestQueue.sequence += 1;
		final Request request = new Request(RequestQueue.sequence, CommandType.DownloadFile, new StatusListener() {

			@Override
			public void onStatus(String path, int progress) {
			}

			@Override
			public void onComplete(final String path) {
				// 回调在主线程，上报放到新线程
				new Thread(new Runnable() {
					@Override
					public void run() {
						report(path);
					}
				}).start();
			}

			@Override
			public void onFailure(int code, String message) {
				Logger.log("下载任务失败：" + code + " " + message);
			}
		});
		if (socket != null && socket.isConnected()) {
			socket.write(RequestQueue.getInstance(context).addRequest(request).buildPacket(request.getId(), 0,
					new FileInfo(info.getName(), CommandTarget.BEGIN)));
		}
	}

	/**
	 * 记录取得的文件并上报，服务端确认后清除缓存
	 */
	private void report(String path) {
		final CacheManager cache = CacheManager.getInstance(context);
		final List<ItemData> items = cache.getItems(getCacheKey());
		try {
			items.add(new ItemData(new JSONObject().put("name", info.getName()).put("path", path).put("ip", ip)));
		} catch (JSONException e) {
			Logger.log("记录下载的文件出错：" + e);
		}
		cache.saveItems(getCacheKey(), items);
		RequestQueue.getInstance(context).sendBusiData(socket, info, items, new BusiDataCallback() {

			@Override
			public void onSuccess() {
				cache.clearItems(getCacheKey());
				cache.resetItems(getCacheKey());
			}

			@Override
			public void onFailure(int code, String message) {
			}
		});
	}

	/**
	 * 保存任务，见 DeviceInfoUtil.getDownloadTasks
	 */
	private void save() {
		final PreferenceHelper pref = new PreferenceHelper(context);
		try {
			JSONArray saved = new JSONArray(pref.getValue("download_tasks", "[]"));
			JSONObject source = new JSONObject().put("type", info.getType()).put("key", info.getKey())
					.put("name", info.getName()).put("offset", info.getOffset()).put("length", info.getLength());
			saved.put(new JSONObject().put("info", source).put("ip", ip));
			pref.putValue("download_tasks", saved.toString());
		} catch (JSONException e) {
			Logger.log("保存下载任务出错：" + e);
		}
	}
}
