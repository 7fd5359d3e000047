package stubs;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.constant.CipherType;
import com.bmob.btp.constant.CommandTarget;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.constant.ExtraAddressType;
import com.bmob.btp.constant.TransferState;
import com.bmob.btp.crypto.CipherHelper;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.packet.PacketWriter;
import com.bmob.btp.packet.crypto.CipherPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the storage service that the file-transfer library (com.bmob) talks to; that service is
 * outside code that can't be had. On 127.0.0.1 it opens an index port (handshake one) and a job port
 * (handshake two, extra address, busi data) and speaks the library's frame format (PacketWriter/PacketData).
 * It decrypts what the client sends, derives its answer keys from it, checks the app id against its settings
 * file stubs/data/storage.json and answers the developer configuration (busi type 0) from that file.
 * The other busi types it works out from the request and the files it holds in a fresh temp folder (getFolder):
 * thumbnail (1) and slice task (4) are plain stand-ins, no image or video work, made from the named file; report
 * batches (2) and play statistics (6) are stored in reports.log, one that carries nothing is refused; the client's
 * address as this server saw it (3); play address (5) and file address (7) of a held file; delete (8). A file it
 * does not hold gets the error answer of its type. The extra-address answer offers the held files that the settings
 * name under "offers" for download. Uploads are stored as chunk files by index and rebuilt into the file, downloads
 * served from the held file, in blocks of the settings' blockSize, gzipped when the name matches the settings' "gzip".
 * Start by hand (prints its ports and folder; optional fixed index port as argument):
 * mvn -q test-compile exec:java -Dexec.mainClass=stubs.StorageServerStub -Dexec.classpathScope=test
 */
public final class StorageServerStub implements Closeable {

    /** Statuses this server answers with; the client reports them as 30000 + status. */
    public static final int BAD_APP_ID = 1, BAD_SHAKE2_KEY = 2, NO_SUCH_FILE = 3;

    private static final byte[] OK = {0, 0};

    private final JSONObject settings;
    private final ServerSocket index;
    private final ServerSocket job;
    private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();
    private final File folder;
    private final int block;

    public StorageServerStub(int indexPort) throws IOException, JSONException {
        settings = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/storage.json")), StandardCharsets.UTF_8));
        InetAddress local = InetAddress.getByName("127.0.0.1");
        index = new ServerSocket(indexPort, 50, local);
        job = new ServerSocket(0, 50, local);
        folder = Files.createTempDirectory("storage-stand-in").toFile();
        block = settings.getInt("blockSize");
        accept(index);
        accept(job);
    }

    public int getIndexPort() {
        return index.getLocalPort();
    }

    /** The folder of the files this server holds. */
    public File getFolder() {
        return folder;
    }

    @Override
    public void close() throws IOException {
        index.close();
        job.close();
        delete(folder);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private void accept(final ServerSocket server) {
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = server.accept();
                        start(new Runnable() {
                            @Override
                            public void run() {
                                serve(server == index, client);
                            }
                        });
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers each frame with frames of the same id and command; a frame it doesn't serve gets no answer. */
    private void serve(boolean isIndex, Socket client) {
        Map<Integer, Transfer> transfers = new HashMap<>();// this connection's uploads and downloads by request id
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                PacketData frame = new PacketData(in);
                byte[] answer = isIndex ? handshakeOne(frame) : jobAnswer(frame, socket, transfers);
                if (answer != null) {
                    send(socket.getOutputStream(), frame, answer);
                }
            }
        } catch (IOException | JSONException e) {
            // the client went away or sent what this server can't read
        }
    }

    private static void send(OutputStream out, PacketData frame, byte[]... parts) throws IOException {
        out.write(new PacketWriter((short) frame.getCommandId(), frame.getCommand(), concat(parts)).toByteBuffer().array());
    }

    /** The request's JSON: CipherPacket(AES(key in the packet) over DES(desKey)); the DES key starts with id, command and version. */
    private static JSONObject open(PacketData frame, byte[] desKeyTail) throws JSONException {
        byte[] packet = frame.getData();
        byte[] aesKey = Arrays.copyOfRange(packet, 2, 2 + packet[1]);
        byte[] id = ByteUtils.toShortBytes(frame.getCommandId());
        byte[] desKey = concat(new byte[] {id[0], id[1], (byte) frame.getCommand().getValue(), 1}, desKeyTail == null ? aesKey : desKeyTail);
        byte[] plain = CipherHelper.decrypt(CipherHelper.decrypt(new CipherPacket(packet, null, (byte) 1).decode(), aesKey, CipherType.AES),
                Arrays.copyOf(desKey, 8), CipherType.DES);
        return new JSONObject(new String(plain, StandardCharsets.UTF_8));
    }

