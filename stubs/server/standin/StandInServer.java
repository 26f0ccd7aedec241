package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for every server the app talks to, on one port of this machine. The app sends each
 * request here and keeps the original host in the Host header, which picks the part that answers:
 * the academic system (bkjx.wust.edu.cn), the physics-experiment system (203.0.113.50,
 * 202.114.255.50), the library OPAC (122.205.143.145), the Tencent COS bucket (a PUT on a *.cos.*
 * host, signed with upload credentials handed out here), the image CDN (cdn.service.example), the
 * academic office's news files (jwc.wust.edu.cn), and on every other host the community and app
 * JSON API. Data lives in memory, seeded from seed.json beside this file.
 * Start: {@code mvn -q -B test-compile exec:java -Dexec.mainClass=standin.StandInServer
 * -Dexec.classpathScope=test [-Dport=8090]}.
 */
public class StandInServer {
    static final Gson GSON = new Gson();
    private final HttpServer http;
    private final Map<String, byte[]> bucket = new HashMap<>();
    private final Map<String, byte[]> newsFiles = new HashMap<>();
    final Campus campus;
    final Community community;

    public StandInServer(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        campus = new Campus(seed);
        community = new Community(seed);
        // The release that the update check offers, on the CDN where its url points.
        JsonObject release = seed.getAsJsonObject("version");
        bucket.put(URI.create(release.get("url").getAsString()).getPath().substring(1),
                ("Wuster " + release.get("name").getAsString()).getBytes(StandardCharsets.UTF_8));
        // The banners' pictures on the CDN: a plain one, one colour.
        for (JsonElement b : seed.getAsJsonArray("webBanners")) picture(b.getAsJsonObject().get("imageUrl").getAsString());
        for (JsonElement b : seed.getAsJsonArray("schoolBanners")) picture(b.getAsJsonObject().get("url").getAsString());
        // The files that news items of type 0 point at, on the academic office's site: their title as content.
        for (JsonElement n : seed.getAsJsonArray("news")) {
            JsonObject item = n.getAsJsonObject();
            if (item.get("type").getAsInt() == 0) {
                newsFiles.put(item.get("url").getAsString(), item.get("title").getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the given port (0 picks a free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(Integer.getInteger("port", 8090));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        try {
            switch (r.host) {
                case "bkjx.wust.edu.cn" -> campus.bkjx(r);
                case "203.0.113.50", "202.114.255.50" -> campus.physics(r);
                case "122.205.143.145" -> campus.library(r);
                case "cdn.service.example" -> cdn(r);
                case "jwc.wust.edu.cn" -> {
                    byte[] file = newsFiles.get(r.path);
                    r.send(file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                }
                default -> {
                    // A rejected upload gets 403 with an empty body here, and a stored one gets
                    // 200 with no ETag header; Tencent COS answers a failed PUT with an XML error
                    // body and a successful one with an ETag.
                    if (r.method.equals("PUT") && r.host.contains(".cos.")) {
                        boolean signed = community.authorizedUpload(r);
                        if (signed) bucket.put(r.path.substring(1), r.body);
                        r.send(signed ? 200 : 403, "text/plain", new byte[0]);
                    } else if ("1".equals(r.header("encrypted"))) {
                        // Encrypted with a key only the real server holds: answer plainly, without
                        // the "encrypted" header, so the app sends the request again in plain.
                        r.json(-1, "无法解密的请求，请以明文重发", null);
                    } else {
                        community.api(r);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            r.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The CDN serves what is in the bucket; a "-preview.webp" or "-origin.webp" key is the same image. */
    private void cdn(Req r) throws IOException {
        String key = r.path.substring(1).replaceAll("-(preview|origin)\\.webp$", "");
        byte[] data = bucket.get(key);
        if (data == null || !r.method.equals("GET")) {
            r.send(404, "text/plain", new byte[0]);
            return;
        }
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
        r.send(200, ext.equals("apk") ? "application/vnd.android.package-archive" : ext.equals("jpg") ? "image/jpeg" : "image/" + ext, data);
    }

    /** A PNG of one colour in the bucket, at the url's path. */
    private void picture(String url) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x5B8DB8));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        bucket.put(URI.create(url).getPath().substring(1), out.toByteArray());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One request: host without port, path, query and form fields, cookies; and the reply. */
    static class Req {
        final HttpExchange ex;
        final String host, method, path;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.contains("json") && body.length > 0) {
                JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else if (!method.equals("PUT")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return params.getOrDefault(name, "");
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String cookie(String name) {
            List<String> all = ex.getRequestHeaders().get("Cookie");
            if (all == null) return null;
            for (String line : all) {
                for (String c : line.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            }
            return null;
        }

        void setCookie(String name, String value) {
            ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
        }

        void send(int status, String type, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) ex.getResponseBody().write(data);
            ex.close();
        }

        void html(String html) throws IOException {
            send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        /** The API envelope {code, msg, data}. */
        void json(int code, String msg, Object data) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("msg", msg);
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            send(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
