/*
 * 测试桩：代替呼叫信令服务器（Contants.HOST 的 /lanex/ 接口：message/callingMessage 记录呼叫消息，
 * meetingroom/getRoom 分配会议室，meetingroom/freeRoom 释放会议室）。JDK com.sun.net.httpserver 实现，
 * 默认地址 127.0.0.1:18082，会议室和消息只保存在内存中。呼叫用户是会议服务器桩 /meeting-server.json 的
 * 账号（账号名即用户ID），分配的是主叫和被叫都能进入、没有密码、尚未分配的会议室。被叫已在别的会议室
 * 通话时，再给主叫发一条 10 号消息（被叫忙）。推送不在此模拟：测试把 messages 中的消息交给
 * MainActivity。
 */
package com.drabefen.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallServer {
    public static final int DEFAULT_PORT = 18082;

    /** 会议服务器桩的数据文件 /meeting-server.json（类路径）中的会议室和账号 */
    static class Data {
        List<Room> rooms;
        List<Account> accounts;

        static Data read() {
            try (Reader reader = new InputStreamReader(
                    CallServer.class.getResourceAsStream("/meeting-server.json"), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, Data.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    static class Room {
        long id;
        String name;
        String password;
    }

    static class Account {
        String name;
        String password;
        long userId;
        long[] rooms;
    }

    /** 收到的呼叫消息（callingID, callingName, calledID, meetingRoomURL, messageType），按到达顺序 */
    public final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    /** 已分配的会议室：会议室号 -> {主叫, 被叫} */
    public final Map<String, String[]> rooms = new ConcurrentHashMap<>();

    private final Gson gson = new Gson();
    private final Data data = Data.read();
    private HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/lanex/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        Map<String, String> reply;
        if (path.equals("/lanex/meetingroom/getRoom")) {
            String room = getRoom(form.get("callingID"), form.get("calledID"));
            reply = result(room != null, "没有空闲的会议室");
            reply.put("roomID", room);
        } else if (path.equals("/lanex/meetingroom/freeRoom")) {
            reply = result(rooms.remove(form.get("roomID")) != null, "会议室未分配");
        } else if (path.equals("/lanex/message/callingMessage")) {
            message(form);
            reply = result(true, "");
            reply.putAll(form);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** a=1&b=2 形式的参数（URL 编码） */
    static Map<String, String> form(String raw) {
        Map<String, String> form = new HashMap<>();
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static Map<String, String> result(boolean ok, String failMessage) {
        Map<String, String> reply = new HashMap<>();
        reply.put("service_flag", ok ? "Y" : "N");
        reply.put("service_message", ok ? "数据请求成功" : failMessage);
        return reply;
    }

    /** 分配主叫和被叫都能进入的无密码会议室，没有时为 null */
    public synchronized String getRoom(String callingId, String calledId) {
        Account calling = account(callingId);
        Account called = account(calledId);
        for (Room room : data.rooms) {
            String id = String.valueOf(room.id);
            if (calling != null && called != null && room.password.isEmpty() && !rooms.containsKey(id)
                    && member(calling, room.id) && member(called, room.id)) {
                rooms.put(id, new String[]{callingId, calledId});
                return id;
            }
        }
        return null;
    }

    private synchronized void message(Map<String, String> form) {
        messages.add(form);
        String calledId = form.get("calledID");
        for (Map.Entry<String, String[]> e : rooms.entrySet()) {
            if (form.get("messageType").equals("1") && !e.getKey().equals(form.get("meetingRoomURL"))
                    && (calledId.equals(e.getValue()[0]) || calledId.equals(e.getValue()[1]))) {
                // 被叫忙：告诉主叫
                Map<String, String> busy = new HashMap<>(form);
                busy.put("callingID", calledId);
                busy.put("callingName", calledId);
                busy.put("calledID", form.get("callingID"));
                busy.put("messageType", "10");
                messages.add(busy);
                return;
            }
        }
    }

    private Account account(String name) {
        for (Account a : data.accounts) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    private static boolean member(Account account, long roomId) {
        for (long id : account.rooms) {
            if (id == roomId) {
                return true;
            }
        }
        return false;
    }
}
