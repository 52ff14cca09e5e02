// Replacement server paths of the emoji area: the emoji site's category and pack pages on pic.sogou.com
// (HTML shaped as utils/SosoEmojiParser reads it), the sticker API on open-api.biaoqingmm.com (keyword
// search, paged; hot tags) and the GIF images of both, from stubs/server/data/emoji.
package moserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class EmojiRoutes {

    static final String SITE = "http://pic.sogou.com/pic/emo/";
    static final String API_IMAGES = "http://open-api.biaoqingmm.com/img/";
    static final int IMAGES_PER_PACK = 4;

    static void register(MoServer server) {
        server.route("pic.sogou.com/pic/emo/classify.jsp", r -> classify(server, r));
        server.route("pic.sogou.com/pic/emo/pack.jsp", r -> pack(server, r));
        server.route("open-api.biaoqingmm.com/open-api/stickers/search", r -> search(server, r));
        server.route("open-api.biaoqingmm.com/open-api/tags/hot", r -> hotTags(server));
        File[] images = new File(System.getProperty("moserver.data", "stubs/server/data"), "emoji/img").listFiles();
        for (File image : images == null ? new File[0] : images) {
            MoServer.Route bytes = r -> {
                try {
                    return Files.readAllBytes(image.toPath());
                } catch (IOException e) {
                    return null;
                }
            };
            server.route("pic.sogou.com/pic/emo/img/" + image.getName(), bytes);
            server.route("open-api.biaoqingmm.com/img/" + image.getName(), bytes);
        }
    }

    private static List<JsonObject> packs(MoServer server) {
        List<JsonObject> packs = new ArrayList<>();
        for (JsonElement item : server.data("emoji/packs").getAsJsonArray()) {
            packs.add(item.getAsJsonObject());
        }
        packs.sort((a, b) -> b.get("users").getAsInt() - a.get("users").getAsInt());
        return packs;
    }

    private static String image(JsonObject pack, int index) {
        return "p" + pack.get("id").getAsInt() + "_" + index + ".gif";
    }

    private static boolean has(JsonObject pack, String value) {
        for (JsonElement item : pack.getAsJsonArray("words")) {
            if (item.getAsString().contains(value)) {
                return true;
            }
        }
        return false;
    }

    /** A category page: its packs, most used first, each with title, users and three thumbnails. */
    private static Object classify(MoServer server, MoServer.Request r) {
        String tag = r.query.get("tagname");
        String category = r.query.getOrDefault("id", "") + (tag == null ? "" : "/" + tag);
        StringBuilder html = new StringBuilder("<html><body>\n");
        for (JsonObject pack : packs(server)) {
            if (!pack.getAsJsonArray("classes").contains(new JsonPrimitive(category))) {
                continue;
            }
            String url = SITE + "pack.jsp?id=" + pack.get("id").getAsInt();
            html.append("<a class=\"emo-tit-recall\" href=\"").append(url).append("\">").append(MoServer.text(pack, "title"))
                    .append("</a><a href=\"").append(url).append("\" class=\"more-emo\">").append(pack.get("users").getAsInt())
                    .append("人在用</a><ul class=\"noscroll-list\">\n");
            for (int i = 1; i <= 3; i++) {
                html.append("<li>\n<a href=\"").append(url).append("\"><img rsrc=\"").append(SITE).append("img/")
                        .append(image(pack, i)).append("\"></a></li>");
            }
            html.append("</ul>\n");
        }
        return html.append("</body></html>").toString();
    }

    /** A pack page: one show-layer per image of the pack asked for. */
    private static Object pack(MoServer server, MoServer.Request r) {
        for (JsonObject pack : packs(server)) {
            if (pack.get("id").getAsString().equals(r.query.get("id"))) {
                StringBuilder html = new StringBuilder("<html><body><h1>" + MoServer.text(pack, "title") + "</h1>\n");
                for (int i = 1; i <= IMAGES_PER_PACK; i++) {
                    html.append("<div class=\"show-layer\"><img rsrc=\"").append(SITE).append("img/").append(image(pack, i)).append("\"></div>\n");
                }
                return html.append("</body></html>").toString();
            }
        }
        return null;
    }

    private static JsonObject list(int count, JsonArray datas) {
        JsonObject answer = new JsonObject();
        answer.addProperty("count", count);
        answer.add("datas", datas);
        answer.addProperty("errorCode", 0);
        return answer;
    }

    /** Stickers of the packs whose title or words hold the keyword, page (from 1) of size. */
    private static Object search(MoServer server, MoServer.Request r) {
        String keyword = r.query.getOrDefault("keyword", "").trim();
        int page = Integer.parseInt(r.query.getOrDefault("page", "1"));
        int size = Integer.parseInt(r.query.getOrDefault("size", "20"));
        List<String> found = new ArrayList<>();
        for (JsonObject pack : packs(server)) {
            if (!keyword.isEmpty() && (MoServer.text(pack, "title").contains(keyword) || has(pack, keyword))) {
                for (int i = 1; i <= IMAGES_PER_PACK; i++) {
                    found.add(API_IMAGES + image(pack, i));
                }
            }
        }
        JsonArray datas = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(found.size(), page * size); i++) {
            JsonObject sticker = new JsonObject();
            sticker.addProperty("main", found.get(i));
            datas.add(sticker);
        }
        return list(found.size(), datas);
    }

    /** Hot tags in the listed order, each with the first image of the most used pack carrying it. */
    private static Object hotTags(MoServer server) {
        JsonArray datas = new JsonArray();
        for (JsonElement text : server.data("emoji/tags").getAsJsonArray()) {
            for (JsonObject pack : packs(server)) {
                if (has(pack, text.getAsString())) {
                    JsonObject tag = new JsonObject();
                    tag.addProperty("text", text.getAsString());
                    tag.addProperty("cover", API_IMAGES + image(pack, 1));
                    datas.add(tag);
                    break;
                }
            }
        }
        return list(datas.size(), datas);
    }
}