    /** status 0, one byte, a fresh AES key, then AES(key) over DES(client address + device id) over the Session JSON. */
    private byte[] handshakeOne(PacketData frame) throws IOException, JSONException {
        JSONObject hello = open(frame, new byte[] {1, 1, 1, 1});
        if (!hello.getString("appId").equals(settings.getString("appId"))) {
            return ByteUtils.toShortBytes(BAD_APP_ID);
        }
        String shake2key = UUID.randomUUID().toString();
        issuedKeys.add(shake2key);
        byte[] session = new JSONObject().put("host", "127.0.0.1").put("port", job.getLocalPort())
                .put("shake2key", shake2key).toString().getBytes(StandardCharsets.UTF_8);
        byte[] clientKey = concat(InetAddress.getByName(hello.getString("network")).getAddress(),
                hello.getString("deviceId").getBytes(StandardCharsets.UTF_8));
        byte[] answerKey = ByteUtils.randomKey();
        byte[] sealed = CipherHelper.encrypt(CipherHelper.encrypt(new CipherPacket(session, null, (byte) 1).toBytes(),
                Arrays.copyOf(clientKey, 8), CipherType.DES), answerKey, CipherType.AES);
        return concat(ByteUtils.toShortBytes(0), new byte[] {0}, answerKey, sealed);
    }

    private byte[] jobAnswer(PacketData frame, Socket socket, Map<Integer, Transfer> transfers) throws IOException, JSONException {
        if (frame.getCommand() == CommandType.ShakeHands_Two) {
            // each issued key is good for one handshake two
            return issuedKeys.remove(open(frame, null).getString("shake2key")) ? OK : ByteUtils.toShortBytes(BAD_SHAKE2_KEY);
        }
        if (frame.getCommand() == CommandType.Extra_Address_Tracker) {
            // type 0: the address to connect to next time, this server's index port
            JSONObject next = new JSONObject().put("type", 0).put("ip", "127.0.0.1").put("port", String.valueOf(getIndexPort()));
            JSONArray answer = new JSONArray().put(next);
            // type DOWNLOAD: each file named in the settings' offers that this server holds, for the device to fetch
            JSONArray offers = settings.getJSONArray("offers");
            for (int i = 0; i < offers.length(); i++) {
                File offer = new File(folder, offers.getString(i));
                if (offer.isFile()) {
                    answer.put(new JSONObject().put("type", ExtraAddressType.DOWNLOAD).put("key", hash(offer))
                            .put("name", offer.getName()).put("length", offer.length()));
                }
            }
            return concat(OK, utf8(answer));
        }
        if (frame.getCommand() == CommandType.GetBusiData) {
            busiData(socket, frame);
        } else if (frame.getCommand() == CommandType.UploadFile) {
            upload(socket.getOutputStream(), frame, transfers);
        } else if (frame.getCommand() == CommandType.DownloadFile) {
            download(socket.getOutputStream(), frame, transfers);
        }
        return null;
    }

    /** A file on its way up or down: its blocks, whether they go gzipped, and how wide a block index is on the wire. */
    private final class Transfer {
        final File file;
        final int n;
        final boolean gzip;
        final int wide;// 0: 2-byte indexes, 1: 4-byte ones, the config's mode

        Transfer(String name, long size) throws JSONException {
            file = new File(folder, name);
            n = chunks(size);
            gzip = name.matches(settings.getString("gzip"));
            wide = n > 0xFFFF ? 1 : 0;
        }

        byte[] index(int i) {
            return wide == 1 ? ByteUtils.toIntBytes(i) : ByteUtils.toShortBytes(i);
        }

        /** Where chunk i of an upload is kept. */
        File part(int i) {
            return new File(file.getPath() + ".parts", String.valueOf(i));
        }

