/*
 * Drives a chunked file upload from the server's handshake reply. execute checks the status. With
 * flag byte 0 it parses a JSON config, hands it to the ChunkReader and continues in
 * handleResponse; otherwise handleRawResponse reads a binary reply. Each path chooses by response
 * type: stream chunks from a position, resend one chunk, or finish the upload. sendChunk writes
 * each chunk to the socket, reports progress and advances the reader. The shared cancelled flag
 * stops streaming after a socket or write failure, and onUploadComplete saves the file info, marks
 * the task finished and dequeues it.
 */
package com.bmob.btp.command;

import android.content.Context;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.preference.PreferenceHelper;
import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.TransferListener;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.packet.PacketWriter;
import com.bmob.btp.packet.model.DownloadConfig;
import com.bmob.btp.packet.model.FileResult;
import com.bmob.btp.packet.model.UploadTask;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.btp.request.TaskState;
import com.bmob.btp.transfer.ChunkReader;
import com.bmob.btp.constant.CommandTarget;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.StatusCode;
import com.bmob.net.socket.BmobSocket;
import com.bmob.util.Logger;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * 该类是用于处理重复上传，续传类指令的封装操作
 * @ClassName: UploadCommand
 */
public class UploadCommand extends BaseCommand {

	private Context context;
	private Request task;

	private PacketData packet;
	private BmobSocket socket;
	/**
	 * Obtained in execute through getInstance and given this upload task; consumeChunk advances it
	 * and its isFinished ends the send loops.
	 */
	private ChunkReader chunkReader;

	/**
	 * Set from the config in handleResponse; 0 is handled like a fresh or resumed upload.
	 */
	private int responseType = 0;// 服务器响应类型
	private UploadTask uploadTask;// 一次传输任务的输入
	private TransferListener callback;// 文件传输结果回调

	/**
	 * Set by sendChunk on failure to stop the while loops; each successful non-resend chunk resets
	 * it to false.
	 */
	private boolean cancelled = false;

	@Override
	public int getCommandId() {
		return packet.getCommandId();
	}

	@Override
	public CommandType getCommand() {
		return packet.getCommand();
	}

	@Override
	public void execute(Context context, BmobSocket socket, Request request) {
		this.context = context;
		this.task = request;
		this.packet = request.getResultHandler();
		this.chunkReader = ChunkReader.getInstance(context);
		this.socket = socket;
		// These casts throw if the listener or payload has another type, which ends in the
		// parse-error report below.
		this.callback = (TransferListener) request.getListener();
		this.uploadTask = (UploadTask) task.getPayload();
		this.chunkReader.setTask(uploadTask);
		try {
			byte[] result = packet.getData();
			byte[] statusBytes = new byte[2];
			for (int i = 0; i < statusBytes.length; i++) {
				statusBytes[i] = result[i];
			}
			// Reply layout: bytes 0-1 are the status and byte 2 is the flag. With flag 0 the JSON
			// config starts at index 3; otherwise byte 3 is a return type followed by the offset.
			byte flag = result[2];// 不为0时按非正常返回数据处理
			// Same offset scheme as the status read in DownloadCommand: two bytes decoding to 0
			// give the Success code.
			final int code = ByteUtils.bytesToInt(statusBytes) + StatusCode.Success.getValue();
			final StatusCode status = StatusCode.fromValue(code);

			if (status == StatusCode.Success) {
				if (flag == 0) {// 解析数据
					byte[] configArr = new byte[result.length - 3];
					for (int i = 0; i < configArr.length; i++) {
						configArr[i] = result[i + 3];
					}
					String config = ByteUtils.bytesToString(configArr);
					Logger.log("CommandUpload-->接收到的文件握手返回：" + config);
					final DownloadConfig conf = new DownloadConfig(new JSONObject(config));
					// The config must reach the reader and prepare must run before handleResponse,
					// which asks the reader for offsets and completion.
					this.chunkReader.setConfig(conf);
					this.chunkReader.prepare();// 准备工作
					handleResponse(conf);
				} else {// 非正常返回数据
					handleRawResponse(result);
				}
			} else {
				Logger.log("CommandUpload-->状态码错误：" + code);
				notifyError(callback, code, StatusCode.messageOf(status));
			}
		} catch (Exception e) {
			Logger.log("CommandUpload-->解析数据包错误：" + e);
			notifyError(callback, StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.getMessage());
		}
	}

