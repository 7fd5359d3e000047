/*
 * Checks, without a network, the rules the connection is built on. A payload sealed with DES and
 * then AES must open again through CipherPacket. Two frames written back to back must read back
 * one at a time from a single stream. Every StatusCode must map back to itself from its numeric
 * value.
 */
package com.bmob.btp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.constant.CipherType;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.StatusCode;
import com.bmob.btp.crypto.CipherHelper;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.packet.PacketWriter;
import com.bmob.btp.packet.crypto.CipherPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The rules the connection rests on: ciphers, frames, status codes. */
public class ProtocolRulesTest {

    @Test
    public void cipherRoundTrip() {
        byte[] data = "{\"shake2key\":\"会话\"}".getBytes(StandardCharsets.UTF_8);
        // Eight bytes, the key length DES takes.
        byte[] desKey = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] aesKey = ByteUtils.randomKey();
        byte[] sealed = CipherHelper.encrypt(CipherHelper.encrypt(data, desKey, CipherType.DES), aesKey, CipherType.AES);
        // Packed with the AES key.
        byte[] packed = new CipherPacket(sealed, aesKey, (byte) 1).toBytes();
        // Decoding gets a null key, so the packed bytes alone must be enough to recover the
        // AES-sealed data.
        byte[] opened = new CipherPacket(packed, null, (byte) 1).decode();
        assertArrayEquals(data, CipherHelper.decrypt(CipherHelper.decrypt(opened, aesKey, CipherType.AES), desKey, CipherType.DES));
    }

    @Test
    public void frameRoundTrip() throws Exception {
        byte[] payload = {0, 3, 42};
        // Both frames are concatenated into one stream, so the first PacketData must consume
        // exactly its own frame for the second read to line up.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(concat(
                new PacketWriter((short) 40000, CommandType.GetBusiData, payload).toByteBuffer(),
                new PacketWriter((short) 7, CommandType.Extra_Address_Tracker, null).toByteBuffer())));
        PacketData first = new PacketData(in);
        // 40000 does not fit in a signed short: (short) 40000 is -25536. Reading back 40000 shows
        // that the id is read as unsigned.
        assertEquals(40000, first.getCommandId());
        assertSame(CommandType.GetBusiData, first.getCommand());
        assertArrayEquals(payload, first.getData());
        PacketData second = new PacketData(in);
        assertEquals(7, second.getCommandId());
        assertSame(CommandType.Extra_Address_Tracker, second.getCommand());
        // A null payload comes back as an empty array, not null.
        assertEquals(0, second.getData().length);
    }

    @Test
    public void statusMapping() {
        // A status field of 0 plus 30000 maps to Success, so codes are offsets from 30000.
        assertSame(StatusCode.Success, StatusCode.fromValue(ByteUtils.bytesToInt(ByteUtils.toShortBytes(0)) + 30000));
        for (StatusCode status : StatusCode.values()) {
            assertSame(status, StatusCode.fromValue(status.getValue()));
        }
        // Offset 1 has no constant, and fromValue returns null for it.
        assertNull(StatusCode.fromValue(ByteUtils.bytesToInt(ByteUtils.toShortBytes(1)) + 30000));
        assertEquals("服务端返回错误", StatusCode.messageOf(null));
        assertEquals(30005, StatusCode.taskErrorCode((byte) 5));
    }

    /**
     * put advances each source buffer and array() returns the whole backing array, which is
     * exactly the two frames because the size is the sum of what remained.
     */
    private static byte[] concat(ByteBuffer a, ByteBuffer b) {
        return ByteBuffer.allocate(a.remaining() + b.remaining()).put(a).put(b).array();
    }
}
