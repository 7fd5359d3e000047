/*
 * Exercises the busi-data commands against StorageServerStub after a connection. Requests go out
 * either through the library's own request classes or as a raw GetBusiData packet whose type
 * number selects the operation. The tests use type 1 for a thumbnail, 4 for slices, 7 for a file
 * address and 8 for deletion. Each test then checks what the listener recorded, and where relevant
 * the preferences and cache the command changed. The last test feeds a frame straight to
 * SocketDataHandler, with no server involved.
 */
package com.bmob.btp.command;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bmob.StandIn;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.StatusCode;
import com.bmob.btp.handler.SocketDataHandler;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.packet.PacketWriter;
import com.bmob.btp.packet.model.DataFormat;
import com.bmob.btp.packet.model.FileDeleteTask;
import com.bmob.btp.packet.model.IEncoder;
import com.bmob.btp.packet.model.ItemData;
import com.bmob.btp.packet.model.NamedData;
import com.bmob.btp.packet.model.PlayUrlResult;
import com.bmob.btp.packet.model.UploadInfo;
import com.bmob.btp.request.BusiDataRequest;
import com.bmob.btp.request.DataFormatRequest;
import com.bmob.btp.request.NamedRequest;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.RequestQueue;
import com.bmob.cache.CacheManager;
import com.bmob.connection.ConnectionManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import stubs.StorageServerStub;

/** Each busi-data answer (DownloadCommand) and the clear-record resend (ClearRecordCommand) against the stand-in. */
public class BusiDataTest extends StandIn {

    /**
     * Set only by connectWithClip, so the send(Request) overload needs that call first.
     */
    private RequestQueue queue;

    /** Connects, then puts a 2500-byte clip.mp4 in the stand-in's folder. */
    private File connectWithClip() throws Exception {
        assertEquals(SUCCESS, connect(true));
        queue = RequestQueue.getInstance(context);
        File clip = new File(server.getFolder(), "clip.mp4");
        Files.write(clip.toPath(), new byte[2500]);
        return clip;
    }

    /** Sends a request of the library's own classes. */
    private Events send(Request request) {
        // addRequest returns the queued request and encode builds its packet; it is queued before
        // the write for the same reason as in the base class send.
        ConnectionManager.currentSocket.write(queue.addRequest(request).encode());
        return (Events) request.getListener();
    }

    /**
     * The int selects the busi-data operation inside a GetBusiData packet.
     */
    private Events send(int t, IEncoder payload) {
        Events events = new Events();
        send(CommandType.GetBusiData, t, payload, events);
        return events;
    }

    @Test
    public void reportAndPlayStatisticsAreStoredAndEmptyOnesRefused() throws Exception {
        connectWithClip();
        // The same source is reported twice, once with one played item and once with none, on the
        // shared socket.
        UploadInfo source = new UploadInfo(new JSONObject().put("key", "k").put("name", "clip.mp4"));
        List<ItemData> played = asList(new ItemData(new JSONObject().put("seconds", 12)));
        Events stored = new Events();
        Events refused = new Events();
        queue.sendBusiData(ConnectionManager.currentSocket, source, played, stored);
        // An empty item list is refused and reported as SDK_ERROR_REPORT_FAIL, not sent as an
        // empty success.
        queue.sendBusiData(ConnectionManager.currentSocket, source, Collections.<ItemData>emptyList(), refused);
        assertEquals(asList(SUCCESS), stored.last());
        assertEquals(asList(StatusCode.SDK_ERROR_REPORT_FAIL.getValue()), refused.last());

        // A statistics request built with the library's DataFormatRequest rather than a raw
        // packet.
        Events statistics = send(new DataFormatRequest(++RequestQueue.sequence, new DataFormat(new JSONObject().put("seconds", 12)), new Events()));
        assertEquals(asList(SUCCESS), statistics.last());
    }

    @Test
    public void networkAddressIsTheOneTheStandInSaw() throws Exception {
        connectWithClip();
        Events address = send(new BusiDataRequest(++RequestQueue.sequence, new Events()));
        assertEquals(asList(SUCCESS, "127.0.0.1"), address.last());
        assertEquals("127.0.0.1", pref.getValue("network_ip", null));
        // the developer config's interval (5) is replaced by the one computed from the stand-in's clock
        assertTrue(Math.abs(context.getSharedPreferences("bmob_sdk", 0).getLong("server_interval", 5)) <= 1);
    }

    @Test
    public void playAddressOfAHeldFileOnly() throws Exception {
        connectWithClip();
        List<Object> play = send(new NamedRequest(++RequestQueue.sequence, "clip.mp4", new Events())).last();
        assertEquals(SUCCESS, play.get(0));
        assertEquals(1, ((PlayUrlResult) play.get(1)).getResult());
        Events unknown = send(new NamedRequest(++RequestQueue.sequence, "none.mp4", new Events()));
        assertEquals(asList(StatusCode.SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL.getValue()), unknown.last());
    }