	/**
	 * 处理数据
	 * @Title: handleResponse
	 * @param conf
	 */
	private void handleResponse(final DownloadConfig conf) {
		task.setState(TaskState.RUNNING);// 更新任务状态
		responseType = conf.getResponseType();
		int position = 0;
		// UPLOAD_FROM_START restarts at chunk 0; RESUME_UPLOAD and RESEND_CHUNK take the reader's
		// saved offset; any other type starts at 0.
		if (responseType == CommandTarget.UPLOAD_FROM_START) {// 需要从头开始上传
			position = 0;
		} else if (responseType == CommandTarget.RESUME_UPLOAD) {// 确认返回已有文件信息
			position = chunkReader.getOffset();
		} else if (responseType == CommandTarget.RESEND_CHUNK) {// 需要补分片
			position = chunkReader.getOffset();
		}
		if (responseType == 0 || responseType == CommandTarget.UPLOAD_FROM_START
				|| responseType == CommandTarget.RESUME_UPLOAD) {// 重复上传，顺序上传，不需要补分片的情况
			// Sends chunk position, then position+1 and so on, until the reader reports completion
			// or sendChunk sets cancelled; resuming at 3 sends 3, 4, 5 and onward.
			while (!cancelled && !chunkReader.isFinished()) {
				sendChunk(false, position);
				position++;
			}
		} else if (responseType == CommandTarget.RESEND_CHUNK) {// 补分片
			// A resend sends exactly one chunk and does not consume it, so the reader's progress
			// is unchanged.
			sendChunk(true, position);
		} else if (responseType == CommandTarget.UPLOAD_COMPLETE) {// 完成文件上传
			try {
				final String key = conf.getFileInfo().getPath();
				final PreferenceHelper pref = new PreferenceHelper(context);
				final String userDns = pref.getValue("userDns", "");
				final String url = userDns + key;
				final BmobFile file = new BmobFile(conf.getFileInfo().getFilename(), conf.getFileInfo().getGroup(),
						conf.getFileInfo().getUrl());
				// onUploadComplete runs before the listener hears of success, so the task is
				// already finished and dequeued; the server's raw file info is saved with the full
				// URL.
				onUploadComplete(url, conf.getFileInfo().getRawData());
				notifyProgress(callback, 100);
				notifySuccess(callback, chunkReader.getFileName(), url, file);
			} catch (Exception e) {
				notifyError(callback, StatusCode.SDK_ERROR_UPLOAD_FINISH_EXCEPTION.getValue(),
						e.getLocalizedMessage());
			}
		}
	}

