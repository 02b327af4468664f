/*
 * Stand-in for the app's backend, which can't be had. The app posts every request as a UTF-8 JSON
 * body to BASE_URL + method name (ResponseClient.post); this server answers each method name with
 * the JSON its parsers read ("result" "1" is success, "notice" the message), computed from the
 * request on a small seed data set (Store), and keeps what the app creates in memory. It also
 * serves GET /img/<name>.png as a small solid-colour PNG made on the fly, GET /show/product/<id> and
 * /show/partner/<id> as the pages behind productshow and partnershow, and GET /download/<file> for
 * the app update, and GET /upload/<name> for the files the app uploaded. Binds 127.0.0.1 only.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=com.evdazo.huilin.yiye.stub.BackendServer
 *        -Dexec.classpathScope=test   (port 8086)
 */
package com.evdazo.huilin.yiye.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    /** One endpoint: the parsed request in, the JSON answer out. */
    public interface Endpoint {
        JSONObject handle(Req req);
    }

    /** An answer with an HTTP status other than 200 (the body is still the JSON answer). */
    public static class Failure extends RuntimeException {
        final int status;
        final JSONObject body;

        public Failure(int status, JSONObject body) {
            super(body.getString("notice"));
            this.status = status;
            this.body = body;
        }
    }

    /** The posted params and the address the client reached us at. */
    public static class Req {
        public final JSONObject body;
        /** "http://host:port/" from the Host header, for absolute URLs in answers. */
        public final String base;

        Req(JSONObject body, String base) {
            this.body = body;
            this.base = base;
        }

        public String str(String key) {
            String s = body.getString(key);
            return s == null || "null".equals(s) ? "" : s.trim();
        }

        public int integer(String key, int def) {
            String s = str(key);
            if (s.isEmpty()) {
                return def;
            }
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double dbl(String key) {
            String s = str(key);
            try {
                return s.isEmpty() ? 0 : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public boolean has(String key) {
            return !str(key).isEmpty();
        }

        public boolean bool(String key) {
            return "true".equalsIgnoreCase(str(key)) || "1".equals(str(key));
        }

        public String img(String name) {
            return base + "img/" + name + ".png";
        }

        /** Where GET /upload/<name> serves a kept upload. */
        public String upload(String name) {
            return base + "upload/" + name;
        }
    }

    private final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final HttpServer http;
    private final ExecutorService executor;

    private BackendServer(int port) throws IOException {
        store = new Store();
        Endpoints.register(endpoints, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend stand-in on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The data the server answers from, for tests that set up or check state. */
    public Store store() {
        return store;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        BackendServer server = start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                serveImage(ex, path.substring("/img/".length()));
            } else if (path.startsWith("/show/")) {
                String[] parts = path.split("/");
                String page = null;
                if (parts.length == 4 && parts[3].matches("\\d+")) {
                    synchronized (store) {
                        page = Endpoints.showPage(store, parts[2], Integer.parseInt(parts[3]));
                    }
                }
                send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8",
                        (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/")) {
                byte[] file;
                synchronized (store) {
                    file = store.uploads.get(path.substring("/upload/".length()));
                }
                send(ex, file == null ? 404 : 200, "image/jpeg",
                        file == null ? "not found".getBytes(StandardCharsets.UTF_8) : file);
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive",
                        ("stand-in update package " + path.substring("/download/".length()))
                                .getBytes(StandardCharsets.UTF_8));
            } else {
                serveMethod(ex, path.substring(1));
            }
        } finally {
            ex.close();
        }
    }

    private void serveMethod(HttpExchange ex, String method) throws IOException {
        Endpoint endpoint = endpoints.get(method);
        if (endpoint == null) {
            sendJson(ex, 404, Endpoints.fail("未知接口: " + method));
            return;
        }
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + port();
        }
        Req req = new Req(body, "http://" + host + "/");
        JSONObject answer;
        int status = 200;
        try {
            synchronized (store) {
                answer = endpoint.handle(req);
            }
        } catch (Failure f) {
            status = f.status;
            answer = f.body;
        }
        System.out.println("[backend] " + method + " " + text + " -> " + status);
        sendJson(ex, status, answer);
    }

    private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})$");

    /** A solid-colour PNG whose colour comes from the name; a name ending in _WxH sets the size. */
    private void serveImage(HttpExchange ex, String file) throws IOException {
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        int w = 160;
        int h = 120;
        Matcher m = SIZE.matcher(name);
        if (m.find()) {
            w = Math.max(1, Math.min(2048, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(2048, Integer.parseInt(m.group(2))));
        }
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        byte[] bytes = JSON.toJSONString(json, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        send(ex, status, "application/json; charset=UTF-8", bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
