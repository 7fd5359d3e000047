/*
 * Process-wide registry of requests that have been created and not yet removed. It numbers new
 * requests from a shared static counter and keeps them in a list guarded by that list's own
 * monitor. When replies come in, requests are looked up by id and command, or by handshake command
 * alone. The factory methods create and queue a request without sending it. The exception is
 * sendBusiData, which also encodes the request and writes it to a connected socket. The Context
 * given to getInstance is passed on to the handshake and address requests.
 */
package com.bmob.btp.request;

import android.content.Context;

import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.packet.model.ItemData;
import com.bmob.btp.packet.model.Session;
import com.bmob.btp.packet.model.UploadInfo;
import com.bmob.net.socket.BmobSocket;

import java.util.ArrayList;
import java.util.List;

public final class RequestQueue {
    /**
     * Incremented before each new request, so ids start at 1. Requests cast the id to short when
     * encoding, so past 32767 the id on the wire wraps while the stored int does not.
     */
    public static int sequence = 0;
    private static Object lock = new Object();
    private static volatile RequestQueue instance = null;
    private final List<Request> requests = new ArrayList();
    private Context context = null;

    /**
     * Double-checked locking on the volatile instance. The context is assigned only on calls that
     * find instance null, so later calls with a different Context keep the first one.
     */
    public static RequestQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RequestQueue();
                }
                instance.context = context;
            }
        }
        return instance;
    }

    public final Request addRequest(Request request) {
        synchronized (this.requests) {
            this.requests.add(request);
        }
        return request;
    }

    public final void removeRequest(int requestId, CommandType commandType) {
        // Holding the lock across the find and the remove makes the two steps atomic; the nested
        // lock in findRequest is reentrant. With no match, remove gets null, which changes nothing
        // unless the list holds a null entry.
        synchronized (this.requests) {
            this.requests.remove(findRequest(requestId, commandType));
        }
    }

    /**
     * Linear scan that returns the first request whose id and command both match, or null when
     * none does.
     */
    public final Request findRequest(int requestId, CommandType commandType) {
        synchronized (this.requests) {
            int size = this.requests.size();
            for (int i = 0; i < size; i++) {
                Request request = this.requests.get(i);
                if (request.getId() == requestId && request.getCommand() == commandType) {
                    return request;
                }
            }
        }
        return null;
    }

    /**
     * Returns the earliest queued ShakeHands_One request whatever its id, since requests are
     * appended in creation order.
     */
    public final Request findHandshakeOneRequest() {
        synchronized (this.requests) {
            int size = this.requests.size();
            for (int i = 0; i < size; i++) {
                Request request = this.requests.get(i);
                if (request.getCommand() == CommandType.ShakeHands_One) {
                    return request;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match rule as above, for ShakeHands_Two.
     */
    public final Request findHandshakeTwoRequest() {
        synchronized (this.requests) {
            int size = this.requests.size();
            for (int i = 0; i < size; i++) {
                Request request = this.requests.get(i);
                if (request.getCommand() == CommandType.ShakeHands_Two) {
                    return request;
                }
            }
        }
        return null;
    }

    public final Request addHandshakeOneRequest(CommandListener listener) {
        sequence++;
        return addRequest(new HandshakeOneRequest(this.context, sequence, listener));
    }

    public final Request addHandshakeTwoRequest(Session session, CommandListener listener) {
        sequence++;
        return addRequest(new HandshakeTwoRequest(this.context, sequence, session, listener));
    }

    public final Request addExtraAddressRequest() {
        sequence++;
        return addRequest(new ExtraAddressRequest(this.context, sequence));
    }

    public final Request addBusiDataCallbackRequest(BusiDataCallback callback) {
        sequence++;
        return addRequest(new BusiDataCallbackRequest(sequence, callback));
    }

    /**
     * Does nothing if the socket is null or not connected: no id is used and nothing is queued.
     * Otherwise the request is queued before it is written, so it is already findable when a reply
     * arrives.
     */
    public final void sendBusiData(BmobSocket socket, UploadInfo uploadInfo, List<ItemData> dataSet, BusiDataCallback callback) {
        if (socket != null && socket.isConnected()) {
            sequence++;
            socket.write(addRequest(new SendDataRequest(sequence, uploadInfo, dataSet, callback)).encode());
        }
    }
}
