/*
 * Stand-in for the update SDK's server (a game server that can't be had), on 127.0.0.1 at the
 * given port (0: any free one). It answers chksdkupdate.php from the versions it is sent: each
 * of main, must and ui older than the sent sdkver is offered at sdkver, as a zip it makes and
 * serves under modules/. Other requests (reports, uploads) answer "success". Every request is
 * printed and kept.
 */
package com.zaltatec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    private final HttpServer server;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("update server on " + urlRoot());
    }

    /** The root that the app's url_root setting takes. */
    public String urlRoot() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        System.out.println("update server: " + path + (query == null ? "" : "?" + query));
        byte[] body;
        if (path.endsWith("/chksdkupdate.php")) {
            body = updateReply(params(query)).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/modules/")) {
            body = moduleZip(path.substring("/modules/".length()));
        } else {
            body = "success".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String updateReply(Map<String, String> p) throws IOException {
        int sdkver = Integer.parseInt(p.getOrDefault("sdkver", "0"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<listpack>\n");
        String[][] modules = {{"main", "mainver"}, {"must", "mustver"}, {"ui", "uiver"}};
        for (String[] m : modules) {
            if (Integer.parseInt(p.getOrDefault(m[1], "0")) < sdkver) {
                String name = m[0] + "-" + sdkver + ".zip";
                byte[] zip = moduleZip(name);
                xml.append("<info tp=\"").append(m[0]).append("\" flag=\"1\" source=\"").append(urlRoot())
                        .append("modules/").append(name).append("\" vcode=\"").append(sdkver)
                        .append("\" vsize=\"").append(zip.length).append("\" vmd5=\"").append(md5(zip)).append("\"/>\n");
            }
        }
        return xml.append("</listpack>\n").toString();
    }

    /** A zip of one entry, "<type>.jar", whose text names the module and version. */
    private static byte[] moduleZip(String name) throws IOException {
        String base = name.replace(".zip", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(base.substring(0, base.indexOf('-')) + ".jar");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(base.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }
}
