/*
 * Records the last joined room number and nickname through ShareUtil under two fixed keys, using
 * the application context from HstApplication; any reader must use the same key strings.
 */
package com.drabefen.fastmeetingcloud.model.login;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.manager.util.ShareUtil;

/**
 * 登录相关的本地记录
 */
public class LoginHelper {
    private static final String XML_LAST_ROOM_NUM = "last_room_num";
    private static final String XML_LAST_NICKNAME = "last_nickname";

    /**
     * 记住最近一次入会的会议室号和昵称
     */
    public static void saveRoomNumAndNickname(String roomId, String nickName) {
        ShareUtil.setShare(HstApplication.getContext(), XML_LAST_ROOM_NUM, roomId);
        ShareUtil.setShare(HstApplication.getContext(), XML_LAST_NICKNAME, nickName);
    }
}
