/*
 * Decodes a server reply to a data request and delivers it to the request's listener. execute
 * splits the packet into a two-byte status, a two-byte operation key and a JSON body. It then
 * picks a branch by key: developer config, thumbnail, report, external IP, slice task, play URL,
 * play statistics, file URL or file delete. Several branches save values through PreferenceHelper,
 * and UploadCommand reads back the stored userDns prefix. getCommandId, getCommand and
 * notifyResult read the packet and context stored by execute, so execute must run first;
 * notifyResult then removes the request from RequestQueue.
 */
package com.bmob.btp.command;

import android.content.Context;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.preference.PreferenceHelper;
import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.callback.DownloadCallback;
import com.bmob.btp.callback.ErrorListener;
import com.bmob.btp.callback.FileListener;
import com.bmob.btp.callback.MessageListener;
import com.bmob.btp.callback.PairListener;
import com.bmob.btp.callback.StartListener;
import com.bmob.btp.callback.StringCallback;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.packet.model.DeveloperConfig;
import com.bmob.btp.packet.model.FileDeleteTask;
import com.bmob.btp.packet.model.FileResult;
import com.bmob.btp.packet.model.NetworkIpResult;
import com.bmob.btp.packet.model.PlayUrlResult;
import com.bmob.btp.packet.model.SliceTaskResult;
import com.bmob.btp.packet.model.ThumbnailResult;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.StatusCode;
import com.bmob.cache.CacheManager;
import com.bmob.net.socket.BmobSocket;
import com.bmob.util.DeviceInfoUtil;
import com.bmob.util.Logger;

import org.json.JSONObject;

/**
 * 获取数据的指令控制器
 * 
 * @ClassName: DownloadCommand
 */
public class DownloadCommand extends BaseCommand {

	/**
	 * Kept from execute so notifyResult can reach the RequestQueue.
	 */
	private Context context;

	/**
	 * Reply packet taken from the request in execute; getCommandId and getCommand read it, so they
	 * need execute to have run.
	 */
	private PacketData packet;

	@Override
	public int getCommandId() {
		return packet.getCommandId();
	}

