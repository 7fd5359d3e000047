/*
 * Base class for protocol requests, carrying the id, command, callback, priority, state, a result
 * handler and the last framed payload model. Subclasses override encode to produce a buffer ready
 * to send; the base encode returns null. buildPacket is the shared framing helper: it puts a
 * two-byte type code in front of a model's bytes and wraps the result in a PacketWriter under the
 * request's command.
 */
package com.bmob.btp.request;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.Callback;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.packet.PacketWriter;
import com.bmob.btp.packet.model.IEncoder;

import java.nio.ByteBuffer;

public class Request {
    /**
     * Set only by buildPacket, so it stays null for requests that encode without it.
     */
    private Object payload;
    private int id;
    private int priority;
    private Callback listener;
    private CommandType command;
    private PacketData resultHandler;
    private TaskState state;

    public Request() {
    }

    public Request(int requestId, CommandType commandType, Callback callback) {
        this.id = requestId;
        this.command = commandType;
        this.listener = callback;
        this.priority = 0;
    }

    public final Object getPayload() {
        return this.payload;
    }

    public final PacketData getResultHandler() {
        return this.resultHandler;
    }

    public final void setResultHandler(PacketData handler) {
        this.resultHandler = handler;
    }

    /**
     * Returns this so the call can be chained.
     */
    public final Request setPriority(int priorityValue) {
        this.priority = priorityValue;
        return this;
    }

    public final Callback getListener() {
        return this.listener;
    }

    public final CommandType getCommand() {
        return this.command;
    }

    public final void setState(TaskState taskState) {
        this.state = taskState;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * The base version returns null, and every subclass in this package overrides it.
     */
    public ByteBuffer encode() {
        return null;
    }

    /** Wraps the encoded payload behind a two-byte type header in a packet of the request's own command. */
    public final ByteBuffer buildPacket(int requestId, int t, IEncoder data) {
        this.payload = data;
        // Example: a 3-byte model with t = 5 gives a 5-byte body, made of the two bytes of short 5
        // followed by the three model bytes.
        byte[] encoded = data.toByteArray();
        int length = encoded.length;
        byte[] packet = new byte[(length + 2)];
        byte[] tBytes = ByteUtils.toShortBytes(t);
        packet[0] = tBytes[0];
        packet[1] = tBytes[1];
        for (int i = 0; i < length; i++) {
            packet[i + 2] = encoded[i];
        }
        // The passed id is cast to short, so ids above 32767 keep only their low 16 bits.
        return new PacketWriter((short) requestId, this.command, packet).toByteBuffer();
    }
}
