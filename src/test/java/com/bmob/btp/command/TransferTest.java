/*
 * Runs file transfers end to end against StorageServerStub, whose settings use 1024-byte blocks.
 * Uploads send UploadFile packets with an UploadTask and expect the stub to rebuild the same bytes
 * in its folder. Downloads send DownloadFile packets with a FileInfo and expect the file in the
 * app's download directory. The tests also cover a file the stub offers on connect, a socket
 * closed during an upload, and files that cannot be read or written. Each test checks the full
 * sequence of recorded events, progress included.
 */
package com.bmob.btp.command;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.bmob.v3.datatype.BmobFile;

import com.bmob.StandIn;
import com.bmob.btp.constant.CommandTarget;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.StatusCode;
import com.bmob.btp.download.DownloadTask;
import com.bmob.btp.packet.model.FileInfo;
import com.bmob.btp.packet.model.UploadTask;
import com.bmob.btp.request.Request;
import com.bmob.btp.request.TaskState;
import com.bmob.cache.CacheManager;
import com.bmob.connection.ConnectionManager;
import com.bmob.storage.DownloadDirectory;
import com.bmob.util.DeviceInfoUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/** Upload (UploadCommand), download (DownloadCommand2) and the extra-address downloads against the stand-in. */
public class TransferTest extends StandIn {

