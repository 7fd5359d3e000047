package com.bmob.btp.request;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.DownloadCallback;
import com.bmob.btp.constant.Command;
import com.bmob.btp.packet.PacketWriter;

import java.nio.ByteBuffer;

public final class BusiDataRequest extends Request {
    public BusiDataRequest(int requestId, DownloadCallback callback) {
        super(requestId, Command.GetBusiData, callback);
    }

    @Override
    public final ByteBuffer encode() {
        byte[] idBytes = ByteUtils.toShortBytes(0);
        return new PacketWriter((short) getId(), Command.GetBusiData, idBytes).toByteBuffer();
    }
}
