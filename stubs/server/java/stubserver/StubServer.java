/*
 * Stand-in for the app's backend (not available here): an HTTP server on 127.0.0.1 serving the paths
 * ApiService calls under /api/, the agreement pages under /pages/ and placeholder images under /img/.
 * State is kept in memory per user (by the "token" header); content comes from stubdata/*.json.
 * Every reply is {"code":200,"message":"...","data":...}; a refusal carries another code and no data.
 * By hand, from the repository root (data read from stubs/server/data when not on the class path):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar stubs/server/java/stubserver/StubServer.java 8787
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class StubServer {
    /** RewardSign's salt: sign = lowercase hex SHA-256 of (signed text + SALT). */
    public static final String SALT = "quick-step-salt";

    interface Endpoint { Object call(Req r) throws Refused; }

    static class Refused extends Exception {
        final int code;
        Refused(int code, String message) { super(message); this.code = code; }
    }

    static class Req { JsonObject p = new JsonObject(); String token; User u; }

    /** One user's state; public so tests can set a balance, a count or a clock-dependent case up. */
    public static class User {
        public final int id;
        public final String token;
        public String device, model, nick, pic, day;
        public long coin, ingot, todayCoin, packetAt;
        public long[] bubbleAt = new long[4];
        public BigDecimal cash = BigDecimal.ZERO;
        public boolean newUserDone, againDone, signedToday, bindWx;
        public int signDays, bubbleCount, packetCount, turnCount, withdrawToday;
        /** score: levels passed (whole rounds, the ladder's measure); dayScore: today's 积分 (right answers, the ranking's). */
        public int score, prevScore, dayScore, lastDayScore, roundScore, questionCursor, idiomCursor;
        public final Set<Integer> boxes = new TreeSet<>(), robClaimed = new HashSet<>();
        public final Map<Integer, String> levelClaimed = new HashMap<>();
        public final Map<String, long[]> doubles = new HashMap<>();
        public final List<Map<String, Object>> withdrawals = new ArrayList<>(), robRecords = new ArrayList<>();

        User(int id, String token) { this.id = id; this.token = token; }
        public String name() { return nick != null ? nick : "用户" + id; }
    }

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Endpoint> api = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Set<String> orders = new HashSet<>();
    /** Feedback received, newest last. */
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    /** Content of stubdata/config.json and lines.json; tests may change values (e.g. update.versionId). */
    public final JsonObject config = data("config.json").getAsJsonObject(), lines = data("lines.json").getAsJsonObject();
    private final JsonArray questions = data("questions.json").getAsJsonArray();
    private final HttpServer http;
    private Long fixedNow;

    private StubServer(int port) throws IOException {
        api.put("user", r -> userBean(r.u));
        api.put("token", this::token);
        api.put("robCoinList", this::robCoinList);
        api.put("hourCoinRecord", this::hourCoinRecord);
        api.put("weChatBind", this::weChatBind);
        api.put("award", this::award);
        api.put("withdrawList", this::withdrawList);
        api.put("barrage", this::barrage);
        api.put("rewardTaskRobCoin", this::rewardTaskRobCoin);
        api.put("withdrawResult", this::withdrawResult);
        api.put("feedback", this::feedback);
        api.put("feedResult", this::feedback);
        api.put("rankList", this::rankList);
        api.put("redDetail", this::redDetail);
        api.put("turnDetail", r -> turnDetail(r.u));
        api.put("officialAwardInfo", this::officialAwardInfo);
        api.put("withdrawConfig", this::withdrawConfig);
        api.put("agreementConfig", this::agreementConfig);
        api.put("update", this::update);
        api.put("weatherInfo", r -> WeatherEndpoint.weather(r.p));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try { return new StubServer(port); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** Fixes the server's clock (epoch millis); null goes back to the real clock. */
    public synchronized void setNow(Long millis) { fixedNow = millis; }

    /** The user holding this token (created on first use); null or "" is the guest. */
    public synchronized User user(String token) {
        String t = token == null ? "" : token;
        return users.computeIfAbsent(t, k -> new User(1000 + users.size(), k));
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("stub server at " + s.url());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("/img/")) {
                out = PNG;
                type = "image/png";
            } else if (path.startsWith("/pages/") && !path.contains("..")) {
                out = bytes("pages/" + path.substring(7));
                type = "text/html; charset=utf-8";
                if (out == null) { status = 404; out = "not found".getBytes(StandardCharsets.UTF_8); }
            } else {
                out = reply(path.startsWith("/api/") ? path.substring(5) : path.substring(1), ex).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            out = json(500, String.valueOf(e), null).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private synchronized String reply(String name, HttpExchange ex) throws IOException {
        Endpoint e = api.get(name);
        if (e == null) return json(404, "no such endpoint: " + name, null);
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(en -> r.p.add(en.getKey(), en.getValue()));
        else form(body, r.p);
        r.token = ex.getRequestHeaders().getFirst("token");
        r.u = user(r.token);
        roll(r.u);
        try {
            return json(200, "success", e.call(r));
        } catch (Refused f) {
            return json(f.code, f.getMessage(), null);
        }
    }

    private String json(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return gson.toJson(m).replace("{base}", url());
    }

    private static void form(String s, JsonObject into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.addProperty(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] bytes(String file) {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubdata/" + file)) {
            if (in != null) return in.readAllBytes();
            Path p = Path.of(System.getProperty("stubdata.dir", "stubs/server/data"), file);
            return Files.exists(p) ? Files.readAllBytes(p) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonElement data(String file) {
        return JsonParser.parseString(new String(bytes(file), StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String k, int def) {
        try { return s(o, k).isEmpty() ? def : new BigDecimal(s(o, k)).intValue(); } catch (NumberFormatException e) { return def; }
    }

    private int cfg(String k) { return config.get(k).getAsInt(); }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private long now() { return fixedNow != null ? fixedNow : System.currentTimeMillis(); }

    private String fmt(String pattern, long millis) { return new SimpleDateFormat(pattern).format(new Date(millis)); }

    private String today() { return fmt("yyyy-MM-dd", now()); }

    private static String money(BigDecimal d) { return d.setScale(2, RoundingMode.DOWN).toPlainString(); }

    private String rmb(long units, String perYuan) {
        return money(BigDecimal.valueOf(units).divide(BigDecimal.valueOf(cfg(perYuan)), 4, RoundingMode.DOWN));
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> List<T> page(List<T> all, JsonObject p) {
        int size = Math.max(1, i(p, "pageSize", 10)), from = (Math.max(1, i(p, "pageNum", 1)) - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** A new day clears the daily counts; yesterday's day score becomes the last round's. */
    private void roll(User u) {
        String t = today();
        if (t.equals(u.day)) return;
        u.lastDayScore = fmt("yyyy-MM-dd", now() - 86400000L).equals(u.day) ? u.dayScore : 0;
        u.day = t;
        u.todayCoin = u.dayScore = u.bubbleCount = u.packetCount = u.turnCount = u.withdrawToday = 0;
        u.signedToday = false;
        u.boxes.clear();
        u.robClaimed.clear();
    }

    private int progress(User u) {
        BigDecimal first = new BigDecimal(config.getAsJsonArray("amountList").get(0).getAsJsonObject().get("amount").getAsString());
        return (int) (u.coin * 100 / first.multiply(BigDecimal.valueOf(cfg("coinsPerYuan"))).longValue());
    }

    // ---- endpoints ----

    private Object userBean(User u) {
        return m("ingot", String.valueOf(u.ingot), "progress", progress(u), "ingotRMB", rmb(u.ingot, "ingotsPerYuan"),
                "coinRMB", rmb(u.coin, "coinsPerYuan"), "cash", money(u.cash), "cashWithdraw", s(config, "cashWithdraw"),
                "todayCoin", String.valueOf(u.todayCoin), "nick", u.nick, "pic", u.pic, "coin", String.valueOf(u.coin),
                "isBindWx", u.bindWx, "token", u.token, "vipLevel", "0", "checkNick", "用户" + u.id);
    }

    private Object token(Req r) throws Refused {
        String did = s(r.p, "did").isEmpty() ? s(r.p, "WxUnionid") : s(r.p, "did");
        if (did.isEmpty()) throw new Refused(400, "缺少设备号");
        // A device that asks without its token (a new install, or a removed account) gets a new user.
        if (r.token == null || r.token.isEmpty()) devices.remove(did);
        User u = user(devices.computeIfAbsent(did, d -> UUID.randomUUID().toString().replace("-", "")));
        roll(u);
        u.device = did;
        u.model = s(r.p, "ml");
        return m("token", u.token, "isVip", 0, "isBoundPhone", 0, "isNewbieGuide", u.newUserDone ? 0 : 1,
                "wxNumber", null, "useDays", Math.max(1, u.signDays));
    }

    private int[] robHours() { JsonArray h = config.getAsJsonArray("robHours"); return new int[]{h.get(0).getAsInt(), h.get(1).getAsInt()}; }

    private Object robCoinList(Req r) {
        int[] h = robHours();
        int hour = Integer.parseInt(fmt("H", now()));
        List<Object> list = new ArrayList<>();
        for (int i = h[0]; i <= h[1]; i++) {
            int status = r.u.robClaimed.contains(i) ? 3 : i < hour ? 0 : i == hour ? 1 : 2;
            list.add(m("index", i, "rabStatus", status, "hhMMStr", String.format("%02d:00", i)));
        }
        return list;
    }

    private Object rewardTaskRobCoin(Req r) throws Refused {
        int[] h = robHours();
        int index = i(r.p, "index", -1), hour = Integer.parseInt(fmt("H", now()));
        User u = r.u;
        if (index < h[0] || index > h[1]) throw new Refused(400, "没有这一轮");
        if (u.robClaimed.contains(index)) throw new Refused(409, "本轮已领取");
        if (index > hour) throw new Refused(400, "本轮尚未开始");
        if (index < hour) throw new Refused(400, "来晚了，本轮已结束");
        int coin = cfg("robCoin");
        u.robClaimed.add(index);
        u.coin += coin;
        u.todayCoin += coin;
        String t = fmt("yyyy-MM-dd HH:mm:ss", now());
        u.robRecords.add(0, m("addTime", t, "updateTime", t, "appSource", s(config, "appSource"), "currentAmonut", u.coin,
                "deviceId", u.device, "id", u.robRecords.size() + 1, "note", String.format("整点抢金币 %02d:00", index),
                "targetId", index, "targetType", 1, "targetValue", coin, "uid", u.id, "isRed", false));
        return m("index", index, "rewardInt", coin, "coin", u.coin);
    }

    private Object hourCoinRecord(Req r) {
        int today = 0, total = 0;
        for (Map<String, Object> rec : r.u.robRecords) {
            total += (Integer) rec.get("targetValue");
            if (((String) rec.get("addTime")).startsWith(today())) today += (Integer) rec.get("targetValue");
        }
        return m("todayRobCoin", today, "ttlRobCoin", total, "list", page(r.u.robRecords, r.p));
    }

    private Object weChatBind(Req r) {
        User u = r.u;
        boolean unbind = Boolean.parseBoolean(s(r.p, "unbind"));
        u.bindWx = !unbind;
        u.nick = unbind ? null : s(r.p, "nick").isEmpty() ? "微信用户" + u.id : s(r.p, "nick");
        u.pic = unbind ? null : s(r.p, "pic").isEmpty() ? "{base}img/wx" + u.id + ".png" : s(r.p, "pic");
        return m("nick", u.nick, "pic", u.pic);
    }

    private void spin(User u) throws Refused {
        if (u.turnCount >= cfg("turnMax")) throw new Refused(400, "今日抽奖次数已用完，请明天再来");
        u.turnCount++;
    }

    private Object award(Req r) throws Refused {
        User u = r.u;
        JsonObject p = r.p;
        if (!p.has("redPacketType")) { // the wheel's red packet and gift results report the spin with an empty map
            spin(u);
            return newUserBean(u, 0, 0, 0, BigDecimal.ZERO);
        }
        int type = i(p, "redPacketType", -1);
        String orderNo = s(p, "orderNo");
        if (orderNo.isEmpty() || !sha256(s(p, "ecpm") + orderNo + s(p, "orgOrderNo") + SALT).equals(s(p, "sign")))
            throw new Refused(403, "签名错误");
        if (orders.contains(orderNo)) throw new Refused(409, "订单已处理");
        JsonObject level = null;
        for (JsonElement l : config.getAsJsonArray("levels"))
            if (l.getAsJsonObject().get("type").getAsInt() == type) level = l.getAsJsonObject();
        String amounts = s(config.getAsJsonObject("awards"), String.valueOf(type));
        if (amounts.isEmpty() && type != 18) throw new Refused(400, "未知的红包类型");
        String[] a = (amounts.isEmpty() ? "0,0,0" : amounts).split(",");
        long coin = Long.parseLong(a[0]), ingot = Long.parseLong(a[1]);
        long sec = now() / 1000;
        switch (type) {
            case 1 -> { if (u.newUserDone) throw new Refused(409, "新人红包已领取"); u.newUserDone = true; }
            case 9 -> { if (!u.newUserDone || u.againDone) throw new Refused(409, "没有可再领的红包"); u.againDone = true; }
            case 2 -> { if (u.signedToday) throw new Refused(409, "今日已签到"); u.signedToday = true; u.signDays++; }
            case 3, 4, 5, 6 -> {
                if (sec - u.bubbleAt[type - 3] < cfg("bubbleSeconds")) throw new Refused(400, "气泡还在倒计时");
                if (u.bubbleCount >= cfg("bubbleMax")) throw new Refused(400, "今日气泡已领完");
                u.bubbleAt[type - 3] = sec;
                u.bubbleCount++;
            }
            case 7 -> {
                if (u.packetCount >= cfg("packetMax")) throw new Refused(400, "今日红包已领完");
                u.packetCount++;
                u.packetAt = sec;
            }
            case 10, 11, 30 -> spin(u);
            case 14, 15, 16, 17 -> {
                if (u.turnCount < config.getAsJsonArray("boxes").get(type - 14).getAsInt()) throw new Refused(400, "宝箱尚未解锁");
                if (!u.boxes.add(type - 13)) throw new Refused(409, "宝箱已领取");
            }
            case 18 -> {
                long[] o = u.doubles.remove(s(p, "orgOrderNo"));
                if (o == null) throw new Refused(400, "原订单不存在或已翻倍");
                coin = o[0];
                ingot = o[1];
            }
            default -> {
                if (level != null) {
                    int lv = level.get("level").getAsInt();
                    if (u.levelClaimed.containsKey(lv)) throw new Refused(409, "该官职奖励已领取");
                    u.levelClaimed.put(lv, fmt("yyyy-MM-dd HH:mm:ss", now()));
                }
            }
        }
        if (type == 28 || type == 29) { // 3 right, then all 5: the round's right answers not yet counted; all 5 pass a level
            int right = type == 28 ? 5 : 3;
            u.dayScore += Math.max(0, right - u.roundScore);
            u.roundScore = right;
            if (type == 28) u.prevScore = u.score++;
        }
        if (type == 10 || type == 11) u.doubles.put(orderNo, new long[]{coin, ingot});
        orders.add(orderNo);
        return newUserBean(u, type, coin, ingot, new BigDecimal(a[2]));
    }

    private Object newUserBean(User u, int type, long coin, long ingot, BigDecimal cash) {
        u.coin += coin;
        u.todayCoin += coin;
        u.ingot += ingot;
        u.cash = u.cash.add(cash);
        return m("awardCoin", coin, "awardIngots", ingot, "awardCash", money(cash), "coin", u.coin, "ingot", u.ingot,
                "cash", money(u.cash), "coinRMB", rmb(u.coin, "coinsPerYuan"), "ingotRMB", rmb(u.ingot, "ingotsPerYuan"),
                "redPacketType", type, "nick", u.name(), "pic", u.pic != null ? u.pic : "{base}img/me.png",
                "time", fmt("HH:mm", now()), "progress", progress(u), "cashWithdraw", s(config, "cashWithdraw"), "vipLevel", "0");
    }

    private Object withdrawList(Req r) {
        Set<String> types = new HashSet<>(List.of(s(r.p, "amountTypes").replaceAll("[\\[\\]\\s]", "").split(",")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> w : r.u.withdrawals)
            if (types.contains("") || types.contains(String.valueOf(w.get("amountType")))) list.add(w);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : page(list, r.p))
            out.add(m("amount", w.get("amount"), "withdrawalVia", w.get("withdrawalVia"), "applyTime", w.get("applyTime")));
        return out;
    }

    /** amountType 1 = red-packet cash, 2 = coins (default), 3 = ingots; amount in yuan, or productId of amountList. */
    private Object withdrawResult(Req r) throws Refused {
        User u = r.u;
        int type = i(r.p, "amountType", 2);
        String amount = s(r.p, "amount");
        for (JsonElement a : config.getAsJsonArray("amountList"))
            if (amount.isEmpty() && s(a.getAsJsonObject(), "productId").equals(s(r.p, "productId"))) amount = s(a.getAsJsonObject(), "amount");
        BigDecimal yuan;
        try { yuan = new BigDecimal(amount); } catch (NumberFormatException e) { throw new Refused(400, "提现金额错误"); }
        boolean listed = false;
        for (JsonElement a : type == 3 ? config.getAsJsonArray("ingotAmountList") : config.getAsJsonArray("amountList"))
            listed |= new BigDecimal(a.isJsonObject() ? s(a.getAsJsonObject(), "amount") : a.getAsString()).compareTo(yuan) == 0;
        if (yuan.signum() <= 0 || type < 1 || type > 3 || (type > 1 && !listed)) throw new Refused(400, "提现金额错误");
        long units = yuan.multiply(BigDecimal.valueOf(cfg(type == 3 ? "ingotsPerYuan" : "coinsPerYuan"))).longValue();
        if (type == 1 ? u.cash.compareTo(yuan) < 0 : (type == 2 ? u.coin : u.ingot) < units) throw new Refused(400, "余额不足");
        if (type == 1 && yuan.compareTo(new BigDecimal(s(config, "cashWithdraw"))) < 0) throw new Refused(400, "未达到提现门槛");
        if (!u.bindWx) throw new Refused(400, "请先绑定微信");
        if (u.withdrawToday >= cfg("withdrawPerDay")) throw new Refused(400, "今日提现次数已用完");
        if (type == 1) u.cash = u.cash.subtract(yuan);
        else if (type == 2) u.coin -= units;
        else u.ingot -= units;
        u.withdrawToday++;
        Map<String, Object> w = m("id", u.withdrawals.size() + 1, "userId", u.id, "userName", u.name(), "amount", yuan.toPlainString(),
                "showAmount", yuan.toPlainString(), "amountType", type, "productId", s(r.p, "productId"), "appSource", s(config, "appSource"),
                "applyTime", fmt("yyyy-MM-dd HH:mm:ss", now()), "status", 1, "withdrawalVia", 0, "remark", "提现成功");
        u.withdrawals.add(0, w);
        return w;
    }

    private Object barrage(Req r) throws Refused {
        int type = i(r.p, "barrageType", 1), count = Math.min(50, Math.max(1, i(r.p, "count", 5)));
        JsonArray friends = lines.getAsJsonArray("friends");
        List<Object> out = new ArrayList<>();
        if (type == 4) {
            JsonArray templates = lines.getAsJsonArray("family");
            int t = i(r.p, "templateId", 1);
            if (t < 1 || t > templates.size()) throw new Refused(400, "没有这个模板");
            for (JsonElement e : templates.get(t - 1).getAsJsonArray()) {
                JsonObject l = e.getAsJsonObject();
                boolean me = i(l, "u", 0) == 1;
                JsonObject f = friends.get(i(l, "f", 0)).getAsJsonObject();
                out.add(m("barrageType", 4, "barrageValue", s(l, "v"), "barrageValueType", i(l, "t", 1), "isUser", me,
                        "nick", me ? r.u.name() : s(f, "nick"), "pic", me ? "{base}img/me.png" : s(f, "pic"),
                        "barrageTime", fmt("HH:mm", now()), "expressionUrl", l.has("e") ? s(l, "e") : null, "template", t));
            }
        } else if (type == 5) { // idiom questions, every third item a friend's red packet
            JsonArray idioms = lines.getAsJsonArray("idioms");
            for (int k = 0; k < count; k++) {
                int n = r.u.idiomCursor++;
                JsonObject f = friends.get(n % friends.size()).getAsJsonObject();
                String value;
                int kind = 5;
                if (n % 3 == 2) {
                    kind = 6;
                    value = s(lines, "packet");
                } else {
                    String[] q = idioms.get((n / 3 * 2 + n % 3) % idioms.size()).getAsString().split("\\|");
                    int pos = Integer.parseInt(q[1]);
                    List<String> chars = List.of(q[0].split(""));
                    String right = chars.get(pos - 1);
                    value = gson.toJson(m("idiom", chars, "answerLst", n % 2 == 0 ? List.of(right, q[2]) : List.of(q[2], right), "position", pos));
                }
                out.add(m("barrageType", kind, "barrageValue", value, "barrageValueType", kind, "isUser", false,
                        "nick", s(f, "nick"), "pic", s(f, "pic"), "barrageTime", fmt("HH:mm", now())));
            }
        } else { // 1: home flipper, 3: cash dialog: friends' withdrawals
            JsonArray w = lines.getAsJsonArray("withdraw");
            for (int k = 0; k < count; k++) {
                JsonObject f = friends.get(k % friends.size()).getAsJsonObject();
                out.add(m("barrageType", type, "barrageValue", w.get(k % w.size()).getAsString(), "barrageValueType", 1,
                        "isUser", false, "nick", s(f, "nick"), "pic", s(f, "pic"), "barrageTime", (k * 3 + 1) + "分钟前"));
            }
        }
        return m("barrageType", String.valueOf(type), "dataList", out, "token", r.token);
    }

    private Object feedback(Req r) throws Refused {
        String content = s(r.p, "content").trim();
        if (content.isEmpty()) throw new Refused(400, "反馈内容不能为空");
        int type = i(r.p, "feedbackType", 1);
        feedback.add(m("userId", r.u.id, "feedbackType", type, "content", content, "contactInformation", s(r.p, "contactInformation"),
                "appVersion", s(r.p, "appVersion"), "deviceId", s(r.p, "deviceId"), "time", fmt("yyyy-MM-dd HH:mm:ss", now())));
        String kind = type == 2 ? "投诉" : type == 3 ? "故障反馈" : type == 99 ? "反馈" : "建议";
        return "感谢您的" + kind + "，我们会尽快处理";
    }

    /** rankType 0: today's ranking; 1: the last round's. Players are the bots of lines.json and every user with a score. */
    private Object rankList(Req r) {
        boolean last = i(r.p, "rankType", 0) == 1;
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonElement b : lines.getAsJsonArray("bots")) {
            JsonObject o = b.getAsJsonObject();
            all.add(m("nick", s(o, "nick"), "pic", s(o, "pic"), "score", i(o, last ? "lastScore" : "score", 0)));
        }
        for (User u : users.values()) {
            roll(u);
            int sc = last ? u.lastDayScore : u.dayScore;
            if (sc > 0) all.add(m("nick", u.name(), "pic", u.pic != null ? u.pic : "{base}img/me.png", "score", sc));
        }
        all.sort((a, b) -> (Integer) b.get("score") - (Integer) a.get("score"));
        JsonArray awards = config.getAsJsonArray("rankAwards");
        String date = fmt("yyyy-MM-dd", now() - (last ? 86400000L : 0));
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < Math.min(all.size(), cfg("rankSize")); k++) {
            Map<String, Object> e = all.get(k);
            e.put("scoreRank", k + 1);
            e.put("award", k < awards.size() ? awards.get(k).getAsInt() : 0);
            e.put("dateStr", date);
            out.add(e);
        }
        return out;
    }

    private Object redDetail(Req r) {
        User u = r.u;
        return m("currDay", today(), "checkInAward", u.signedToday ? 1 : 0, "firstAward", u.newUserDone ? 1 : 0,
                "stepAward1", u.bubbleAt[0], "stepAward2", u.bubbleAt[1], "stepAward3", u.bubbleAt[2], "stepAward4", u.bubbleAt[3],
                "stepAwardCount", u.bubbleCount, "stepAwardMaxCount", cfg("bubbleMax"), "allAward", u.packetAt,
                "allAwardCount", u.packetCount, "allAwardMaxCount", cfg("packetMax"), "awardCashStart", s(config, "awardCashStart"));
    }

    private Object turnDetail(User u) {
        return m("turntableAwardBox", String.join(",", u.boxes.stream().map(String::valueOf).toList()),
                "turntableCount", u.turnCount, "turntableMaxCount", cfg("turnMax"));
    }

    /** Each call hands out a new round's questions. */
    private Object officialAwardInfo(Req r) {
        User u = r.u;
        u.roundScore = 0;
        List<Object> ladder = new ArrayList<>();
        JsonObject cur = null, next = null;
        for (JsonElement e : config.getAsJsonArray("levels")) {
            JsonObject l = e.getAsJsonObject();
            int lv = l.get("level").getAsInt(), sc = l.get("score").getAsInt();
            if (u.score >= sc) cur = l;
            else if (next == null) next = l;
            ladder.add(m("active", u.score >= sc, "awardDateTime", u.levelClaimed.get(lv), "level", lv, "levelName", s(l, "name"), "score", sc));
        }
        if (next == null) next = cur;
        List<Object> qs = new ArrayList<>();
        for (int k = 0; k < cfg("questionsPerSet"); k++) {
            int n = u.questionCursor++;
            String[] q = questions.get(n % questions.size()).getAsString().split("\\|");
            List<String> first = List.of(q[0].split("")), second = List.of(q[1].split("")), options = new ArrayList<>(List.of(q[2].split("")));
            int answerPos = n % (options.size() + 1);
            options.add(answerPos, first.get(3));
            qs.add(m("answerList", options, "answerPos", answerPos, "firstIdiom", first, "firstPos", 3, "secondIdiom", second, "secondPos", 0));
        }
        return m("currScore", u.score, "lastScore", u.prevScore, "lastUpScore", cur.get("score").getAsInt(), "officialInfo", ladder,
                "officialLevel", cur.get("level").getAsInt(), "officialName", s(cur, "name"), "nextOfficialLevel", next.get("level").getAsInt(),
                "nextOfficialName", s(next, "name"), "idiomQuestionList", qs);
    }

    private Object withdrawConfig(Req r) {
        User u = r.u;
        List<Object> amounts = new ArrayList<>();
        for (JsonElement a : config.getAsJsonArray("amountList"))
            amounts.add(m("productId", s(a.getAsJsonObject(), "productId"), "amount", s(a.getAsJsonObject(), "amount"), "isStatus", amounts.isEmpty()));
        List<String> ingots = new ArrayList<>();
        config.getAsJsonArray("ingotAmountList").forEach(e -> ingots.add(e.getAsString()));
        int perDay = cfg("withdrawPerDay");
        return m("amountList", amounts, "ingotAmountList", ingots, "cashWithdraw", s(config, "cashWithdraw"), "cash", money(u.cash),
                "coin", String.valueOf(u.coin), "coinRMB", rmb(u.coin, "coinsPerYuan"), "days", String.valueOf(u.signDays),
                "ingot", String.valueOf(u.ingot), "ingotRMB", rmb(u.ingot, "ingotsPerYuan"), "isBindWx", u.bindWx, "progress", progress(u),
                "todayCoin", String.valueOf(u.todayCoin), "vipLevel", "0",
                "withdrawCountApp", perDay >= 9999 ? "9999" : String.valueOf(Math.max(0, perDay - u.withdrawToday)), "pic", u.pic, "nick", u.nick);
    }

    private Object agreementConfig(Req r) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : config.getAsJsonArray("agreements"))
            out.add(m("protocolUrl", "{base}pages/" + s(e.getAsJsonObject(), "page"), "appSource", s(config, "appSource"),
                    "protocolType", e.getAsJsonObject().get("protocolType").getAsInt()));
        return out;
    }

    /** The request names no version: the newest version is offered and MineFragment compares it with its own. */
    private Object update(Req r) {
        JsonObject up = config.getAsJsonObject("update");
        boolean known = s(up, "configKey").equals(s(r.p, "configKey"));
        String value = known ? gson.toJson(m("versionId", s(up, "versionId"), "versionBody", s(up, "versionBody"),
                "downloadUrl", s(up, "downloadUrl"), "mustUpdate", s(up, "mustUpdate"))) : null;
        return m("id", 1, "configKey", s(r.p, "configKey"), "configValue", value, "name", "版本更新", "status", known ? i(up, "status", 0) : 0,
                "type", 1, "deleted", 0, "channelName", s(r.p, "channelName"), "appSource", s(r.p, "appSource"));
    }
}
