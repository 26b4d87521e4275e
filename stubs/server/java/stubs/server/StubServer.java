/*
 * Replacement for the shop backend, used by the tests and the start command: a small HTTP server
 * on 127.0.0.1 that answers the app's calls from the state in stubs/server/seed.json.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Started once per JVM with {@link #start()}; it then sets the system properties BASE_URL
 * (http://127.0.0.1:port/api/) and SEND_LOG_URL (http://127.0.0.1:port/log/) that AppConstants
 * reads. {@link #reset()} reloads the seed between tests.
 */
public final class StubServer {

    private static StubServer instance;

    private final HttpServer http;
    final String base;
    private Store store;
    private final List<Map<String, Object>> accessLogs = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = Store.load(base);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server the first time and sets BASE_URL and SEND_LOG_URL; later calls only return it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("BASE_URL", instance.base + "api/");
            System.setProperty("SEND_LOG_URL", instance.base + "log/");
        }
        return instance;
    }

    public static StubServer get() {
        return start();
    }

    /** Reloads seed.json and forgets the access logs and recorded requests. */
    public synchronized void reset() {
        store = Store.load(base);
        accessLogs.clear();
        lastParams.clear();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Every accesslog entry posted so far, parsed from its JSON. */
    public synchronized List<Map<String, Object>> accessLogs() {
        return new ArrayList<>(accessLogs);
    }

    /** The params of the last request to path (e.g. "shoplogin", "user/regist"), or null. */
    public synchronized Map<String, String> lastParams(String path) {
        Map<String, String> p = lastParams.get(path);
        return p == null ? null : new LinkedHashMap<>(p);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = handle(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.text(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type());
        ex.sendResponseHeaders(res.code(), res.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body());
        }
    }

    private synchronized Res handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/log/accesslog")) {
            return accessLog(body);
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(body, params);
        if (path.startsWith("/img/")) {
            return image(path.substring(5));
        }
        if (path.startsWith("/page/")) {
            return Pages.page(store, path.substring(6), params);
        }
        if (!path.startsWith("/api/")) {
            return Res.text(404, "text/plain", "not found");
        }
        Req r = new Req(path.substring(5), params, ex.getRequestHeaders());
        lastParams.put(r.path(), params);
        try {
            Res res = MemberApi.handle(store, r);
            if (res == null) {
                res = ShopApi.handle(store, r);
            }
            if (res == null) {
                res = ContentApi.handle(store, r);
            }
            return res == null ? Res.text(404, "text/plain", "not found") : res;
        } catch (Ng ng) {
            return ng.res;
        }
    }

    private Res accessLog(String body) {
        String json = body.startsWith("accesslog=") ? body.substring(10) : body;
        Map<String, Object> entry;
        try {
            entry = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (RuntimeException e) {
            entry = new Gson().fromJson(URLDecoder.decode(json, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
        }
        accessLogs.add(entry);
        return Res.json(200, obj("status", "ok"));
    }

    /** img/logo/NUM.png and img/icon/NUM.png: a square in the shop colour; img/qr/NUM.png: the share QR. */
    private Res image(String name) throws IOException {
        String[] part = name.replace(".png", "").split("/");
        JsonObject shop = part.length == 2 ? store.shopByNum(part[1]) : null;
        if (shop == null) {
            return Res.text(404, "text/plain", "not found");
        }
        BufferedImage img;
        if (part[0].equals("qr")) {
            try {
                BitMatrix m = new QRCodeWriter().encode(store.shareUrl(shop), BarcodeFormat.QR_CODE, 160, 160);
                img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < m.getHeight(); y++) {
                    for (int x = 0; x < m.getWidth(); x++) {
                        img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else {
            int size = part[0].equals("logo") ? 48 : 24;
            img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(Store.s(shop, "btnColor")));
            g.fillRect(0, 0, size, size);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Res(200, "image/png", out.toByteArray());
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!key.isEmpty()) {
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** One request to /api/...: path without the prefix, form and query params, headers. */
    record Req(String path, Map<String, String> params, Headers headers) {
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        String header(String key) {
            String v = headers.getFirst(key);
            return v == null ? "" : v;
        }
    }

    record Res(int code, String type, byte[] body) {
        static Res text(int code, String type, String text) {
            return new Res(code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Res json(int code, JsonElement json) {
            return text(code, "application/json", json.toString());
        }

        static Res status(String status, JsonElement info) {
            return json(200, obj("status", status, "info", info));
        }

        static Res ok(JsonElement info) {
            return status("ok", info);
        }

        static Res html(String title, String body) {
            return text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>\n" + body + "</body></html>");
        }
    }

    /** An ng answer {"status":"ng","info":{"msg":...}}, or any other early answer (503). */
    @SuppressWarnings("serial")
    static final class Ng extends RuntimeException {
        final Res res;

        Ng(String msg) {
            this(Res.status("ng", obj("msg", msg)));
        }

        Ng(Res res) {
            super(null, null, false, false);
            this.res = res;
        }
    }

    /** A JSON object of key, value pairs; values are JSON, numbers or else strings. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement e ? e : v instanceof Number n ? new JsonPrimitive(n)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A link line; href is written as given (values in it are URL-encoded by the callers). */
    static String a(String href, String text) {
        return "<p><a href=\"" + href.replace("\"", "%22") + "\">" + esc(text) + "</a></p>\n";
    }

    static String p(String text) {
        return "<p>" + esc(text) + "</p>\n";
    }

    /** A GET form: submitting it opens action?field=value&..., which the screens' clients catch. */
    static String form(String id, String action, String fields, String submit, String... hidden) {
        StringBuilder b = new StringBuilder("<form id=\"" + id + "\" method=\"get\" action=\"" + action + "\">\n");
        for (int i = 0; i < hidden.length; i += 2) {
            b.append("<input type=\"hidden\" name=\"").append(hidden[i]).append("\" value=\"").append(esc(hidden[i + 1])).append("\">\n");
        }
        return b.append(fields).append("<input type=\"submit\" value=\"").append(esc(submit)).append("\">\n</form>\n")
                .toString();
    }

    static String input(String name, String label, String type) {
        return input(name, label, type, "");
    }

    /** An input filled in with value, unless value is empty. */
    static String input(String name, String label, String type, String value) {
        return "<p><label>" + esc(label) + " <input type=\"" + type + "\" name=\"" + name + "\""
                + (value.isEmpty() ? "" : " value=\"" + esc(value) + "\"") + "></label></p>\n";
    }
}
