/*
 * Stand-in for the game's GM store server, for trying the SDK on this machine.
 * Start it from the project's root: java stubs/gmserver/GmServer.java PORT SIGN_KEY
 * It listens on 127.0.0.1 only and serves:
 *   POST /xianshi/list   the gift packs of catalogue.json beside this file
 *   POST /xianshi/order  checks the sign and the good_id, answers a new order id and the remark
 *   GET  /icon/...       the placeholder icon.png beside this file
 */
package gmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GmServer {

    private static final Path DIR = Paths.get("stubs", "gmserver");

    private final String signKey;
    private final String catalogue;
    private final Set<String> goodIds = new HashSet<>();
    private final AtomicLong nextOrderId = new AtomicLong(System.currentTimeMillis());

    private GmServer(int port, String signKey) throws IOException {
        this.signKey = signKey;
        this.catalogue = new String(Files.readAllBytes(DIR.resolve("catalogue.json")), StandardCharsets.UTF_8)
                .replace("{base}", "http://127.0.0.1:" + port + "/");
        Matcher matcher = Pattern.compile("\"good_id\"\\s*:\\s*\"?(\\w+)").matcher(catalogue);
        while (matcher.find()) {
            goodIds.add(matcher.group(1));
        }
    }

    public static HttpServer start(int port, String signKey) throws IOException {
        GmServer gm = new GmServer(port, signKey);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/xianshi/list", exchange -> gm.send(exchange, "application/json",
                ("{\"status\":200,\"data\":" + gm.catalogue + "}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/xianshi/order", gm::order);
        server.createContext("/icon/", exchange -> gm.send(exchange, "image/png",
                Files.readAllBytes(DIR.resolve("icon.png"))));
        server.start();
        return server;
    }

    private void order(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String expected = md5(form.get("super_user_id") + form.get("game_id") + form.get("service_id")
                + form.get("role_id") + form.get("good_id") + form.get("remark") + form.get("random") + signKey);
        String answer;
        if (!expected.equals(form.get("sign"))) {
            answer = "{\"status\":401,\"msg\":\"签名错误\"}";
        } else if (!goodIds.contains(form.get("good_id"))) {
            answer = "{\"status\":404,\"msg\":\"礼包不存在\"}";
        } else {
            answer = "{\"status\":200,\"data\":{\"order_id\":\"" + nextOrderId.incrementAndGet()
                    + "\",\"remark\":\"" + form.get("remark").replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
        }
        send(exchange, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("GM server stand-in on http://127.0.0.1:" + args[0] + "/");
    }
}