    /** Writes 3.5 blocks (1024 bytes each in the stand-in's settings) of random bytes. */
    private static byte[] write(File file) throws Exception {
        // 3584 bytes is three and a half 1024-byte blocks, so the last chunk is 512 bytes.
        byte[] bytes = new byte[3584];
        // Seeded with the name's hash, so the same name always gets the same bytes, and two files
        // with different names usually differ.
        new Random(file.getName().hashCode()).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private File downloaded(String name) {
        // The same directory the library writes downloads into, resolved from the app's files dir.
        return new File(new DownloadDirectory(context.getFilesDir()).getDownloadPath(), name);
    }

    /**
     * Matches how Events records onProgress and onStatus.
     */
    private static List<Object> progress(int percent) {
        return asList("progress", percent);
    }

    @Test
    public void uploadSendsEveryChunkAndTheStandInRebuildsTheFile() throws Exception {
        // Connects with the developer config fetched.
        assertEquals(SUCCESS, connect(true));
        for (String name : asList("photo.bin", "notes.txt")) {// notes.txt goes gzipped
            File file = new File(context.getCacheDir(), name);
            byte[] bytes = write(file);
            Events events = new Events();
            // Type 0 with an UploadTask that holds the local path.
            send(CommandType.UploadFile, 0, new UploadTask(file.getPath()), events);
            List<Object> done = events.last();
            // Element 3 of the success event is the BmobFile, and its url field must equal element
            // 2.
            BmobFile uploaded = (BmobFile) done.get(3);
            assertEquals(asList(SUCCESS, name, field(uploaded, "url"), uploaded), done);
            // 1024 and 2048 of 3584 bytes truncate to 28% and 57%; the later 99, 100 and 100 are
            // the values the upload reports at the end.
            assertEquals(asList(progress(0), progress(28), progress(57), progress(99), progress(100), progress(100), done), events.seen);
            assertArrayEquals(bytes, read(new File(server.getFolder(), name)));
            // The uploaded URL is remembered under "upload_" plus the local path.
            assertEquals(done.get(2), pref.getValue("upload_" + file.getPath(), null));
        }
    }

    @Test
    public void uploadResumesAfterTheHeldChunksAndResendsAMissingOne() throws Exception {
        assertEquals(SUCCESS, connect(true));
        File file = new File(context.getCacheDir(), "clip.bin");
        byte[] bytes = write(file);
        // an earlier upload left chunks 0 and 2 with the stand-in: chunk 3 goes, then chunk 1 when asked for
        File parts = new File(server.getFolder(), "clip.bin.parts");
        parts.mkdirs();
        // Chunk files in the parts folder are named by block index: "0" holds bytes 0 to 1023 and
        // "2" holds bytes 2048 to 3071.
        Files.write(new File(parts, "0").toPath(), Arrays.copyOfRange(bytes, 0, 1024));
        Files.write(new File(parts, "2").toPath(), Arrays.copyOfRange(bytes, 2048, 3072));
        Events events = new Events();
        send(CommandType.UploadFile, 0, new UploadTask(file.getPath()), events);
        assertEquals(SUCCESS, events.last().get(0));
        // With chunks 0 and 2 already held, progress follows the order in which chunks are sent:
        // chunk 3 first, then chunk 1 when the stub asks for it.
        assertEquals(asList(progress(99), progress(28), progress(100), progress(100), events.last()), events.seen);
        assertArrayEquals(bytes, read(new File(server.getFolder(), "clip.bin")));
    }

    @Test
    public void downloadWritesEachChunkAtItsOffsetIntoTheDownloadFolder() throws Exception {
        assertEquals(SUCCESS, connect(false));
        for (String name : asList("photo.bin", "notes.txt")) {// notes.txt comes gzipped
            byte[] bytes = write(new File(server.getFolder(), name));
            Events events = new Events();
            // CommandTarget.BEGIN is passed with the name when the download starts.
            send(CommandType.DownloadFile, 0, new FileInfo(name, CommandTarget.BEGIN), events);
            // Success carries the local path of the written file.
            List<Object> done = asList(SUCCESS, downloaded(name).getPath());
            assertEquals(done, events.last());
            assertEquals(asList(progress(0), progress(28), progress(57), progress(99), progress(100), done), events.seen);
            assertArrayEquals(bytes, read(downloaded(name)));
        }
    }

    @Test
    public void offeredFileIsFetchedRecordedAndReported() throws Exception {
        // notice.txt is one the stand-in's settings offer: its extra-address answer lists it for download
        byte[] bytes = write(new File(server.getFolder(), "notice.txt"));
        assertEquals(SUCCESS, connect(false));
        File reports = new File(server.getFolder(), "reports.log");
        // The reports file appears once the offered file has been fetched; the saved download task
        // is read only after that.
        DownloadTask task = await(() -> reports.exists() ? DeviceInfoUtil.getDownloadTasks(context, false).get(0) : null);
        // reported: the cache under the task's key is cleared on the stand-in's confirmation
        await(() -> CacheManager.getInstance(context).getItems(task.getCacheKey()).isEmpty() ? true : null);
        assertArrayEquals(bytes, read(downloaded("notice.txt")));
        assertEquals("127.0.0.1", pref.getValue("network_ip", null));
        // The report the stub logged names the task's cache key.
        assertTrue(new String(read(reports), "UTF-8").contains("\"key\":\"" + task.getCacheKey() + "\""));
    }

    @Test
    public void uploadOnASocketClosedMeanwhileFails() throws Exception {
        assertEquals(SUCCESS, connect(true));
        File file = new File(context.getCacheDir(), "clip.bin");
        write(file);
        Events events = new Events();
        Request request;
        // the upload takes the cache right after the stand-in's config: holding it, the caller closes the socket
        synchronized (CacheManager.class) {
            // Sent while this thread holds the CacheManager class lock.
            request = send(CommandType.UploadFile, 0, new UploadTask(file.getPath()), events);
            // Waits until some thread has a CacheManager frame at the top of its stack, so the
            // upload has reached that point before the socket is closed.
            await(() -> Thread.getAllStackTraces().values().stream()
                    .anyMatch(at -> at.length > 0 && at[0].getClassName().equals(CacheManager.class.getName())) ? true : null);
            // Closed before the lock is released, so the upload continues on a socket that is
            // already closed.
            ConnectionManager.currentSocket.close();
        }
        assertEquals(asList(StatusCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue()), events.last());
        // The request's private state field ends as FAILED.
        assertEquals(TaskState.FAILED, field(request, "state"));
    }

    @Test
    public void transfersThatCannotReadOrWriteTheirFileFail() throws Exception {
        assertEquals(SUCCESS, connect(true));
        File missing = new File(context.getCacheDir(), "gone.bin");
        Events upload = new Events();
        // The file was never written, so the upload cannot read it.
        send(CommandType.UploadFile, 0, new UploadTask(missing.getPath()), upload);
        assertEquals(asList(StatusCode.SDK_ERROR_UPLOADING_EXCEPTION.getValue()), upload.last());
        // Failing does not create the missing file.
        assertFalse(missing.exists());

        // a folder in the download folder under the file's name
        write(new File(server.getFolder(), "photo.bin"));
        // A directory with the file's name blocks the download from writing it.
        downloaded("photo.bin").mkdirs();
        Events download = new Events();
        send(CommandType.DownloadFile, 0, new FileInfo("photo.bin", CommandTarget.BEGIN), download);
        // This write failure is reported as SDK_ERROR_PARSE_EXCEPTION.
        assertEquals(asList(StatusCode.SDK_ERROR_PARSE_EXCEPTION.getValue()), download.last());
    }
}
