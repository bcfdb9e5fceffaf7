/*
 * Stand-in for the SDK's API gateway and legacy user service (game servers that can't be had), on
 * 127.0.0.1 at the given port (0: any free one); the prefix engine's config points the SDK at it.
 * It checks each gateway request's IGG-Sign against the secret it is given (401 when wrong), and
 * answers from what it is sent: the SSO-token path gives a token made from the access key, valid
 * for an hour; any other POST is a legacy call, answered as done. Every request is printed and kept.
 */
package com.garbelix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GatewayServer {
    private final HttpServer server;
    private final String secretKey;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public GatewayServer(int port, String secretKey) throws IOException {
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("gateway server on 127.0.0.1:" + port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = params(body);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        System.out.println("gateway server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        int code = 200;
        String answer;
        if (exchange.getRequestHeaders().getFirst("IGG-Sign") != null && !signed(exchange, path)) {
            code = 401;
            answer = "{\"error\":\"bad signature\"}";
        } else if (path.endsWith("/sso-token")) {
            answer = "{\"sso_token\":\"sso-" + md5(form.getOrDefault("access_key", "")).substring(0, 16)
                    + "\",\"expires_at\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        } else {
            answer = "{\"errCode\":\"0\",\"result\":{\"return\":{\"success\":\"1\"}}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** MD5 of the sorted key=value list of the IGG- headers, the path and the query, then the secret. */
    private boolean signed(HttpExchange exchange, String path) {
        Map<String, String> signed = new TreeMap<>(params(exchange.getRequestURI().getRawQuery()));
        for (String name : new String[]{"IGG-NonceStr", "IGG-GameId", "IGG-UDID", "IGG-UIID"}) {
            signed.put(name, String.valueOf(exchange.getRequestHeaders().getFirst(name)));
        }
        signed.put("Resource", path);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(text + secretKey).equalsIgnoreCase(exchange.getRequestHeaders().getFirst("IGG-Sign"));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new TreeMap<>();
        if (query != null && !query.isEmpty()) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }
}
