package stubs;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.constant.CipherType;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.crypto.CipherHelper;
import com.bmob.btp.packet.PacketData;
import com.bmob.btp.packet.PacketWriter;
import com.bmob.btp.packet.crypto.CipherPacket;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the storage service that the file-transfer library (com.bmob) talks to; that service is
 * outside code that can't be had. On 127.0.0.1 it opens an index port (handshake one) and a job port
 * (handshake two, extra address, busi data) and speaks the library's frame format (PacketWriter/PacketData).
 * It decrypts what the client sends, derives its answer keys from it, checks the app id against its settings
 * file stubs/data/storage.json and answers the developer configuration (busi type 0) from that file.
 * Start by hand (prints its ports; optional fixed index port as argument):
 * mvn -q test-compile exec:java -Dexec.mainClass=stubs.StorageServerStub -Dexec.classpathScope=test
 */
public final class StorageServerStub implements Closeable {

    /** Statuses this server answers with; the client reports them as 30000 + status. */
    public static final int BAD_APP_ID = 1, BAD_SHAKE2_KEY = 2;

    private final JSONObject settings;
    private final ServerSocket index;
    private final ServerSocket job;
    private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();

    public StorageServerStub(int indexPort) throws IOException, JSONException {
        settings = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/storage.json")), StandardCharsets.UTF_8));
        InetAddress local = InetAddress.getByName("127.0.0.1");
        index = new ServerSocket(indexPort, 50, local);
        job = new ServerSocket(0, 50, local);
        accept(index);
        accept(job);
    }

    public int getIndexPort() {
        return index.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        index.close();
        job.close();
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

    /** Answers each frame with a frame of the same id and command; a frame it doesn't serve gets no answer. */
    private void serve(boolean isIndex, Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                PacketData frame = new PacketData(in);
                byte[] answer = isIndex ? handshakeOne(frame) : jobAnswer(frame);
                if (answer != null) {
                    socket.getOutputStream().write(new PacketWriter((short) frame.getCommandId(), frame.getCommand(), answer).toByteBuffer().array());
                }
            }
        } catch (IOException | JSONException e) {
            // the client went away or sent what this server can't read
        }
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

    private byte[] jobAnswer(PacketData frame) throws JSONException {
        byte[] ok = ByteUtils.toShortBytes(0);
        if (frame.getCommand() == CommandType.ShakeHands_Two) {
            // each issued key is good for one handshake two
            return issuedKeys.remove(open(frame, null).getString("shake2key")) ? ok : ByteUtils.toShortBytes(BAD_SHAKE2_KEY);
        }
        if (frame.getCommand() == CommandType.Extra_Address_Tracker) {
            // type 0: the address to connect to next time, this server's index port
            JSONObject next = new JSONObject().put("type", 0).put("ip", "127.0.0.1").put("port", String.valueOf(getIndexPort()));
            return concat(ok, new JSONArray().put(next).toString().getBytes(StandardCharsets.UTF_8));
        }
        if (frame.getCommand() == CommandType.GetBusiData && ByteUtils.bytesToInt(Arrays.copyOf(frame.getData(), 2)) == 0) {
            byte[] config = settings.getJSONObject("developerConfig").toString().getBytes(StandardCharsets.UTF_8);
            return concat(ok, ByteUtils.toShortBytes(0), config);
        }
        return null;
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
                + " on 127.0.0.1; set the preferences extra_ip=127.0.0.1, extra_port=" + server.getIndexPort());
        Thread.currentThread().join();
    }
}
