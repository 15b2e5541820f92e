/*
 * Stand-in for the app's own server (the real one can't be had), and for the outside hosts whose
 * answers the app reads: Taobao suggest (/sug), Alimama search (/items/search.json), Tmall rates
 * (/list_detail_rate.htm) and Sina short URLs (/short_url/shorten.json). Every answer is computed
 * from stubs/server/data.json (its "_about" tells the rules); posts change the copy in memory.
 * JDK HttpServer and org.json only.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private static final List<String> LINK_KEYS = Arrays.asList("logo", "imageUrl", "moduleUrl", "link",
            "avatar", "showImage", "shareLink", "updateLink", "pushLink", "homePage", "redPackageCopyText", "searchUrl");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final String base;
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    private final List<String> shortUrls = new ArrayList<>();

    private StubServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(port), 0);
        base = "http://localhost:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on port (0 = any free port), answering from a fresh copy of data.json. */
    public static StubServer start(int port) throws IOException {
        try {
            return new StubServer(port);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** "http://localhost:<port>/": the app server base; the outside-host settings take it too. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Decoded parameters (query plus form body) of every request to path, e.g. "synSystemMessage.jsp". */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = received.get(path.replaceFirst("^/+", ""));
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** The live data the answers are computed from (changes show in later answers). */
    public JSONObject data() {
        return data;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stand-in server at " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").substring(1);
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        int code = 200;
        String type = "application/json;charset=utf-8";
        byte[] body;
        try {
            synchronized (this) {
                if (!path.startsWith("img/")) {
                    if (!received.containsKey(path)) received.put(path, new ArrayList<Map<String, String>>());
                    received.get(path).add(q);
                }
                Object answer = answer(path, q);
                if (answer instanceof byte[]) {
                    type = "image/png";
                    body = (byte[]) answer;
                } else if (path.equals("list_detail_rate.htm")) {
                    type = "text/html;charset=GBK";
                    body = answer.toString().getBytes("GBK");
                } else if (answer instanceof String && ((String) answer).startsWith("<")) {
                    type = "text/html;charset=utf-8";
                    body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                } else if (answer instanceof String) {
                    code = 302;
                    ex.getResponseHeaders().set("Location", (String) answer);
                    body = new byte[0];
                } else if (answer == null) {
                    code = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    Object copy = answer instanceof JSONArray ? new JSONArray(answer.toString()) : new JSONObject(answer.toString());
                    body = absolute(copy).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private Object answer(String path, Map<String, String> q) throws Exception {
        JSONObject user = data.getJSONObject("user");
        switch (path) {
            case "config.jsp": return config(q);
            case "identify.jsp": return words(q.get("identity"));
            case "goodsList.jsp": case "search.jsp": case "categoryGoods.jsp": case "subjectInfo.jsp": return goodsPage(path, q);
            case "subjectList.jsp": return subjectPage(q);
            case "categoryList.jsp": return categoryList();
            case "goodsInfo.jsp": return goodsInfo(q);
            case "commentList.jsp": return commentPage(q);
            case "addComment.jsp": return addComment(q);
            case "systemMessageList.jsp": return paged(messages(), page(q), "messageList");
            case "synSystemMessage.jsp": return markRead(q.get("ids"));
            case "taobaoLogin.jsp": return login(user, q);
            case "statClick.jsp": return ok("已收到");
            case "findOrders.jsp": return findOrders(user, q.get("orders"));
            case "feedback.jsp":
                if (q.getOrDefault("content", "").trim().isEmpty()) return fail("反馈内容为空");
                data.getJSONArray("feedback").put(new JSONObject().put("contacts", q.get("contacts")).put("content", q.get("content")));
                return ok("已收到第" + data.getJSONArray("feedback").length() + "条反馈");
            case "statBuy.jsp":
                user.getJSONArray("orders").put(new JSONObject().put("orderId", q.get("orderId")).put("name", q.get("name"))
                        .put("price", q.get("price")).put("status", "待结算"));
                return ok("已记录");
            case "updateAlipay.jsp":
                user.put("realName", q.get("realName")).put("alipayAccount", q.get("alipayAccount"));
                return ok("支付宝已更新");
            case "drawMoney.jsp": return drawMoney(user, num(q.get("money")));
            case "sug": return suggest(q.get("q"));
            case "items/search.json": return alimama(q);
            case "list_detail_rate.htm": return rates(q);
            case "short_url/shorten.json":
                // Each short link here is this server's own base plus a running count, held only
                // in memory, so links made before a restart no longer resolve. Sina's service
                // instead hands out links on its own short domain.
                shortUrls.add(q.get("url_long"));
                return new JSONArray().put(new JSONObject().put("url_short", base + "t/" + shortUrls.size())
                        .put("url_long", q.get("url_long")).put("type", 0));
            default: break;
        }
        if (path.startsWith("t/")) {
            int n = Integer.parseInt(path.substring(2));
            return n >= 1 && n <= shortUrls.size() ? shortUrls.get(n - 1) : null;
        }
        if (path.startsWith("img/")) return png(path.substring(4).split("[._]")[0]);
        return webPage(path, q, user);
    }

    // ---- app server JSON ----

    private JSONObject config(Map<String, String> q) throws Exception {
        JSONObject c = new JSONObject(data.getJSONObject("config").toString());
        c.put("configParams", URLEncoder.encode(absolute(c.getJSONObject("configParams")).toString(), "UTF-8"));
        c.put("keywordsList", words(q.get("identity")).toString());
        JSONArray replies = new JSONArray();
        String me = data.getJSONObject("user").getString("userLoginId");
        for (JSONObject cm : list(data.getJSONArray("comments"))) {
            if (!me.equals(cm.optString("qUser"))) continue;
            JSONObject g = goodsById(cm.optString("goods"));
            replies.put(new JSONObject().put("commentId", cm.getInt("id")).put("addTime", cm.optString("time"))
                    .put("objId", cm.optString("goods")).put("objType", "goods").put("objName", g == null ? "" : g.getString("name"))
                    .put("avatar", cm.optString("avatar")).put("content", new JSONObject()
                            .put("quoteContent", new JSONObject().put("text", cm.optString("qText")).put("nickname", cm.optString("qNick")))
                            .put("replyContent", new JSONObject().put("text", cm.optString("text")).put("nickname", cm.optString("nick")))));
        }
        c.put("commentList", replies);
        JSONArray unread = new JSONArray();
        for (JSONObject m : messages()) if (m.getInt("readState") == 0) unread.put(m);
        return c.put("systemMessageList", unread);
    }

    private JSONObject identity(String key) throws JSONException {
        JSONObject ids = data.getJSONObject("identities");
        return ids.has(key == null ? "" : key) ? ids.getJSONObject(key) : ids.getJSONObject("default");
    }

    private JSONArray words(String identity) throws JSONException {
        JSONArray out = new JSONArray();
        for (Object w : arr(identity(identity).getJSONArray("words"))) out.put(new JSONObject().put("name", w));
        return out;
    }

    private JSONObject goodsPage(String path, Map<String, String> q) throws Exception {
        int type = (int) num(q.get("type")), p = page(q);
        String cid = q.containsKey("cid") ? q.get("cid") : "0";
        boolean small = path.equals("categoryGoods.jsp") || type == 8;
        JSONObject subject = path.equals("subjectInfo.jsp") ? byId(data.getJSONArray("subjects"), q.get("sid")) : null;
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> source = list(data.getJSONArray("goods"));
        if (path.equals("subjectInfo.jsp")) {
            source = new ArrayList<>();
            for (Object id : arr(subject == null ? null : subject.optJSONArray("goods"))) source.add(goodsById(String.valueOf(id)));
        }
        for (JSONObject g : source) {
            double after = g.getDouble("price") - g.optDouble("coupon", 0);
            int coupon = g.optInt("coupon");
            boolean ok = type == 1 ? after <= 9.9 : type == 2 ? after > 9.9 && after <= 19.9
                    : type == 3 ? g.getDouble("price") * 2 <= g.getDouble("reserve") : type == 4 ? coupon > 0
                    : type == 5 ? g.optInt("new") == 1 : type == 6 ? g.getInt("sell") >= 5000
                    : type == 7 ? arr(identity(q.get("identity")).getJSONArray("cats")).contains(top(g, false))
                    : type == 9 ? coupon >= 20 : true;
            if (path.equals("goodsList.jsp") && !small && !cid.equals("0")) ok &= top(g, false).equals(data.getJSONArray("tabs").optString((int) num(cid)));
            if (small) ok &= cid.equals(g.optString("cid"));
            if (path.equals("search.jsp")) ok &= matches(g.getString("name"), q.get("keywords"));
            if ("1".equals(q.get("couponType")) || "coupon".equals(q.get("objType"))) ok &= coupon > 0;
            if (ok && keep(g, q.get("taobaoType"), q.get("startPrice"), q.get("endPrice"))) found.add(g);
        }
        sort(found, (int) num(q.get("sort")));
        JSONObject out = paged(found, p, "goodsList");
        if ("1".equals(q.get("ad"))) {
            out.put("adList", ads()).put("bulletinList", data.getJSONArray("bulletins"));
            if (type == 0) out.put("imageModules", data.getJSONArray("imageModules"));
        }
        if (path.equals("goodsList.jsp") && type == 0 && p == 1) out.put("newUserSubjectId", data.getInt("newUserSubjectId"));
        if (subject != null && "1".equals(q.get("sinfo")) && p == 1) {
            out.put("subjectInfo", new JSONObject().put("id", subject.getInt("id")).put("title", subject.getString("title"))
                    .put("memo", subject.getString("memo")).put("showImage", subject.getString("logo")));
        }
        return out;
    }

    /** Orders claimed from the orders page (a JSON array) join the user's orders, waiting for review. */
    private JSONObject findOrders(JSONObject user, String orders) throws JSONException {
        JSONArray found = new JSONArray(orders == null || orders.trim().isEmpty() ? "[]" : orders);
        if (found.length() == 0) return fail("没有要找回的订单");
        for (JSONObject o : list(found)) {
            user.getJSONArray("orders").put(new JSONObject().put("orderId", o.optString("orderId")).put("name", o.optString("title"))
                    .put("price", o.optString("price").replace("￥", "")).put("status", "待审核"));
        }
        return ok("已提交" + found.length() + "笔订单，共" + user.getJSONArray("orders").length() + "笔");
    }

    private JSONObject subjectPage(Map<String, String> q) throws Exception {
        List<JSONObject> subjects = new ArrayList<>();
        for (JSONObject s : list(data.getJSONArray("subjects"))) {
            JSONObject o = new JSONObject().put("id", s.getInt("id")).put("title", s.getString("title")).put("logo", s.getString("logo"))
                    .put("showImage", s.getString("showImage")).put("memo", s.getString("memo"))
                    .put("link", s.optString("link")).put("subjectType", s.getString("type"));
            if (s.has("goods")) {
                JSONArray goods = new JSONArray();
                for (Object id : arr(s.getJSONArray("goods"))) goods.put(goodsJson(goodsById(String.valueOf(id))));
                o.put("goodsList", goods);
            }
            subjects.add(o);
        }
        JSONObject out = paged(subjects, page(q), "subjectList");
        if ("1".equals(q.get("ad"))) out.put("adList", ads()).put("bulletinList", data.getJSONArray("bulletins"));
        return out;
    }

    private JSONObject categoryList() throws JSONException {
        JSONArray cats = new JSONArray();
        for (JSONObject c : list(data.getJSONArray("categories"))) {
            JSONArray small = new JSONArray();
            for (JSONObject s : list(c.getJSONArray("small"))) {
                small.put(new JSONObject(s.toString()).put("logo", "img/c" + s.getInt("cid") + ".png"));
            }
            cats.put(new JSONObject().put("name", c.getString("name")).put("fullName", c.getString("name")).put("smallCategoryList", small));
        }
        return new JSONObject().put("categoryCode", data.getJSONObject("config").getInt("categoryCode")).put("categoryList", cats);
    }

    private JSONObject goodsInfo(Map<String, String> q) throws Exception {
        JSONObject g = goodsFor(q.get("goodsId"), q.get("taobaoId"));
        if (g == null) return new JSONObject().put("info", new JSONObject().put("loading_statu", "faild"));
        JSONObject out = new JSONObject().put("goodsInfo", goodsJson(g)).put("info", new JSONObject().put("loading_statu", "complete"));
        if ("1".equals(q.get("guess"))) {
            List<JSONObject> near = new ArrayList<>();
            for (String level : new String[] {"cid", "top"}) {
                for (JSONObject o : list(data.getJSONArray("goods"))) {
                    boolean same = level.equals("cid") ? o.getInt("cid") == g.getInt("cid") : top(o, false).equals(top(g, false));
                    if (o != g && same && near.size() < 6 && !near.contains(o)) near.add(o);
                }
            }
            JSONArray guess = new JSONArray();
            for (JSONObject o : near) guess.put(goodsJson(o));
            out.put("guessGoodsList", guess);
        }
        return out;
    }

    private JSONObject commentPage(Map<String, String> q) throws Exception {
        List<JSONObject> cs = new ArrayList<>();
        for (JSONObject c : list(data.getJSONArray("comments"))) {
            if (c.optString("goods").equals(q.get("objId")) && c.optString("type", "goods").equals(q.getOrDefault("objType", "goods"))) cs.add(0, c);
        }
        int p = page(q), size = data.getInt("pageSize");
        for (int i = 0; i < cs.size(); i++) if (cs.get(i).optString("id").equals(q.get("commentId"))) p = i / size + 1;
        List<JSONObject> shown = new ArrayList<>();
        for (int i = 0; i < cs.size(); i++) {
            JSONObject c = cs.get(i);
            shown.add(new JSONObject().put("id", c.getInt("id")).put("index", cs.size() - i).put("nickname", c.optString("nick"))
                    .put("avatar", c.optString("avatar")).put("addTime", c.optString("time")).put("userLoginId", c.optString("user"))
                    .put("replyContent", new JSONObject().put("text", c.optString("text")))
                    .put("quoteContent", new JSONObject().put("nickname", c.optString("qNick")).put("text", c.optString("qText"))));
        }
        return paged(shown, p, "commentList").put("commentCount", cs.size()).put("currentPage", p);
    }

    private JSONObject addComment(Map<String, String> q) throws Exception {
        if (goodsById(q.get("objId")) == null || q.getOrDefault("replyContent", "").isEmpty()) return fail("评论失败");
        JSONArray all = data.getJSONArray("comments");
        int id = 0;
        for (JSONObject c : list(all)) id = Math.max(id, c.getInt("id"));
        id++;
        all.put(new JSONObject().put("id", id).put("goods", q.get("objId")).put("type", q.getOrDefault("objType", "goods"))
                .put("user", q.getOrDefault("userLoginId", "")).put("nick", q.get("nickname")).put("avatar", q.get("avatar"))
                .put("text", q.get("replyContent")).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("qUser", q.get("quoteUserLoginId")).put("qNick", q.get("quoteNickname")).put("qText", q.get("quoteContent")));
        return ok("评论成功").put("commentId", String.valueOf(id));
    }

    private List<JSONObject> messages() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (JSONObject m : list(data.getJSONArray("messages"))) {
            String day = f.format(new Date(System.currentTimeMillis() - m.getInt("daysAgo") * 86400000L));
            out.add(0, new JSONObject().put("systemMessageId", m.getInt("id")).put("title", m.getString("title"))
                    .put("content", m.getString("content")).put("readState", m.getInt("read"))
                    .put("addTime", day + String.format(" %02d:%02d:00", 8 + m.getInt("id") % 12, m.getInt("id") * 7 % 60)));
        }
        return out;
    }

    private JSONObject markRead(String ids) throws JSONException {
        List<String> read = Arrays.asList(String.valueOf(ids).split("@"));
        for (JSONObject m : list(data.getJSONArray("messages"))) {
            if (read.contains("-1") || read.contains(m.getString("id"))) m.put("read", 1);
        }
        return ok("已读");
    }

    private JSONObject login(JSONObject user, Map<String, String> q) throws JSONException {
        if (!q.getOrDefault("nickname", "").isEmpty()) user.put("nickname", q.get("nickname"));
        JSONObject out = new JSONObject(user.toString());
        out.put("buyCount", user.getJSONArray("orders").length()).put("inviteUserCount", user.getJSONArray("invites").length())
                .put("isFirstLogin", user.optInt("firstLogin"));
        for (String k : new String[] {"orders", "invites", "pointsFlow", "draws", "firstLogin"}) out.remove(k);
        user.put("firstLogin", 0);
        return out;
    }

    private JSONObject drawMoney(JSONObject user, double money) throws JSONException {
        if (user.optString("alipayAccount").isEmpty()) return fail("请先绑定支付宝");
        if (money <= 0 || money * 100 > user.getInt("points")) return fail("可提现金额不足");
        user.put("points", user.getInt("points") - (int) Math.round(money * 100));
        user.getJSONArray("draws").put(new JSONObject().put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("money", money));
        return ok("提现申请已提交").put("points", user.getInt("points"));
    }

    // ---- outside hosts ----

    private JSONObject suggest(String kw) throws JSONException {
        JSONArray result = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject g : list(data.getJSONArray("goods"))) if (matches(g.getString("name"), kw)) seen.add(g.getString("name"));
        for (JSONObject c : list(data.getJSONArray("categories"))) {
            for (JSONObject s : list(c.getJSONArray("small"))) {
                for (String w : s.getString("keywords").split(" ")) if (matches(w, kw)) seen.add(w);
            }
        }
        for (String s : seen) {
            int n = 0;
            for (JSONObject g : list(data.getJSONArray("goods"))) if (matches(g.getString("name") + " " + top(g, true), s)) n++;
            if (result.length() < 10) result.put(new JSONArray().put(s).put(String.valueOf(n)));
        }
        return new JSONObject().put("result", result);
    }

    private JSONObject alimama(Map<String, String> q) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String taobaoType = "0".equals(q.get("userType")) ? "1" : "1".equals(q.get("userType")) ? "2" : "0";
        for (JSONObject g : list(data.getJSONArray("goods"))) {
            boolean ok = matches(g.getString("name") + " " + top(g, false) + " " + top(g, true), q.get("q"));
            if ("1".equals(q.get("dpyhq"))) ok &= g.optInt("coupon") > 0;
            if (ok && keep(g, taobaoType, q.get("startPrice"), q.get("endPrice"))) found.add(g);
        }
        sort(found, (int) num(q.get("sortType")));
        int size = q.containsKey("perPageSize") ? (int) num(q.get("perPageSize")) : 40, from = (Math.max(1, (int) num(q.get("toPage"))) - 1) * size;
        JSONArray items = new JSONArray();
        String host = base.substring(base.indexOf("//"));
        for (JSONObject g : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            double price = g.getDouble("price");
            int coupon = g.optInt("coupon");
            String title = g.getString("name");
            for (String w : terms(q.get("q"))) title = title.replace(w, "<span class=H>" + w + "</span>");
            items.put(new JSONObject().put("auctionId", Long.parseLong(g.getString("tb"))).put("title", title)
                    .put("reservePrice", g.getDouble("reserve")).put("zkPrice", price).put("biz30day", g.getInt("sell"))
                    .put("pictUrl", host + "img/g" + g.getInt("id") + ".png").put("tkCommFee", round(price * data.getDouble("commission"), 2))
                    .put("couponInfo", coupon > 0 ? "满" + (int) price + "元减" + coupon + "元" : "无")
                    .put("couponEffectiveEndTime", "2099-12-31").put("userType", g.optInt("tmall")));
        }
        return new JSONObject().put("data", new JSONObject().put("pageList", items.length() > 0 ? items : JSONObject.NULL)
                .put("head", new JSONObject().put("docsfound", found.size())));
    }

    /** Tmall answers "rateDetail":{...} without the outer braces; the app adds them. */
    private String rates(Map<String, String> q) throws JSONException {
        JSONObject g = goodsFor("0", q.get("itemId"));
        int n = g == null ? 0 : g.optInt("rates"), p = Math.max(1, (int) num(q.get("currentPage")));
        JSONArray pool = data.getJSONArray("ratePool"), list = new JSONArray();
        String host = base.substring(base.indexOf("//"));
        for (int i = (p - 1) * 20; i < Math.min(p * 20, n); i++) {
            JSONObject r = pool.getJSONObject(i % pool.length());
            JSONArray pics = new JSONArray();
            if (i % 3 == 0) pics.put(host + "img/r" + i + ".png");
            list.put(new JSONObject().put("displayUserNick", r.getString("nick")).put("gmtCreateTime", System.currentTimeMillis() - (i + 1) * 86400000L)
                    .put("auctionSku", r.getString("sku")).put("rateContent", r.getString("text")).put("pics", pics));
        }
        JSONObject paginator = new JSONObject().put("items", n).put("lastPage", Math.max(1, (n + 19) / 20)).put("page", p);
        String detail = new JSONObject().put("paginator", paginator).put("rateList", list).toString();
        return "\"rateDetail\":" + detail;
    }

    // ---- pages opened in WebViews ----

    private String webPage(String path, Map<String, String> q, JSONObject user) throws JSONException {
        JSONObject pages = data.getJSONObject("pages");
        List<String> lines = new ArrayList<>();
        String title;
        switch (path) {
            case "html.jsp": case "help.jsp": case "share.jsp": {
                String key = path.equals("html.jsp") ? String.valueOf(q.get("id")) : path.replace(".jsp", "");
                if (!pages.has(key)) return null;
                title = pages.getJSONObject(key).getString("title");
                lines.add(pages.getJSONObject(key).getString("body"));
                if (path.equals("share.jsp")) lines.add("邀请码：" + user.getString("inviteCode"));
                break;
            }
            case "sign.jsp": title = "每日签到"; lines.add("当前积分：" + user.getInt("points")); break;
            case "pointsFlow.jsp":
                title = "积分明细";
                for (JSONObject f : list(user.getJSONArray("pointsFlow"))) lines.add(f.getString("time") + " " + f.getString("memo") + " +" + f.getInt("points"));
                lines.add("当前积分：" + user.getInt("points"));
                break;
            case "drawMoneyRecord.jsp":
                title = "提现记录";
                for (JSONObject d : list(user.getJSONArray("draws"))) lines.add(d.getString("time") + " 提现 " + fmt(d.getDouble("money")) + "元");
                lines.add("可提现：" + fmt(user.getInt("points") / 100.0) + "元");
                break;
            case "rebateOrders.jsp":
                title = "返利订单";
                for (JSONObject o : list(user.getJSONArray("orders"))) lines.add(o.optString("orderId") + " " + o.optString("name") + " ¥" + o.optString("price") + " " + o.optString("status"));
                break;
            case "inviteOrders.jsp":
                title = "邀请记录";
                for (JSONObject i : list(user.getJSONArray("invites"))) lines.add(i.getString("time") + " " + i.getString("nick"));
                break;
            case "shareFriends.jsp": case "inviteCode.jsp":
                title = path.equals("inviteCode.jsp") ? "我的邀请码" : "邀请好友";
                lines.add("邀请码：" + user.getString("inviteCode"));
                lines.add("已邀请 " + user.getJSONArray("invites").length() + " 人");
                break;
            case "mobileGoodsInfo.jsp": {
                JSONObject g = goodsFor(q.get("goodsId"), q.get("taobaoId"));
                if (g == null) return null;
                JSONObject o = goodsJson(g);
                title = o.getString("name");
                lines.add("<img src='" + base + "img/g" + g.getInt("id") + ".png'>");
                lines.add("价格：¥" + o.getString("price") + "，原价：" + o.getString("reservePrice"));
                if (g.optInt("coupon") > 0) lines.add(o.getString("couponName") + "，券后价：¥" + o.getString("afterCouponPrice"));
                break;
            }
            default: return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title + "</h1>");
        for (String line : lines) html.append("<p>").append(line).append("</p>");
        return html.append("</body></html>").toString();
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() * 0x9E3779B1) & 0xFFFFFF;
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- goods helpers ----

    private JSONObject goodsJson(JSONObject g) throws JSONException {
        int id = g.getInt("id"), coupon = g.optInt("coupon");
        double price = g.getDouble("price"), reserve = g.getDouble("reserve");
        String objType = coupon > 0 ? "coupon" : "goods";
        double tenths = round(price / reserve * 10, 1), saved = round(reserve - price, 2);
        String save = price >= reserve || tenths > 9 || saved < 1 ? "限时促销，售完即止" : (tenths <= 5 ? "低至" : "限时") + tenths + "折，下单立减" + saved + "元";
        if (coupon > 0 && price < reserve) save += "，领券再减" + coupon + "元";
        return new JSONObject().put("objType", objType).put("goodsId", String.valueOf(id)).put("taobaoId", g.getString("tb"))
                .put("logo", "img/g" + id + ".png_220x220").put("name", g.getString("name")).put("shortName", g.getString("name"))
                .put("saveMoneyTitle", save).put("price", fmt(price)).put("reservePrice", "¥" + fmt(reserve))
                .put("rebatePoints", String.valueOf((int) (price * data.getDouble("commission") * 100
                        * data.getJSONObject("config").getJSONObject("configParams").getDouble("rebatePercent"))))
                .put("postage", "包邮").put("lable", g.getInt("sell") >= 10000 ? "爆款" : g.optInt("new") == 1 ? "新品" : "")
                .put("taobaoPlat", g.optInt("tmall") == 1 ? "天猫" : "淘宝").put("category", top(g, false)).put("sellCounts", g.getInt("sell"))
                .put("shareLink", "mobileGoodsInfo.jsp?goodsId=" + id + "&taobaoId=" + g.getString("tb") + "&objType=" + objType)
                .put("picImages", new JSONArray().put(base + "img/g" + id + "a.png").put(base + "img/g" + id + "b.png"))
                .put("couponName", coupon > 0 ? coupon + "元•券" : "").put("couponEndTime", coupon > 0 ? "2099-12-31" : "")
                .put("couponGoodsLink", coupon > 0 ? "https://uland.taobao.com/coupon/edetail?activityId=a" + id + "&itemId="
                        + g.getString("tb") + "&pid=" + data.getJSONObject("config").getString("pid") : "")
                .put("afterCouponPrice", fmt(round(price - coupon, 2))).put("commentCount", comments(String.valueOf(id)));
    }

    private JSONArray ads() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : list(data.getJSONArray("ads"))) {
            JSONObject o = new JSONObject().put("id", String.valueOf(a.getInt("id"))).put("logo", a.getString("logo"));
            if (a.has("goods")) {
                JSONObject g = goodsJson(goodsById(a.getString("goods")));
                for (String k : new String[] {"objType", "goodsId", "taobaoId", "name", "couponName", "couponGoodsLink"}) o.put(k, g.get(k));
            } else {
                JSONObject s = byId(data.getJSONArray("subjects"), a.getString("subject"));
                o.put("objType", "subject").put("subjectType", s.getString("type")).put("subjectId", String.valueOf(s.getInt("id")))
                        .put("name", s.getString("title")).put("link", s.optString("link"));
            }
            out.put(o);
        }
        return out;
    }

    private boolean keep(JSONObject g, String taobaoType, String start, String end) throws JSONException {
        double after = g.getDouble("price") - g.optDouble("coupon", 0);
        if ("1".equals(taobaoType) && g.optInt("tmall") == 1 || "2".equals(taobaoType) && g.optInt("tmall") != 1) return false;
        return (start == null || start.isEmpty() || after >= num(start)) && (end == null || end.isEmpty() || after <= num(end));
    }

    private void sort(List<JSONObject> goods, final int sort) {
        Collections.sort(goods, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                if (sort == 1 || sort == 9) return b.optInt("sell") - a.optInt("sell");
                if (sort == 2 || sort == 4) return Double.compare(a.optDouble("price") - a.optDouble("coupon", 0), b.optDouble("price") - b.optDouble("coupon", 0));
                if (sort == 5) return b.optInt("rates") + comments(b.optString("id")) - a.optInt("rates") - comments(a.optString("id"));
                return 0;
            }
        });
    }

    private int comments(String goodsId) {
        int n = 0;
        for (int i = 0; i < data.optJSONArray("comments").length(); i++) {
            if (data.optJSONArray("comments").optJSONObject(i).optString("goods").equals(goodsId)) n++;
        }
        return n;
    }

    /** The goods' top category name, or with keywords = true its small category's keywords. */
    private String top(JSONObject g, boolean keywords) throws JSONException {
        for (JSONObject c : list(data.getJSONArray("categories"))) {
            for (JSONObject s : list(c.getJSONArray("small"))) {
                if (s.getInt("cid") == g.getInt("cid")) return keywords ? s.getString("keywords") : c.getString("name");
            }
        }
        return "";
    }

    private JSONObject goodsById(String id) throws JSONException {
        return byId(data.getJSONArray("goods"), id);
    }

    /** By goodsId, or by taobaoId when goodsId is "0", "-1" or missing. */
    private JSONObject goodsFor(String goodsId, String taobaoId) throws JSONException {
        if (goodsId != null && !goodsId.equals("0") && !goodsId.equals("-1")) return goodsById(goodsId);
        for (JSONObject g : list(data.getJSONArray("goods"))) if (g.getString("tb").equals(taobaoId)) return g;
        return null;
    }

    private static JSONObject byId(JSONArray array, String id) throws JSONException {
        for (JSONObject o : list(array)) if (o.optString("id").equals(id)) return o;
        return null;
    }

    private static boolean matches(String text, String keywords) {
        List<String> words = terms(keywords);
        for (String w : words) if (!text.toLowerCase().contains(w.toLowerCase())) return false;
        return !words.isEmpty();
    }

    private static List<String> terms(String keywords) {
        List<String> out = new ArrayList<>();
        for (String w : (keywords == null ? "" : keywords).trim().split("\\s+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    // ---- plumbing ----

    private JSONObject paged(List<JSONObject> items, int p, String key) throws JSONException {
        int size = data.getInt("pageSize"), from = Math.min((p - 1) * size, items.size()), to = Math.min(from + size, items.size());
        JSONArray array = new JSONArray();
        for (JSONObject o : items.subList(from, to)) array.put(key.equals("goodsList") ? goodsJson(o) : o);
        return new JSONObject().put(key, array).put("info", new JSONObject().put("loading_statu", to >= items.size() ? "complete" : "more"));
    }

    private static int page(Map<String, String> q) {
        return Math.max(1, (int) num(q.get("p")));
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("result", "success").put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("result", "fail").put("message", message);
    }

    /** Prefixes the server base to the relative addresses under LINK_KEYS, at any depth. */
    private Object absolute(Object node) throws JSONException {
        if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) absolute(a.get(i));
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Iterator<String> it = o.keys(); it.hasNext();) {
                String k = it.next();
                Object v = o.get(k);
                if (v instanceof String && LINK_KEYS.contains(k) && !((String) v).isEmpty() && !((String) v).matches("(?s)(\\$|//|[a-z]+:).*")) {
                    o.put(k, base + v);
                } else {
                    absolute(v);
                }
            }
        }
        return node;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static List<Object> arr(JSONArray array) throws JSONException {
        List<Object> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) out.add(array.get(i));
        return out;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null) return out;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    /** The app leaves some values unencoded, so a stray '%' keeps the raw text. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double round(double d, int scale) {
        return new BigDecimal(d).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static String fmt(double d) {
        return new BigDecimal(String.valueOf(round(d, 2))).stripTrailingZeros().toPlainString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
