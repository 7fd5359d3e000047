/*
 * Builds the first handshake packet by collecting the app id, device id, network info, salt, an
 * auth flag and a timestamp into a HandshakeOneData, then encrypting it twice. The inner DES key
 * is made entirely from header values: the truncated request id, the command value and fixed
 * bytes. The outer AES layer uses a key from ByteUtils.randomKey, which is handed to CipherPacket
 * together with the ciphertext. The stored Context is used only inside encode, to read
 * configuration and device data.
 */
package com.bmob.btp.request;

import android.content.Context;

import cn.bmob.v3.config.AppConfig;
import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.constant.CipherType;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.PacketWriter;
import com.bmob.btp.crypto.CipherHelper;
import com.bmob.btp.packet.crypto.CipherPacket;
import com.bmob.btp.packet.model.HandshakeOneData;
import com.bmob.util.DeviceInfoUtil;

import java.nio.ByteBuffer;

public final class HandshakeOneRequest extends Request {
    private Context context;

    public HandshakeOneRequest(Context context, int requestId, CommandListener callback) {
        super(requestId, CommandType.ShakeHands_One, callback);
        this.context = context;
    }

    /** Encrypts the handshake data with DES under a key built from the request header, then with a fresh AES key. */
    @Override
    public final ByteBuffer encode() {
        String appId = AppConfig.getAppId(this.context);
        String deviceId = DeviceInfoUtil.getDeviceId(this.context);
        String network = DeviceInfoUtil.getNetworkInfo(true);
        String salt = AppConfig.getSalt(this.context);
        int authType = AppConfig.isAuthEnabled(this.context) ? 1 : 2;
        long timestamp = DeviceInfoUtil.getTimestamp();
        HandshakeOneData req = new HandshakeOneData(timestamp, appId, deviceId, network, salt, authType);
        int requestId = getId();
        // Key layout: bytes 0-1 hold the request id as a short, byte 2 holds the command value,
        // and bytes 3-7 are all 1. The id is cast to short, so ids above 32767 keep only their low
        // 16 bits.
        byte[] secretKey = new byte[8];
        byte cmdValue = (byte) CommandType.ShakeHands_One.getValue();
        byte[] idBytes = ByteUtils.toShortBytes((short) requestId);
        secretKey[0] = idBytes[0];
        secretKey[1] = idBytes[1];
        secretKey[2] = cmdValue;
        secretKey[3] = (byte) 1;
        for (int i = 4; i < 8; i++) {
            secretKey[i] = (byte) 1;
        }
        // DES runs first, so the AES layer wraps the DES ciphertext. A null from DES makes the AES
        // call fail in turn and return null.
        byte[] payloadBytes = CipherHelper.encrypt(req.toByteArray(), secretKey, CipherType.DES);
        byte[] aesKey = ByteUtils.randomKey();
        payloadBytes = CipherHelper.encrypt(payloadBytes, aesKey, CipherType.AES);
        // The header repeats the same truncated id and command that went into the DES key.
        return new PacketWriter((short) getId(), CommandType.ShakeHands_One, new CipherPacket(payloadBytes, aesKey, (byte) 1).toBytes()).toByteBuffer();
    }
}
