/*
 * Uploads a batch of items under GetBusiData. encode combines the upload's key, name, offset and
 * length with the item count and item list into a BatchInfo, then frames it with type code 2
 * through buildPacket. The upload info and list are read at encode time, so changes made after
 * construction are what gets sent.
 */
package com.bmob.btp.request;

import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.model.BatchInfo;
import com.bmob.btp.packet.model.ItemData;
import com.bmob.btp.packet.model.UploadInfo;

import java.nio.ByteBuffer;
import java.util.List;

public final class SendDataRequest extends Request {
    private UploadInfo source;
    private List<ItemData> items;

    public SendDataRequest(int requestId, UploadInfo uploadInfo, List<ItemData> dataSet, BusiDataCallback callback) {
        super(requestId, CommandType.GetBusiData, callback);
        this.source = uploadInfo;
        this.items = dataSet;
    }

    @Override
    public final ByteBuffer encode() {
        // A null uploadInfo or item list throws here, not at construction.
        BatchInfo data = new BatchInfo(this.source.getKey(), this.source.getName(), this.source.getOffset(), this.source.getLength(), this.items.size(), this.items);
        return buildPacket(getId(), 2, data);
    }
}
