/*
 * Tests ConnectionManager.ensureConnected through the base class helpers against
 * StorageServerStub. They cover reuse of the static currentSocket and reconnecting after it
 * closes, and the developer config written into preferences. Refusals tested are a port with no
 * listener, a wrong app id, and a handshake-two key the server never issued. Further checks cover
 * where reportError delivers and the next address taken from the extra-address answer. Several
 * steps change extra_ip, extra_port or app_id and must restore them before the next connect.
 */
package com.bmob.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bmob.StandIn;
import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.callback.ErrorListener;
import com.bmob.btp.constant.StatusCode;
import com.bmob.btp.packet.model.Session;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.net.socket.BmobSocket;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;

import stubs.StorageServerStub;

/** A library user's ConnectionManager subclass against the storage stand-in. */
public class ConnectionManagerTest extends StandIn {

    @Test
    public void connectsThroughBothHandshakesAndAgainAfterClose() throws Exception {
        // Both handshakes must finish for SUCCESS.
        assertEquals(SUCCESS, connect(false));
        BmobSocket socket = ConnectionManager.currentSocket;
        assertTrue(socket.isConnected());

        // A second call while connected keeps the same socket object.
        assertEquals(SUCCESS, connect(false));
        assertSame(socket, ConnectionManager.currentSocket);

        // After close, the next connect must open a new, connected socket.
        socket.close();
        assertEquals(SUCCESS, connect(false));
        assertNotSame(socket, ConnectionManager.currentSocket);
        assertTrue(ConnectionManager.currentSocket.isConnected());
    }

    @Test
    public void fetchesDeveloperConfigBeforeSuccess() throws Exception {
        // connect(true) fetches the developer config before reporting success.
        assertEquals(SUCCESS, connect(true));
        JSONObject config = settings.getJSONObject("developerConfig");
        assertEquals(config.getString("dns"), pref.getValue("userDns", null));
        assertEquals(config.getString("fileLimit"), pref.getValue("userFileLimit", null));
        assertEquals(config.getJSONArray("scaleModels").toString(), pref.getValue("userScaleModels", null));
        // Compared with the default -1, which would show the value was never written.
        assertEquals(config.getLong("serverInterval"),
                context.getSharedPreferences("bmob_sdk", 0).getLong("server_interval", -1));
    }

    @Test
    public void refusalsReachTheCaller() throws Exception {
        // Binding and closing gives a local port on which nothing listens.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        gone.close();
        pref.putValue("extra_port", String.valueOf(gone.getLocalPort()));
        assertEquals(StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(), connect(false));

        pref.putValue("extra_port", String.valueOf(server.getIndexPort()));
        pref.putValue("app_id", "not-" + settings.getString("appId"));
        // A wrong app id comes back as SUCCESS plus the stub's BAD_APP_ID offset.
        assertEquals(SUCCESS + StorageServerStub.BAD_APP_ID, connect(false));
        pref.putValue("app_id", settings.getString("appId"));

        // a server that never answers leaves its handshake one queued: the next call still hears its own answer
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // This socket accepts connections but never answers, so handshake one stays queued with
        // the stale listener.
        pref.putValue("extra_port", String.valueOf(silent.getLocalPort()));
        Events stale = new Events();
        // Called directly, not through connect, because no answer is expected.
        manager.ensureConnected(context, false, stale);
        RequestQueue queue = RequestQueue.getInstance(context);
        // Waits until the queue holds the pending handshake-one request.
        Request one = await(queue::findHandshakeOneRequest);
        pref.putValue("extra_port", String.valueOf(server.getIndexPort()));
        assertEquals(SUCCESS, connect(false));
        // a handshake two whose key the server never issued
        ConnectionManager.currentSocket.write(queue.addHandshakeTwoRequest(new Session(new JSONObject().put("shake2key", "never-issued")),
                (CommandListener) one.getListener()).encode());
        // The stale listener, not the new connection's, receives the rejection for the key that
        // was never issued.
        assertEquals(SUCCESS + StorageServerStub.BAD_SHAKE2_KEY, stale.last().get(0));
        // Both preference entries are empty after this rejection, since their concatenation is the
        // empty string.
        assertEquals("", pref.getValue("extra_ip", "") + pref.getValue("extra_port", ""));
        silent.close();

        Looper[] seen = new Looper[1];
        // The listener records which looper it runs on.
        manager.reportError(new ErrorListener() {
            @Override
            public void onFailure(int code, String message) {
                seen[0] = Looper.myLooper();
            }
        }, 1, "failed");
        // The failure is delivered on the main looper.
        assertSame(Looper.getMainLooper(), await(() -> seen[0]));
    }

    @Test
    public void storesTheNextAddressFromTheExtraAddressAnswer() throws Exception {
        // The address starts as "localhost" so the change to the one in the extra-address answer
        // can be seen.
        pref.putValue("extra_ip", "localhost");
        assertEquals(SUCCESS, connect(false));
        // Polls because the extra-address answer may arrive after connect has already returned.
        assertEquals("127.0.0.1", await(() -> pref.getValue("extra_ip", "localhost").equals("127.0.0.1") ? "127.0.0.1" : null));
        assertEquals(String.valueOf(server.getIndexPort()), pref.getValue("extra_port", null));
    }
}
