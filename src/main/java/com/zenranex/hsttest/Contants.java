/*
 * Holds the shared server endpoints, meeting credentials and call status as mutable static fields
 * read by both call screens.
 */
package com.zenranex.hsttest;

public class Contants {

    public static String HOST = "http://203.0.113.10:5003/lanex/";

    /**
     * Built from HOST once at class initialisation, so reassigning HOST later leaves these URLs
     * unchanged.
     */
    public static String CALLING_MESSAGE = HOST + "message/callingMessage?";
    public static String GET_ROOM = HOST + "meetingroom/getRoom";
    public static String FREE_ROOM = HOST + "meetingroom/freeRoom?";

    public static String nickname = "123456";
    public static String userPwd = "YOUR_USER_PASSWORD";
    public static Long roomId = 10000L;
    public static String roomPwd = "";

    public static String Address = "203.0.113.10";
    public static String Port = "1089";

    public static String callingUserName = "";
    public static String calledUserName = "";

    public static String stats = "";
}
