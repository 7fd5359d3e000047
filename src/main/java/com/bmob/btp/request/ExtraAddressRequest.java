/*
 * Builds an Extra_Address_Tracker packet that carries only the request id and command, with a null
 * body. It has no callback, and the given Context is not stored.
 */
package com.bmob.btp.request;

import android.content.Context;

import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.PacketWriter;

import java.nio.ByteBuffer;

public final class ExtraAddressRequest extends Request {
    public ExtraAddressRequest(Context context, int requestId) {
        super(requestId, CommandType.Extra_Address_Tracker, null);
    }

    @Override
    public final ByteBuffer encode() {
        return new PacketWriter((short) getId(), CommandType.Extra_Address_Tracker, null).toByteBuffer();
    }
}
