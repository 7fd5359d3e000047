package com.bmob.btp.request;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.constant.Command;
import com.bmob.btp.packet.PacketWriter;

import java.nio.ByteBuffer;

public final class BusiDataCallbackRequest extends Request {
    public BusiDataCallbackRequest(int requestId, BusiDataCallback callback) {
        super(requestId, Command.GetBusiData, callback);
    }

    @Override
    public final ByteBuffer encode() {
        byte[] idBytes = ByteUtils.toShortBytes(0);
        return new PacketWriter((short) getId(), Command.GetBusiData, idBytes).toByteBuffer();
    }
}
