// Stands in for the KShop app's backend, which can't be had here: a small in-memory HTTP server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * Serves the intro and push-agree APIs from kept state, and plain HTML for the pages the app's
 * web views load. State is static (shared by all instances) so tests can read and adjust it.
 */
public final class KShopServer {
    private static final String DEFAULT_DOWNLOAD_URL = "market://details?id=com.eltarix.kshop";

    // Kept app info. A null latest version means "whatever the caller runs is the latest".
    private static String urgentNoticeUrl;
    private static String latestVersion;
    private static int updateType = 1;
    private static Object closePopup;
    private static final List<String> REQUESTS = new ArrayList<>();
    /** uuid -> {agreeYn, mktAgreeYn, appVersion} */
    private static final Map<String, String[]> AGREEMENTS = new LinkedHashMap<>();

    private final HttpServer http;

    private KShopServer(HttpServer http) { this.http = http; }

    public static KShopServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", KShopServer::handle);
        http.start();
        return new KShopServer(http);
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    /** Each request as "METHOD path[?query][ form]", query and form as received (still encoded). */
    public static synchronized List<String> requests() { return new ArrayList<>(REQUESTS); }

    /** A URL (absolute, or a path the app joins to its base URL) shown instead of continuing; null = none. */
    public static synchronized void setUrgentNotice(String url) { urgentNoticeUrl = url; }

    /** The latest app version; callers running an older one get an update alert. null = none. */
    public static synchronized void setLatestVersion(String version) { latestVersion = version; }

    /** The alert "type" sent to outdated callers (default 1; the app reads 0 as "no update"). */
    public static synchronized void setUpdateType(int type) { updateType = type; }

    /** The popup offered on leaving the app (image URL and link, each absolute or a path); null image = none. */
    public static synchronized void setClosePopup(String imgUrl, String linkUrl) {
        closePopup = imgUrl == null ? null : obj("imgUrl", imgUrl, "linkUrl", linkUrl);
    }

    /** Back to defaults: no notice, no update, no close popup, no agreements, empty request log. */
    public static synchronized void reset() {
        urgentNoticeUrl = null;
        latestVersion = null;
        updateType = 1;
        closePopup = null;
        REQUESTS.clear();
        AGREEMENTS.clear();
        lineReset();
        oldLineReset();
        OTT_SAVES.clear();
        LIVE_BROADCASTS.clear();
        mobileLiveReset();
        resetOffers();
    }

