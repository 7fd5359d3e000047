/*
 * Base class for the storage library's Robolectric tests. Before each test it clears the library's
 * singletons, starts StorageServerStub and writes the app id and the stub's address into the
 * preferences the connection reads. After the test it closes the shared socket and the server.
 * Subclasses use connect or send and receive every callback in an Events instance, which records
 * each call as a list. They wait for answers with await, which runs the paused main looper while
 * it polls.
 */
package com.bmob;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.preference.PreferenceHelper;

import com.bmob.btp.callback.BusiDataCallback;
import com.bmob.btp.callback.DownloadCallback;
import com.bmob.btp.callback.FileListener;
import com.bmob.btp.callback.MessageListener;
import com.bmob.btp.callback.PairListener;
import com.bmob.btp.callback.StartListener;
import com.bmob.btp.callback.StatusListener;
import com.bmob.btp.callback.StringCallback;
import com.bmob.btp.callback.TransferListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.StatusCode;
import com.bmob.btp.packet.model.IEncoder;
import com.bmob.btp.packet.model.ResponseData;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.btp.transfer.ChunkReader;
import com.bmob.btp.transfer.UploadProgress;
import com.bmob.cache.CacheManager;
import com.bmob.connection.ConnectionManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StorageServerStub;

/** Base of the library's tests: the storage stand-in, the preferences pointing at it, a library user's manager. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandIn {

    /**
     * Subclasses compare recorded events with this value, and error codes are written as offsets
     * from it.
     */
    protected static final int SUCCESS = StatusCode.Success.getValue();

    protected final Context context = RuntimeEnvironment.getApplication();
    protected final PreferenceHelper pref = new PreferenceHelper(context);
    /**
     * An empty anonymous subclass, so the tests use ConnectionManager the way a library user's
     * subclass would.
     */
    protected final ConnectionManager manager = new ConnectionManager() {
    };
    protected StorageServerStub server;
    protected JSONObject settings;

    @Before
    public void startServer() throws Exception {
        // each test is a fresh app: these singletons keep the first context they are given
        for (Class<?> type : Arrays.asList(RequestQueue.class, CacheManager.class, ChunkReader.class, UploadProgress.class)) {
            // Each singleton is reached through its private static "instance" field; a class
            // without that field makes every test fail here with NoSuchFieldException.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Settings are read from the same storage.json the server uses, so the app id written
        // below is the one the server accepts.
        server = new StorageServerStub(0);
        settings = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/storage.json")), "UTF-8"));
        pref.putValue("app_id", settings.getString("appId"));
        pref.putValue("extra_ip", "127.0.0.1");
        // The connection reads its address from these preference entries, so they must be written
        // before any connect call.
        pref.putValue("extra_port", String.valueOf(server.getIndexPort()));
    }

    @After
    public void stopServer() throws Exception {
        // currentSocket is static and outlives the test instance, so it is closed here to keep the
        // next test from reusing it.
        if (ConnectionManager.currentSocket != null) {
            ConnectionManager.currentSocket.close();
        }
        server.close();
    }

    /** ensureConnected, then the status it reported. */
    protected int connect(boolean withConfig) throws Exception {
        Events result = new Events();
        manager.ensureConnected(context, withConfig, result);
        // The first recorded event that is not progress holds either SUCCESS or a failure code in
        // position 0; the unboxing cast assumes an Integer there.
        return (Integer) result.last().get(0);
    }

    /** Sends a request as a caller does where the library has no request class: a Request, then buildPacket. */
    protected Request send(CommandType command, int t, IEncoder payload, Events events) {
        // The request is queued under the next sequence number before the packet is written, so
        // the answer can always find it in the queue. The returned object is the one the queue
        // holds.
        Request request = RequestQueue.getInstance(context).addRequest(new Request(++RequestQueue.sequence, command, events));
        // Requires a connected currentSocket; called before connect, this throws
        // NullPointerException.
        ConnectionManager.currentSocket.write(request.buildPacket(request.getId(), t, payload));
        return request;
    }

    /** Idles the paused main looper until the probe gives a value. */
    protected static <T> T await(Callable<T> probe) throws Exception {
        // Allows 250 rounds with a 20 ms sleep each, about five seconds plus the time spent
        // idling, before failing.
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

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, so fields inherited from
        // a superclass are not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Every listener of the library: each call recorded as [SUCCESS, results...], [failure code] or [progress, %]. */
    public static final class Events implements BusiDataCallback, StartListener, DownloadCallback, FileListener,
            PairListener, MessageListener, StringCallback, TransferListener, StatusListener {
        /**
         * Synchronized because listener calls arrive from library threads while the test thread
         * reads the list.
         */
        public final List<List<Object>> seen = Collections.synchronizedList(new ArrayList<List<Object>>());

        private void add(Object... event) {
            seen.add(Arrays.asList(event));
        }

        /** Waits for the first call that is no progress. */
        public List<Object> last() throws Exception {
            return await(() -> {
                // Iterates a copy so that events added during the scan do not throw
                // ConcurrentModificationException. The result is the earliest event that is not
                // progress, not the most recent one.
                for (List<Object> event : new ArrayList<>(seen)) {
                    if (!"progress".equals(event.get(0))) {
                        return event;
                    }
                }
                return null;
            });
        }

        @Override
        public void onSuccess() {
            add(SUCCESS);
        }

        @Override
        public void onFailure(int code, String message) {
            add(code);
        }

        @Override
        public void onSuccess(Object result) {
            add(SUCCESS, result);
        }

        @Override
        public void onSuccess(BmobFile file) {
            add(SUCCESS, file);
        }

        @Override
        public void onSuccess(String first, String second) {
            add(SUCCESS, first, second);
        }

        @Override
        public void onMessage(String message) {
            add(SUCCESS, message);
        }

        @Override
        public void onProgress(int progress) {
            add("progress", progress);
        }

        @Override
        public void onResult(boolean success, ResponseData result) {
            // A failed result is recorded with code 0 rather than a status code.
            add(success ? SUCCESS : 0, result);
        }

        @Override
        public void onSuccess(String fileName, String url, BmobFile file) {
            add(SUCCESS, fileName, url, file);
        }

        @Override
        public void onStatus(String path, int progress) {
            // Only the percentage is kept; the path is dropped, so progress from onStatus and from
            // onProgress look the same.
            add("progress", progress);
        }

        @Override
        public void onComplete(String path) {
            add(SUCCESS, path);
        }
    }
}