	@Override
	public void execute(Context context, BmobSocket socket, Request request) {
		this.packet = request.getResultHandler();
		this.context = context;
		if (packet != null) {
			// Stays 0 until the key is parsed, so a failure before that point is logged as key 0.
			int key = 0;
			try {
				byte[] result = packet.getData();
				// The first two bytes hold the status; a reply shorter than two bytes throws and
				// ends in the parse-error path below.
				byte[] statusBytes = new byte[2];
				for (int i = 0; i < statusBytes.length; i++) {
					statusBytes[i] = result[i];
				}
				// Each branch casts this listener to the type it expects; a wrong type throws and
				// is reported to the listener as a parse error.
				final ErrorListener callback = (ErrorListener) request.getListener();
				// The wire value is an offset from the Success code: if both bytes decode to 0,
				// code equals Success's value and the key branches run.
				int code = ByteUtils.bytesToInt(statusBytes) + StatusCode.Success.getValue();
				StatusCode status = StatusCode.fromValue(code);
				if (status == StatusCode.Success) {
					byte[] command = new byte[] { result[2], result[3] };// 操作命令类型
					key = ByteUtils.bytesToShort(command);
					// The body starts after the 2 status and 2 key bytes; for a 20-byte reply,
					// bytes 4 to 19 become a 16-byte array. A reply of fewer than 4 bytes gives a
					// negative size and throws.
					byte[] configArr = new byte[result.length - 4];
					for (int i = 0; i < configArr.length; i++) {
						configArr[i] = result[i + 4];
					}
					String config = ByteUtils.bytesToString(configArr);
					JSONObject obj = new JSONObject(config);
					final PreferenceHelper pref = new PreferenceHelper(context);
					// Stores the DNS prefix, file limit, serialized scale models and server
					// interval; the userDns value is later prefixed to returned paths. The
					// listener is called directly here, not through postToMain.
					if (key == 0) {// 最开始的配置表参数
						Logger.log("CommandGetData0---->获取开发者配置信息:" + config);
						final DeveloperConfig wrapper = new DeveloperConfig(obj);
						pref.putValue("userDns", wrapper.getDns());
						pref.putValue("userFileLimit", String.valueOf(wrapper.getFileLimit()));
						pref.putValue("userScaleModels", DeviceInfoUtil.serialize(wrapper.getScaleModels()));
						pref.setLongValue("server_interval", wrapper.getServerInterval());// 保存服务器时间偏移量
						final BusiDataCallback listener = (BusiDataCallback) callback;
						if (listener != null) {
							listener.onSuccess();
						}
						finished = true;
					} else if (key == 1) {// 目前处理异步方法的返回回调
						Logger.log("CommandGetData1---->请求缩略图生成请求返回：" + config);
						final PairListener listener = (PairListener) request.getListener();
						final ThumbnailResult thumb = new ThumbnailResult(obj);
						byte res = thumb.getResult();// 返回码
						// 1 posts success, 0 posts an error, any other value notifies nothing but
						// still sets finished.
						if (res == 1) {
							// The thumbnail URL is the userDns prefix saved by the key 0 branch
							// plus the returned path.
							final String userDns = new PreferenceHelper(context).getValue("userDns", "");
							final String url = userDns + thumb.getPath();
							final String thumbKey = thumb.getKey();
							postToMain(new Runnable() {
								@Override
								public void run() {
									listener.onSuccess(thumbKey, url);
								}
							});
						} else if (res == 0) {
							notifyError(listener, StatusCode.SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL.getValue(),
									StatusCode.messageOf(StatusCode.SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL));
						}
						finished = true;
					} else if (key == 2) {// 执行上报动作
						Logger.log("CommandGetData2---->执行上报请求返回：" + config);
						final BusiDataCallback listener = (BusiDataCallback) callback;
						// The field r must be 1 for success; the listener is called directly,
						// unlike key 6, which posts success through postToMain.
						int r = obj.getInt("r");
						if (r == 1) {
							listener.onSuccess();
						} else {
							listener.onFailure(StatusCode.SDK_ERROR_REPORT_FAIL.getValue(),
									StatusCode.messageOf(StatusCode.SDK_ERROR_REPORT_FAIL));
						}
						finished = true;
					} else if (key == 3) {// 返回外网IP
						Logger.log("CommandGetData3---->获取外网IP请求返回：" + config);
						final NetworkIpResult wrapper = new NetworkIpResult(obj);
						String ip = wrapper.getIp();
						long serverTime = wrapper.getServerTime();// 服务器时间
						long deviceTime = System.currentTimeMillis() / 1000;// 终端时间
						// The offset is device seconds minus server time, so device 1000 and
						// server 990 store 10; it overwrites the interval saved by key 0.
						long interval = deviceTime - serverTime;
						pref.putValue("network_ip", ip);
						pref.setLongValue("server_interval", interval);// 保存服务器时间偏移量
						((DownloadCallback) callback).onSuccess(ip);
						finished = true;
					} else if (key == 4) {// 返回切片合并的执行状态
						Logger.log("CommandGetData4---->提交切片任务请求返回：" + config);
						final MessageListener listener = (MessageListener) callback;
						final SliceTaskResult wrapper = new SliceTaskResult(obj);
						byte resultCode = wrapper.getResult();// 返回码
						final int percent = wrapper.getPercent();
						// 1 means still running and leaves finished unset; 9 reports progress; 3,
						// or 4 with percent 100, deliver text and finish; anything else, including
						// 4 below 100, is mapped to an error.
						if (resultCode == 1) {
							Logger.log("CommandGetData4---->切片任务提交成功，正在执行中...");
						} else {
							if (resultCode == 9) {
								postToMain(new Runnable() {
									@Override
									public void run() {
										listener.onProgress(percent);
									}
								});
							} else if (resultCode == 3) {
								notifyText(wrapper.getContent(), listener);
								finished = true;
							} else if (resultCode == 4 && percent == 100) {
								notifyText(wrapper.getContent(), listener);
								finished = true;
							} else {
								// Both the error code and the message come from StatusCode's
								// mapping of the raw result code; finished stays unset on this
								// path.
								notifyError(listener, StatusCode.taskErrorCode(resultCode),
										StatusCode.taskErrorMessage(resultCode));
							}
						}
					} else if (key == 5) {// 转换播放地址并获取广告链接的请求
						Logger.log("CommandGetData5---->转换播放地址并获取广告链接的请求返回：" + config);
						final StringCallback listener = (StringCallback) callback;
						final PlayUrlResult wrapper = new PlayUrlResult(obj);
						// forCommand receives this command's id and type, and the object it
						// returns supplies the result code.
						PlayUrlResult play = wrapper.forCommand(getCommandId(), getCommand());
						byte resultCode = play.getResult();// 返回码
						// Codes 0 and 1 are delivered the same way and 2 reports a convert
						// failure. Any other code notifies nothing, yet finished is set in every
						// case.
						if (resultCode == 0) {
							notifyPlayResult(listener, play);
						} else if (resultCode == 1) {
							notifyPlayResult(listener, play);
						} else if (resultCode == 2) {// 转换失败
							notifyError(listener, StatusCode.SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL.getValue(),
									StatusCode.messageOf(StatusCode.SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL));
						}
						finished = true;
					} else if (key == 6) {// 提交播放器统计信息的请求
						// 需要在主线程处理的方法
						Logger.log("CommandGetData6---->提交播放的统计信息的请求返回：" + config);
						final BusiDataCallback listener = (BusiDataCallback) callback;
						int res = obj.getInt("r");
						if (res == 1) {
							postToMain(new Runnable() {
								@Override
								public void run() {
									listener.onSuccess();
								}
							});
						} else {
							notifyError(listener, StatusCode.SDK_ERROR_REPORT_FAIL.getValue(),
									StatusCode.messageOf(StatusCode.SDK_ERROR_REPORT_FAIL));
						}
						finished = true;
					} else if (key == 7) {// 获取文件的可访问地址
						Logger.log("CommandGetData7---->获取文件的可访问地址:" + config);
						final FileResult fileResult = new FileResult(obj);
						final FileListener listener = (FileListener) callback;
						// Built from the reply's filename, group and url, without the userDns
						// prefix used by other branches.
						final BmobFile file = new BmobFile(fileResult.getFilename(), fileResult.getGroup(), fileResult.getUrl());
						postToMain(new Runnable() {
							@Override
							public void run() {
								listener.onSuccess(file);
							}
						});
						finished = true;
					} else if (key == 8) {// 文件删除
						Logger.log("CommandGetData8---->删除文件:" + config);
						final StartListener listener = (StartListener) callback;
						// The request payload must be the FileDeleteTask that named the file; its
						// filename is the cache key removed on success.
						FileDeleteTask deleteTask = (FileDeleteTask) request.getPayload();
						// getBoolean throws if r is missing or cannot be read as a boolean, which
						// ends in the parse-error path.
						if (obj.getBoolean("r")) {// 删除成功
							CacheManager.getInstance(context).remove(deleteTask.getFilename());// 清除缓存
							postToMain(new Runnable() {
								@Override
								public void run() {
									listener.onSuccess();
								}
							});
						} else {
							notifyError(listener, StatusCode.SDK_ERROR_FILE_DELETE_FAIL.getValue(),
									StatusCode.messageOf(StatusCode.SDK_ERROR_FILE_DELETE_FAIL));
						}
						finished = true;
					}
				} else {
					Logger.log("CommandGetData-->状态码错误：" + code);
					// A status error leaves finished unset; if the notify call throws, execute
					// returns without reaching the outer handler, so no second error is reported.
					try {
						notifyError(callback, code, StatusCode.messageOf(status));
					} catch (Exception e) {
						return;
					}
				}
			} catch (Exception e) {
				Logger.log("CommandGetData(" + key + ")解析返回的数据出错：" + e);
				// Any exception above lands here, including a wrong listener cast, a short packet
				// or bad JSON; finished is not set.
				notifyError((ErrorListener) request.getListener(), StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.getMessage());
			}
		}
	}

	@Override
	public CommandType getCommand() {
		return packet.getCommand();
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void notifyResult() {
		// Removes the request keyed by this reply's command id and type, using the context saved
		// in execute.
		RequestQueue.getInstance(context).removeRequest(getCommandId(),
				getCommand());
	}
}
