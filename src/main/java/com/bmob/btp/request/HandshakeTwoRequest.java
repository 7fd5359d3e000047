/*
 * Builds the second handshake packet from the shake2 key held in the Session, plus the device id,
 * network info and two fixed string fields. Like the first handshake, it encrypts with DES and
 * then with AES. Here, however, the DES key mixes header values with the random AES key. The
 * Session must be non-null by the time encode runs, because its shake2 key is read there.
 */
package com.bmob.btp.request;

import android.content.Context;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.constant.CipherType;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.PacketWriter;
import com.bmob.btp.crypto.CipherHelper;
import com.bmob.btp.packet.crypto.CipherPacket;
import com.bmob.btp.packet.model.HandshakeTwoData;
import com.bmob.btp.packet.model.Session;
import com.bmob.util.DeviceInfoUtil;

import java.nio.ByteBuffer;

public final class HandshakeTwoRequest extends Request {
    private Session session;
    private Context context;

    public HandshakeTwoRequest(Context context, int requestId, Session session, CommandListener listener) {
        super(requestId, CommandType.ShakeHands_Two, listener);
        this.context = context;
        this.session = session;
    }

    /** The DES key takes its last four bytes from the freshly generated AES key. */
    @Override
    public final ByteBuffer encode() {
        String deviceId = DeviceInfoUtil.getDeviceId(this.context);
        String networkInfo = DeviceInfoUtil.getNetworkInfo(true);
        String shake2key = this.session.getShake2Key();
        HandshakeTwoData data = new HandshakeTwoData(shake2key, "1", "0", networkInfo, deviceId);
        int requestId = getId();
        // This must come before the key loop, because secretKey bytes 4-7 copy aesKey bytes 0-3.
        // Moving it below the loop would leave the DES key half built.
        byte[] aesKey = ByteUtils.randomKey();
        byte[] secretKey = new byte[8];
        byte cmdValue = (byte) CommandType.ShakeHands_Two.getValue();
        // The id is truncated to a short, matching the packet header written below.
        byte[] idBytes = ByteUtils.toShortBytes((short) requestId);
        secretKey[0] = idBytes[0];
        secretKey[1] = idBytes[1];
        secretKey[2] = cmdValue;
        secretKey[3] = (byte) 1;
        for (int i = 4; i < 8; i++) {
            secretKey[i] = aesKey[i - 4];
        }
        byte[] payloadBytes = CipherHelper.encrypt(data.toByteArray(), secretKey, CipherType.DES);
        // The same random aesKey encrypts the outer layer and is handed to CipherPacket with the
        // ciphertext.
        payloadBytes = CipherHelper.encrypt(payloadBytes, aesKey, CipherType.AES);
        CipherPacket packet = new CipherPacket(payloadBytes, aesKey, (byte) 1);
        return new PacketWriter((short) getId(), CommandType.ShakeHands_Two, packet.toBytes()).toByteBuffer();
    }
}
