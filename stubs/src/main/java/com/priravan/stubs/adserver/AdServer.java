/*
 * Stand-in for the ad service (the ad server the ad part posts to, https://api.adsdk.example).
 * A plain local HTTP server on 127.0.0.1 (port picked by the system). It answers GET_AD_INFO
 * (POST /ui/sdk/ad, a JSON body) with the ad kept for the AD_AZ_POSID in adserver/ads.json, records
 * the show, click, download and error reports (POST /ui/sdk/ad/show|click|download|error), and
 * serves the ad images (/img/ad.png, /img/ad.gif), the web ads' pages (/page/...) and the APK bytes
 * a download ad names (/apk/...).
 * Replies are plain JSON with CODE and MSG, as BaseRequest reads them; nothing is signed.
 */
package com.priravan.stubs.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {

    public static final String AD_PATH = "/ui/sdk/ad";
    public static final String SHOW_PATH = "/ui/sdk/ad/show";
    public static final String CLICK_PATH = "/ui/sdk/ad/click";
    public static final String DOWNLOAD_PATH = "/ui/sdk/ad/download";
    public static final String ERROR_PATH = "/ui/sdk/ad/error";

    /** CODE answered for a position the data file does not hold. */
    public static final int CODE_NO_POSITION = 404;

    /** One request the server received: its path, its query (or null) and its body. */
    public static class Hit {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Hit(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The posted JSON, or an empty object when the body is not JSON. */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    private static final byte[] APK_BYTES = "PK\3\4 stand-in apk".getBytes(StandardCharsets.ISO_8859_1);

    private final List<Hit> hits = new CopyOnWriteArrayList<Hit>();
    private final AtomicInteger sessions = new AtomicInteger();
    private final JSONObject ads;
    private HttpServer server;

    public AdServer() {
        try {
            ads = new JSONObject(new String(resource("ads.json"), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("adserver/ads.json unreadable", e);
        }
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Base address, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request received so far, in order. */
    public List<Hit> hits() {
        return new ArrayList<Hit>(hits);
    }

    /** The requests received on one path (query left out), in order. */
    public List<Hit> hits(String path) {
        List<Hit> list = new ArrayList<Hit>();
        for (Hit hit : hits) {
            if (hit.path.equals(path)) {
                list.add(hit);
            }
        }
        return list;
    }

    /** Waits up to timeoutMs until at least count requests reached path; returns whether they did. */
    public boolean await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (hits(path).size() < count) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        hits.add(new Hit(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(), body));
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                if (AD_PATH.equals(path)) {
                    reply(exchange, 200, "application/json", adInfo(body).toString().getBytes(StandardCharsets.UTF_8));
                } else if (SHOW_PATH.equals(path) || CLICK_PATH.equals(path) || DOWNLOAD_PATH.equals(path) || ERROR_PATH.equals(path)) {
                    reply(exchange, 200, "application/json", result(200, "ok").toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
            } else if (path.equals("/img/ad.png") || path.equals("/img/ad.gif")) {
                reply(exchange, 200, path.endsWith(".png") ? "image/png" : "image/gif", resource(path.substring(5)));
            } else if (path.startsWith("/page/")) {
                reply(exchange, 200, "text/html", "<html><head><title>Ad page</title></head><body>ad landing page</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                reply(exchange, 200, "application/vnd.android.package-archive", APK_BYTES);
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET_AD_INFO: the position's entry from ads.json with CODE, MSG and a session id added. */
    private JSONObject adInfo(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        String posId = request.optString("AD_AZ_POSID");
        if (!ads.has(posId)) {
            return result(CODE_NO_POSITION, "no ad for position " + posId);
        }
        JSONObject reply = new JSONObject(ads.getJSONObject(posId).toString().replace("${base}", url()));
        reply.put("CODE", 200);
        reply.put("MSG", "ok");
        reply.put("ui_ssid", "ssid-" + sessions.incrementAndGet());
        return reply;
    }

    private static JSONObject result(int code, String msg) throws Exception {
        JSONObject json = new JSONObject();
        json.put("CODE", code);
        json.put("MSG", msg);
        return json;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = AdServer.class.getResourceAsStream("/adserver/" + name);
        if (in == null) {
            throw new IOException("missing resource adserver/" + name);
        }
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
