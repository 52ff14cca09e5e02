// Replacement server paths of the older screen-crack insurance screens: the insurance form post, the
// policy query by device, and the second insurer's policy query. The backend's paths are https, so
// they are also served on port 443 with the self-signed key in data/old/https.p12 (the tests trust it
// through -Djavax.net.ssl.trustStore).
package moserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class OldRoutes {

    static void register(MoServer server) {
        server.route("www.backend.example/api/insurance", r -> insure(server, r));
        server.route("www.backend.example/api/viewinsured", r -> viewInsured(server, r));
        server.route("www.api-host.example/api/viewyianinsured", r -> viewYian(server, r));
        serveHttps(server);
    }

    /** Stores the posted form as a policy of the device for one year; a device is insured once. */
    private static Object insure(MoServer server, MoServer.Request request) {
        JsonObject form = new JsonObject();
        for (String pair : request.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.addProperty(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String imei = MoServer.text(form, "imei");
        if (MoServer.text(form, "name").isEmpty() || MoServer.text(form, "idnum").isEmpty() || imei.isEmpty()) {
            return answer(400, "投保信息不全", null);
        }
        if (policy(server, imei) != null) {
            return answer(409, "该设备已投保", null);
        }
        List<JsonObject> policies = server.stored.computeIfAbsent("insurance", k -> new java.util.ArrayList<>());
        form.addProperty("policyNo", String.format("BX%s%04d", LocalDate.now().toString().replace("-", ""), policies.size() + 1));
        form.addProperty("expiryDate", LocalDate.now().plusYears(1).toString());
        policies.add(form);
        return answer(200, "投保成功", null);
    }

    /** The device's policy: status 4 while in force, else the expired or not-insured flags. */
    private static Object viewInsured(MoServer server, MoServer.Request request) {
        JsonObject policy = policy(server, request.query.getOrDefault("imei", ""));
        JsonObject data = new JsonObject();
        boolean expired = policy != null && LocalDate.parse(MoServer.text(policy, "expiryDate")).isBefore(LocalDate.now());
        data.addProperty("status", policy == null ? 0 : expired ? 5 : 4);
        data.addProperty("tenDaysStatus", policy == null ? "2" : "1");
        data.addProperty("expiryStatus", expired ? "1" : "0");
        if (policy != null) {
            data.addProperty("policyNo", MoServer.text(policy, "policyNo"));
            data.addProperty("expiryDate", MoServer.text(policy, "expiryDate"));
        }
        return answer(200, "ok", data);
    }

    /** The second insurer's policy of the device, from its own list. */
    private static Object viewYian(MoServer server, MoServer.Request request) {
        JsonObject policies = server.data("old/yian").getAsJsonObject();
        String imei = request.query.getOrDefault("imei", "");
        return policies.has(imei) ? answer(200, "ok", policies.get(imei)) : answer(404, "未查到该设备的保单", null);
    }

    private static JsonObject policy(MoServer server, String imei) {
        for (JsonObject policy : server.stored.getOrDefault("insurance", List.of())) {
            if (imei.equals(MoServer.text(policy, "imei"))) {
                return policy;
            }
        }
        return null;
    }

    private static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private static void serveHttps(MoServer server) {
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("moserver.data", "stubs/server/data"), "old/https.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "moserver".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "moserver".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("moserver.address", "127.0.0.1"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", server::handle);
            https.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
