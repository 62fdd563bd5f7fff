package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's servers, which can't be had: config (get_config), ad priority
 * (native_ads_priority), install channel (aid_sig_ch), daily base ping (Get.jsp) and events
 * (XPost.jsp, event_log). The app is pointed at it with -Dserver.base=http://127.0.0.1:PORT
 * (unnamed.ServerAddress). Requests are decrypted with the app's scheme (unnamed.CryptoUtils:
 * AES-128/CBC/PKCS5, IV first, Base64, the same placeholder key); config and priority come from
 * the data file (stubs/server/data/server.json); the channel comes from the referrer's utm_source
 * and utm_campaign; the base ping's sig must be MD5("YOUR_SIG_SALT" + data) (unnamed.InitRequest);
 * events are kept in memory and printed. Each answer has the fields and code the app checks.
 * Run alone: java -cp GSON_JAR stubs/server/standin/ServerStandIn.java [PORT] [DATA_FILE]
 */
public class ServerStandIn {
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String SIG_SALT = "YOUR_SIG_SALT";

    private final HttpServer server;
    private final JsonObject data;
    /** "path action" of each request, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The events received. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** When not 0, every answer carries this code (the server's error). */
    public volatile int errorCode;
    /** When true, encrypted fields of the answers are text the app can't decrypt. */
    public volatile boolean garbled;

    public ServerStandIn(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn s = new ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/server/data/server.json");
        System.out.println("server stand-in at " + s.base());
    }

    /** The value for -Dserver.base. */
    public String base() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis() / 1000;
        JsonObject answer = new JsonObject();
        answer.addProperty("timestamp", now);
        answer.addProperty("code", errorCode);
        try {
            if (path.endsWith("/Get.jsp")) {
                JsonObject ping = JsonParser.parseString(form.get("data")).getAsJsonObject();
                requests.add(path + " " + ping.get("type").getAsString());
                if (!md5(SIG_SALT + form.get("data")).equals(form.get("sig"))) {
                    answer.addProperty("code", 1);
                }
            } else {
                JsonObject request = JsonParser.parseString(decrypt(form.get("data"))).getAsJsonObject();
                String action = request.has("action") ? request.get("action").getAsString() : request.get("type").getAsString();
                requests.add(path + " " + action);
                switch (action) {
                    case "get_config":
                        answer.add("status", status(now));
                        answer.getAsJsonObject("status").addProperty("country_code", data.get("country_code").getAsString());
                        answer.getAsJsonObject("status").addProperty("encrypt", 1);
                        answer.addProperty("data", encrypt(data.get("config").toString()));
                        break;
                    case "native_ads_priority":
                        answer.addProperty("data", encrypt(data.get("priority").toString()));
                        break;
                    case "aid_sig_ch":
                        Map<String, String> referrer = parseForm(request.get("referrer").getAsString());
                        JsonObject channel = new JsonObject();
                        channel.addProperty("ch", referrer.getOrDefault("utm_source", "gp_new"));
                        channel.addProperty("sub_ch", referrer.getOrDefault("utm_campaign", "empty"));
                        answer.addProperty("msg", encrypt(channel.toString()));
                        break;
                    case "event_log":
                        for (JsonElement event : JsonParser.parseString(request.get("map").getAsString()).getAsJsonArray()) {
                            events.add(event.getAsJsonObject());
                            System.out.println("server stand-in event: " + event);
                        }
                        answer.add("status", status(now));
                        break;
                    default:
                        answer.addProperty("code", 1);
                }
            }
        } catch (Exception e) {
            // Undecryptable or malformed request.
            requests.add(path + " bad");
            answer.addProperty("code", 1);
            answer.add("status", status(now));
            answer.getAsJsonObject("status").addProperty("code", 1);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject status(long now) {
        JsonObject status = new JsonObject();
        status.addProperty("timestamp", now);
        status.addProperty("code", errorCode);
        return status;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String encrypt(String text) throws Exception {
        if (garbled) {
            return "not-encrypted:" + text;
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static String decrypt(String text) throws Exception {
        byte[] in = Base64.getDecoder().decode(text);
        byte[] iv = new byte[16];
        System.arraycopy(in, 0, iv, 0, iv.length);
        return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, iv.length, in.length - iv.length), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
