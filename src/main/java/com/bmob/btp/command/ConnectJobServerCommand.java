package com.bmob.btp.command;

import android.content.Context;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.constant.CipherType;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.StatusCode;
import com.bmob.btp.handler.SocketDataHandler;
import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.crypto.CipherHelper;
import com.bmob.btp.packet.crypto.CipherPacket;
import com.bmob.btp.packet.model.Session;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.net.socket.BmobSocket;
import com.bmob.net.socket.BaseSocket;
import com.bmob.net.socket.callback.ConnectCallback;
import com.bmob.util.Constants;
import com.bmob.util.DeviceInfoUtil;
import com.bmob.util.Logger;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class ConnectJobServerCommand extends BaseCommand {

	@Override
	public final int getCommandId() {
		return config.getCommandId();
	}

	@Override
	public final CommandType getCommand() {
		return config.getCommand();
	}

	CommandListener callback;
	BmobSocket socket;
	private PacketData config;
	private Context context;

	@Override
	public final void execute(Context c, BmobSocket s, Request r) {

		context = c;
		config = r.getResultHandler();
		socket = s;
		callback = (CommandListener) r.getListener();

		try {
			byte[] bm_result = config.getData();
			byte[] code = new byte[2];
			for (int i = 0; i < code.length; i++) {
				code[i] = bm_result[i];
			}

			int statusCode = ByteUtils.bytesToInt(code) + StatusCode.Success.getValue();
			StatusCode status = StatusCode.fromValue(statusCode);
			if (status == StatusCode.Success) {
				byte[] dmk = new byte[16];
				for (int j = 0; j < dmk.length; j++) {
					dmk[j] = bm_result[j + 1 + code.length];
				}

				byte[] de_real_data = new byte[bm_result.length - code.length - dmk.length - 1];
				for (int i = 0; i < de_real_data.length; i++) {
					de_real_data[i] = bm_result[i + 1 + code.length + dmk.length];
				}

				final String deviceId = DeviceInfoUtil.getDeviceId(c);
				String ce_ip = DeviceInfoUtil.getIpAddress(true);
				InetSocketAddress inetSocketAddress = new InetSocketAddress(ce_ip, 100);
				byte[] ceIP = inetSocketAddress.getAddress().getAddress();// 客户端的ip地址
				byte[] de_ip = new byte[8];
				int idx = 0;
				int l = ceIP.length;
				byte[] mac = deviceId.getBytes(Constants.CHARSET);
				for (int i = 0; i < de_ip.length; i++) {
					if (i < l) {
						de_ip[i] = ceIP[i];
					} else {
						de_ip[i] = mac[idx++];
					}
				}

				// 解码规则：de_real_data-->AES（dmk）-->DES(de_ip)-->json
				byte[] de_result_3 = CipherHelper.decrypt(de_real_data, dmk, CipherType.AES);
				byte[] de_result_2 = CipherHelper.decrypt(de_result_3, de_ip, CipherType.DES);

				CipherPacket token = new CipherPacket(de_result_2, null, (byte) 1);
				byte[] de_result_ = token.decode();

				String str_result = ByteUtils.bytesToString(de_result_);
				Session session = new Session(new JSONObject(str_result));
				Logger.log("command:One hand解密后得到的真实数据= " + str_result);

				// 连接job server
				socket.getConnector().connect(session.getHost(), session.getPort(), new ConnectCallback() {

					@Override
					public void onConnectCompleted(Exception e, BaseSocket ks) {
						if (e == null) {
							Request req = null;
							socket.setConnected(); // 标记下成功与服务器建立连接
							Logger.log("command:One-->连接Job Server成功:");
							req = RequestQueue.getInstance(c).addHandshakeTwoRequest(session, callback);
							// 发送握手二请求
							ByteBuffer buf = req.encode();
							ks.write(buf);
							ks.setDataCallback(new SocketDataHandler(c, (BmobSocket) ks));
						} else {
							Logger.log("command:One-->连接Job Server失败 = " + e.getMessage());
							if (callback != null) {
								callback.onFailure(StatusCode.SDK_ERROR_CONNECT_JOB_SERVER_FAIL.getValue(), StatusCode.messageOf(StatusCode.SDK_ERROR_CONNECT_JOB_SERVER_FAIL));
							}
						}
					}
				});

			} else {
				Logger.log("command:One hand返回错误：" + statusCode);
				if (callback != null) {
					callback.onFailure(statusCode, StatusCode.messageOf(status));
				}
			}
		} catch (Exception e) {
			Logger.log("command:One hand：" + e);

			if (callback != null) {
				callback.onFailure(StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.getMessage());
			}
		}

	}

	@Override
	public final boolean isFinished() {
		return true;
	}

	@Override
	public final void notifyResult() {
		RequestQueue.getInstance(context).removeRequest(getCommandId(), getCommand());
	}

}
