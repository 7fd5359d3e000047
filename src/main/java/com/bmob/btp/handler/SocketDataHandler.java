package com.bmob.btp.handler;

import android.content.Context;

import com.bmob.btp.command.ClearRecordCommand;
import com.bmob.btp.command.Command;
import com.bmob.btp.command.CommandRegistry;
import com.bmob.btp.command.ConnectJobServerCommand;
import com.bmob.btp.command.DownloadCommand;
import com.bmob.btp.command.DownloadCommand2;
import com.bmob.btp.command.ExtraAddressCommand;
import com.bmob.btp.command.UploadCommand;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.net.socket.BmobSocket;
import com.bmob.util.Logger;

/**
 * socket数据处理器：把收到的每一帧交给它所答复的请求的命令
 * @ClassName: SocketDataHandler
 */
public class SocketDataHandler {

	static {
		CommandRegistry.register(CommandType.ShakeHands_One, ConnectJobServerCommand.class);
		CommandRegistry.register(CommandType.ShakeHands_Two, ClearRecordCommand.class);
		CommandRegistry.register(CommandType.Extra_Address_Tracker, ExtraAddressCommand.class);
		CommandRegistry.register(CommandType.GetBusiData, DownloadCommand.class);
		CommandRegistry.register(CommandType.UploadFile, UploadCommand.class);
		CommandRegistry.register(CommandType.DownloadFile, DownloadCommand2.class);
	}

	private final Context context;
	private final BmobSocket socket;

	public SocketDataHandler(Context context, BmobSocket socket) {
		this.context = context;
		this.socket = socket;
	}

	/**
	 * 按(请求号, 命令字)找到请求，执行对应的命令；命令完成时通知结果（切片任务的请求留待后续的返回）
	 */
	public void onData(PacketData packet) {
		final Request request = RequestQueue.getInstance(context).findRequest(packet.getCommandId(), packet.getCommand());
		if (request == null) {
			Logger.log("没有找到返回数据对应的请求：" + packet.getCommandId() + " " + packet.getCommand());
			return;
		}
		request.setResultHandler(packet);
		try {
			final Command command = CommandRegistry.create(packet.getCommand());
			command.execute(context, socket, request);
			if (command.isFinished()) {
				command.notifyResult();
			}
		} catch (Exception e) {
			Logger.log("执行命令出错：" + e);
		}
	}
}
