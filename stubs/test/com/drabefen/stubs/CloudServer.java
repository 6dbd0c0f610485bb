/*
 * 测试桩：代替云端服务器（公有云账号登录、当前用户信息、会议室信息查询）、升级/配置中心/设备信息
 * 服务器（ANALYSIS_BASE_URL）和统计服务器（BASE_URL 的 /ums/），供 okhttp.HttpRequest、
 * okhttp.AnalysisRequest 和统计上报使用。JDK com.sun.net.httpserver 实现，状态只在内存中，
 * 默认地址 127.0.0.1:18081。账号和会议室取自会议服务器桩的 /meeting-server.json（账号名即云端
 * 用户名，绑定的第三方 openId 为 "qq_" + 账号名 和 "wx_" + 账号名），应答由请求内容和下面可由测试
 * 修改的字段计算得出。
 */
package com.drabefen.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudServer {
    public static final int DEFAULT_PORT = 18081;

    /** 会议室号 -> 会议室名称 */
    public final Map<Long, String> rooms = new ConcurrentHashMap<>();
    /** 服务器上的最新版本，请求中的版本更旧时应答有新版本 */
    public volatile String latestVersion = "1.1.0";
    /** 配置中心的网络配置 */
    public final Map<String, String> netConfig = new ConcurrentHashMap<>();
    /** 本地功能配置：功能码 -> [{"conditions":{属性:值}, "value":值}] */
    public final Map<String, List<Map<String, Object>>> features = new ConcurrentHashMap<>();
    /** 收到的设备信息上传（请求体） */
    public final List<String> deviceInfoUploads = new CopyOnWriteArrayList<>();

    /** 本地功能配置的版本，请求中的 featureVersion 小于它时下发 features */
    private static final int FEATURE_VERSION = 1;

    private final List<CallServer.Account> accounts;
    private final Map<String, CallServer.Account> tokens = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    public CloudServer() {
        CallServer.Data data = CallServer.Data.read();
        accounts = data.accounts;
        for (CallServer.Room room : data.rooms) {
            rooms.put(room.id, room.name);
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

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cloud/oauth/token", handler(this::login));
        server.createContext("/cloud/user/current", handler(this::currentUser));
        server.createContext("/cloud/room/info", handler(this::roomInfo));
        server.createContext("/analysis/update/check", handler(this::updateCheck));
        server.createContext("/analysis/config/net", handler(this::netConfig));
        server.createContext("/analysis/config/local", handler(this::localConfig));
        server.createContext("/analysis/device/upload", handler(this::deviceUpload));
        server.createContext("/ums/", handler(this::ums));
        server.start();
    }

    public void stop() {
        server.stop(0);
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
                    reply = route.handle(exchange,
                            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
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
        CallServer.Account found = null;
        for (CallServer.Account account : accounts) {
            if ("password".equals(grantType)) {
                if (account.name.equals(user) && account.password.equals(pwd)) {
                    found = account;
                }
            } else if (((qq ? "qq_" : "wx_") + account.name).equals(user) && pwd != null && !pwd.isEmpty()) {
                found = account;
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
        CallServer.Account account = auth != null && auth.startsWith("Bearer ")
                ? tokens.get(auth.substring(7)) : null;
        if (account == null) {
            return new Reply(401, error("invalid_token"));
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", account.userId);
        user.put("userName", account.name);
        user.put("password", account.password);
        user.put("userLevel", 1);
        Map<String, Object> result = new HashMap<>();
        result.put("userInfo", user);
        return new Reply(200, result);
    }

    /**
     * GET /cloud/room/info?roomId=N：{"resCode":0,"roomInfo":{"roomId","roomName"}}，
     * 会议室不存在时 {"resCode":20401}
     */
    private Reply roomInfo(HttpExchange exchange, String body) {
        String roomId = CallServer.form(exchange.getRequestURI().getRawQuery()).get("roomId");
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
            result.put("description", "修复已知问题，提升稳定性");
            result.put("downloadUrl", "http://127.0.0.1:18081/download/app-" + latestVersion + ".apk");
            result.put("forceUpdate", false);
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
     * POST /analysis/config/local {"featureVersion",...}：请求的版本不小于 FEATURE_VERSION 时
     * {"result":{"latest":true,"featureVersion"}}，否则另带 "features"
     */
    private Reply localConfig(HttpExchange exchange, String body) {
        JsonObject req = gson.fromJson(body, JsonObject.class);
        int clientVersion = req != null && req.has("featureVersion") ? req.get("featureVersion").getAsInt() : 0;
        Map<String, Object> config = new LinkedHashMap<>();
        boolean latest = clientVersion >= FEATURE_VERSION;
        config.put("latest", latest);
        config.put("featureVersion", FEATURE_VERSION);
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
     * /ums/ 下的统计上报（JSON）：带 appkey 时应答 {"flag":1}，否则 {"flag":0}
     */
    private Reply ums(HttpExchange exchange, String body) {
        Map<String, Object> result = new HashMap<>();
        result.put("flag", text(gson.fromJson(body, JsonObject.class), "appkey") == null ? 0 : 1);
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
}
