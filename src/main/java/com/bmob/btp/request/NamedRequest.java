/*
 * Sends a name under GetBusiData by wrapping it in a NamedData with the fixed second argument 2.
 * That NamedData is framed by buildPacket with type code 5, which also records it as the payload.
 */
package com.bmob.btp.request;

import com.bmob.btp.callback.StringCallback;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.model.NamedData;

import java.nio.ByteBuffer;

public final class NamedRequest extends Request {
    private String name;

    public NamedRequest(int requestId, String name, StringCallback callback) {
        super(requestId, CommandType.GetBusiData, callback);
        this.name = name;
    }

    @Override
    public final ByteBuffer encode() {
        NamedData item = new NamedData(this.name, 2);
        return buildPacket(getId(), 5, item);
    }
}
