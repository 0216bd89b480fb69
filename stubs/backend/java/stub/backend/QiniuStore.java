/*
 * Stand-in for the app's Qiniu image storage, part of the back end stub (BackendServer serves it on the same port):
 * the upload token image/app/token hands out, the Qiniu SDK's form upload (POST /) and block upload
 * (mkblk, bput, mkfile), and GET files/<key> serving what was stored. Tokens are checked (signature, scope,
 * deadline); a bad one gets 401.
 */
package stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static stub.backend.BackendServer.obj;

/**
 * Keeps uploads in memory and answers the storage calls for them. token() signs a JSON policy with
 * HMAC-SHA1 under a secret drawn at construction, and valid() rebuilds that signature before it
 * reads the policy's scope and deadline. A form upload is split into fields by parts() and stored
 * at once. A block upload gathers chunks in a Block under a random ctx: each bput must name the
 * offset already reached, and no chunk may pass the block size given to mkblk. mkfile then joins
 * complete blocks in body order, checks the total against its size, drops them and stores the
 * file, keyed by the content's etag when no key is given.
 */
final class QiniuStore {

    private static final String ACCESS_KEY = "stub-access-key", BUCKET = "tqhb-images";
    private static final int BLOCK = 4 << 20;
    private static final Pattern NAME = Pattern.compile("(?i)content-disposition:[^\r\n]*?[; ]name=\"([^\"]*)\"");

    private final BackendServer server;
    private final byte[] secret = new byte[20];
    /**
     * Stored files stay in this map and are never written out, so they are gone when the process
     * ends, unlike Qiniu storage, which keeps them.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Block> blocks = new HashMap<>();

    /** A block being put together from its chunks; ctx names it. */
    private static final class Block extends ByteArrayOutputStream {
        final int length;

        Block(int length) {
            this.length = length;
        }
    }

    QiniuStore(BackendServer server) {
        this.server = server;
        server.random.nextBytes(secret);
    }

    String filesUrl() {
        return server.baseUrl() + "files/";
    }

    /** An upload token in the SDK's form: access key, urlsafe-base64 HMAC-SHA1 of the encoded policy, the policy. */
    String token() {
        String policy = b64(obj("scope", BUCKET, "deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(UTF_8));
        return ACCESS_KEY + ":" + b64(hmac(policy)) + ":" + policy;
    }

    private boolean valid(String token) {
        String[] p = token == null ? new String[0] : token.split(":");
        if (p.length != 3 || !p[0].equals(ACCESS_KEY) || !MessageDigest.isEqual(p[1].getBytes(UTF_8), b64(hmac(p[2])).getBytes(UTF_8)))
            return false;
        try {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[2]), UTF_8)).getAsJsonObject();
            return BUCKET.equals(BackendServer.str(policy, "scope"))
                    && policy.get("deadline").getAsLong() >= System.currentTimeMillis() / 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    String store(String key, byte[] data) {
        String k = key != null ? key : etag(data);
        files.put(k, data);
        return k;
    }

    /** Serves the storage calls; false when the path is not one of them. */
    boolean handle(HttpExchange ex, String path, byte[] body) throws IOException {
        String[] seg = path.split("/");
        if (ex.getRequestMethod().equals("GET") && path.startsWith("files/")) {
            String key = BackendServer.decode(path.substring(6)), type = URLConnection.guessContentTypeFromName(key);
            byte[] f = files.get(key);
            if (f == null) BackendServer.json(ex, 404, obj("error", "no such file or directory"));
            else BackendServer.send(ex, 200, type == null ? "application/octet-stream" : type, f);
        } else if (!ex.getRequestMethod().equals("POST")) {
            return false;
        } else if (path.isEmpty()) {
            Map<String, byte[]> p = parts(ex.getRequestHeaders().getFirst("Content-Type"), body);
            byte[] file = p.get("file"), crc = p.get("crc32"), key = p.get("key");
            if (!valid(text(p.get("token")))) reply(ex, 401, "error", "bad token");
            else if (file == null) reply(ex, 400, "error", "file is missing");
            else if (crc != null && Long.parseLong(text(crc)) != crc32(file)) reply(ex, 406, "error", "crc32 not match");
            else reply(ex, 200, "key", store(text(key), file), "hash", etag(file));
        } else if (seg[0].matches("mkblk|bput|mkfile")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("UpToken ") || !valid(auth.substring(8))) reply(ex, 401, "error", "bad token");
            else if (seg[0].equals("mkfile")) makeFile(ex, seg, body);
            else putChunk(ex, seg, body);
        } else {
            return false;
        }
        return true;
    }

