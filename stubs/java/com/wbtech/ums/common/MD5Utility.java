/*
 * Stand-in for the MD5 helper of a third-party analytics SDK (com.wbtech.ums) that no package
 * registry here serves. Only the member the app calls; the digest is computed for real.
 */
package com.wbtech.ums.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utility {

    /**
     * 小写十六进制的MD5摘要(UTF-8)
     */
    public static String md5Appkey(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
