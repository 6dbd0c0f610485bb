/*
 * Plain holder for the analysis URL, the app key and the FTP location and credentials used to
 * upload a crash report.
 */
package com.drabefen.manager.crash;

/**
 * 崩溃报告上传参数，ftpServer 可为 "host" 或 "host:port"(默认端口21)
 */
public class CrashUploadParam {
    public String analysisBaseUrl;
    public String appkey;
    public String ftpServer;
    public String ftpCrashDir;
    public String ftpUserName;
    public String ftpUserPwd;
    public String ftpReportName;
}