    /** mkblk/<blockSize> starts a block with its first chunk; bput/<ctx>/<offset> adds the next one. */
    private void putChunk(HttpExchange ex, String[] seg, byte[] body) throws IOException {
        boolean first = seg[0].equals("mkblk");
        String ctx = first ? server.hex(12) : seg.length > 1 ? seg[1] : "";
        Block b = first ? new Block(Integer.parseInt(seg[1])) : blocks.get(ctx);
        if (b == null || !first && (seg.length < 3 || Integer.parseInt(seg[2]) != b.size())) {
            reply(ex, 701, "error", "unknown ctx or wrong offset");
        } else if (b.size() + body.length > b.length) {
            reply(ex, 400, "error", "chunk goes past the end of the block");
        } else {
            b.write(body, 0, body.length);
            blocks.put(ctx, b);
            reply(ex, 200, "ctx", ctx, "checksum", b64(BackendServer.digest("SHA-1", body)), "crc32", crc32(body),
                    "offset", b.size(), "host", server.baseUrl().replaceAll("/$", ""),
                    "expired_at", System.currentTimeMillis() / 1000 + 86400);
        }
    }

    /** mkfile/<fileSize>[/key/<urlsafe-b64 key>][/name/value...] joins the blocks named by the comma-joined ctx body. */
    private void makeFile(HttpExchange ex, String[] seg, byte[] body) throws IOException {
        String key = null;
        for (int i = 2; i + 1 < seg.length; i += 2)
            if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), UTF_8);
        String list = new String(body, UTF_8).trim();
        String[] ctxs = list.isEmpty() ? new String[0] : list.split(",");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String ctx : ctxs) {
            Block b = blocks.get(ctx);
            if (b == null || b.size() != b.length) {
                reply(ex, 701, "error", "block " + ctx + " is missing or incomplete");
                return;
            }
            b.writeTo(all);
        }
        if (all.size() != Long.parseLong(seg[1])) {
            reply(ex, 400, "error", "file size does not match its blocks");
            return;
        }
        for (String ctx : ctxs) blocks.remove(ctx);
        byte[] file = all.toByteArray();
        reply(ex, 200, "key", store(key, file), "hash", etag(file));
    }

    private void reply(HttpExchange ex, int status, Object... kv) throws IOException {
        BackendServer.json(ex, status, obj(kv), "X-Reqid", server.hex(8));
    }

    /** The fields of a multipart/form-data body by name. */
    static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> m = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return m;
        for (String p : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int h = p.indexOf("\r\n\r\n");
            Matcher n = NAME.matcher(h < 0 ? "" : p.substring(0, h));
            if (n.find()) m.put(n.group(1), p.substring(h + 4, p.length() - (p.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1));
        }
        return m;
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, UTF_8);
    }

    private static long crc32(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b, 0, b.length);
        return c.getValue();
    }

    /** Qiniu's hash: SHA-1 of the file, or of its 4 MB blocks' SHA-1s, behind a one-byte prefix. */
    static String etag(byte[] d) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(), hashes = new ByteArrayOutputStream();
        for (int o = 0; o < d.length || o == 0; o += BLOCK) {
            byte[] part = new byte[Math.min(BLOCK, d.length - o)];
            System.arraycopy(d, o, part, 0, part.length);
            hashes.write(BackendServer.digest("SHA-1", part), 0, 20);
        }
        out.write(d.length <= BLOCK ? 0x16 : 0x96);
        byte[] h = hashes.toByteArray();
        out.write(d.length <= BLOCK ? h : BackendServer.digest("SHA-1", h), 0, 20);
        return b64(out.toByteArray());
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(data.getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}
