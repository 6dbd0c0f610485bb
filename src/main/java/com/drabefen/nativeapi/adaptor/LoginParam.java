/*
 * Collects login inputs as public fields: saved user name and password, login mode, room id and
 * password, nickname, and an optional server address.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 登录参数，userLoginType 1 = 账号登录，2 = 会议号登录；setServerAddr = false 使用默认服务器
 */
public class LoginParam {
    public String lastUserName;
    public String userPassword;
    public boolean saveUserPassword;
    public int userLoginType;
    public boolean loginWithUnRegister;
    public boolean exitNormalOnMeetingRoom;
    public boolean mainSpeakerWhenException;
    public String roomPassword;
    public long loginRoomID;
    public String lastNickName;
    public String lastLoginRoomName;
    public boolean setServerAddr;
    public String lastServerAddr;
    public String loginAddrLink;
}