    @Test
    public void thumbnailAndFileAddressAreMadeFromTheHeldFile() throws Exception {
        connectWithClip();
        // The thumbnail answer carries the group and a URL of the form dns + "120x120/" + name.
        List<Object> thumbnail = send(1, new NamedData("clip.mp4", 0)).last();
        // Element 1 of a file-address answer is a file object whose private fields are read by
        // reflection.
        Object file = send(7, new NamedData("clip.mp4", 0)).last().get(1);
        String dns = pref.getValue("userDns", null);
        Object group = field(file, "group");
        assertEquals(asList(SUCCESS, group, dns + "120x120/clip.mp4"), thumbnail);
        assertEquals("clip.mp4", field(file, "filename"));
        // With a dns value D and group G, the expected URL is D + G + "/clip.mp4".
        assertEquals(dns + group + "/clip.mp4", field(file, "url"));

        assertEquals(asList(StatusCode.SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL.getValue()), send(1, new NamedData("none.mp4", 0)).last());
        // an error status reaches the listener
        assertEquals(asList(SUCCESS + StorageServerStub.NO_SUCH_FILE), send(7, new NamedData("none.mp4", 0)).last());
    }

    @Test
    public void sliceTaskReportsProgressBeforeTheText() throws Exception {
        connectWithClip();
        // The 2500-byte clip is cut into 1024-byte slices: 0-1024, 1024-2048 and 2048-2500.
        Events slices = send(4, new NamedData("clip.mp4", 0));
        // Read right after sending, so it is the id just given to this request.
        int id = RequestQueue.sequence;
        assertEquals(asList(SUCCESS, "0-1024\n1024-2048\n2048-2500\n"), slices.last());
        // One progress event per slice out of three: 1/3 gives 33 and 2/3 gives 66 after
        // truncation, then 100, all recorded before the text.
        assertEquals(asList(asList("progress", 33), asList("progress", 66), asList("progress", 100), slices.last()), slices.seen);
        // it stayed queued for its later answers until the text
        assertNull(queue.findRequest(id, CommandType.GetBusiData));
    }

    @Test
    public void deleteClearsTheCacheEntryOnlyOnSuccess() throws Exception {
        File clip = connectWithClip();
        // Download paths are saved under the file name, so the preferences show whether an entry
        // was cleared.
        CacheManager.getInstance(context).saveDownloadedFile("clip.mp4", "/downloads/clip.mp4");
        CacheManager.getInstance(context).saveDownloadedFile("none.mp4", "/downloads/none.mp4");
        assertEquals(asList(SUCCESS), send(8, new FileDeleteTask("clip.mp4")).last());
        assertFalse(clip.exists());
        assertNull(pref.getValue("clip.mp4", null));
        // A failed delete leaves none.mp4's cache entry in place.
        assertEquals(asList(StatusCode.SDK_ERROR_FILE_DELETE_FAIL.getValue()), send(8, new FileDeleteTask("none.mp4")).last());
        assertEquals("/downloads/none.mp4", pref.getValue("none.mp4", null));
    }

    @Test
    public void clearRecordResendsCachedItemsAfterHandshakeTwo() throws Exception {
        // two saved download tasks with cached items; the stand-in refuses the batch of a that carries nothing
        pref.putValue("download_tasks", "[{info:{key:'a',name:'a.txt'},ip:'10.0.0.2'},{info:{key:'b',name:'b.txt'},ip:'10.0.0.2'}]");
        CacheManager cache = CacheManager.getInstance(context);
        // a's single item is an empty JSON object.
        cache.saveItems("a", asList(new ItemData(new JSONObject())));
        cache.saveItems("b", asList(new ItemData(new JSONObject().put("name", "b.txt"))));
        assertEquals(SUCCESS, connect(false));
        // Waits for b's cached items to be cleared after the resend, which requires the handshake
        // to complete.
        await(() -> cache.getItems("b").isEmpty() ? true : null);
        assertEquals(1, cache.getItems("a").size());
    }

    @Test
    public void anAnswerThatIsNoJsonReachesTheListenerAsAnError() throws Exception {
        Events events = new Events();
        Request request = RequestQueue.getInstance(context).addRequest(new Request(++RequestQueue.sequence, CommandType.GetBusiData, events));
        // Framed with the queued request's id so the handler can match it. The body ends in a lone
        // "{", which cannot parse as JSON.
        byte[] frame = new PacketWriter((short) request.getId(), CommandType.GetBusiData, new byte[] {0, 0, 0, 2, '{'}).toByteBuffer().array();
        // Handed straight to the handler; no socket or server is involved.
        new SocketDataHandler(context, null).onData(new PacketData(new DataInputStream(new ByteArrayInputStream(frame))));
        assertEquals(asList(StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue()), events.last());
    }
}
