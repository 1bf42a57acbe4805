// Stands in for the app's backend: one HTTP server on 127.0.0.1 for the API, uploads, media, the audio check and the app-trial pages.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Start with {@link #start(int)} (port 0 picks a free port) or from the command line:
 * {@code mvn -q -B test-compile exec:java [-Dbackend.port=8090]}.
 */
public final class BackendServer {
    public static final int DEFAULT_PORT = 8090;
    /** The salt the app's recording upload signs its query with. */
    static final String AUDIO_SALT = "YOUR_AUDIO_UPLOAD_SALT";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final File dir;
    private final String host;
    private final Api api;
    private final JsonObject seed;
    /** App-trial /using reports taken so far. */
    final List<JsonObject> trialReports = new ArrayList<>();

    private BackendServer(File dir, int port) throws IOException {
        this.dir = dir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text.replace("{base}", host)).getAsJsonObject();
        api = new Api(seed, host);
        http.createContext("/diange-app2/", wrap(new HttpHandler() {
            @Override public void handle(HttpExchange x) throws IOException { api(x); }
        }));
        http.createContext("/resources-deal-interface/verifyaudiobyfile", wrap(new HttpHandler() {
            @Override public void handle(HttpExchange x) throws IOException { audio(x); }
        }));
        http.createContext("/diange-apptrial/apptrial", wrap(new HttpHandler() {
            @Override public void handle(HttpExchange x) throws IOException { trial(x); }
        }));
        http.createContext("/media/", wrap(new HttpHandler() {
            @Override public void handle(HttpExchange x) throws IOException { media(x); }
        }));
        http.createContext("/files/", wrap(new HttpHandler() {
            @Override public void handle(HttpExchange x) throws IOException { uploaded(x); }
        }));
        HttpHandler share = wrap(new HttpHandler() {
            @Override public void handle(HttpExchange x) throws IOException {
                send(x, 200, "text/html; charset=utf-8", html("<p>" + esc(String.valueOf(x.getRequestURI().getQuery())) + "</p>"));
            }
        });
        http.createContext("/movie", share);
        http.createContext("/wx/share", share);
        http.setExecutor(pool);
        http.start();
    }

    /** Serves stubs/server (or -Dbackend.dir) on 127.0.0.1:port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(new File(System.getProperty("backend.dir", "stubs/server")), port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", DEFAULT_PORT);
        BackendServer s = start(port);
        System.out.println("[backend] listening on " + s.host);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: the code sendVCode last made for this number (also printed in the log). */
    public String lastVCode(String tel) { return api.lastVCode(tel); }

    /** Test hook: the only way a user becomes paid; the VIP endpoints never take a payment. */
    public void setPaid(String tel, boolean paid) { api.setPaid(tel, paid); }

    /** Test hook: whether this number answers the greeting call (a delivered send to one that does not ends 未接听). */
    public void setAnswering(String tel, boolean answers) { api.setAnswering(tel, answers); }

    // ---------------------------------------------------------------- /diange-app2/*

    private void api(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring("/diange-app2/".length());
        if (!"POST".equals(x.getRequestMethod())) {
            send(x, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long now = System.currentTimeMillis();
        String authFail = Wire.checkAuth(x.getRequestHeaders(), now);
        if (authFail != null) {
            System.out.println("[backend] " + name + ": 401 " + authFail);
            x.getResponseHeaders().set("timestamp", String.valueOf(now));
            json(x, 401, Wire.envelope(Wire.FAIL_AUTH, authFail, null, null));
            return;
        }
        byte[] body = Wire.readAll(x.getRequestBody());
        String nonce = x.getRequestHeaders().getFirst("nonce");
        JsonObject reply;
        try {
            String enc = x.getRequestHeaders().getFirst("Content-Encoding");
            if (enc != null && enc.contains("gzip")) body = Wire.gunzip(body);
            Api.Req req = new Api.Req();
            String type = x.getRequestHeaders().getFirst("Content-Type");
            byte[] cipher = body;
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                cipher = null;
                for (Wire.Part part : Wire.multipart(body, type)) {
                    // the client turns the DES bytes into text with ISO-8859-1 before the part is sent
                    if ("jsonData".equals(part.name)) cipher = part.text().getBytes(StandardCharsets.ISO_8859_1);
                    else req.files.put(part.name, part);
                }
                if (cipher == null) throw new Wire.Fail(Wire.FAIL_PARAM, "multipart upload without jsonData");
            } else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                String jsonData = query(new String(body, StandardCharsets.ISO_8859_1)).get("jsonData");   // a form without files
                if (jsonData == null) throw new Wire.Fail(Wire.FAIL_PARAM, "form without jsonData");
                cipher = jsonData.getBytes(StandardCharsets.ISO_8859_1);
            }
            String json = new String(Wire.des(Cipher.DECRYPT_MODE, nonce, cipher), StandardCharsets.UTF_8);
            JsonObject env = JsonParser.parseString(json).getAsJsonObject();
            if (!env.has("base") || !env.get("base").isJsonObject() || !env.has("param") || !env.get("param").isJsonObject())
                throw new Wire.Fail(Wire.FAIL_PARAM, "envelope without base or param");
            req.base = env.getAsJsonObject("base");
            req.param = env.getAsJsonObject("param");
            if (env.has("qrybase") && env.get("qrybase").isJsonObject()) req.qrybase = env.getAsJsonObject("qrybase");
            Api.Reply r = api.handle(name, req);
            if (r == null) {
                send(x, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject qry = r.qrybase;
            if (qry == null) {                                        // not a paged endpoint: echo the window asked for
                qry = new JsonObject();
                qry.addProperty("total", 0);
                qry.addProperty("start", req.qrybase.has("start") ? req.qrybase.get("start").getAsLong() : 0);
                qry.addProperty("count", 0);
            }
            reply = Wire.envelope(Wire.OK, "", qry, r.data);
        } catch (Wire.Fail f) {
            reply = Wire.envelope(f.code, f.getMessage(), null, null);
        } catch (JsonParseException | IllegalStateException e) {
            reply = Wire.envelope(Wire.FAIL_PARAM, "body is not a JSON envelope", null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Wire.envelope(Wire.FAIL_INTER, String.valueOf(e), null, null);
        }
        System.out.println("[backend] " + name + ": " + reply.getAsJsonObject("base").get("returncode").getAsString());
        json(x, 200, reply);
    }

    // ---------------------------------------------------------------- recorded-greeting check

    private void audio(HttpExchange x) throws IOException {
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        byte[] body = Wire.readAll(x.getRequestBody());
        String type = x.getRequestHeaders().getFirst("Content-Type");
        Wire.Part file = null;
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            for (Wire.Part part : Wire.multipart(body, type)) if (file == null && part.filename != null) file = part;
        } else {
            file = new Wire.Part();
            file.data = body;
            file.contentType = type;
        }
        json(x, 200, api.verifyAudio(audioSigned(q.get("t"), q.get("s")), file));
    }

    /** t = Base64(yyyyMMddHHmmss), s = Base64(MD5 hex of MMddHHmm + salt), t within 10 minutes of now. */
    static boolean audioSigned(String t, String s) {
        try {
            String time = new String(Base64.getMimeDecoder().decode(t), StandardCharsets.UTF_8);
            String sig = new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
            long when = new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
            String expect = Wire.md5Hex((time.substring(4, 12) + AUDIO_SALT).getBytes(StandardCharsets.UTF_8));
            return Math.abs(System.currentTimeMillis() - when) <= 10 * 60 * 1000L && expect.equalsIgnoreCase(sig.trim());
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- app trial

    private void trial(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = Wire.readAll(x.getRequestBody());
        JsonObject in;
        try {
            in = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            in = new JsonObject();
        }
        if (path.endsWith("/using")) {
            JsonObject app = trialApp(Api.str(in, "schemaId")), out = new JsonObject();
            if (app == null) {
                out.addProperty("returnCode", "999999");
                out.addProperty("returnDesc", "");
            } else {
                synchronized (trialReports) { trialReports.add(in); }
                out.addProperty("returnCode", "000000");
                out.addProperty("returnDesc", Api.str(app, "title") + "|" + Api.str(app, "content"));
            }
            json(x, 200, out);
        } else if (path.endsWith("/app")) {
            JsonObject app = trialApp(query(x.getRequestURI().getRawQuery()).get("schemaid"));
            send(x, app == null ? 404 : 200, "text/html; charset=utf-8", html("<h3>" + esc(Api.str(app, "appname")) + "</h3>"));
        } else {
            StringBuilder sb = new StringBuilder("<h3>体验应用</h3><ul>");
            for (com.google.gson.JsonElement e : seed.getAsJsonArray("appTrial")) {
                JsonObject app = e.getAsJsonObject();
                String id = Api.str(app, "schemaid");
                boolean done = false;
                synchronized (trialReports) {
                    for (JsonObject rep : trialReports)
                        done |= id.equals(Api.str(rep, "schemaId")) && Api.str(rep, "imei").equals(Api.str(in, "imei"));
                }
                String link = "apptrialcallback://download?schemaid=" + enc(id) + "&appname=" + enc(Api.str(app, "appname"))
                        + "&url=" + enc(host + "/diange-apptrial/apptrial/app?schemaid=" + id)
                        + "&leasttime=" + enc(Api.str(app, "leasttime")) + "&appcode=" + enc(Api.str(app, "appcode"));
                sb.append("<li><a href=\"").append(esc(link)).append("\">").append(esc(Api.str(app, "appname"))).append("</a>")
                        .append(done ? " 已体验" : " 体验" + esc(Api.str(app, "leasttime")) + "秒").append("</li>");
            }
            send(x, 200, "text/html; charset=utf-8", html(sb.append("</ul>").toString()));
        }
    }

    private JsonObject trialApp(String schemaId) {
        for (com.google.gson.JsonElement e : seed.getAsJsonArray("appTrial"))
            if (Api.str(e, "schemaid").equals(schemaId)) return e.getAsJsonObject();
        return null;
    }

    // ---------------------------------------------------------------- files

    private void media(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring("/media/".length());
        File f = new File(new File(dir, "media"), name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        // pages name the server's own media as {base}, as seed.json does
        if (name.endsWith(".html")) data = new String(data, StandardCharsets.UTF_8).replace("{base}", host).getBytes(StandardCharsets.UTF_8);
        ranged(x, data, typeOf(name));
    }

    private void uploaded(HttpExchange x) throws IOException {
        Api.Upload u = api.upload(x.getRequestURI().getPath().substring("/files/".length()));
        if (u == null) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else ranged(x, u.data, u.type);
    }

    /** Whole file, or from "Range: bytes=N-" on (the stream player resumes that way). */
    private static void ranged(HttpExchange x, byte[] data, String type) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] se = range.substring(6).split("-", -1);
            int from = Integer.parseInt(se[0]);
            int to = se[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(se[1]));
            if (from < data.length && from <= to) {
                x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                send(x, 206, type, java.util.Arrays.copyOfRange(data, from, to + 1));
                return;
            }
        }
        send(x, 200, type, data);
    }

    static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- plumbing

    private static HttpHandler wrap(final HttpHandler h) {
        return new HttpHandler() {
            @Override public void handle(HttpExchange x) throws IOException {
                try {
                    h.handle(x);
                } catch (RuntimeException | IOException e) {
                    e.printStackTrace();
                    send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    x.close();
                }
            }
        };
    }

    private static void json(HttpExchange x, int code, JsonObject o) throws IOException {
        send(x, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            OutputStream out = x.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            try {
                m.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
        return m;
    }

    private static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] html(String inner) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + inner + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }
}
