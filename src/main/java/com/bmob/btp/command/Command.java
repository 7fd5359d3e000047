package com.bmob.btp.command;

import android.content.Context;

import com.bmob.btp.request.Request;
import com.bmob.net.socket.BmobSocket;

/**
 * 命令接口，定义客户端与服务器交互的命令执行协议
 * 
 * @ClassName: Command
 */
public interface Command {

	/**
	 * 获取指令字
	 */
	public int getCommandId();

	/**
	 * 执行命令
	 * 
	 * @Title: execute
	 * @param context
	 * @param socket
	 * @param task
	 */
	public void execute(Context context, BmobSocket socket, Request task);

	/**
	 * 是否已完成
	 * @Title: isFinished
	 */
	public boolean isFinished();
	
	/**
	 * 返回给客户端的通知
	 */
	public void notifyResult();
}
