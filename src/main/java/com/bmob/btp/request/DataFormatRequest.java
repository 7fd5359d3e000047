/*
 * Sends a DataFormat model under GetBusiData by passing it to the base class's buildPacket with
 * type code 6. That call also stores the model as the request's payload.
 */
package com.bmob.btp.request;

import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.model.DataFormat;

import java.nio.ByteBuffer;

public final class DataFormatRequest extends Request {
    private DataFormat format;

    public DataFormatRequest(int requestId, DataFormat format, BusiDataCallback callback) {
        super(requestId, CommandType.GetBusiData, callback);
        this.format = format;
    }

    @Override
    public final ByteBuffer encode() {
        return buildPacket(getId(), 6, this.format);
    }
}
