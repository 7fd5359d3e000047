package com.bmob.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.bmob.v3.preference.PreferenceHelper;

import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.callback.ErrorListener;
import com.bmob.btp.constant.StatusCode;
import com.bmob.btp.packet.model.Session;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.net.socket.BmobSocket;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StorageServerStub;

/** A library user's ConnectionManager subclass against the storage stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    private static final int SUCCESS = StatusCode.Success.getValue();

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceHelper pref = new PreferenceHelper(context);
    private final ConnectionManager manager = new ConnectionManager() {
    };
    private StorageServerStub server;
    private JSONObject settings;

    @Before
    public void startServer() throws Exception {
        // each test is a fresh app: the queue keeps the first context it is given
        Field queue = RequestQueue.class.getDeclaredField("instance");
        queue.setAccessible(true);
        queue.set(null, null);
        server = new StorageServerStub(0);
        settings = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/storage.json")), "UTF-8"));
        pref.putValue("app_id", settings.getString("appId"));
        pref.putValue("extra_ip", "127.0.0.1");
        pref.putValue("extra_port", String.valueOf(server.getIndexPort()));
    }

    @After
    public void stopServer() throws Exception {
        if (ConnectionManager.currentSocket != null) {
            ConnectionManager.currentSocket.close();
        }
        server.close();
    }

    @Test
    public void connectsThroughBothHandshakesAndAgainAfterClose() throws Exception {
        assertEquals(SUCCESS, connect(false));
        BmobSocket socket = ConnectionManager.currentSocket;
        assertTrue(socket.isConnected());

        Result again = new Result();
        manager.ensureConnected(context, false, again);
        assertEquals(SUCCESS, (int) again.code);
        assertSame(socket, ConnectionManager.currentSocket);

        socket.close();
        assertEquals(SUCCESS, connect(false));
        assertNotSame(socket, ConnectionManager.currentSocket);
        assertTrue(ConnectionManager.currentSocket.isConnected());
    }

    @Test
    public void fetchesDeveloperConfigBeforeSuccess() throws Exception {
        assertEquals(SUCCESS, connect(true));
        JSONObject config = settings.getJSONObject("developerConfig");
        assertEquals(config.getString("dns"), pref.getValue("userDns", null));
        assertEquals(config.getString("fileLimit"), pref.getValue("userFileLimit", null));
        assertEquals(config.getJSONArray("scaleModels").toString(), pref.getValue("userScaleModels", null));
        assertEquals(config.getLong("serverInterval"),
                context.getSharedPreferences("bmob_sdk", 0).getLong("server_interval", -1));
    }

    @Test
    public void refusalsReachTheCaller() throws Exception {
        // a queued handshake two whose key the server never issued
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        pref.putValue("extra_port", String.valueOf(silent.getLocalPort()));
        Result stale = new Result();
        manager.ensureConnected(context, false, stale);
        RequestQueue queue = RequestQueue.getInstance(context);
        Request one = await(queue::findHandshakeOneRequest);
        queue.addHandshakeTwoRequest(new Session(new JSONObject().put("shake2key", "never-issued")),
                (CommandListener) one.getListener());
        pref.putValue("extra_port", String.valueOf(server.getIndexPort()));
        manager.ensureConnected(context, false, null);
        assertEquals(SUCCESS + StorageServerStub.BAD_SHAKE2_KEY, (int) await(() -> stale.code));
        assertEquals("", pref.getValue("extra_ip", "") + pref.getValue("extra_port", ""));
        silent.close();

        pref.putValue("extra_ip", "127.0.0.1");
        pref.putValue("extra_port", String.valueOf(server.getIndexPort()));
        pref.putValue("app_id", "not-" + settings.getString("appId"));
        assertEquals(SUCCESS + StorageServerStub.BAD_APP_ID, connect(false));

        Looper[] seen = new Looper[1];
        manager.reportError(new ErrorListener() {
            @Override
            public void onFailure(int code, String message) {
                seen[0] = Looper.myLooper();
            }
        }, 1, "failed");
        assertSame(Looper.getMainLooper(), await(() -> seen[0]));
    }

    @Test
    public void storesTheNextAddressFromTheExtraAddressAnswer() throws Exception {
        pref.putValue("extra_ip", "localhost");
        assertEquals(SUCCESS, connect(false));
        assertEquals("127.0.0.1", await(() -> pref.getValue("extra_ip", "localhost").equals("127.0.0.1") ? "127.0.0.1" : null));
        assertEquals(String.valueOf(server.getIndexPort()), pref.getValue("extra_port", null));
    }

    private int connect(boolean withConfig) throws Exception {
        Result result = new Result();
        manager.ensureConnected(context, withConfig, result);
        return await(() -> result.code);
    }

    /** Idles the paused main looper until the probe gives a value. */
    private static <T> T await(Callable<T> probe) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer in 5 s");
    }

    private static final class Result implements BusiDataCallback {
        volatile Integer code;

        @Override
        public void onSuccess() {
            code = SUCCESS;
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
        }
    }
}
