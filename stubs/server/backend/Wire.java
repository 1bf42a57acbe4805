// Stands in for the app's backend: its wire format (OAuth headers, DES-encrypted JSON body, reply envelope, multipart).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
    static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    static final String CONSUMER_SECRET = "sec";
    static final String VERSION = "1.0";
    /** Largest clock difference accepted; beyond it the client is told the server time (401 + timestamp header). */
    static final long MAX_SKEW_MS = 5 * 60 * 1000L;

    static final String OK = "000000";
    static final String FAIL_OTHER = "999999";
    static final String FAIL_PARAM = "000002";
    static final String FAIL_AUTH = "000003";
    static final String FAIL_INTER = "000004";

    /** A failure answered inside the envelope. */
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String desc) { super(desc); this.code = code; }
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;
        String text() {
            String cs = param(contentType, "charset");
            try { return new String(data, cs == null ? "UTF-8" : cs); }
            catch (IOException e) { return new String(data, StandardCharsets.UTF_8); }
        }
    }

    private Wire() {}

    /** Why the OAuth headers fail, or null when they pass. */
    static String checkAuth(Headers h, long now) {
        String ck = h.getFirst("consumerKey"), nonce = h.getFirst("nonce"), ts = h.getFirst("timestamp");
        String ver = h.getFirst("version"), sig = h.getFirst("signature");
        if (ck == null || nonce == null || ts == null || ver == null || sig == null) return "missing OAuth header";
        if (!CONSUMER_KEY.equals(ck)) return "unknown consumerKey";
        if (!VERSION.equals(ver)) return "unknown version";
        if (nonce.length() < 6) return "bad nonce";
        String text = "consumerKey=" + ck + "&nonce=" + nonce + "&timestamp=" + ts + "&version=" + ver
                + "&consumerSecret=" + CONSUMER_SECRET;
        if (!hmacSha1Hex(CONSUMER_SECRET, text).equalsIgnoreCase(sig)) return "bad signature";
        long t;
        try { t = Long.parseLong(ts); } catch (NumberFormatException e) { return "bad timestamp"; }
        if (Math.abs(now - t) > MAX_SKEW_MS) return "timestamp out of range";
        return null;
    }

    static String hmacSha1Hex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body key: last 2 chars of the consumer secret + last 6 chars of the request's nonce. */
    static byte[] des(int mode, String nonce, byte[] data) {
        String key = CONSUMER_SECRET.substring(CONSUMER_SECRET.length() - 2) + nonce.substring(nonce.length() - 6);
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.US_ASCII))));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new Fail(FAIL_PARAM, "body does not decrypt with the nonce key");
        }
    }

    static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** {base:{returncode,returndesc,servertime}, qrybase, data}. */
    static JsonObject envelope(String code, String desc, JsonObject qrybase, JsonElement data) {
        JsonObject base = new JsonObject();
        base.addProperty("returncode", code);
        base.addProperty("returndesc", desc);
        base.addProperty("servertime", now());
        JsonObject o = new JsonObject();
        o.add("base", base);
        if (qrybase != null) o.add("qrybase", qrybase);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    /** Parameter of a header value such as "multipart/form-data; boundary=xyz". */
    static String param(String header, String name) {
        if (header == null) return null;
        for (String p : header.split(";")) {
            String[] kv = p.trim().split("=", 2);
            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(name)) {
                String v = kv[1].trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    static List<Part> multipart(byte[] body, String contentType) {
        String boundary = param(contentType, "boundary");
        if (boundary == null) throw new Fail(FAIL_PARAM, "multipart body without boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;                                               // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            Part part = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
                if (key.equalsIgnoreCase("Content-Disposition")) {
                    part.name = param(value, "name");
                    part.filename = param(value, "filename");
                } else if (key.equalsIgnoreCase("Content-Type")) {
                    part.contentType = value;
                }
            }
            int dataEnd = next - 2;                                   // CRLF before the next delimiter
            part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String md5Hex(byte[] data) {
        try {
            return hex(java.security.MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