        /** The chunk after the last one held. */
        int next() {
            int next = n;
            while (next > 0 && !part(next - 1).exists()) {
                next--;
            }
            return next;
        }
    }

    /**
     * The first frame names the file (UploadTask); its config answer asks for all chunks, or, when chunks of an
     * earlier upload are held, for those after the last of them. Each chunk (type, index, data) is kept by its
     * index; once the last is held, a missing one is asked for again, and with none missing the file is rebuilt.
     */
    private void upload(OutputStream out, PacketData frame, Map<Integer, Transfer> transfers) throws IOException, JSONException {
        byte[] data = frame.getData();
        Transfer upload = transfers.get(frame.getCommandId());
        if (upload == null) {
            JSONObject task = json(data);
            upload = new Transfer(task.getString("name"), task.getLong("size"));
            transfers.put(frame.getCommandId(), upload);
            int next = upload.next();
            send(out, frame, OK, new byte[1], utf8(new JSONObject().put("blockSize", block).put("mode", upload.wide)
                    .put("offsetType", upload.wide).put("compressType", upload.gzip ? 1 : 0).put("offset", next)
                    .put("responseType", next == 0 ? CommandTarget.UPLOAD_FROM_START : CommandTarget.RESUME_UPLOAD)
                    .put("type", next == 0 ? TransferState.NEW : TransferState.RESUME)));
        } else {
            byte[] chunk = Arrays.copyOfRange(data, 3 + 2 * upload.wide, data.length);
            File part = upload.part(ByteUtils.bytesToInt(Arrays.copyOfRange(data, 1, 3 + 2 * upload.wide)));
            part.getParentFile().mkdirs();
            Files.write(part.toPath(), upload.gzip ? gunzip(chunk) : chunk);
        }
        if (upload.next() == upload.n) {
            int missing = 0;
            while (missing < upload.n && upload.part(missing).exists()) {
                missing++;
            }
            if (missing < upload.n) {
                send(out, frame, OK, new byte[] {1, CommandTarget.RESEND_CHUNK}, upload.index(missing));
                return;
            }
            try (OutputStream file = new FileOutputStream(upload.file)) {
                for (int i = 0; i < upload.n; i++) {
                    file.write(Files.readAllBytes(upload.part(i).toPath()));
                }
            }
            delete(upload.part(0).getParentFile());
            transfers.remove(frame.getCommandId());
            send(out, frame, OK, new byte[] {1, CommandTarget.UPLOAD_COMPLETE}, upload.index(0), utf8(fileResult(upload.file)));
        }
    }

    /**
     * The first frame names the file (FileInfo); its config answer gives size, block size, index width and gzip.
     * Then the client says where to begin (type, index) and each block from there goes in a frame of its own
     * (flag, index, data); its word that it has all ends the download.
     */
    private void download(OutputStream out, PacketData frame, Map<Integer, Transfer> transfers) throws IOException, JSONException {
        byte[] data = frame.getData();
        Transfer download = transfers.get(frame.getCommandId());
        if (download == null) {
            File file = new File(folder, json(data).getString("name"));
            if (!file.isFile()) {
                send(out, frame, ByteUtils.toShortBytes(NO_SUCH_FILE), new byte[1]);
                return;
            }
            download = new Transfer(file.getName(), file.length());
            transfers.put(frame.getCommandId(), download);
            send(out, frame, OK, new byte[1], utf8(new JSONObject().put("fileSize", file.length()).put("blockSize", block)
                    .put("mode", download.wide).put("transferMode", download.wide).put("encodeType", download.gzip ? 1 : 0)));
        } else if (data[0] == CommandTarget.COMPLETE) {
            transfers.remove(frame.getCommandId());
        } else {
            byte[] bytes = Files.readAllBytes(download.file.toPath());
            for (int i = ByteUtils.bytesToInt(Arrays.copyOfRange(data, 1, data.length)); i < download.n; i++) {
                byte[] chunk = Arrays.copyOfRange(bytes, i * block, Math.min(bytes.length, (i + 1) * block));
                send(out, frame, OK, new byte[] {1}, download.index(i), download.gzip ? gzip(chunk) : chunk);
            }
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteUtils.compress(new ByteArrayInputStream(data), out);
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) > 0;) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** The request's JSON after its 2-byte busi type. */
    private static JSONObject json(byte[] data) throws JSONException {
        return new JSONObject(data.length > 2 ? new String(data, 2, data.length - 2, StandardCharsets.UTF_8) : "{}");
    }

