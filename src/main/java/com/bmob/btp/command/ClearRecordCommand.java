/*
 * Handles the server's reply to the second handshake, whose first two bytes carry a status offset
 * by the Success value. On success it queues an extra-address request and a busi-data callback
 * reset, reports success to the CommandListener, and then pushes each cached download task's items
 * back to the server. Every outcome, including a parse exception, reaches the listener through
 * onResult with the socket and a status code. The command is done after one execute, and
 * notifyResult then removes its request from the queue.
 */
package com.bmob.btp.command;

import android.content.Context;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.StatusCode;
import com.bmob.btp.download.DownloadTask;
import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.packet.model.ItemData;
import com.bmob.btp.request.RequestQueue;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.TaskState;
import com.bmob.cache.CacheManager;
import com.bmob.net.socket.BmobSocket;
import com.bmob.util.DeviceInfoUtil;
import com.bmob.util.Logger;

import java.util.List;

/**
 * 清除握手三服务端的缓存数据并且更新本地客户端的数据
 */
public class ClearRecordCommand extends BaseCommand {

    /**
     * Set from the request in execute; getCommandId and getCommand read it, so they need execute
     * to have run first.
     */
    private PacketData packet;

    private Context context;

    @Override
    public final int getCommandId() {
        return packet.getCommandId();
    }

    @Override
    public final CommandType getCommand() {
        return packet.getCommand();
    }

    private CommandListener callback;

    @Override
    public final void execute(Context c, BmobSocket socket, Request r) {

        context = c;
        packet = r.getResultHandler();
        callback = (CommandListener) r.getListener();
        try {
            byte[] result = packet.getData();
            byte[] code = new byte[2];
            for (int i = 0; i < code.length; i++) {
                // A reply shorter than two bytes throws here and is reported as a parse exception
                // by the catch below.
                code[i] = result[i];
            }

            // The wire value is relative to Success, so two zero bytes give exactly Success.
            int statusCode = ByteUtils.bytesToInt(code) + StatusCode.Success.getValue();
            Logger.log("command:Two hand返回码= " + statusCode);
            StatusCode status = StatusCode.fromValue(statusCode);
            if (status == StatusCode.Success) {
                // 请求index server获取extra ip地址
                Request extraRequest = RequestQueue.getInstance(c).addExtraAddressRequest();
                // 重置busi socket监听
                Request callbackRequest = RequestQueue.getInstance(c).addBusiDataCallbackRequest((BusiDataCallback) null);
                // Without a connected socket, neither request is written; both stay queued and are
                // marked RECONNECT.
                if (socket != null && socket.isConnected()) {
                    socket.write(extraRequest.encode());
                    socket.write(callbackRequest.encode());
                } else {
                    // 标记下请求重连
                    extraRequest.setState(TaskState.RECONNECT);
                    // 标记下请求重连
                    callbackRequest.setState(TaskState.RECONNECT);
                }

                if (callback != null) {
                    callback.onResult(socket, statusCode, "success");
                }

                // Runs after the listener has already been told success, and any exception it
                // throws falls into the catch below.
                updateLocalItems(c, socket);

            } else {
                Logger.log("command:Two hand返回错误：" + statusCode);
                if (callback != null) {
                    callback.onResult(socket, statusCode, StatusCode.messageOf(status));
                }
            }
        } catch (Exception e) {
            Logger.log("command:Two hand：" + e);
            if (callback != null) {
                callback.onResult(socket, StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.getMessage());
            }
        }

    }

    /**
     * 更新本地数据和云端数据记录为一致
     *
     * @param c
     * @param socket
     */
    private void updateLocalItems(final Context c, BmobSocket socket) {
        List<DownloadTask> items = DeviceInfoUtil.getDownloadTasks(c, true);
        if (items.size() > 0) {
            for (int i = 0, size = items.size(); i < size; i++) {
                final DownloadTask item = items.get(i);
                // The items are read and written back under the same cache key before they are
                // sent.
                final List<ItemData> cachedItems = CacheManager.getInstance(c).getItems(item.getCacheKey());
                CacheManager.getInstance(c).saveItems(item.getCacheKey(), cachedItems);

                RequestQueue.getInstance(c).sendBusiData(socket, item.getBusiType(), cachedItems, new BusiDataCallback() {

                    // A failure is ignored, so the cached items for that key are left in place;
                    // they are cleared and reset only in onSuccess.
                    @Override
                    public void onFailure(int code, String message) {
                    }

                    @Override
                    public void onSuccess() {
                        // 清除云端成功后清除本地数据中本次的数据
                        CacheManager.getInstance(c).clearItems(item.getCacheKey());

                        // 更新本地的数据存储对象
                        CacheManager.getInstance(c).resetItems(item.getCacheKey());
                    }
                });
            }
        }

    }

    @Override
    public final boolean isFinished() {
        return true;
    }

    @Override
    public final void notifyResult() {
        // Relies on the context and packet that execute stored.
        RequestQueue.getInstance(context).removeRequest(getCommandId(), getCommand());
    }

}
