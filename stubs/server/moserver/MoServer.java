// Replacement for the servers the app talks to (its own backend under .example and the outside APIs it
// calls). It serves only the paths the app calls, answering each from its own data files in
// stubs/server/data and from what the request carries. The activation endpoint is a licence server:
// it always refuses.
package moserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoServer {

    /** What one request brings: host, path, query parameters and the posted body. */
    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String host, String path, Map<String, String> query, String body) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public JsonObject json() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    public interface Route {
        Object answer(Request request);
    }

    private static MoServer running;

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, Route> routes = new HashMap<>();
    /** Posted data the server keeps, by path (feedback, usage statistics, ...). */
    public final Map<String, List<JsonObject>> stored = new HashMap<>();

    /** Starts the server once per JVM on port 80 (the port the app's http URLs use) of 127.0.0.1 or -Dmoserver.address. */
    public static synchronized MoServer start() throws IOException {
        if (running == null) {
            running = new MoServer(new File(System.getProperty("moserver.data", "stubs/server/data")), 80);
        }
        return running;
    }

    MoServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        routes.put("www.server.example/api/activate", this::activate);
        routes.put("www.server.example/api/mobileconfig", r -> ok(data("mobileconfig")));
        routes.put("www.server.example/api/checkversion", this::checkVersion);
        routes.put("www.server.example/api/get_common", this::common);
        routes.put("www.server.example/api/static", r -> store(r, "static"));
        // Each area of the app has its routes in its own file beside this one.
        OldRoutes.register(this);
        MineRoutes.register(this);
        EmojiRoutes.register(this);
        OpenRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress(System.getProperty("moserver.address", "127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves a path of a host ("host/path"). */
    public void route(String hostPath, Route answer) {
        routes.put(hostPath, answer);
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        Request request = new Request(host, path, query, readBody(exchange.getRequestBody()));
        Route route = routes.get(host + path);
        Object answer = route == null ? null : route.answer(request);
        byte[] bytes = answer == null ? "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8)
                : (answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? (bytes[0] == 'G' ? "image/gif" : "image/png")
                : answer instanceof String && ((String) answer).startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public JsonElement data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name + ".json").toPath()),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("ret", 0);
        answer.addProperty("message", "ok");
        answer.add("data", data);
        return answer;
    }

    public static JsonObject refuse(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("ret", code);
        answer.addProperty("message", message);
        return answer;
    }

    /** The licence server: every serial and device is refused. */
    private Object activate(Request request) {
        JsonObject body = request.json();
        String serial = text(body, "serial");
        return serial.isEmpty() ? refuse(403, "设备 " + text(body, "imei") + " 未激活") : refuse(403, "激活码 " + serial + " 无效");
    }

    /** A posted field as text; missing or null gives "". */
    public static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    /** The newest version for the phone model, or the default one. */
    private Object checkVersion(Request request) {
        JsonObject versions = data("versions").getAsJsonObject();
        String model = request.query.getOrDefault("model", "");
        return ok(versions.has(model) ? versions.get(model) : versions.get("default"));
    }

    /** Common texts by title, in the list shape the app reads ({ret, message:[{name, content}]}). */
    private Object common(Request request) {
        JsonObject texts = data("common").getAsJsonObject();
        String title = request.query.getOrDefault("title", "");
        if (!texts.has(title)) {
            return refuse(404, "没有 " + title);
        }
        JsonObject item = new JsonObject();
        item.addProperty("name", title);
        item.add("content", texts.get(title));
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.add("message", new Gson().toJsonTree(List.of(item)));
        return answer;
    }

    public Object store(Request request, String name) {
        stored.computeIfAbsent(name, k -> new ArrayList<>()).add(request.json());
        return ok(new JsonObject());
    }
}
