/*
 * Handles the reply to the first handshake: it checks the status, unwraps an encrypted session
 * through two cipher layers and a CipherPacket, and connects to the host and port the session
 * names. Once connected, it sends the second handshake request on the new socket and attaches a
 * SocketDataHandler to that socket. Every failure reaches the CommandListener through onFailure.
 */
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

import org.json.JSONObject;

public class ConnectJobServerCommand extends BaseCommand {

	@Override
	public final int getCommandId() {
		return packet.getCommandId();
	}

	@Override
	public final CommandType getCommand() {
		return packet.getCommand();
	}

	CommandListener callback;
	BmobSocket socket;
	private PacketData packet;
	private Context context;

	@Override
	public final void execute(Context c, BmobSocket s, Request r) {

		context = c;
		packet = r.getResultHandler();
		socket = s;
		callback = (CommandListener) r.getListener();

		try {
			byte[] result = packet.getData();
			byte[] code = new byte[2];
			for (int i = 0; i < code.length; i++) {
				code[i] = result[i];
			}

			int statusCode = ByteUtils.bytesToInt(code) + StatusCode.Success.getValue();
			StatusCode status = StatusCode.fromValue(statusCode);
			if (status == StatusCode.Success) {
				byte[] aesKey = new byte[16];
				// Byte layout: bytes 0-1 are the status, byte 2 is not read here, bytes 3-18 are
				// the 16-byte AES key, and byte 19 onward is the ciphertext.
				for (int j = 0; j < aesKey.length; j++) {
					aesKey[j] = result[j + 1 + code.length];
				}

				// For example, a 51-byte reply leaves 51 - 2 - 16 - 1 = 32 ciphertext bytes; a
				// reply under 19 bytes fails here and is reported as a parse exception.
				byte[] encrypted = new byte[result.length - code.length - aesKey.length - 1];
				for (int i = 0; i < encrypted.length; i++) {
					encrypted[i] = result[i + 1 + code.length + aesKey.length];
				}

				final String deviceId = DeviceInfoUtil.getDeviceId(c);
				String ip = DeviceInfoUtil.getIpAddress(true);
				// Only the address bytes are used, so the port argument has no effect on the key.
				InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, 100);
				byte[] ipBytes = inetSocketAddress.getAddress().getAddress();// 客户端的ip地址
				byte[] desKey = new byte[8];
				int idx = 0;
				byte[] deviceIdBytes = deviceId.getBytes(Constants.CHARSET);
				// The 8-byte DES key starts with the client IP bytes and is filled out from the
				// device id. An IPv4 address gives 4 IP bytes plus the first 4 device id bytes,
				// and a device id shorter than that throws and is reported as a parse exception.
				// An IPv6 address fills all 8 bytes from the IP.
				for (int i = 0; i < desKey.length; i++) {
					if (i < ipBytes.length) {
						desKey[i] = ipBytes[i];
					} else {
						desKey[i] = deviceIdBytes[idx++];
					}
				}

				// 解码规则：encrypted-->AES（aesKey）-->DES(desKey)-->json
				byte[] desEncrypted = CipherHelper.decrypt(encrypted, aesKey, CipherType.AES);
				byte[] packed = CipherHelper.decrypt(desEncrypted, desKey, CipherType.DES);

				// The decrypted bytes are still wrapped; decode yields the bytes of the session
				// JSON.
				CipherPacket cipherPacket = new CipherPacket(packed, null, (byte) 1);
				byte[] sessionBytes = cipherPacket.decode();

				String sessionJson = ByteUtils.bytesToString(sessionBytes);
				Session session = new Session(new JSONObject(sessionJson));
				Logger.log("command:One hand解密后得到的真实数据= " + sessionJson);

				// 连接job server
				socket.getConnector().connect(session.getHost(), session.getPort(), new ConnectCallback() {

					@Override
					public void onConnectCompleted(Exception e, BaseSocket jobSocket) {
						if (e == null) {
							// Marks the socket passed to execute as connected, not jobSocket.
							socket.setConnected(); // 标记下成功与服务器建立连接
							Logger.log("command:One-->连接Job Server成功:");
							Request req = RequestQueue.getInstance(c).addHandshakeTwoRequest(session, callback);
							// 发送握手二请求
							jobSocket.write(req.encode());
							// From here on, data arriving on jobSocket goes to a new
							// SocketDataHandler.
							jobSocket.setDataCallback(new SocketDataHandler(c, (BmobSocket) jobSocket));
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
		// Always done after one execute, so notifyResult can remove the request; both depend on
		// the fields that execute set.
		return true;
	}

	@Override
	public final void notifyResult() {
		RequestQueue.getInstance(context).removeRequest(getCommandId(), getCommand());
	}

}
