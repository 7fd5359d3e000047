/*
 * Request for the GetBusiData command whose whole body is the two-byte short form of 0, sent under
 * this request's id. The BusiDataCallback is kept on the base request for the reply.
 */
package com.bmob.btp.request;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.PacketWriter;

import java.nio.ByteBuffer;

public final class BusiDataCallbackRequest extends Request {
    public BusiDataCallbackRequest(int requestId, BusiDataCallback callback) {
        super(requestId, CommandType.GetBusiData, callback);
    }

    @Override
    public final ByteBuffer encode() {
        byte[] idBytes = ByteUtils.toShortBytes(0);
        return new PacketWriter((short) getId(), CommandType.GetBusiData, idBytes).toByteBuffer();
    }
}