    public static void main(String[] args) throws IOException {
        KShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (KShopServer.class) {
                REQUESTS.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery)
                        + (form.isEmpty() ? "" : " " + form));
            }
            Map<String, String> query = parse(rawQuery);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();

            if (path.equals("/display/api/app/init/intro")) {
                if (!method.equals("POST")) { send(ex, 405, "text/plain", "POST only"); return; }
                json(ex, oldLine(path, intro(parse(form), "http://" + host), parse(form), ex.getRequestHeaders()));
            } else if (path.equals("/display/api/app/customer/push/agree")) {
                if (method.equals("GET")) json(ex, pushAgree(query, false));
                else if (method.equals("POST")) json(ex, pushAgree(query, true));
                else send(ex, 405, "text/plain", "GET or POST only");
            } else if (path.startsWith("/push/")) {
                pushSdk(ex, method, path, query, form);
            } else if (path.equals("/mobilelive/api/getLiveBroadcastStatus")) {
                json(ex, liveStatus());
            } else if (path.startsWith("/mobilelive/api/") || path.startsWith("/mobilelive/im/")) {
                mobileLive(ex, path, query, "http://" + host);
            } else if (LINE_ROUTES.contains(path)) {
                json(ex, oldLine(path, line(path, query, ex.getRequestHeaders()), parse(form), ex.getRequestHeaders()));
            } else if (path.equals("/custord/api/session/renew")) {
                json(ex, oldLine(path, null, parse(form), ex.getRequestHeaders()));
            } else if (path.startsWith("/display/api/kplayy/") || path.startsWith("/vod/")) {
                ott(ex, method, path, parse(form), "http://" + host);
            } else if (path.startsWith("/nstation/") || path.startsWith("/partner/") || path.startsWith("/cdn/")) {
                offerwall(ex, method, path, query, parse(form), "http://" + host);
            } else if (!method.equals("GET")) {
                send(ex, 405, "text/plain", "GET only");
            } else if (path.equals("/")) {
                page(ex, "KShop Home", "<p><a href=\"/custord/loginPage\">Log in</a></p>");
            } else if (path.equals("/custord/loginPage")) {
                page(ex, "Login", "<form method=\"get\" action=\"/\"><input name=\"id\"><button>Log in</button></form>");
            } else if (path.equals("/custord/web/logout")) {
                page(ex, "Logged out", "<p>You are logged out.</p><p><a href=\"/\">Home</a></p>");
            } else if (path.equals("/chattingplus")) {
                StringBuilder dl = new StringBuilder("<dl>");
                query.forEach((k, v) -> dl.append("<dt>").append(esc(k)).append("</dt><dd id=\"")
                        .append(esc(k)).append("\">").append(esc(v)).append("</dd>"));
                page(ex, "Chatting Plus", dl.append("</dl>").toString());
            } else {
                page(ex, path, "");
            }
        }
    }

    // ---- the push SDK (com/valtarel): the read receipts it sends and the images its notifications load ----

    /** Message ids whose read receipt was taken, in order. */
    private static final List<String> READ_MSGS = new ArrayList<>();

    public static synchronized List<String> readMsgs() { return new ArrayList<>(READ_MSGS); }

    /**
     * POST /push/read {"msgs": [{"msgId", "readDate"}]} keeps the ids and answers {"code": "000"};
     * GET /push/img/NAME?w=W&h=H is a W x H PNG (60 x 30 by default) in a colour of its NAME.
     */
    private static void pushSdk(HttpExchange ex, String method, String path, Map<String, String> query, String body)
            throws IOException {
        if (path.equals("/push/read") && method.equals("POST")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"msgId\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
            List<String> ids = new ArrayList<>();
            while (m.find()) ids.add(m.group(1));
            if (ids.isEmpty()) { json(ex, obj("code", "400", "msg", "msgs with msgId are required")); return; }
            synchronized (KShopServer.class) { READ_MSGS.addAll(ids); }
            json(ex, obj("code", "000", "msg", "success", "count", ids.size()));
        } else if (path.startsWith("/push/img/") && method.equals("GET")) {
            int w = Math.max(1, num(new String[] {query.getOrDefault("w", "60")}, 0));
            int h = Math.max(1, num(new String[] {query.getOrDefault("h", "30")}, 0));
            png(ex, w, h, path);
        } else {
            send(ex, 404, "text/plain", "no such push route");
        }
    }

    // ---- end of the push SDK's block ----

    private static synchronized Map<String, Object> intro(Map<String, String> form, String domain) {
        String appVersion = form.get("appVersion");
        String latest = latestVersion != null ? latestVersion : appVersion;
        Map<String, Object> appInfo = obj("appVersion", appVersion, "latestAppVersion", latest,
                "downloadUrl", DEFAULT_DOWNLOAD_URL, "tutorialUrl", "", "domainUrl", domain);
        Object alert = null;
        if (latestVersion != null && isNewer(latestVersion, appVersion == null ? "" : appVersion)) {
            alert = obj("type", updateType, "title", "Update available",
                    "message", "Version " + latestVersion + " is available.",
                    "linkUrl", DEFAULT_DOWNLOAD_URL, "popExpoTms", 0, "imgUrl", null);
        }
        Object notice = urgentNoticeUrl == null ? null : obj("notiUrl", urgentNoticeUrl);
        Map<String, Object> data = obj("appInfo", appInfo, "splash", new ArrayList<>(),
                "aosClosePopup", closePopup, "notiAlert", notice, "alert", alert);
        lineIntro(data);
        return obj("resultCode", "200", "resultMessage", "success", "data", data);
    }

    private static synchronized Map<String, Object> pushAgree(Map<String, String> q, boolean set) {
        String uuid = q.get("uuid");
        if (uuid == null || uuid.isEmpty()) return obj("resultCode", "400", "resultMessage", "uuid is required", "data", null);
        if (set) {
            String agree = yn(q.get("agreeYn")), mkt = yn(q.get("mktAgreeYn"));
            if (agree == null || mkt == null) {
                return obj("resultCode", "400", "resultMessage", "agreeYn and mktAgreeYn must be Y or N", "data", null);
            }
            AGREEMENTS.put(uuid, new String[] {agree, mkt, q.get("appVersion")});
        }
        String[] a = AGREEMENTS.getOrDefault(uuid, new String[] {"N", "N", q.get("appVersion")});
        return obj("resultCode", "200", "resultMessage", "success",
                "data", obj("agreeYn", a[0], "mktAgreeYn", a[1], "appVersion", a[2]));
    }

    // ---- The earlier Kotlin line (ui/**, core/): its ui and menu data, the customer, the renewal of
    // the login token, the GA collect, and the intro's promotion popups and push offer. ----
    private static final java.util.Set<String> LINE_ROUTES = java.util.Set.of("/display/api/app/init/ui",
            "/display/api/app/auth/customer", "/custord/api/authentication/authenticate", "/collect");
    /** The intro's promotion popups: each one's kind ("N" normal, else for employees) and its banners. */
    private static final List<String> POPUP_KINDS = new ArrayList<>();
    private static final List<List<Object>> POPUPS = new ArrayList<>();
    /** The marketing push offer {imgUrl, btnLinkUrl}; null = none. */
    private static Object pushPopup;
    private static int renewals;

    /** Adds a promotion popup of [kind] with one banner (an image and the link it opens). */
    public static synchronized void addPromotion(String kind, String imgUrl, String linkUrl) {
        POPUP_KINDS.add(kind);
        POPUPS.add(List.of(obj("imgUrl", imgUrl, "linkUrl", linkUrl, "popNotExpoDurDdCunt", "1", "rollingTime", "3")));
    }

    public static synchronized void setPushPopup(String imgUrl, String btnLinkUrl) {
        pushPopup = imgUrl == null ? null : obj("imgUrl", imgUrl, "btnLinkUrl", btnLinkUrl, "type", "induce");
    }

    private static void lineReset() {
        POPUP_KINDS.clear();
        POPUPS.clear();
        pushPopup = null;
        renewals = 0;
    }

    private static void lineIntro(Map<String, Object> data) {
        data.put("displayPopup", obj("refresh", false, "arrayType", new ArrayList<>(POPUP_KINDS), "arrayData", new ArrayList<>(POPUPS)));
        data.put("pushPopup", pushPopup == null ? List.of() : List.of(pushPopup));
    }

    private static synchronized Map<String, Object> line(String path, Map<String, String> q, com.sun.net.httpserver.Headers headers) {
        switch (path) {
            case "/display/api/app/init/ui":
                return obj("resultCode", "200", "resultMessage", "success", "data", obj(
                        "url", obj("myPage", "/custord/myPage", "delivery", "/custord/order/list", "favoriteProduct", "/custord/wish",
                                "savePoint", "/custord/point", "coupone", "/custord/coupon", "recentViewedProduct", "/display/recent",
                                "kplayy", "/display/kplayy", "ml", "/mobilelive", "entrStore", "/display/entrStore", "cart", "/custord/cart"),
                        "lnb", obj("category", List.of(obj("text", "가전/디지털", "linkUrl", "/display/category/1"),
                                        obj("text", "식품/건강", "linkUrl", "/display/category/5")),
                                "banner", obj("imgUrl", "/img/banner.png", "linkUrl", "/display/event"),
                                "loginUrl", "/custord/loginPage", "joinUrl", "/custord/join"),
                        "gnb", List.of(), "color", obj()));
            case "/display/api/app/auth/customer": {
                String id = subject(headers.getFirst("nkat"));
                if (id == null) return obj("resultCode", "401", "resultMessage", "not logged in", "data", obj());
                return obj("resultCode", "200", "resultMessage", "success", "data", obj("encCstId", id, "ncknmNm", id,
                        "cstGdTpCd", "111", "savedMoney", "0", "couponCount", "0", "cartCount", "0", "wishCount", "0"));
            }
            case "/custord/api/authentication/authenticate": {
                String id = subject(q.get("nkat"));
                String nkrt = q.get("nkrt");
                if (id == null || nkrt == null || nkrt.isEmpty()) return obj("resultCode", "401", "resultMessage", "login expired", "data", null);
                String payload = "{\"sub\":\"" + id + "\",\"n\":" + (++renewals) + "}";
                String nkat = "h." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".s";
                return obj("resultCode", "200", "resultMessage", "success", "data", obj("nkat", nkat, "nkrt", nkrt, "encCstId", id));
            }
            default: // the GA collect: kept in the request log
                return obj("resultCode", "200", "resultMessage", "success");
        }
    }

    /** The customer id ("sub") in a login token's middle part; null if it has none. */
    private static String subject(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2) return null;
        try {
            String json = new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"sub\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
            return m.find() ? m.group(1) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    // ---- end of the earlier Kotlin line ----

    // ---- The oldest Java line (KShopIntroActivity, KShopHomeActivity): its home tabs and drawer links
    // added to the ui answer, its app popups and logged-in customer to the intro answer (the customer
    // is the pages' member code cookie "mc"), and the renewal of its login session ("mc" and the
    // cookie session "cs"). ----
    private static final List<Object> APP_POPUPS = new ArrayList<>();
    private static int sessionRenewals;

    /** Adds an app popup page: its image and the link a tap opens. */
    public static synchronized void addAppPopup(String imgUrl, String linkUrl) {
        APP_POPUPS.add(obj("imgUrl", imgUrl, "linkUrl", linkUrl));
    }

    private static void oldLineReset() {
        APP_POPUPS.clear();
        sessionRenewals = 0;
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> oldLine(String path, Map<String, Object> answer, Map<String, String> form,
                                                            com.sun.net.httpserver.Headers headers) {
        Map<String, String> cookies = new LinkedHashMap<>();
        String cookieHeader = headers.getFirst("Cookie");
        for (String pair : cookieHeader == null ? new String[0] : cookieHeader.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2) cookies.put(kv[0], kv[1]);
        }
        switch (path) {
            case "/display/api/app/init/intro": {
                Map<String, Object> data = (Map<String, Object>) answer.get("data");
                data.put("popup", new ArrayList<>(APP_POPUPS));
                String mc = cookies.get("mc");
                data.put("customer", mc == null ? null : obj("memId", mc, "custName", mc, "cartCount", 0, "wishCount", 0,
                        "pushCount", 0, "mc", mc, "cs", cookies.get("cs")));
                return answer;
            }
            case "/display/api/app/init/ui": {
                Map<String, Object> data = (Map<String, Object>) answer.get("data");
                data.put("gnb", List.of(obj("text", "베스트", "linkUrl", "/display/best"), obj("text", "홈", "linkUrl", "/"),
                        obj("text", "이벤트", "linkUrl", "/display/event"), obj("text", "TV편성표", "linkUrl", "/display/tvGuide")));
                ((Map<String, Object>) data.get("url")).put("search", "/display/search?q=");
                ((Map<String, Object>) data.get("url")).put("kcpResult", "/order/kcp/result?approval_key=");
                return answer;
            }
            case "/custord/api/session/renew": {
                String mc = form.get("mc"), cs = form.get("cs");
                if (mc == null || mc.isEmpty() || cs == null || cs.isEmpty()) {
                    return obj("resultCode", "401", "resultMessage", "not logged in", "data", null);
                }
                return obj("resultCode", "200", "resultMessage", "success", "data", obj("mc", mc,
                        "cs", cs + "-r" + (++sessionRenewals), "expires", System.currentTimeMillis() + 3_600_000L));
            }
            default:
                return answer;
        }
    }
    // ---- end of the oldest Java line ----

    // ---- The earlier Kotlin line's players: the OTT programmes (where each customer stopped) and
    // the streams the players open. ----
    /** "cstId/salescd" -> {seconds where the customer stopped, seconds watched in all} */
    private static final Map<String, int[]> OTT_SAVES = new LinkedHashMap<>();

    /** Where [cstId] stopped in programme [salescd] (seconds), 0 if never saved. */
    public static synchronized int ottSavedTime(String cstId, String salescd) {
        int[] saved = OTT_SAVES.get(cstId + "/" + salescd);
        return saved == null ? 0 : saved[0];
    }

    private static void ott(HttpExchange ex, String method, String path, Map<String, String> form, String base) throws IOException {
        if (path.startsWith("/vod/") && method.equals("GET")) {
            // a stream any player opens: one second of silence (a WAV, 8 kHz mono 8 bit)
            byte[] wav = new byte[44 + 8000];
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(wav.length - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(8000);
            java.util.Arrays.fill(wav, 44, wav.length, (byte) 128);
            ex.getResponseHeaders().set("Content-Type", "audio/wav");
            ex.sendResponseHeaders(200, wav.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(wav); }
            return;
        }
        if (!method.equals("POST")) { send(ex, 405, "text/plain", "POST only"); return; }
        String salescd = form.getOrDefault("salescd", "");
        String cstId = form.getOrDefault("cstId", form.getOrDefault("cstid", ""));
        if (salescd.isEmpty()) { json(ex, obj("resultCode", 400, "resultMessage", "salescd is required")); return; }
        if (path.equals("/display/api/kplayy/app/getVodUrl")) {
            json(ex, obj("resultCode", 200, "resultMessage", "success", "data", obj("vodUrl", base + "/vod/" + salescd + ".wav",
                    "savedTime", ottSavedTime(cstId, salescd), "isHd", "N", "videoTime", 1, "isSeries", "N", "title", salescd)));
        } else if (path.equals("/display/api/kplayy/timesave")) {
            synchronized (KShopServer.class) {
                int[] saved = OTT_SAVES.computeIfAbsent(cstId + "/" + salescd, k -> new int[2]);
                saved[0] = num(new String[] {form.getOrDefault("savetime", "0")}, 0);
                saved[1] += num(new String[] {form.getOrDefault("watchtime", "0")}, 0);
            }
            json(ex, obj("resultCode", 200, "resultMessage", "success"));
        } else {
            send(ex, 404, "text/plain", "no such kplayy route");
        }
    }
    // ---- end of the earlier Kotlin line's players ----

    // ---- Pushes and deep links: the live broadcasts' status that the alarms and the gift page ask for,
    // from today's broadcasts as kept here. ----
    /** Today's broadcasts: {brdSchdId, begin ms, end ms}. */
    private static final List<Object[]> LIVE_BROADCASTS = new ArrayList<>();

    public static synchronized void addLiveBroadcast(String brdSchdId, long begin, long end) {
        LIVE_BROADCASTS.add(new Object[] {brdSchdId, begin, end});
    }

    /** The broadcast on air now (currBrdSchdId, null if none) and today's list. */
    private static synchronized Map<String, Object> liveStatus() {
        long now = System.currentTimeMillis();
        String current = null;
        List<Object> today = new ArrayList<>();
        for (Object[] b : LIVE_BROADCASTS) {
            if (current == null && (long) b[1] <= now && now < (long) b[2]) current = (String) b[0];
            today.add(obj("brdSchdId", b[0], "brdBgnDtm", b[1], "brdClDtm", b[2]));
        }
        return obj("resultCode", "200", "resultMessage", "success", "data", obj("currBrdSchdId", current, "todayBrdList", today));
    }
    // ---- end of pushes and deep links ----

    // ---- Mobile live (ui/mobilelive): the broadcasts with their products and likes, the viewers'
    // nicknames, quiz answers and certifies, the user sigs of the chat, what the admin posts to a
    // chat group (fetched by the chat's stand-in, stubs/com/tencent/imsdk). They play the players'
    // stream (/vod/). ----
    /** brdSchdId -> the broadcast (its URLs as paths); the main list gives them in this order. */
    private static final Map<String, Map<String, Object>> BROADCASTS = new LinkedHashMap<>();
    /** Each viewer's act as "what brdSchdId cstId [values]", in order. */
    private static final List<String> LIVE_RECORDS = new ArrayList<>();
    /** {seq, groupId, to (null = everyone), kind ("custom" or "system"), data} */
    private static final List<Object[]> GROUP_POSTS = new ArrayList<>();
    private static final java.util.Set<String> FROZEN_GROUPS = new java.util.HashSet<>();
    private static final java.util.Set<String> MUTED = new java.util.HashSet<>();

    static { mobileLiveReset(); }

    /** A VOD that ended and a live broadcast on air, each with its products. */
    private static void mobileLiveReset() {
        BROADCASTS.clear();
        LIVE_RECORDS.clear();
        GROUP_POSTS.clear();
        FROZEN_GROUPS.clear();
        MUTED.clear();
        long now = System.currentTimeMillis();
        addBroadcast("ML000", "지난 방송 다시보기", "VD", "OFF", now - 86_400_000L, null,
                List.of(product("P300", "무선 청소기", 189000, "N")));
        addBroadcast("ML001", "오늘의 라이브", "LV", "ON", now - 600_000L, "G-ML001",
                List.of(product("P100", "제철 사과 3kg", 29900, "N"), product("P200", "안마의자 상담", 0, "C")));
    }

    private static void addBroadcast(String id, String name, String trnsType, String status, long begin, String groupId, List<Object> products) {
        Map<String, Object> b = obj("brdSchdId", id, "brdSchdNm", name, "brdTrnsType", trnsType, "brdStatus", status,
                "brdType", trnsType.equals("VD") ? "VOD" : "LIVE", "brdBgnDtm", begin, "brdClDtm", begin + 3_600_000L,
                "playbackUrl", "/vod/" + id + ".wav", "thmbnlUrl", "/img/" + id + ".png", "chatGroupId", groupId,
                "chatHeight", "DEF", "likeCount", 0, "chatUserYN", "US", "deepLinkUrl", "/mobilelive?brdSchdId=" + id + "||kshop://goWeb?type=mlive",
                "prdList", products);
        if (trnsType.equals("VD")) b.put("vodPlaybackUrl", "/vod/" + id + ".wav");
        BROADCASTS.put(id, b);
    }

    private static Map<String, Object> product(String id, String name, int price, String saleType) {
        return obj("prdId", id, "prdNm", name, "prdPrice", price, "prdImgUrl", "/img/" + id + ".png", "dlgPrdYn", "Y",
                "mcLngtrIntfInttMms", 3, "mcPnMaxSvngAmt", price / 100, "isClaimDc", "N", "isImmediateDc", "Y", "isDlvf", "Y",
                "isCoupon", "N", "prdSpTpCd", saleType);
    }

    /** The admin posts [data] to a chat group: a custom message (the app's JSON) or a group system notice ("KICK"), for one user or all. */
    public static synchronized void postToGroup(String groupId, String to, String kind, String data) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"type\"\\s*:\\s*\"(\\w+)\"").matcher(data);
        String type = kind.equals("custom") && m.find() ? m.group(1) : "";
        if (type.equals("FREEZE_ON")) FROZEN_GROUPS.add(groupId);
        if (type.equals("FREEZE_OFF")) FROZEN_GROUPS.remove(groupId);
        if (type.equals("MUTE_ON")) MUTED.add(groupId + " " + to);
        if (type.equals("MUTE_OFF")) MUTED.remove(groupId + " " + to);
        GROUP_POSTS.add(new Object[]{(long) GROUP_POSTS.size() + 1, groupId, to, kind, data});
    }

    public static synchronized List<String> liveRecords() { return new ArrayList<>(LIVE_RECORDS); }

    public static synchronized int likeCount(String brdSchdId) { return (Integer) BROADCASTS.get(brdSchdId).get("likeCount"); }

    private static void mobileLive(HttpExchange ex, String path, Map<String, String> q, String base) throws IOException {
        Object answer;
        synchronized (KShopServer.class) {
            Map<String, Object> brd = BROADCASTS.get(q.getOrDefault("brdSchdId", ""));
            String cstId = q.getOrDefault("cstId", "");
            boolean auth = path.startsWith("/mobilelive/api/auth/");
            if (path.equals("/mobilelive/im/pull")) {
                long after = Long.parseLong(q.getOrDefault("after", "0"));
                String group = q.get("groupId"), user = q.get("user");
                List<Object> posts = new ArrayList<>();
                for (Object[] p : GROUP_POSTS) {
                    if ((long) p[0] > after && p[1].equals(group) && (p[2] == null || p[2].equals(user)))
                        posts.add(obj("seq", p[0], "kind", p[3], "data", p[4]));
                }
                answer = obj("silenceAll", FROZEN_GROUPS.contains(group), "muteSeconds", MUTED.contains(group + " " + user) ? 600 : 0, "posts", posts);
            } else if (path.equals("/mobilelive/api/getBroadcastMainList/v2")) {
                List<Object> list = new ArrayList<>();
                BROADCASTS.values().forEach(b -> list.add(absolute(b, base)));
                answer = ok(obj("brdList", list, "cmmUrl", cmmUrl(base)));
            } else if (brd == null && !path.equals("/mobilelive/api/getCurrentBroadcastInfo")) {
                answer = obj("resultCode", "4001", "resultMessage", "no such broadcast");
            } else if (auth && cstId.isEmpty()) {
                answer = obj("resultCode", "401", "resultMessage", "login required");
            } else {
                switch (path) {
                    case "/mobilelive/api/getBroadcastDetailInfo/v2" -> answer = ok(obj("brdInfo", absolute(brd, base), "cmmUrl", cmmUrl(base)));
                    case "/mobilelive/api/getBroadcastInfo" -> answer = ok(absolute(brd, base));
                    case "/mobilelive/api/getCurrentBroadcastInfo" -> {
                        Map<String, Object> live = BROADCASTS.values().stream().filter(b -> "ON".equals(b.get("brdStatus"))).findFirst().orElse(null);
                        answer = live == null ? obj("resultCode", "4001", "resultMessage", "no broadcast on air") : ok(absolute(live, base));
                    }
                    case "/mobilelive/api/getUsersigKey" -> answer = ok(obj("userSigKey", "sig-" + q.get("tcCstId") + "-" + brd.get("brdSchdId"),
                            "sdkAppId", 1400000001, "cstId", cstId, "ActionStatus", "OK", "ErrorCode", 0, "ErrorInfo", ""));
                    case "/mobilelive/api/event/like" -> {
                        brd.put("likeCount", (Integer) brd.get("likeCount") + 1);
                        if (brd.get("chatGroupId") != null) postToGroup((String) brd.get("chatGroupId"), null, "custom", "{\"type\":\"LIKE\"}");
                        answer = ok(obj("brdSchdId", brd.get("brdSchdId"), "likeCount", brd.get("likeCount")));
                    }
                    case "/mobilelive/api/event/getLikeCount" -> answer = ok(obj("brdSchdId", brd.get("brdSchdId"), "likeCount", brd.get("likeCount")));
                    case "/mobilelive/api/auth/user/setNickName", "/mobilelive/api/auth/quiz/answerProc",
                         "/mobilelive/api/auth/event/orderCertify", "/mobilelive/api/auth/event/shareCertify" -> {
                        StringBuilder record = new StringBuilder(path.substring(path.lastIndexOf('/') + 1) + " " + brd.get("brdSchdId") + " " + cstId);
                        q.forEach((k, v) -> { if (!k.equals("brdSchdId") && !k.equals("cstId")) record.append(' ').append(k).append('=').append(v); });
                        LIVE_RECORDS.add(record.toString());
                        answer = ok(obj());
                    }
                    default -> answer = obj("resultCode", "404", "resultMessage", "unknown call");
                }
            }
        }
        json(ex, answer);
    }

    private static Map<String, Object> ok(Object data) {
        return obj("resultCode", "200", "resultMessage", "success", "data", data);
    }

    /** The broadcast with its URLs made whole against this server. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> absolute(Map<String, Object> b, String base) {
        Map<String, Object> out = new LinkedHashMap<>(b);
        for (String k : List.of("playbackUrl", "vodPlaybackUrl", "thmbnlUrl", "deepLinkUrl")) if (out.get(k) != null) out.put(k, base + out.get(k));
        List<Object> products = new ArrayList<>();
        for (Object p : (List<Object>) b.get("prdList")) {
            Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) p);
            copy.put("prdImgUrl", base + copy.get("prdImgUrl"));
            products.add(copy);
        }
        out.put("prdList", products);
        return out;
    }

    private static Map<String, Object> cmmUrl(String base) {
        return obj("shImgList", List.of(), "emoticonList", List.of(obj("imgUrl", base + "/img/emoticon_heart.png", "imgTitle", "하트"),
                obj("imgUrl", base + "/img/emoticon_smile.png", "imgTitle", "웃음")));
    }

    // ---- end of mobile live ----

    private static String yn(String v) {
        return v != null && (v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("N")) ? v.toUpperCase() : null;
    }

    /** Compares dot-separated versions the way the app does (non-numbers count as 0). */
    static boolean isNewer(String latest, String current) {
        String[] l = latest.split("\\."), c = current.split("\\.");
        for (int i = 0; i < Math.max(l.length, c.length); i++) {
            int d = num(l, i) - num(c, i);
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static int num(String[] parts, int i) {
        try { return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0; } catch (NumberFormatException e) { return 0; }
    }

    // ---------------------------------------------------------------------------------------------
    // The offerwall's servers (NStation): its API under /nstation, the partner's under /partner, the
    // CDN's pages under /cdn (the app reaches them through the prefs PREFER_HOST_URL,
    // PREFER_HOST_PARTNER_URL and PREFER_HOST_CDNET_URL of its prefs file NStationSDK). Kept: the
    // campaigns and, per user, impressions, joins (with their state), reward keys, rewards and help
    // requests. Answers carry "result": 200 on success, else an error code.
    // ---------------------------------------------------------------------------------------------

    private static final int OFFER_MEDIA = 1013, OFFER_PLACEMENT = 10043;
    /** campid -> the campaign as /req sends it, plus "placement": the /req array it is listed in. */
    private static final Map<Integer, Map<String, Object>> OFFER_CAMPAIGNS = new LinkedHashMap<>();
    /** "user:campid" -> 1 joined, 3 converted (install reported), 4 rewarded. */
    private static final Map<String, Integer> OFFER_JOINS = new LinkedHashMap<>();
    /** reward key -> "user:campid" it was issued for; a key is used once. */
    private static final Map<String, String> OFFER_KEYS = new LinkedHashMap<>();
    private static final Map<String, Integer> OFFER_IMPRESSIONS = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, Object>>> OFFER_REWARDS = new LinkedHashMap<>();
    private static final List<Map<String, String>> OFFER_HELP = new ArrayList<>();
    private static int offerRewardType = 1;
    private static int offerKeys;

    static { resetOffers(); }

    /** How the media confirms rewards (/req's rewardtype): 2 = links open outside, installs are polled. */
    public static synchronized void setOfferRewardType(int type) { offerRewardType = type; }

    /** The advertiser's report that [user] installed the app of campaign [campid] (its postback). */
    public static synchronized void offerConverted(String user, int campid) {
        OFFER_JOINS.computeIfPresent(user + ":" + campid, (k, state) -> state == 1 ? 3 : state);
    }

    /** The impressions counted for [user] per campaign id. */
    public static synchronized Map<Integer, Integer> offerImpressions(String user) {
        Map<Integer, Integer> out = new LinkedHashMap<>();
        OFFER_IMPRESSIONS.forEach((k, n) -> { if (k.startsWith(user + ":")) out.put(Integer.parseInt(k.substring(user.length() + 1)), n); });
        return out;
    }

    /** The help requests received (POST /nstation/cs), each as its fields. */
    public static synchronized List<Map<String, String>> offerHelpRequests() { return new ArrayList<>(OFFER_HELP); }

    private static synchronized void resetOffers() {
        OFFER_JOINS.clear(); OFFER_KEYS.clear(); OFFER_IMPRESSIONS.clear(); OFFER_REWARDS.clear(); OFFER_HELP.clear();
        offerRewardType = 1;
        OFFER_CAMPAIGNS.clear();
        offerCampaign(101, 1, 0, 0, "camp", "회원가입 이벤트", "가입하기", 500, "com.example.member", "");
        offerCampaign(102, 6, 0, 1, "camp", "출석 체크", "받기", 10, "", "");
        offerCampaign(103, 2, 1, 0, "camp", "게임 설치", "설치하기", 300, "com.example.game", "");
        offerCampaign(104, 3, 0, 0, "camp", "쇼핑앱 설치", "설치하기", 200, "com.example.shop", "");
        offerCampaign(105, 7, 0, 0, "camp", "기획전 둘러보기", "둘러보기", 20, "", "time");
        offerCampaign(106, 8, 0, 0, "camp", "이벤트 페이지 스크롤", "스크롤하기", 30, "", "scroll");
        offerCampaign(107, 4, 0, 0, "camp", "특가 구매", "구매하기", 1000, "", "");
        offerCampaign(108, 5, 0, 0, "bannerofferwall", "채널 구독", "구독하기", 50, "", "");
        OFFER_CAMPAIGNS.get(101).put("targetagemin", 19);
        OFFER_CAMPAIGNS.get(105).put("retentionsec", 10);
        OFFER_CAMPAIGNS.get(106).put("retentionsec", 5);
        OFFER_CAMPAIGNS.get(107).put("cpsdcprice", 19900);
    }

    private static void offerCampaign(int id, int bm, int bmcheck, int convflag, String placement, String name,
            String cta, int price, String pkg, String retention) {
        Map<String, Object> ctv = obj("ctvid", id * 10, "nativeurl", "/ctv/" + id + ".png", "iconurl", "/ctv/" + id + "i.png",
                "viewurl", "/ctv/" + id + ".png", "impurl", "");
        OFFER_CAMPAIGNS.put(id, obj("campid", id, "bm", bm, "bmcheck", bmcheck, "convflag", convflag, "placement", placement,
                "name", name, "cta", cta, "rewardprice", price, "pricemark", "P", "package", pkg, "retentiontype", retention,
                "joindesc", name + " 참여 방법: " + cta, "rewarddesc", name + "하고 적립", "orderseq", id - 100,
                "ctv", new ArrayList<>(List.of(ctv))));
    }

    private static synchronized void offerwall(HttpExchange ex, String method, String path, Map<String, String> q,
            Map<String, String> form, String origin) throws IOException {
        q.putAll(form);
        String user = q.getOrDefault("userid", ""), api = origin + "/nstation";
        int campid = num(new String[] {q.getOrDefault("campid", "")}, 0);
        Map<String, Object> camp = OFFER_CAMPAIGNS.get(campid);
        String join = user + ":" + campid;
        if (path.equals("/cdn/reward-inquiry.html")) {
            page(ex, "적립 문의", "<form method=\"post\" action=\"" + api + "/cs\"><input type=\"hidden\" name=\"userid\" value=\""
                    + esc(user) + "\"><input name=\"name\"><input name=\"tel\"><input name=\"email\"><textarea name=\"content\">"
                    + "</textarea><input type=\"hidden\" name=\"cstype\" value=\"reward\"><button>문의하기</button></form>");
        } else if (path.startsWith("/cdn/")) {
            page(ex, "카테고리 안내", "<p>방문, 가입, 간편 참여, 구독 캠페인을 골라 참여하세요.</p>");
        } else if (path.startsWith("/nstation/ctv/")) {
            png(ex, 8, 8, path);
        } else if (path.startsWith("/nstation/page/")) {
            page(ex, "캠페인 페이지", "<p>끝까지 둘러보세요.</p>".repeat(40));
        } else if (path.equals("/partner/agent/join")) {
            json(ex, obj("result", q.get("openid") == null ? 400 : 200));
        } else if (!path.startsWith("/nstation/cs") && !String.valueOf(OFFER_MEDIA).equals(q.get("mkey"))) {
            json(ex, obj("result", 403));
        } else if (path.equals("/nstation/visit") || path.equals("/nstation/view")) {
            json(ex, obj("result", camp == null && path.endsWith("view") ? 410 : 200));
        } else if (path.equals("/nstation/req")) {
            json(ex, offerList(user, num(new String[] {q.getOrDefault("mckey", "")}, 0), origin));
        } else if (path.equals("/nstation/imp")) {
            OFFER_IMPRESSIONS.merge(join, 1, Integer::sum);
            json(ex, obj("result", camp == null ? 410 : 200));
        } else if (path.equals("/nstation/join")) {
            json(ex, offerJoin(camp, user, q, api));
        } else if (path.equals("/nstation/state")) {
            int state = OFFER_JOINS.getOrDefault(join, 0);
            json(ex, obj("result", 200, "state", state, "nstkey", state == 3 ? offerKey(join) : ""));
        } else if (path.equals("/nstation/inst")) {
            json(ex, obj("result", OFFER_JOINS.computeIfPresent(join, (k, s) -> s == 1 ? 3 : s) == null ? 410 : 200));
        } else if (path.equals("/nstation/reward")) {
            String key = q.getOrDefault("nstkey", "");
            if (camp == null || !join.equals(OFFER_KEYS.remove(key))) { json(ex, obj("result", 411)); return; }
            OFFER_JOINS.put(join, 4);
            OFFER_REWARDS.computeIfAbsent(user, u -> new ArrayList<>()).add(obj("campid", campid, "name", camp.get("name"),
                    "rewardprice", camp.get("rewardprice"), "rewardmark", camp.get("pricemark"),
                    "rewarddate", LocalDate.now().toString(), "bm", camp.get("bm")));
            json(ex, obj("result", 200));
        } else if (path.equals("/nstation/rewards")) {
            String type = q.get("rewardtype"), from = q.getOrDefault("sdate", ""), to = q.getOrDefault("edate", "");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : OFFER_REWARDS.getOrDefault(user, List.of())) {
                String day = r.get("rewarddate").toString().replace("-", "");
                boolean purchase = r.get("bm").equals(4);
                if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && (type == null || type.equals(purchase ? "2" : "1"))) list.add(r);
            }
            json(ex, obj("result", 200, "reward", list));
        } else if (path.equals("/nstation/cs/agree")) {
            json(ex, obj("result", 200, "cs_agree_contents", "문의 처리를 위해 <b>이름, 연락처, 이메일</b>을 수집합니다."));
        } else if (path.equals("/nstation/cs/camps")) {
            List<Object> list = new ArrayList<>();
            OFFER_JOINS.keySet().stream().filter(k -> k.startsWith(user + ":")).forEach(k -> {
                Map<String, Object> c = OFFER_CAMPAIGNS.get(Integer.parseInt(k.substring(user.length() + 1)));
                list.add(obj("campid", c.get("campid"), "joinmckey", OFFER_PLACEMENT, "name", c.get("name")));
            });
            json(ex, obj("result", 200, "camp", list));
        } else if (path.equals("/nstation/cs") && method.equals("POST")) {
            boolean complete = Stream.of("userid", "name", "tel", "email", "cstype", "content").allMatch(k -> !q.getOrDefault(k, "").isEmpty());
            if (complete) OFFER_HELP.add(new LinkedHashMap<>(q));
            json(ex, obj("result", complete ? 200 : 400));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /** The /req answer: the campaigns of the placement not yet rewarded to [user] that the reward type can finish, by their arrays. */
    private static Map<String, Object> offerList(String user, int placement, String origin) {
        Map<String, Object> out = obj("result", 200, "adtype", 1, "rewardtype", offerRewardType, "pricedecimal", 0,
                "noticecontents", "적립은 참여 확인 후 지급되며, 이미 참여한 캠페인은 적립되지 않습니다.");
        for (String array : List.of("camp", "housemd", "bannerofferwall", "bannercpsda")) out.put(array, new ArrayList<>());
        if (placement != OFFER_PLACEMENT) return out;
        for (Map<String, Object> c : OFFER_CAMPAIGNS.values()) {
            String join = user + ":" + c.get("campid");
            if (OFFER_JOINS.getOrDefault(join, 0) == 4) continue;
            // Only type 2 polls installs (other types end a poll in the in-app browser); it opens links outside, so no in-app page.
            if (offerRewardType == 2 && !c.get("retentiontype").equals("")) continue;
            Map<String, Object> row = new LinkedHashMap<>(c);
            if (offerRewardType != 2) row.put("bmcheck", 0);
            Map<String, Object> ctv = new LinkedHashMap<>(((List<Map<String, Object>>) c.get("ctv")).get(0));
            for (String k : List.of("nativeurl", "iconurl", "viewurl")) ctv.put(k, origin + "/nstation" + ctv.get(k));
            row.put("ctv", List.of(ctv));
            if (c.get("convflag").equals(1)) row.put("nstkey", offerKey(join));
            ((List<Object>) out.get(row.remove("placement"))).add(row);
        }
        return out;
    }

    /** A join: an age below the campaign's refuses it (503); else its reward key, or the link to follow. */
    private static Map<String, Object> offerJoin(Map<String, Object> camp, String user, Map<String, String> q, String api) {
        if (camp == null) return obj("result", 410);
        int age = num(new String[] {q.getOrDefault("age", "")}, 0);
        if (age < (Integer) camp.getOrDefault("targetagemin", 0)) return obj("result", 503);
        String join = user + ":" + camp.get("campid");
        if (OFFER_JOINS.getOrDefault(join, 0) == 4) return obj("result", 411);
        OFFER_JOINS.putIfAbsent(join, 1);
        int bm = (Integer) camp.get("bm");
        if (bm == 2 || bm == 3) return obj("result", 200, "lurl", "market://details?id=" + camp.get("package"));
        if (camp.get("retentiontype").equals("")) return obj("result", 200, "nstkey", offerKey(join));
        return obj("result", 200, "lurl", api + "/page/" + camp.get("campid"),
                "convurl", api + "/reward?campid=" + camp.get("campid") + "&subparam=" + offerKey(join));
    }

    private static String offerKey(String join) {
        String key = "NK" + (++offerKeys);
        OFFER_KEYS.put(key, join);
        return key;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Tiny JSON writer for null, String, Number, Boolean, Map and List. */
    static String toJson(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Map<?, ?> m) {
            StringBuilder sb = new StringBuilder("{");
            m.forEach((k, x) -> sb.append(sb.length() > 1 ? "," : "").append(toJson(k.toString())).append(':').append(toJson(x)));
            return sb.append('}').toString();
        }
        if (v instanceof List<?> l) {
            StringBuilder sb = new StringBuilder("[");
            for (Object x : l) sb.append(sb.length() > 1 ? "," : "").append(toJson(x));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : v.toString().toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
        }
        return sb.append('"').toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", toJson(body));
    }

    /** A [w] x [h] PNG in one colour, taken from [name]. */
    private static void png(HttpExchange ex, int w, int h, String name) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) { png.writeTo(out); }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
