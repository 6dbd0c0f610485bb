/*
 * Validates the server address and port the user types, and detects chat text that has no visible
 * content.
 */
package com.drabefen.fastmeetingcloud.util;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern HOST_NAME = Pattern.compile(
            "([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)*[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?");

    /**
     * IPv4 地址或主机名；只含数字和点时必须是合法的 IPv4 地址
     */
    public static boolean isLegalServerAddress(String address) {
        // 253 characters is the longest host name allowed, and this check runs before any regex.
        if (address.length() > 253) {
            return false;
        }
        if (address.matches("[\\d.]+")) {
            return IPV4.matcher(address).matches();
        }
        return HOST_NAME.matcher(address).matches();
    }

    /**
     * 1-65535 的端口号
     */
    public static boolean isLegalServerPort(String port) {
        // Allowing at most five digits keeps Integer.parseInt from overflowing; 0 and 65536 are
        // then rejected by the range check.
        if (!port.matches("\\d{1,5}")) {
            return false;
        }
        int value = Integer.parseInt(port);
        return value >= 1 && value <= 65535;
    }

    /**
     * 为空或只有空白字符
     */
    public static boolean isEmptyChat(String text) {
        // Also strips the full-width space U+3000, which \s does not match; null counts as empty.
        return text == null || text.replaceAll("[\\s\\u3000]", "").isEmpty();
    }
}
