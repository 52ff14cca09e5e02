// Replacement server paths of the "mine" area: banner list, buy link, feedback, update check on the older
// host, and the recommender-code lookup and registration. Registrations are kept in memory.
package moserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class MineRoutes {

    static void register(MoServer server) {
        server.route("www.server.example/api/get_app_info", r -> banners(server, r));
        server.route("www.server.example/api/get_buy_url", r -> buyUrl(server, r));
        server.route("www.server.example/api/set_wq_feed", r -> MoServer.text(r.json(), "contents").isEmpty()
                ? MoServer.refuse(1, "反馈内容为空") : server.store(r, "set_wq_feed"));
        server.route("www.appserver.example/api/checkversion", r -> {
            JsonObject versions = server.data("versions").getAsJsonObject();
            String model = r.query.getOrDefault("model", "");
            return MoServer.ok(versions.has(model) ? versions.get(model) : versions.get("default"));
        });
        server.route("www.server.example/api/get_shop_info", r -> shopInfo(server, r));
        server.route("www.server.example/api/check_serial", r -> checkSerial(server, r));
        server.route("www.server.example/api/set_recommend", r -> setRecommend(server, r));
        server.route("www.server.example/download/mo.apk", r -> apk(r.path));
    }

    /** The package file asked for: a zip whose one entry (fixed time, so every answer is the same) holds the file's path, some kilobytes long. */
    private static byte[] apk(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setLevel(0);
            ZipEntry entry = new ZipEntry("assets/name.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write((path + "\n").repeat(200).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Banner pictures for the app and page asked for. */
    private static Object banners(MoServer server, MoServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement item : server.data("mine/banners").getAsJsonArray()) {
            JsonObject banner = item.getAsJsonObject();
            if (MoServer.text(banner, "app").equals(r.query.get("app"))
                    && MoServer.text(banner, "position").equals(r.query.get("position"))) {
                out.add(banner);
            }
        }
        return MoServer.ok(out);
    }

    /** The store page for the posted phone model ({message: url}). */
    private static Object buyUrl(MoServer server, MoServer.Request r) {
        JsonObject urls = server.data("mine/buy").getAsJsonObject();
        String model = MoServer.text(r.json(), "model");
        JsonObject answer = MoServer.ok(new JsonObject());
        answer.addProperty("message", (urls.has(model) ? urls.get(model) : urls.get("default")).getAsString());
        return answer;
    }

    private static JsonObject shop(MoServer server, String number) {
        for (JsonElement item : server.data("mine/shops").getAsJsonArray()) {
            if (MoServer.text(item.getAsJsonObject(), "recommend_num").equals(number)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The shop behind a recommender code: code 0 with its data, -1 when there is none. */
    private static Object shopInfo(MoServer server, MoServer.Request r) {
        JsonObject shop = shop(server, r.query.getOrDefault("recommend_num", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", shop == null ? -1 : 0);
        answer.add("data", shop);
        return answer;
    }

    /** A registration made earlier for this serial (code -2) or this phone (code -3). */
    private static JsonObject registered(MoServer server, String serial, String imei) {
        for (JsonObject made : server.stored.getOrDefault("set_recommend", java.util.List.of())) {
            if (MoServer.text(made, "serial").equals(serial)) {
                return answer("-2", made);
            }
            if (MoServer.text(made, "imei").equals(imei)) {
                return answer("-3", null);
            }
        }
        return null;
    }

    private static JsonObject answer(String code, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.add("data", data);
        return answer;
    }

    private static Object checkSerial(MoServer server, MoServer.Request r) {
        String serial = r.query.getOrDefault("serial", "");
        if (serial.isEmpty()) {
            return answer("-4", null);
        }
        JsonObject made = registered(server, serial, r.query.getOrDefault("imei", ""));
        return made != null ? made : answer("0", null);
    }

    /** Registers the code for the serial and phone, once each. */
    private static Object setRecommend(MoServer server, MoServer.Request r) {
        String serial = r.query.getOrDefault("serial", "");
        JsonObject shop = shop(server, r.query.getOrDefault("recommend_num", ""));
        if (serial.isEmpty()) {
            return answer("-4", null);
        }
        if (shop == null) {
            return answer("-5", null);
        }
        if ("0".equals(MoServer.text(shop, "status"))) {
            return answer("-6", null);
        }
        JsonObject made = registered(server, serial, r.query.getOrDefault("imei", ""));
        if (made != null) {
            return made;
        }
        JsonObject record = new JsonObject();
        for (String key : new String[]{"recommend_num", "serial", "imei", "version"}) {
            record.addProperty(key, r.query.getOrDefault(key, ""));
        }
        record.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        server.stored.computeIfAbsent("set_recommend", k -> new java.util.ArrayList<>()).add(record);
        return answer("0", record);
    }
}
