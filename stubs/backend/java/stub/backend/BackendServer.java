/*
 * Stand-in for the app's back end (the API under H5Url.BaseApi) and its Qiniu image storage, served on this
 * machine for runs and tests. It keeps users, login codes, tokens, ads, draws, wallet flows, scores, messages,
 * push clients and uploads in memory and computes every reply from that state and the request; the contract is
 * /work/shared/BACKEND.md. It prints each call it receives, and the login codes it would text (an SMS stand-in).
 * Settings (system properties): backend.port (8080), backend.minVersion (0), backend.hint (1), backend.tip,
 * backend.url (the download page the version check names).
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String[] ADV_KEYS = {"adv_title", "adv_desc", "adv_url", "adv_thumbnails", "adv_link",
            "adv_connect", "adv_address", "content_type", "adv_longitude", "adv_latitude", "adv_maxPNum", "adv_amount",
            "adv_recvDistance"};
    private static final String[] SHOP_KEYS = {"shops_mobile", "shops_address", "shops_desc", "shops_latitude",
            "shops_longitude", "shops_name", "shops_main_business", "shops_person", "shops_licenceImg1", "shops_licenceImg2"};

    final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final QiniuStore qiniu;
    private final JsonObject data;
    private final String paySecret;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, Ad> ads = new LinkedHashMap<>();
    private final List<JsonObject> flows = new ArrayList<>(), scores = new ArrayList<>(), messages = new ArrayList<>(),
            applies = new ArrayList<>();
    private final Map<String, JsonObject> clients = new HashMap<>();
    private int seq = 1000;

    /** Runs the stub until the process ends; arguments of the form key=value set the settings above. */
    public static void main(String[] args) throws IOException {
        for (String a : args) {
            String[] kv = a.split("=", 2);
            if (kv.length == 2) System.setProperty(kv[0], kv[1]);
        }
        BackendServer server = start(Integer.getInteger("backend.port", 8080));
        System.out.println("Back end stub (API and Qiniu storage) at " + server.baseUrl());
    }

    /** Starts a stub on 127.0.0.1; port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend-data.json"), UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        paySecret = hex(16);
        qiniu = new QiniuStore(this);
        for (Map.Entry<String, JsonElement> f : data.getAsJsonObject("files").entrySet())
            qiniu.store(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The login code last made for this number and not yet used (what the SMS would have carried). */
    public synchronized String lastCodeFor(String mobile) {
        return codes.get(mobile);
    }

    /** The push client recorded under this id (by register or bind), or null. */
    public synchronized JsonObject client(String id) {
        return clients.get(id);
    }

    // ---- HTTP ----

    private static final class Call {
        String type;
        Map<String, String> q = new HashMap<>();
        JsonObject b = new JsonObject();
        byte[] raw;
        User user;
    }

    /** A failed check: answered with its code and message and no data. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring(1), query = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            boolean binary = path.isEmpty() || path.startsWith("mkblk/") || path.startsWith("bput/")
                    || path.equals("image/app/upload");
            System.out.println(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (binary ? " <" + body.length + " bytes>" : body.length > 0 ? " " + new String(body, UTF_8) : ""));
            synchronized (this) {
                if (qiniu.handle(ex, path, body)) return;
                Call c = new Call();
                c.type = ex.getRequestHeaders().getFirst("Content-Type");
                c.raw = body;
                if (query != null) for (String p : query.split("&")) {
                    int e = p.indexOf('=');
                    if (e > 0) c.q.put(decode(p.substring(0, e)), decode(p.substring(e + 1)));
                }
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                if (cookie != null) for (String p : cookie.split(";")) {
                    String[] kv = p.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("X-Auth-Token")) c.user = tokens.get(kv[1]);
                }
                if (!binary && body.length > 0) {
                    try {
                        JsonElement j = JsonParser.parseString(new String(body, UTF_8));
                        if (j.isJsonObject()) c.b = j.getAsJsonObject();
                    } catch (RuntimeException notJson) {
                        // an empty object stands for a body that is not JSON
                    }
                }
                JsonObject reply;
                try {
                    reply = api(ex.getRequestMethod() + " " + path, c);
                } catch (Fail f) {
                    reply = obj("code", f.code, "message", f.getMessage());
                }
                if (reply == null) json(ex, 404, obj("code", 404, "message", "no such call: " + path));
                else json(ex, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, obj("code", 500, "message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    static void json(HttpExchange ex, int status, JsonElement j, String... headers) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(j).getBytes(UTF_8), headers);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body, String... headers) throws IOException {
        for (int i = 0; i < headers.length; i += 2) ex.getResponseHeaders().set(headers[i], headers[i + 1]);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    // ---- the API ----

    private JsonObject api(String route, Call c) {
        JsonObject b = c.b;
        switch (route) {
            case "POST account/app/send_login_code": {
                String mobile = str(b, "mobile");
                check(!mobile.isEmpty(), "请输入手机号");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("[SMS to " + mobile + "] login code " + code);
                return ok(null);
            }
            case "POST account/app/login": {
                String mobile = str(b, "mobile");
                check(!mobile.isEmpty() && str(b, "sms_code").equals(codes.get(mobile)), "验证码错误");
                codes.remove(mobile);
                User u = users.get(mobile);
                if (u == null) users.put(mobile, u = newUser(mobile));
                String token = hex(16);
                tokens.put(token, u);
                return ok(obj("token", token));
            }
            case "GET account/app/user_info":
                return ok(me(c).info);
            case "GET account/app/user_other_info": {
                User u = me(c);
                int all = 0, today = 0, count = 0;
                for (Ad a : ads.values()) {
                    if (a.owner == u) count++;
                    for (JsonObject r : a.reds) {
                        if (i(r, "account_id") != u.id) continue;
                        all += i(r, "redenvelopes_amount");
                        if (str(r, "create_time").startsWith(today())) today += i(r, "redenvelopes_amount");
                    }
                }
                return ok(obj("account_id", u.id, "balance", u.balance, "freeze_balance", u.freeze, "all_amount", all,
                        "today_amount", today, "adv_count", count));
            }
            case "GET account/app/score/list":
                return page(c, mine(scores, me(c)), "size");
            case "POST account/app/modif_info":
                copy(b, me(c).info, "account_img", "account_name", "ali_account", "real_name");
                return ok(null);
            case "POST account/app/become_shops": {
                User u = me(c);
                check(!str(b, "shops_name").isEmpty(), "请填写店铺名称");
                copy(b, u.info, SHOP_KEYS);
                return ok(null);
            }
            case "POST account/app/apply/create": {
                User u = me(c);
                check(!str(b, "user_name").isEmpty() && !str(b, "user_phone").isEmpty(), "请填写姓名和电话");
                applies.add(copy(b, obj("account_id", u.id, "create_time", now()), "user_name", "apply_desc", "user_phone"));
                return ok(null);
            }
            case "GET advertise/app/adv_list":
                return page(c, reach(c, false), "pagesize");
            case "GET advertise/app/adv_count":
                return ok(obj("num", reach(c, false).size()));
            case "GET advertise/app/top/adv_list":
                return page(c, reach(c, true), "pagesize");
            case "POST advertise/app/adv/play":
                return bump(b, "play_count");
            case "POST advertise/app/adv/like":
                return bump(b, "like_count");
            case "POST advertise/app/adv/share":
                return bump(b, "share_count");
            case "POST advertise/app/draw_red":
                return draw(c);
            case "POST advertise/app/add_adv": {
                User u = me(c);
                int amount = i(b, "adv_amount"), n = i(b, "adv_maxPNum");
                check(!str(b, "adv_title").isEmpty(), "请输入标题");
                check(n > 0 && amount >= n, "每个红包至少0.01元");
                String uid = String.valueOf(++seq);
                JsonObject j = copy(b, obj("adv_uid", uid, "account_id", u.id, "adv_status", 1, "create_time", now(),
                        "max_num", n, "play_count", 0, "like_count", 0, "share_count", 0, "red_count", 0), ADV_KEYS);
                ads.put(uid, new Ad(j, u, amount, n));
                return ok(obj("bill_code", uid));
            }
            case "GET advertise/app/user/adv_list": {
                User u = me(c);
                List<JsonObject> l = new ArrayList<>();
                for (Ad a : ads.values()) if (a.owner == u) l.add(0, a.j);
                return page(c, l, "size");
            }
            case "GET advertise/app/user/adv/draw_red_list": {
                User u = me(c);
                Ad a = ad(c.q.get("adv_uid"));
                check(a.owner == u, "广告不存在");
                int cur = 0;
                for (JsonObject r : a.reds) cur += i(r, "redenvelopes_amount");
                return ok(obj("all_count", i(a.j, "max_num"), "all_amount", i(a.j, "adv_amount"), "cur_amount", cur,
                        "cur_count", a.reds.size(), "reds", slice(c, a.reds)));
            }
            case "POST pay/app/create_ali_pay_order":
                return pay(c, true);
            case "POST pay/app/create_wx_pay_order":
                return pay(c, false);
            case "GET finance/app/flow/list":
                return page(c, mine(flows, me(c)), "size");
            case "GET finance/app/income/flow/list": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject f : mine(flows, me(c)))
                    if (str(f, "flow_amount").startsWith("+") && str(f, "create_time").startsWith(today())) l.add(f);
                return page(c, l, "size");
            }
            case "POST finance/app/with_draw/add": {
                User u = me(c);
                int amount = i(b, "amount");
                check(amount > 0, "提现金额必须大于0");
                check(!str(b, "ali_account").isEmpty(), "请先设置支付宝账号");
                check(u.balance >= amount, "余额不足");
                u.balance -= amount;
                u.freeze += amount;
                flow(u, "提现", -amount);
                message(u, "提现申请已受理", "提现" + yuan(amount) + "元到支付宝账号" + str(b, "ali_account") + "，等待到账");
                return ok(null);
            }
            case "GET push/app/message/unread_count": {
                User u = me(c);
                return ok(new JsonPrimitive(mine(messages, u).size() - u.read));
            }
            case "GET push/app/message/list": {
                User u = me(c);
                List<JsonObject> l = mine(messages, u);
                u.read = l.size();
                return page(c, l, "size");
            }
            case "POST push/app/client/register":
            case "POST push/app/client/bind": {
                JsonObject client = copy(b, new JsonObject(), "client_id", "client_version", "os_type", "os_version",
                        "device_model");
                if (route.endsWith("bind")) client.addProperty("account_id", me(c).id);
                check(!str(b, "client_id").isEmpty(), "client_id 为空");
                clients.put(str(b, "client_id"), client);
                return ok(null);
            }
            case "GET system/app/images/list":
                return page(c, operatorList("images", "images_url"), "size");
            case "GET system/app/shop/lottery/list":
                return page(c, operatorList("lottery", "goods_thumbnails"), "size");
            case "GET system/app/system/version":
                return ok(obj("url", System.getProperty("backend.url", baseUrl() + "files/app.apk"),
                        "tip", System.getProperty("backend.tip", "发现新版本，请更新"),
                        "hint", Integer.getInteger("backend.hint", 1), "minVersion", Integer.getInteger("backend.minVersion", 0)));
            case "GET image/app/token":
                return ok(obj("url", qiniu.filesUrl(), "token", qiniu.token()));
            case "POST image/app/upload": {
                byte[] file = QiniuStore.parts(c.type, c.raw).get("files");
                check(file != null, "没有收到文件");
                return ok(obj("url", qiniu.filesUrl() + qiniu.store(null, file)));
            }
            default:
                return null;
        }
    }

    private JsonObject draw(Call c) {
        User u = me(c);
        Ad a = ad(str(c.b, "adv_uid"));
        check(a.status() != 4, "红包已领完");
        check(a.status() == 3, "红包未在派发中");
        check(a.inReach(num(c.b, "user_latitude"), num(c.b, "user_longitude")), "不在领取范围内");
        for (JsonObject r : a.reds) check(i(r, "account_id") != u.id, "已经领取过了");
        int max = Math.min(2 * a.left / a.count, a.left - (a.count - 1));
        int amount = a.count == 1 ? a.left : 1 + random.nextInt(Math.max(1, max));
        a.left -= amount;
        a.count--;
        int id = ++seq;
        String remark = "来自「" + str(a.j, "adv_title") + "」的红包";
        a.reds.add(0, obj("redenvelopes_id", id, "adv_uid", str(a.j, "adv_uid"), "draw_time", now(), "account_id", u.id,
                "redenvelopes_amount", amount, "remark", remark, "create_time", now(), "account_name", str(u.info, "account_name")));
        inc(a.j, "red_count", 1);
        if (a.count == 0) {
            a.j.addProperty("adv_status", 4);
            a.j.addProperty("over_time", now());
        }
        u.balance += amount;
        flow(u, "领取红包", amount);
        score(u, "领取红包", 10);
        message(a.owner, "红包被领取", str(u.info, "account_name") + "领取了你的广告「" + str(a.j, "adv_title") + "」的红包"
                + yuan(amount) + "元，剩余" + a.count + "个");
        return ok(obj("adv_uid", str(a.j, "adv_uid"), "redenvelopes_uid", String.valueOf(id),
                "redenvelopes_amount", amount, "remark", remark));
    }

    private JsonObject pay(Call c, boolean ali) {
        User u = me(c);
        Ad a = ad(str(c.b, "bill_code"));
        check(a.owner == u, "订单不存在");
        check(a.status() == 1, "订单已支付");
        int amount = i(a.j, "adv_amount");
        boolean wallet = c.b.has("use_wallet") && c.b.get("use_wallet").getAsBoolean();
        if (wallet && u.balance >= amount) {
            u.balance -= amount;
            flow(u, "发布广告", -amount);
            handOut(a, "钱包");
            return ok(obj("bill_code", str(a.j, "adv_uid"), "pay_amount", amount, "pay_data", null));
        }
        // an order for the payment app; nothing answers it here, so the ad stays unpaid
        int due = amount - (wallet ? u.balance : 0), paymentId = ++seq;
        String nonce = hex(16), partner = "stub-partner", prepay = "prepay" + paymentId, pkg = "Sign=WXPay";
        long time = System.currentTimeMillis() / 1000;
        String fields = "bill_code=" + str(a.j, "adv_uid") + "&nonce_str=" + nonce + "&package=" + pkg + "&partner_id="
                + partner + "&prepay_id=" + prepay + "&timestamp=" + time + "&total_fee=" + due;
        String sign = hex(digest("SHA-256", (fields + "&key=" + paySecret).getBytes(UTF_8)));
        return ok(obj("bill_code", str(a.j, "adv_uid"), "pay_amount", due, "pay_data", obj("nonce_str", nonce,
                "sign_type", "SHA256", "prepay_id", prepay, "payment_id", paymentId, "timestamp", time,
                "pay_sign", ali ? fields + "&sign=" + sign : sign, "package", pkg, "partner_id", partner, "need_thrid_pay", 1)));
    }

    /** What the payment service's notice would do: the bill is paid, and its ad is handed out. */
    public synchronized void paid(String billCode) {
        Ad a = ad(billCode);
        check(a.status() == 1, "订单已支付");
        handOut(a, "第三方支付");
    }

    private void handOut(Ad a, String how) {
        a.j.addProperty("adv_status", 3);
        a.j.addProperty("online_time", now());
        message(a.owner, "支付成功", "广告「" + str(a.j, "adv_title") + "」已用" + how + "付款" + yuan(i(a.j, "adv_amount"))
                + "元，开始派发");
    }

    // ---- state ----

    private static final class User {
        final int id;
        final JsonObject info;
        int balance, freeze, read;

        User(int id, JsonObject info) {
            this.id = id;
            this.info = info;
        }
    }

    private static final class Ad {
        final JsonObject j;
        final User owner;
        int left, count;
        final List<JsonObject> reds = new ArrayList<>();

        Ad(JsonObject j, User owner, int left, int count) {
            this.j = j;
            this.owner = owner;
            this.left = left;
            this.count = count;
        }

        int status() {
            return i(j, "adv_status");
        }

        int distance(double lat, double lon) {
            double lat2 = num(j, "adv_latitude"), dLat = Math.toRadians(lat2 - lat);
            double dLon = Math.toRadians(num(j, "adv_longitude") - lon);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
            return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        }

        boolean inReach(double lat, double lon) {
            return i(j, "adv_recvDistance") == 0 || distance(lat, lon) <= i(j, "adv_recvDistance");
        }
    }

    private User newUser(String mobile) {
        int id = ++seq;
        return new User(id, obj("account_id", id, "account_mobile", mobile,
                "account_name", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)), "account_img", "",
                "user_score", 0, "user_level", 1, "user_exp", 0, "lv_up_exp", 100, "user_type", 0,
                "user_proxy_code", "P" + id, "proxy_id", 0, "proxy_level", 0));
    }

    private User me(Call c) {
        if (c.user == null) throw new Fail(401, "请先登录");
        return c.user;
    }

    private Ad ad(String uid) {
        Ad a = ads.get(uid);
        check(a != null, "广告不存在");
        return a;
    }

    /** Ads being handed out that reach the caller: nearest first, or the few largest. */
    private List<JsonObject> reach(Call c, boolean top) {
        double lat = qd(c, "user_latitude"), lon = qd(c, "user_longitude");
        List<JsonObject> l = new ArrayList<>();
        for (Ad a : ads.values()) {
            if (a.status() != 3 || !a.inReach(lat, lon)) continue;
            int d = a.distance(lat, lon), drawn = 0;
            for (JsonObject r : a.reds) if (c.user != null && i(r, "account_id") == c.user.id) drawn = 1;
            l.add(put(copy(a.owner.info, a.j.deepCopy(), "account_name", "account_img"), "account_type",
                    i(a.owner.info, "user_type"), "user_dis", d, "user_distance", d,
                    "adv_distance", i(a.j, "adv_recvDistance"), "adv_drawed", drawn));
        }
        l.sort(Comparator.comparingInt(v -> top ? -i(v, "adv_amount") : i(v, "user_dis")));
        return top && l.size() > 5 ? l.subList(0, 5) : l;
    }

    private JsonObject bump(JsonObject b, String field) {
        inc(ad(str(b, "adv_uid")).j, field, 1);
        return ok(null);
    }

    private void flow(User u, String title, int amount) {
        flows.add(0, obj("create_time", now(), "title", title, "flow_amount", (amount >= 0 ? "+" : "-") + yuan(Math.abs(amount)),
                "flow_id", ++seq, "account_id", u.id));
    }

    private void score(User u, String title, int points) {
        inc(u.info, "user_score", points);
        inc(u.info, "user_exp", points);
        while (i(u.info, "user_exp") >= i(u.info, "lv_up_exp")) {
            inc(u.info, "user_exp", -i(u.info, "lv_up_exp"));
            inc(u.info, "user_level", 1);
            u.info.addProperty("lv_up_exp", 100 * i(u.info, "user_level"));
        }
        scores.add(0, obj("data_id", ++seq, "create_time", now(), "title", title, "score", points,
                "score_str", "+" + points, "account_id", u.id));
    }

    private void message(User to, String title, String content) {
        messages.add(0, obj("id", ++seq, "title", title, "content", content, "text", content, "create_time", now(),
                "account_id", to.id));
    }

    private List<JsonObject> operatorList(String name, String urlKey) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (!str(o, urlKey).contains("://")) o.addProperty(urlKey, baseUrl() + str(o, urlKey));
            l.add(o);
        }
        return l;
    }

    private static List<JsonObject> mine(List<JsonObject> all, User u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all) if (i(o, "account_id") == u.id) l.add(o);
        return l;
    }

    // ---- replies and helpers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject r = obj("code", 0, "message", "ok");
        if (data != null) r.add("data", data);
        return r;
    }

    /** A page of the list (pages from 0; no size means the whole list) with its pagination. */
    private static JsonObject page(Call c, List<JsonObject> all, String sizeKey) {
        JsonObject r = ok(slice(c, all));
        r.add("pagination", obj("total", all.size(), "page", (int) qd(c, "page"), sizeKey, (int) qd(c, "size")));
        return r;
    }

    private static JsonArray slice(Call c, List<JsonObject> all) {
        int page = (int) qd(c, "page"), size = (int) qd(c, "size");
        if (size <= 0) {
            page = 0;
            size = all.size();
        }
        JsonArray a = new JsonArray();
        for (int k = page * size; k < Math.min(all.size(), (page + 1) * size); k++) a.add(all.get(k));
        return a;
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v == null) o.add(key, JsonNull.INSTANCE);
            else o.addProperty(key, v.toString());
        }
        return o;
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k));
        return to;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double num(JsonObject o, String k) {
        return str(o, k).isEmpty() ? 0 : o.get(k).getAsDouble();
    }

    private static int i(JsonObject o, String k) {
        return (int) Math.round(num(o, k));
    }

    private static void inc(JsonObject o, String k, int d) {
        o.addProperty(k, i(o, k) + d);
    }

    private static double qd(Call c, String k) {
        String v = c.q.get(k);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static void check(boolean ok, String message) {
        if (!ok) throw new Fail(1, message);
    }

    private static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return now().substring(0, 10);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        return String.format("%0" + 2 * b.length + "x", new BigInteger(1, b));
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
