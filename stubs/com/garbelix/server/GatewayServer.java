/*
 * Stand-in for the SDK's API gateway and legacy user service (game servers that can't be had), on
 * 127.0.0.1 at the given port (0: any free one); the prefix engine's config points the SDK at it.
 * It checks each gateway request's IGG-Sign against the secret it is given (401 when wrong), and
 * answers from what it is sent: the SSO-token path gives a token made from the access key, valid
 * for an hour; the customer service sends a player with a token this server gave to live chat (401
 * for any other token); the repayment items are those added here for the platform asked; an
 * operations upload stores its file parts and answers the stored file's URL (415 for an empty
 * file); any other POST is a legacy call, answered as done. Every request is printed and kept.
 */
package com.garbelix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class GatewayServer {
    private final HttpServer server;
    private final String secretKey;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> items = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final File stored;

    public GatewayServer(int port, String secretKey) throws IOException {
        this.secretKey = secretKey;
        this.stored = Files.createTempDirectory("gateway-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("gateway server on 127.0.0.1:" + port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A store item the repayment items path lists for the platform ("android", ...). */
    public void addItem(String platform, int id, int category, String price, String currencyCode, long priceAmountMicros) {
        items.add(platform + " {\"id\":" + id + ",\"category\":" + category + ",\"price\":\"" + price
                + "\",\"currency_code\":\"" + currencyCode + "\",\"price_amount_micros\":" + priceAmountMicros + "}");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded") ? params(body) : Map.of();
        String shown = path.contains("/ops/v1/upload/") ? raw.length + " bytes" : body;
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + shown);
        System.out.println("gateway server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + shown);
        int code = 200;
        String answer;
        if (exchange.getRequestHeaders().getFirst("IGG-Sign") != null && !signed(exchange, path)) {
            code = 401;
            answer = "{\"error\":\"bad signature\"}";
        } else if (path.endsWith("/sso-token")) {
            String token = "sso-" + md5(form.getOrDefault("access_key", "")).substring(0, 16);
            tokens.add(token);
            answer = "{\"sso_token\":\"" + token + "\",\"expires_at\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        } else if (path.endsWith("/customer-service/v1/goto-forward")) {
            boolean ours = tokens.contains(form.get("sso_token"));
            code = ours ? 200 : 401;
            answer = ours ? "{\"type\":\"LiveChat\",\"mode\":1}" : "{\"error\":\"unknown token\"}";
        } else if (path.endsWith("/repayment/v1/items")) {
            String platform = params(exchange.getRequestURI().getRawQuery()).getOrDefault("platform", "") + " ";
            StringBuilder list = new StringBuilder();
            synchronized (items) {
                for (String item : items) {
                    if (item.startsWith(platform)) {
                        list.append(list.length() == 0 ? "" : ",").append(item.substring(platform.length()));
                    }
                }
            }
            answer = "[" + list + "]";
        } else if (path.contains("/ops/v1/upload/")) {
            String url = store(type, body);
            code = url == null ? 415 : 200;
            answer = url == null ? "{\"code\":415,\"msg\":\"empty file\"}"
                    : "{\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"" + url + "\",\"aid\":" + stored.list().length
                    + ",\"item_id\":\"\"}}";
        } else if (path.startsWith("/files/")) {
            File file = new File(stored, path.substring("/files/".length()));
            code = file.isFile() ? 200 : 404;
            byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        } else {
            answer = "{\"errCode\":\"0\",\"result\":{\"return\":{\"success\":\"1\"}}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Keeps the multipart body's file parts; the URL of the last, or null when a file is empty. */
    private String store(String contentType, String body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String url = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (content.length == 0) {
                return null;
            }
            String fileName = stored.list().length + "_" + new File(part.substring(name + 10, part.indexOf('"', name + 10))).getName();
            Files.write(new File(stored, fileName).toPath(), content);
            url = "http://127.0.0.1:" + port() + "/files/" + fileName;
        }
        return url;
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
