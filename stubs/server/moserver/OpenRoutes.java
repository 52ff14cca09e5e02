// Replacement server paths of the tools that open something: mini web apps and recommended apps,
// the see-every-day list, the Letv reward check and page, the music billboard and songs, and the
// app types of installed packages. Claimed Letv rewards are kept in memory.
package moserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class OpenRoutes {

    /** Activation ids whose Letv reward page has been opened. */
    static final Set<String> claimed = new HashSet<>();

    static void register(MoServer server) {
        server.route("www.server.example/api/get_small_app", r -> MoServer.ok(server.data("open/smallapp")));
        server.route("www.server.example/api/recappgroup", r -> r.query.getOrDefault("imei", "").isEmpty() ? MoServer.refuse(400, "缺少 imei") : MoServer.ok(server.data("open/recapps")));
        server.route("www.server.example/api/seeeveryday", r -> seeEveryDay(server));
        server.route("www.server.example/api/leCheck", r -> {
            String aid = MoServer.text(r.json(), "aid");
            return aid.isEmpty() || claimed.contains(aid) ? MoServer.refuse(1, "不在活动范围") : MoServer.ok(new JsonObject());
        });
        server.route("www.server.example/api/leReward", r -> {
            String aid = r.query.getOrDefault("aid", "");
            return aid.isEmpty() || !claimed.add(aid) ? "<html><body>奖励已领取或无效</body></html>"
                    : "<html><body>乐视会员奖励已发放：" + aid + "</body></html>";
        });
        server.route("tingapi.ting.baidu.com/v1/restserver/ting", r -> music(server, r));
        server.route("api.wandoujia.com/v1/apps", r -> appTypes(server, r));
    }

    /** The see-every-day items in their sort order ({ret, message:[...]}). */
    private static Object seeEveryDay(MoServer server) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : server.data("open/seeeveryday").getAsJsonArray()) {
            items.add(item.getAsJsonObject());
        }
        items.sort(Comparator.comparingInt(item -> item.get("sort").getAsInt()));
        JsonArray message = new JsonArray();
        items.forEach(message::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.add("message", message);
        return answer;
    }

    /** Billboard pages (offset, size) and one song's details by id; an unknown song gives error 22001. */
    private static Object music(MoServer server, MoServer.Request r) {
        JsonArray songs = server.data("open/songs").getAsJsonArray();
        JsonObject answer = new JsonObject();
        if ("baidu.ting.billboard.billList".equals(r.query.get("method"))) {
            int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
            int size = Integer.parseInt(r.query.getOrDefault("size", "10"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(songs.size(), offset + size); i++) {
                JsonObject song = songs.get(i).getAsJsonObject();
                JsonObject entry = new JsonObject();
                entry.add("song_id", song.get("song_id"));
                entry.add("title", song.get("title"));
                page.add(entry);
            }
            answer.add("song_list", page);
            answer.addProperty("error_code", 22000);
            return answer;
        }
        for (JsonElement item : songs) {
            JsonObject song = item.getAsJsonObject();
            if (MoServer.text(song, "song_id").equals(r.query.get("songid"))) {
                JsonObject info = song.deepCopy();
                info.remove("file_link");
                JsonObject bitrate = new JsonObject();
                bitrate.add("file_link", song.get("file_link"));
                answer.add("songinfo", info);
                answer.add("bitrate", bitrate);
                answer.addProperty("error_code", 22000);
                return answer;
            }
        }
        answer.addProperty("error_code", 22001);
        return answer;
    }

    /** The known type of each package asked for in pns ("{,a,b,}"), as a plain list. */
    private static Object appTypes(MoServer server, MoServer.Request r) {
        Set<String> asked = new HashSet<>(List.of(r.query.getOrDefault("pns", "").replaceAll("[{}]", "").split(",")));
        JsonArray out = new JsonArray();
        for (JsonElement item : server.data("open/apptypes").getAsJsonArray()) {
            if (asked.contains(MoServer.text(item.getAsJsonObject(), "packageName"))) {
                out.add(item);
            }
        }
        return out;
    }
}
