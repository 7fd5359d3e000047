/*
 * Drives one download: execute runs once per server packet, which has a status in bytes 0-1 and a
 * tag in byte 2. Tag 0 is the file handshake: it saves the TransferConfig, prepares the file and
 * asks the server to start at offset 0 or the saved offset. Any other tag is a data chunk, which
 * writeChunk places at its index. UploadProgress holds the file state across packets, and progress
 * reaches the StatusListener capped at 99 until finish reports 100.
 */
package com.bmob.btp.command;

import android.content.Context;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.constant.CommandTarget;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.StatusCode;
import com.bmob.btp.callback.StatusListener;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.packet.PacketWriter;
import com.bmob.btp.packet.model.FileInfo;
import com.bmob.btp.packet.model.TransferConfig;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.btp.request.TaskState;
import com.bmob.btp.transfer.UploadProgress;
import com.bmob.net.socket.BmobSocket;
import com.bmob.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * 下载命令,处理与服务端的下载交互
 */
public class DownloadCommand2 extends BaseCommand {

    @Override
    public final int getCommandId() {
        return packet.getCommandId();
    }

    @Override
    public final CommandType getCommand() {
        return packet.getCommand();
    }

    private StatusListener callback;
    private PacketData packet;
    private BmobSocket socket;
    private Context context;
    private FileInfo info;

    private Request task;

    // 保存文件实体
    private UploadProgress fileStore;

    @Override
    public final void execute(final Context c, BmobSocket s, Request r) {

        context = c;
        // A shared store that keeps the config, offsets and path between packets; each execute
        // replaces its FileInfo with the request's payload.
        fileStore = UploadProgress.getInstance(c);
        // 当前任务
        task = r;
        packet = task.getResultHandler();
        callback = (StatusListener) task.getListener();
        info = (FileInfo) task.getPayload();
        // 保存接收到的信息，方便数据存储和验证
        fileStore.setFileInfo(info);
        socket = s;
        try {
            byte[] result = packet.getData();
            byte[] code = new byte[2];
            for (int i = 0; i < code.length; i++) {
                code[i] = result[i];
            }
            // 第三个位是标识
            byte tag = result[2];
            int statusCode = ByteUtils.bytesToInt(code) + StatusCode.Success.getValue();
            StatusCode status = StatusCode.fromValue(statusCode);
            if (status == StatusCode.Success) {
                byte[] jsonBytes;
                if (tag == 0) { // 文件握手信息
                    // The JSON starts after the two status bytes and the tag byte, hence the 3.
                    jsonBytes = new byte[result.length - 3];
                    for (int i = 0; i < jsonBytes.length; i++) {
                        jsonBytes[i] = result[i + 3];
                    }
                    String json = ByteUtils.bytesToString(jsonBytes);
                    Logger.log("CommandDownload 接收到的文件握手信息：" + json);
                    // 首先去文件保存接口中保存接收到的握手协议
                    TransferConfig transfer = new TransferConfig(new JSONObject(json));
                    // 保存配置类
                    fileStore.setConfig(transfer);
                    // 准备位置
                    fileStore.prepareFile();

                    // 发送信息给服务器，通知其传送数据
                    task.setState(TaskState.RUNNING);
                    fileType = info.getType();

                    int offset = 0;
                    // BEGIN starts from offset 0, CHECKPOINT and CONTINUE resume from the saved
                    // offset, and any other type also falls back to 0; the request itself always
                    // goes out as BEGIN.
                    if (fileType == CommandTarget.BEGIN) {
                        offset = 0;
                    } else if (fileType == CommandTarget.CHECKPOINT) {
                        offset = fileStore.getSavedOffset();
                    } else if (fileType == CommandTarget.CONTINUE) {
                        offset = fileStore.getSavedOffset();
                    }
                    notifyServer(CommandTarget.BEGIN, offset);
                } else {
                    // 接收到的文件数据
                    writeChunk(result);
                }

            } else {
                Logger.log("CommandDownload-->状态码错误：" + statusCode);
                notifyError(callback, statusCode, StatusCode.messageOf(status));
            }
        } catch (Exception e) {
            Logger.log("CommandDownload-->解析数据包错误：" + e);
            notifyError(callback, StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.getMessage());
        }
    }

    @Override
    public final void notifyResult() {

    }

    @Override
    public final boolean isFinished() {
        // True only after finish has run; notifyResult does nothing because finish and the
        // write-error path remove the request themselves.
        return finished;
    }

    private int fileType = 0;

