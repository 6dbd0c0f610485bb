/*
 * 测试桩：代替云端服务器（公有云账号登录、当前用户信息、会议室信息查询）、升级/配置中心/设备信息
 * 服务器（ANALYSIS_BASE_URL）和统计服务器（BASE_URL 的 /ums/），供 okhttp.HttpRequest、
 * okhttp.AnalysisRequest 和统计上报使用。JDK com.sun.net.httpserver 实现，状态只在内存中，
 * 默认地址 127.0.0.1:18081。账号和会议室取自会议服务器桩的 /meeting-server.json，应答由请求内容和
 * 下面可由测试修改的字段计算得出。
 */
package com.drabefen.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {
    public static final int DEFAULT_PORT = 18081;

    /**
     * 云端账号：userName/password 也是该用户在会议服务器上的账号；qqOpenId/wxOpenId 为绑定的第三方账号
     */
    public static class Account {
        public long userId;
        public String userName;
        public String password;
        public int userLevel;
        public String qqOpenId;
        public String wxOpenId;

        public Account(long userId, String userName, String password, int userLevel,
                       String qqOpenId, String wxOpenId) {
            this.userId = userId;
            this.userName = userName;
            this.password = password;
            this.userLevel = userLevel;
            this.qqOpenId = qqOpenId;
            this.wxOpenId = wxOpenId;
        }
    }

    /** 账号 */
    public final List<Account> accounts = new CopyOnWriteArrayList<>();
    /** 会议室号 -> 会议室名称 */
    public final Map<Long, String> rooms = new ConcurrentHashMap<>();
    /** 服务器上的最新版本，请求中的版本更旧时应答有新版本 */
    public volatile String latestVersion = "1.1.0";
    public volatile String updateDescription = "修复已知问题，提升稳定性";
    public volatile String downloadUrl = "http://127.0.0.1:18081/download/app-1.1.0.apk";
    public volatile boolean forceUpdate = false;
    /** 配置中心的网络配置 */
    public final Map<String, String> netConfig = new ConcurrentHashMap<>();
    /** 本地功能配置的版本，请求中的 featureVersion 小于它时下发 features */
    public volatile int featureVersion = 1;
    /** 本地功能配置：功能码 -> [{"conditions":{属性:值}, "value":值}] */
    public final Map<String, List<Map<String, Object>>> features = new ConcurrentHashMap<>();
    /** 收到的设备信息上传（请求体） */
    public final List<String> deviceInfoUploads = new CopyOnWriteArrayList<>();
    /** 收到的统计上报（"路径 请求体"） */
    public final List<String> umsPosts = new CopyOnWriteArrayList<>();

    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;

    /**
     * 账号和会议室取自会议服务器桩的数据文件 /meeting-server.json（类路径），与会议服务器一致；
     * 每个账号绑定的第三方 openId 为 "qq_" + 账号名 和 "wx_" + 账号名
     */
    public CloudServer() {
        InputStream in = CloudServer.class.getResourceAsStream("/meeting-server.json");
        if (in != null) {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject data = gson.fromJson(reader, JsonObject.class);
                for (JsonElement e : data.getAsJsonArray("accounts")) {
                    JsonObject a = e.getAsJsonObject();
                    String name = a.get("name").getAsString();
                    accounts.add(new Account(a.get("userId").getAsLong(), name,
                            a.get("password").getAsString(), 1, "qq_" + name, "wx_" + name));
                }
                for (JsonElement e : data.getAsJsonArray("rooms")) {
                    JsonObject r = e.getAsJsonObject();
                    rooms.put(r.get("id").getAsLong(), r.get("name").getAsString());
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read meeting-server.json", e);
            }
        }
        netConfig.put("chat_enable", "1");
        netConfig.put("max_video_count", "4");
        List<Map<String, Object>> hd = new ArrayList<>();
        hd.add(condition("sdk_version", "19", 0));
        hd.add(condition(null, null, 1));
        features.put("video_hd_enable", hd);
    }

    private static Map<String, Object> condition(String property, String expected, Object value) {
        Map<String, String> conditions = new HashMap<>();
        if (property != null) {
            conditions.put(property, expected);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("conditions", conditions);
        item.put("value", value);
        return item;
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cloud/oauth/token", handler(this::login));
        server.createContext("/cloud/user/current", handler(this::currentUser));
        server.createContext("/cloud/room/info", handler(this::roomInfo));
        server.createContext("/analysis/update/check", handler(this::updateCheck));
        server.createContext("/analysis/config/net", handler(this::netConfig));
        server.createContext("/analysis/config/local", handler(this::localConfig));
        server.createContext("/analysis/device/upload", handler(this::deviceUpload));
        server.createContext("/ums/", handler(this::ums));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** 一次请求的应答：HTTP 状态码和 JSON */
    private static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private interface Route {
        Reply handle(HttpExchange exchange, String body);
    }

    private HttpHandler handler(final Route route) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    reply = route.handle(exchange, readBody(exchange.getRequestBody()));
                } catch (RuntimeException e) {
                    reply = new Reply(400, error("bad_request"));
                }
                byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply.status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        };
    }

    /**
     * POST /cloud/oauth/token {"userName","password","grantType"}：grantType 为 password 时核对账号密码，
     * third_party_qq / third_party_wx 时 userName 为 openId、password 为第三方 token。
     * 成功 200 {"accessToken","tokenType":"bearer","expiresIn":7200}，否则 400 {"error":...}
     */
    private Reply login(HttpExchange exchange, String body) {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return new Reply(405, error("method_not_allowed"));
        }
        JsonObject req = gson.fromJson(body, JsonObject.class);
        String user = text(req, "userName");
        String pwd = text(req, "password");
        String grantType = text(req, "grantType");
        boolean qq = "third_party_qq".equals(grantType);
        if (!"password".equals(grantType) && !qq && !"third_party_wx".equals(grantType)) {
            return new Reply(400, error("unsupported_grant_type"));
        }
        Account found = null;
        for (Account account : accounts) {
            if ("password".equals(grantType)) {
                if (account.userName.equals(user) && account.password.equals(pwd)) {
                    found = account;
                }
            } else {
                String openId = qq ? account.qqOpenId : account.wxOpenId;
                if (openId != null && openId.equals(user) && pwd != null && !pwd.isEmpty()) {
                    found = account;
                }
            }
        }
        if (found == null) {
            return new Reply(400, error("invalid_grant"));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, found);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("accessToken", token);
        result.put("tokenType", "bearer");
        result.put("expiresIn", 7200);
        return new Reply(200, result);
    }

    /**
     * GET /cloud/user/current，头 Authorization: Bearer token。
     * 200 {"userInfo":{"userId","userName","password","userLevel"}}，token 无效 401
     */
    private Reply currentUser(HttpExchange exchange, String body) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (account == null) {
            return new Reply(401, error("invalid_token"));
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", account.userId);
        user.put("userName", account.userName);
        user.put("password", account.password);
        user.put("userLevel", account.userLevel);
        Map<String, Object> result = new HashMap<>();
        result.put("userInfo", user);
        return new Reply(200, result);
    }

    /**
     * GET /cloud/room/info?roomId=N：{"resCode":0,"roomInfo":{"roomId","roomName"}}，
     * 会议室不存在时 {"resCode":20401}
     */
    private Reply roomInfo(HttpExchange exchange, String body) {
        String roomId = query(exchange).get("roomId");
        Map<String, Object> result = new LinkedHashMap<>();
        String name = null;
        long id = -1;
        try {
            id = Long.parseLong(roomId);
            name = rooms.get(id);
        } catch (NumberFormatException | NullPointerException e) {
            // 非法会议室号按不存在处理
        }
        if (name == null) {
            result.put("resCode", 20401);
            return new Reply(200, result);
        }
        Map<String, Object> room = new LinkedHashMap<>();
        room.put("roomId", id);
        room.put("roomName", name);
        result.put("resCode", 0);
        result.put("roomInfo", room);
        return new Reply(200, result);
    }

    /**
     * POST /analysis/update/check {"appkey","productId","version","platform","companyId"}：
     * {"hasNewVersion", 有新版本时另有 "version","description","downloadUrl","forceUpdate"}
     */
    private Reply updateCheck(HttpExchange exchange, String body) {
        JsonObject req = gson.fromJson(body, JsonObject.class);
        String version = text(req, "version");
        boolean hasNew = compareVersion(latestVersion, version) > 0;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("hasNewVersion", hasNew);
        if (hasNew) {
            result.put("version", latestVersion);
            result.put("description", updateDescription);
            result.put("downloadUrl", downloadUrl);
            result.put("forceUpdate", forceUpdate);
        }
        return new Reply(200, result);
    }

    /**
     * POST /analysis/config/net（ConfigNetRequestDto）：{"result":{配置名:值}}
     */
    private Reply netConfig(HttpExchange exchange, String body) {
        JsonObject req = gson.fromJson(body, JsonObject.class);
        if (text(req, "appkey") == null) {
            return new Reply(400, error("missing_appkey"));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("result", new HashMap<>(netConfig));
        return new Reply(200, result);
    }

    /**
     * POST /analysis/config/local {"featureVersion",...}：请求的版本不小于 featureVersion 时
     * {"result":{"latest":true,"featureVersion"}}，否则另带 "features"
     */
    private Reply localConfig(HttpExchange exchange, String body) {
        JsonObject req = gson.fromJson(body, JsonObject.class);
        int clientVersion = req != null && req.has("featureVersion") ? req.get("featureVersion").getAsInt() : 0;
        Map<String, Object> config = new LinkedHashMap<>();
        boolean latest = clientVersion >= featureVersion;
        config.put("latest", latest);
        config.put("featureVersion", featureVersion);
        if (!latest) {
            config.put("features", new HashMap<>(features));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("result", config);
        return new Reply(200, result);
    }

    /**
     * POST /analysis/device/upload（DeviceInfoRequestDto）：记录后应答 {"flag":1}，没有 deviceInfo 时 {"flag":0}
     */
    private Reply deviceUpload(HttpExchange exchange, String body) {
        JsonObject req = gson.fromJson(body, JsonObject.class);
        Map<String, Object> result = new HashMap<>();
        if (req == null || !req.has("deviceInfo")) {
            result.put("flag", 0);
        } else {
            deviceInfoUploads.add(body);
            result.put("flag", 1);
        }
        return new Reply(200, result);
    }

    /**
     * /ums/ 下的任意统计上报：记录后应答 {"flag":1}
     */
    private Reply ums(HttpExchange exchange, String body) {
        umsPosts.add(exchange.getRequestURI().getPath() + " " + body);
        Map<String, Object> result = new HashMap<>();
        result.put("flag", 1);
        return new Reply(200, result);
    }

    /**
     * 按点分的数字逐段比较版本号，缺少或非数字的段按 0
     */
    static int compareVersion(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? toInt(pa[i]) : 0;
            int vb = i < pb.length ? toInt(pb[i]) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> error(String code) {
        Map<String, String> map = new HashMap<>();
        map.put("error", code);
        return map;
    }

    private static String text(JsonObject obj, String name) {
        return obj != null && obj.has(name) && !obj.get(name).isJsonNull() ? obj.get(name).getAsString() : null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    // UTF-8 总是可用
                }
            }
        }
        return map;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
