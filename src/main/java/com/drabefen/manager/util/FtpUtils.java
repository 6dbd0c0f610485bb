/*
 * Uploads one stream to an FTP server with Apache Commons Net. It connects, checks the greeting
 * and logs in, switches to passive binary mode, walks or creates each directory level, stores the
 * file and logs out. Any failure returns false, and the finally block disconnects whenever a
 * connection is open. The input stream is not closed here.
 */
package com.drabefen.manager.util;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.io.InputStream;

public class FtpUtils {
    private static final String TAG = "FtpUtils";

    /**
     * 登录FTP服务器，逐级进入目录(不存在则创建)后上传
     *
     * @return 是否上传成功
     */
    public static boolean upload(String host, int port, String user, String password, String dir,
                                 String name, InputStream in) {
        FTPClient ftpClient = new FTPClient();
        // Both timeouts are in milliseconds: 10000 bounds the connect and the default socket
        // timeout.
        ftpClient.setConnectTimeout(10000);
        ftpClient.setDefaultTimeout(10000);
        try {
            ftpClient.connect(host, port);
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(user, password)) {
                LogUtil.w(TAG, "ftp login failed");
                return false;
            }
            // Passive mode makes the client open the data connection, which works behind NAT; it
            // must be set before the transfer.
            ftpClient.enterLocalPassiveMode();
            // Binary type keeps the file bytes unchanged; the default ASCII type may rewrite line
            // endings.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            // Empty parts are skipped, so a leading slash does not reach the server root: "/a/b"
            // splits into "", "a", "b" and enters a, then b, from the login directory.
            for (String part : dir.split("/")) {
                if (part.length() > 0 && !ftpClient.changeWorkingDirectory(part)) {
                    // The result of makeDirectory is not checked; the second
                    // changeWorkingDirectory decides success.
                    ftpClient.makeDirectory(part);
                    if (!ftpClient.changeWorkingDirectory(part)) {
                        // Returning here skips logout; the finally block still disconnects.
                        return false;
                    }
                }
            }
            boolean ok = ftpClient.storeFile(name, in);
            ftpClient.logout();
            return ok;
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            return false;
        } finally {
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    LogUtil.e(TAG, e);
                }
            }
        }
    }
}