	/**
	 * 解析非正常返回的数据包
	 * @param response
	 */
	private void handleRawResponse(byte[] response) {
		byte returnType = response[3];// 返回类型
		int offsetLength = 0;// 偏移量的字节数
		// getConfig returns the config set in execute's JSON path. Offset type 0 means a 2-byte
		// offset and 1 a 4-byte one; any other value leaves the length at 0, so no offset bytes
		// are copied.
		final int offsetType = chunkReader.getConfig().getOffsetType();// 偏移量长度类型
		if (offsetType == 0) {// 2字节
			offsetLength = 2;
		} else if (offsetType == 1) {// 4字节
			offsetLength = 4;
		}

		byte[] offsetArray = new byte[offsetLength];
		for (int i = 0; i < offsetArray.length; i++) {
			offsetArray[i] = response[4 + i];
		}

		int position = 0;
		int offset = ByteUtils.bytesToInt(offsetArray);
		if (returnType == 0 || returnType == CommandTarget.UPLOAD_FROM_START
				|| returnType == CommandTarget.RESUME_UPLOAD) {// 重复上传，顺序上传，不需要补分片的情况
			// Here the start position comes from the reply's offset, not from the reader.
			position = offset;
			while (!cancelled && !chunkReader.isFinished()) {
				sendChunk(false, position);
				position++;
			}
		} else if (returnType == CommandTarget.RESEND_CHUNK) {// 补分片
			sendChunk(true, offset);
		} else if (returnType == CommandTarget.UPLOAD_COMPLETE) {// 服务器接收文件完毕，返回API
			// The body follows the 2 status bytes, the flag, the return type and the offset; a
			// 50-byte reply with a 4-byte offset gives 42 bytes starting at index 8.
			byte[] urlArray = new byte[response.length - 2 - 1 - 1 - offsetLength];
			for (int i = 0; i < urlArray.length; i++) {
				urlArray[i] = response[4 + i + offsetLength];
			}
			String config = ByteUtils.bytesToString(urlArray);
			Logger.log("文件上传成功后返回：" + config);
			try {
				final FileResult fileResult = new FileResult(new JSONObject(config));
				final String key = fileResult.getPath();
				final PreferenceHelper pref = new PreferenceHelper(context);
				final String userDns = pref.getValue("userDns", "");
				final String url = userDns + key;
				onUploadComplete(url, config);
				final BmobFile file = new BmobFile(fileResult.getFilename(), fileResult.getGroup(), fileResult.getUrl());
				notifyProgress(callback, 100);
				notifySuccess(callback, chunkReader.getFileName(), url, file);
			} catch (Exception e) {
				notifyError(callback, StatusCode.SDK_ERROR_UPLOAD_FINISH_EXCEPTION.getValue(),
						e.getLocalizedMessage());
			}
		}
	}

	/**
	 * 发送文件分片
	 * @param isResend 是否为补分片
	 * @param chunkIndex 分片序号
	 */
	private void sendChunk(boolean isResend, final int chunkIndex) {
		try {
			// The packet is built before the socket check, so createUploadContent runs even when
			// the chunk is then dropped.
			ByteBuffer buffer = new PacketWriter((short) getCommandId(), getCommand(),
					chunkReader.createUploadContent(chunkIndex)).toByteBuffer();
			if (socket == null || !socket.isConnected()) {// socket已被外界调用close导致不可用
				cancelled = true;
				task.setState(TaskState.FAILED);
				notifyError(callback, StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(),
						StatusCode.messageOf(StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
				buffer.clear();
				return;
			}
			socket.write(buffer);// ->发送到服务器
			double progress = 0;
			// The last chunk counts as 100%. Otherwise progress is the chunk index times block
			// size over file size: chunk 3 with 1024-byte blocks in a 10240-byte file gives 30%.
			if (chunkIndex + 1 == chunkReader.getChunkCount()) {// 上传最后一个chunk
				progress = 1;
			} else {
				progress = (chunkIndex * chunkReader.getBlockSize()) / (double) chunkReader.getFileSize();
			}
			int percent = (int) (progress * 100);
			// Capped at 99, so 100 is reported only by the completion paths after
			// onUploadComplete.
			percent = percent >= 100 ? 99 : percent;// 防止文件进度出现100%
			notifyProgress(callback, percent);
			if (!isResend) {// 补分片不需要移除计数
				chunkReader.consumeChunk();
				cancelled = false;
			}
			buffer.clear();
		} catch (Exception e) {
			// Any build or write failure stops the send loop and marks the task failed.
			cancelled = true;
			task.setState(TaskState.FAILED);
			notifyError(callback, StatusCode.SDK_ERROR_UPLOADING_EXCEPTION.getValue(),
					e.getLocalizedMessage());
		}
	}

	/**
	 * 当文件上传完成后的相关处理
	 * @param key 文件地址
	 * @param config 服务器返回的文件信息
	 */
	private void onUploadComplete(String key, String config) {
		// The saved info is keyed by the full userDns-prefixed URL passed in as key.
		chunkReader.saveTaskInfo(key, config);// 保存上传的文件信息
		// Sets finished, which isFinished returns, before the task is removed from the queue.
		finished = true;
		task.setState(TaskState.FINISHED);// 更新任务状态
		// 删除队列中任务
		RequestQueue.getInstance(context).removeRequest(getCommandId(),
				getCommand());
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Does nothing; queue removal for uploads happens in onUploadComplete.
	 */
	@Override
	public void notifyResult() {
	}
}
