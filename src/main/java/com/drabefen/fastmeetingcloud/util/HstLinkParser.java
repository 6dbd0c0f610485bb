/*
 * Parses a meeting join link into fields the caller reads afterwards through getters. parserUri
 * checks scheme and host, parses roomId, splits the servers list into address and port pairs,
 * falls back to the config.xml server when none are given, then copies action and credentials;
 * isAccountLogin and isGuestLogin classify the action.
 */
package com.drabefen.fastmeetingcloud.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.drabefen.fastmeetingcloud.model.login.ServerManager;
import com.drabefen.fastmeetingcloud.model.login.ServerParam;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析入会链接：
 * meetinglink://join?servers=host:port,host2:port&action=intent_nick_roomid&roomId=..&userName=..&userPwd=..&roomPwd=..
 * <p>
 * servers 可省略（此时使用 config.xml 中的默认服务器，且不算私有服务器），端口可省略（默认 1089）；
 * roomId 省略时为 -1。
 */
public class HstLinkParser {
    private static final String TAG = "HstLinkParser";
    private static final String SCHEME = "meetinglink";
    private static final String HOST = "join";
    private static final String DEFAULT_SERVER_ADDRESS = "127.0.0.1";

    private List<ServerParam> servers = new ArrayList<>();
    private boolean isPrivateServer = false;
    private String action;
    private long roomId = -1;
    private String userName;
    private String userPassword;
    private String roomPassword;

    public boolean parserUri(Uri uri) {
        if (uri == null || !SCHEME.equalsIgnoreCase(uri.getScheme()) || !HOST.equalsIgnoreCase(uri.getHost())) {
            LogUtil.i(TAG, "not a meeting link: " + uri);
            return false;
        }

        String room = uri.getQueryParameter("roomId");
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42, while text such as 42a rejects
            // the whole link. A false return from here on leaves roomId updated while servers and
            // the other fields keep their earlier values.
            roomId = TextUtils.isEmpty(room) ? -1 : Long.parseLong(room.trim());
        } catch (NumberFormatException e) {
            LogUtil.i(TAG, "illegal roomId: " + room);
            return false;
        }

        List<ServerParam> serverList = new ArrayList<>();
        String serverText = uri.getQueryParameter("servers");
        if (!TextUtils.isEmpty(serverText)) {
            // For servers=a.example:9000, ,b.example the blank item is skipped and, if both pass
            // StringUtil's checks, the result is a.example with 9000 then b.example with the
            // default port.
            for (String item : serverText.split(",")) {
                item = item.trim();
                if (item.isEmpty()) {
                    continue;
                }
                // Splits at the last colon, so only the text after it is treated as the port.
                int colon = item.lastIndexOf(':');
                String address = colon < 0 ? item : item.substring(0, colon);
                String port = colon < 0 ? ServerManager.DEFAULT_PORT : item.substring(colon + 1);
                if (!StringUtil.isLegalServerAddress(address) || !StringUtil.isLegalServerPort(port)) {
                    LogUtil.i(TAG, "illegal server: " + item);
                    // One bad entry rejects the whole link rather than being skipped.
                    return false;
                }
                serverList.add(new ServerParam(address, port));
            }
        }
        // isPrivateServer is decided before the default is added, so the fallback server never
        // counts as private.
        isPrivateServer = !serverList.isEmpty();
        if (!isPrivateServer) {
            serverList.add(getDefaultServer());
        }
        // servers is replaced only after every entry passed validation.
        servers = serverList;

        // getQueryParameter returns null for absent parameters, so these getters may return null.
        action = uri.getQueryParameter("action");
        userName = uri.getQueryParameter("userName");
        userPassword = uri.getQueryParameter("userPwd");
        roomPassword = uri.getQueryParameter("roomPwd");
        return true;
    }

    /**
     * 解析成功后不为空：链接未给出服务器时为默认服务器
     */
    public List<ServerParam> getServers() {
        return servers;
    }

    /**
     * 链接中给出了服务器
     */
    public boolean isPrivateServer() {
        return isPrivateServer;
    }

    public String getAction() {
        return action;
    }

    /**
     * @return 会议室号，未给出时为 -1
     */
    public long getRoomId() {
        return roomId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getRoomPassword() {
        return roomPassword;
    }

    public boolean isAccountLogin() {
        // Action strings are compared exactly; a null or unknown action is neither account nor
        // guest login.
        return "intent_account_password".equals(action) || "intent_account_password_roomid".equals(action);
    }

    public boolean isGuestLogin() {
        return "intent_nick_roomid".equals(action) || "intent_roomid_password".equals(action);
    }

    /**
     * config.xml 中的默认服务器
     */
    private ServerParam getDefaultServer() {
        String address = DEFAULT_SERVER_ADDRESS;
        String port = ServerManager.DEFAULT_PORT;
        try (InputStream in = HstApplication.getContext().getAssets().open("config.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Walks every start tag in the document, so if a tag repeats, the last value wins.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("serverAddr".equals(parser.getName())) {
                    address = parser.nextText().trim();
                } else if ("serverPort".equals(parser.getName())) {
                    port = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            // A missing or malformed config.xml keeps whatever was read before the error, down to
            // the built-in address and ServerManager.DEFAULT_PORT.
            LogUtil.e(TAG, e);
        }
        return new ServerParam(address, port);
    }
}
