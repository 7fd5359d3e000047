/*
 * Stand-in, not part of the app: replaces the "today in history" web API (events of a day, the detail of one
 * event) and the image host (the QR code of the About screen, the events' pictures) with a small HTTP server
 * on this machine. It answers from the data file named by the system property stub.history.data (default
 * stubs/data/history.json), read again on every request; images are the PNG files in stubs/data.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class HistoryApiStub {

    /** Start by hand: the port (default 8090); the app reaches it with -Dcalendar.server=http://127.0.0.1:8090/ */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("history API stand-in on http://127.0.0.1:" + port + "/");
    }

    /** Starts the server on 127.0.0.1:port unless that port already serves one. */
    public static synchronized void start(int port) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/todayOnhistory/queryEvent.php", exchange -> answer(exchange, false));
        server.createContext("/todayOnhistory/queryDetail.php", exchange -> answer(exchange, true));
        server.createContext("/calendar/", HistoryApiStub::image);
        server.start();
    }

    private static final File DATA_DIR = new File("stubs/data");

    private static File dataFile() {
        return new File(System.getProperty("stub.history.data", new File(DATA_DIR, "history.json").getPath()));
    }

    private static void answer(HttpExchange exchange, boolean detail) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if (!data.get("key").getAsString().equals(query.get("key"))) {
            answer.addProperty("reason", "KEY ERROR!");
            answer.addProperty("error_code", 10001);
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/calendar/";
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            if (detail ? event.get("e_id").getAsString().equals(query.get("e_id")) : event.get("day").getAsString().equals(query.get("date"))) {
                result.add(detail ? detailOf(event, base) : listItemOf(event));
            }
        }
        if (result.size() == 0) {
            answer.addProperty("reason", detail ? "查询不到该事件" : "查询不到这一天的事件");
            answer.addProperty("error_code", 217701);
        } else {
            answer.addProperty("reason", "success");
            answer.add("result", result);
            answer.addProperty("error_code", 0);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject listItemOf(JsonObject event) {
        JsonObject item = new JsonObject();
        for (String name : new String[]{"day", "date", "title", "e_id"}) {
            item.add(name, event.get(name));
        }
        return item;
    }

    private static JsonObject detailOf(JsonObject event, String base) {
        JsonObject item = new JsonObject();
        for (String name : new String[]{"e_id", "title", "content"}) {
            item.add(name, event.get(name));
        }
        JsonArray pictures = new JsonArray();
        for (JsonElement name : event.getAsJsonArray("pictures")) {
            JsonObject picture = new JsonObject();
            picture.addProperty("pic_title", event.get("title").getAsString());
            picture.addProperty("id", pictures.size() + 1);
            picture.addProperty("url", base + name.getAsString());
            pictures.add(picture);
        }
        item.addProperty("picNo", String.valueOf(pictures.size()));
        item.add("picUrl", pictures);
        return item;
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(DATA_DIR, name);
        if (!name.endsWith(".png") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