    /** Busi type t (2 bytes, the key its answers carry), then the request's JSON naming a file by name or filename. */
    private void busiData(Socket socket, PacketData frame) throws IOException, JSONException {
        byte[] data = frame.getData();
        byte[] key = Arrays.copyOf(data, 2);
        int t = ByteUtils.bytesToInt(key);
        JSONObject in = json(data);
        String name = in.optString("name", in.optString("filename"));
        File file = new File(folder, name);
        OutputStream out = socket.getOutputStream();
        JSONObject answer = new JSONObject();
        if (t == 0) {
            answer = settings.getJSONObject("developerConfig");
        } else if (t == 1) {
            // the path names the scale model asked for (by its index in the developer config), the key is the file's hash
            answer.put("result", file.isFile() ? 1 : 0);
            if (file.isFile()) {
                String model = settings.getJSONObject("developerConfig").getJSONArray("scaleModels").getString(in.getInt("type"));
                answer.put("key", hash(file)).put("path", model + "/" + name);
            }
        } else if (t == 2 || t == 6) {
            answer.put("r", store(t, in) ? 1 : 0);
        } else if (t == 3) {
            answer.put("ip", socket.getInetAddress().getHostAddress()).put("serverTime", System.currentTimeMillis() / 1000);
        } else if (t == 4 && file.isFile()) {
            // the file cut into slices of the block size: running, a progress answer per slice, then their byte ranges
            send(out, frame, OK, key, utf8(new JSONObject().put("result", 1)));
            int n = chunks(file.length());
            StringBuilder ranges = new StringBuilder();
            for (int i = 0; i < n; i++) {
                ranges.append(i * block).append('-').append(Math.min(file.length(), (i + 1L) * block)).append('\n');
                send(out, frame, OK, key, utf8(new JSONObject().put("result", 9).put("percent", 100 * (i + 1) / n)));
            }
            answer.put("result", 3).put("content", ranges.toString());
        } else if (t == 4 || t == 5) {
            // no such file: the slice task failed, the play address can't be made
            answer = file.isFile() ? fileResult(file).put("result", 1) : answer.put("result", 2);
        } else if (t == 7 && !file.isFile()) {
            send(out, frame, ByteUtils.toShortBytes(NO_SUCH_FILE));
            return;
        } else if (t == 7) {
            answer = fileResult(file);
        } else if (t == 8) {
            answer.put("r", file.isFile() && file.delete());
        } else {
            return;
        }
        send(out, frame, OK, key, utf8(answer));
    }

    /** Stores a report batch (2) or play statistics (6) as a line of reports.log; one that carries nothing is refused. */
    private synchronized boolean store(int t, JSONObject in) throws IOException, JSONException {
        JSONArray items = t == 2 ? in.getJSONArray("items") : new JSONArray().put(in);
        boolean filled = false;
        for (int i = 0; i < items.length(); i++) {
            filled |= items.getJSONObject(i).length() > 0;
        }
        if (filled) {
            Files.write(new File(folder, "reports.log").toPath(), (t + " " + in + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return filled;
    }

    /** A held file's address: its group is its content hash, its url the developer dns + group/name. */
    private JSONObject fileResult(File file) throws IOException, JSONException {
        String group = hash(file);
        String path = group + "/" + file.getName();
        return new JSONObject().put("filename", file.getName()).put("group", group).put("path", path)
                .put("url", settings.getJSONObject("developerConfig").getString("dns") + path);
    }

    private static String hash(File file) throws IOException {
        return Integer.toHexString(Arrays.hashCode(Files.readAllBytes(file.toPath())));
    }

    /** How many blocks a file of this size takes, at least one. */
    private int chunks(long size) {
        return (int) Math.max(1, (size + block - 1) / block);
    }

    private static byte[] utf8(Object json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        StorageServerStub server = new StorageServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("storage stand-in: index port " + server.getIndexPort() + ", job port " + server.job.getLocalPort()
                + " on 127.0.0.1, files in " + server.folder + "; set the preferences extra_ip=127.0.0.1, extra_port=" + server.getIndexPort());
        Thread.currentThread().join();
    }
}
