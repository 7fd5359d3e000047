/*
 * Reads the server's list of extra addresses and acts on each entry. A type 0 entry stores an ip
 * and port in preferences. A DOWNLOAD entry starts a download task, first asking the server for
 * the network IP when none is stored. Errors are only logged and no listener is told; nothing in
 * this class sets finished, so isFinished stays false and notifyResult does nothing.
 */
package com.bmob.btp.command;

import android.content.Context;

import cn.bmob.v3.preference.PreferenceHelper;
import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.ExtraAddressType;
import com.bmob.btp.constant.StatusCode;
import com.bmob.btp.download.DownloadManager;
import com.bmob.btp.download.DownloadTask;
import com.bmob.btp.callback.DownloadCallback;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.packet.model.UploadInfo;
import com.bmob.btp.request.BusiDataRequest;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.net.socket.BmobSocket;
import com.bmob.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取扩展地址
 */
public class ExtraAddressCommand extends BaseCommand {

	@Override
	public final int getCommandId() {
		return packet.getCommandId();
	}

	@Override
	public final CommandType getCommand() {
		return packet.getCommand();
	}

	private PacketData packet;

	@Override
	public final void execute(final Context c, final BmobSocket socket, Request r) {
		packet = r.getResultHandler();
		try {
			// A request without a result packet is skipped without any report.
			if (packet != null) {
				byte[] result = packet.getData();
				byte[] code = new byte[2];
				for (int i = 0; i < code.length; i++) {
					code[i] = result[i];
				}

				int statusCode = ByteUtils.bytesToInt(code) + StatusCode.Success.getValue();
				StatusCode status = StatusCode.fromValue(statusCode);
				if (status == StatusCode.Success) {
					// 去除掉最前面的状态码
					byte[] jsonBytes = new byte[result.length - code.length];
					// Unlike the handshake replies, there is no tag byte: the JSON array starts
					// right after the two status bytes.
					for (int i = 0; i < jsonBytes.length; i++) {
						jsonBytes[i] = result[i + code.length];
					}
					String json = ByteUtils.bytesToString(jsonBytes);
					Logger.log("CommandExtraAddress接收到的json---->" + json);
					JSONArray array = new JSONArray(json);
					if (array.length() > 0) {
						for (int i = 0, arrayLength = array.length(); i < arrayLength; i++) {
							JSONObject data = array.getJSONObject(i);
							final UploadInfo info = new UploadInfo(data);
							final PreferenceHelper pref = new PreferenceHelper(c);
							if (info.getType() == 0) {
								String ip = info.getIp();
								String port = info.getPort();
								pref.putValue("extra_ip", ip);
								// Stored under extra_ip and extra_port as the strings the entry
								// held.
								pref.putValue("extra_port", port);
							} else if (info.getType() == ExtraAddressType.DOWNLOAD) { // 准备创建下载线程

								final DownloadManager downloadManager = DownloadManager.getInstance(c); // 下载管理
								String ip = pref.getValue("network_ip", "");
								// With no stored network_ip, the IP is requested from the server
								// first, and the task is built in the callback using the returned
								// IP.
								if (ip.equals("")) { // 如果ip地址为空，则请求获取ip地址
									RequestQueue queue = RequestQueue.getInstance(c);
									DownloadCallback callback = new DownloadCallback() {

										// A failed IP request is ignored, so that entry never gets
										// a download task.
										@Override
										public void onFailure(int code, String message) {
										}

										@Override
										public void onSuccess(Object ip) {
											DownloadTask task = new DownloadTask(c, socket, info, (String) ip);
											// 加入下载队列
											downloadManager.addTask(task);
											// 运行下载线程
											new Thread(downloadManager).start();
										}
									};
									// With no connected socket, no request is sent, so this entry
									// gets no task either.
									if (socket != null && socket.isConnected()) {
										// The shared sequence is bumped before use, so the new
										// request carries the next number.
										RequestQueue.sequence += 1;
										socket.write(queue.addRequest(new BusiDataRequest(RequestQueue.sequence, callback)).encode());
									}
								} else {
									// Here the stored IP is used directly; on both paths, each
									// task start launches another Thread over the same
									// DownloadManager.
									DownloadTask task = new DownloadTask(c, socket, info, ip);
									// 加入下载队列
									downloadManager.addTask(task);
									// 运行下载线程
									new Thread(downloadManager).start();
								}
							}
						}
					}
				} else {
					Logger.log("CommandExtraAddress-->状态码错误：" + statusCode);
				}
			}
		} catch (Exception e) {
			Logger.log("CommandExtraAddress解析返回的数据出错：" + e);
		}
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	@Override
	public final void notifyResult() {
	}
}