    /**
     * Writes one data packet: the chunk index follows the 3-byte header and the payload comes
     * next, gunzipped first when the encode type is 1.
     */
    private void writeChunk(byte[] result) {

        // 判断哪种传送方式
        byte[] indexBytes = new byte[2];
        RandomAccessFile file = null;
        // 获取配置
        TransferConfig transferConfig = fileStore.getConfig();
        int transferMode = transferConfig.getTransferMode();
        // Mode 1 uses a 4-byte chunk index and any other mode uses 2 bytes, so the payload starts
        // at byte 7 in mode 1 and at byte 5 otherwise.
        if (transferMode == 1) { // 如果是断点续存，则有4个字节来标明数据块序号
            indexBytes = new byte[4];
        }

        for (int i = 0; i < indexBytes.length; i++) {
            indexBytes[i] = result[i + 3];
        }
        // 获取偏移量位置
        int chunkIndex = ByteUtils.bytesToInt(indexBytes);
        // 块大小
        int blockSize = fileStore.getBlockSize();

        try {
            // The write position is index times block size; for example, chunk 3 with 1024-byte
            // blocks starts at byte 3072. skipBytes never moves past end of file, so the file must
            // already be at least that long.
            file = new RandomAccessFile(fileStore.getFilePath(), "rw");
            // 设置起始位置，因为文件输出流的起始位置默认为0
            file.skipBytes(chunkIndex * blockSize);

            // 将第一段信息去掉得到文件数据累加
            byte[] data = new byte[result.length - 3 - indexBytes.length];

            for (int i = 0; i < data.length; i++) {
                data[i] = result[i + 3 + indexBytes.length];
            }
            if (fileStore.getEncodeType() == 1) { // 解压gzip文件
                byte[] out = new byte[fileStore.getBlockSize()];
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                GZIPInputStream ziStream = new GZIPInputStream(in);
                int num;
                // Decompressed data is written in order from the chunk's start, in pieces of at
                // most one block.
                while ((num = ziStream.read(out, 0, blockSize)) != -1) {
                    file.write(out, 0, num);
                }
                ziStream.close();
            } else {
                file.write(data, 0, data.length);
            }

            // 更新本地存储的偏移量
            fileStore.advance(chunkIndex);
            // Progress uses the chunk's start, not its end. For example, block 1000, chunk 4 and
            // file 10000 give 4000 / 10000 = 0.4, which is 40; the last chunk counts as 1.0.
            final double progress = (chunkIndex + 1) == fileStore.getChunkCount() ? 1.0 : (double) (fileStore.getBlockSize() * chunkIndex) / fileStore.getFileSize();

            // 在握手结束之后才返回100表示完成，此前最多返回99
            int percent = (int) (progress * 100);
            // The last chunk's 100 is held back to 99, so 100 comes only from finish.
            if (percent >= 100) {
                percent = 99;
            }
            // 下载情况
            notifyStatus(callback, fileStore.getFilePath(), percent);

        } catch (Exception e) {
            Logger.log("CommandDownload-->写入数据块错误：" + e);
            // On failure, the task is marked FAILED, the listener is told and the request is
            // removed; the finally block still runs its finish check.
            task.setState(TaskState.FAILED);
            notifyError(callback, StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.getMessage());
            RequestQueue.getInstance(context).removeRequest(getCommandId(), getCommand());
        } finally {
            // 判断是否下载结束
            if (fileStore.isFinished()) {
                // Checked after every chunk, whether it succeeded or failed, and before the file
                // is closed.
                finish();
            }
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
            }

        }

    }

    /**
     * Reports 100 and then onComplete, both through the main looper so listeners see them in that
     * order. It then sends COMPLETE with the last chunk size, saves progress, marks the task
     * FINISHED and removes it from the queue.
     */
    private void finish() {

        // 下载结束
        notifyStatus(callback, fileStore.getFilePath(), 100);
        final StatusListener listener = callback;
        final String path = fileStore.getFilePath();
        postToMain(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(path);
                }
            }
        });
        // 最新偏移量,这里需要写入本地
        notifyServer(CommandTarget.COMPLETE, fileStore.getLastChunkSize());
        fileStore.saveProgress();
        finished = true;
        task.setState(TaskState.FINISHED);
        RequestQueue.getInstance(context).removeRequest(getCommandId(), getCommand());
    }

    /**
     * 发送
     */
    private void notifyServer(int type, int next) {
        try {
            // The command id is narrowed to short for PacketWriter, and the payload comes from the
            // shared store.
            final ByteBuffer buf = new PacketWriter((short) getCommandId(), getCommand(), fileStore.buildChunkPacket(type, next)).toByteBuffer();
            // Without a connected socket, nothing is written: the task is marked RECONNECT and the
            // listener gets a connect-socket error.
            if (socket != null && socket.isConnected()) {
                socket.write(buf);
            } else {
                // 标记下请求重连
                task.setState(TaskState.RECONNECT);
                notifyError(callback, StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(), StatusCode.messageOf(StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
            }
        } catch (Exception e) {
            Logger.log("notifyServer--->type = " + type + "错误异常：" + e.getMessage());
            notifyError(callback, StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(), e.getMessage());
        }
    }
}
