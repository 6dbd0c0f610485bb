package com.zenranex.hsttest.utils;

/**
 * 向第三方登录传参数所用到的字段常量
*/
public interface ThirdLoginConstant {
    /**
     * These strings are the keys for the third-party login parameters. Changing a value breaks the
     * handoff even if the constant name stays the same.
     */
    String BUNDLE_SERVER_ADDRESS = "svrAddress"; // 设置webrtc服务器地址
    String BUNDLE_SERVER_PORT = "svrPort";  // 设置端口号
    String BUNDLE_NAMESPACE = "nameSpace";
    String BUNDLE_NICKNAME = "nickname";    // 昵称
    String BUNDLE_WEB_SERVICE_URL = "webServiceURL";    // webservice服务地址
    String BUNDLE_USERNAME = "userName"; // 登录用户名
    String BUNDLE_PASSWORD = "userPwd"; // 登录密码
    String BUNDLE_UPLOAD_VIDEO_SEZE = "uploadVideoSize";
    String BUNDLE_SERVER_ROOMID = "roomId"; // rtc server 房间号
    String BUNDLE_ROOM_PASSWORD = "roomPwd"; // rtc 房间密码
    String BUNDLE_DOWN_FILE = "downFile" ; // 下载文件
    String BUNDLE_UP_FILE = "upFile";      // 上传文件
    String BUNDLE_GET_FILE_LIST = "getFileList"; // 获取文件列表

}
