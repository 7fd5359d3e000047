/*
 * GetBusiData request whose body is only the two-byte short form of 3, framed under the request
 * id. The DownloadCallback stays on the base request for whoever handles the answer.
 */
package com.bmob.btp.request;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.DownloadCallback;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.PacketWriter;

import java.nio.ByteBuffer;

public final class BusiDataRequest extends Request {
    public BusiDataRequest(int requestId, DownloadCallback callback) {
        super(requestId, CommandType.GetBusiData, callback);
    }

    @Override
    public final ByteBuffer encode() {
        byte[] idBytes = ByteUtils.toShortBytes(3);
        return new PacketWriter((short) getId(), CommandType.GetBusiData, idBytes).toByteBuffer();
    }
}
