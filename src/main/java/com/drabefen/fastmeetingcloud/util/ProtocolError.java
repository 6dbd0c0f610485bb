/*
 * Turns a numeric result code into a localized message; -1 maps to the network error text, and
 * only the listed codes have their own strings.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;

import com.drabefen.fastmeetingcloud.R;

/**
 * 错误码转为提示文字
 */
public class ProtocolError {

    public static String switchResult(Context context, int code) {
        switch (code) {
            case -1:
                return context.getString(R.string.error_network);
            case 2001:
                return context.getString(R.string.error_2001);
            case 4101:
                return context.getString(R.string.error_4101);
            case 8449:
                return context.getString(R.string.error_8449);
            case 8450:
                return context.getString(R.string.error_8450);
            case 8451:
                return context.getString(R.string.error_8451);
            case 8469:
                return context.getString(R.string.error_8469);
            default:
                // Unlisted codes use error_unknown with the code as a format argument, so that
                // string needs a matching placeholder; for example, 1234 is inserted into the
                // text.
                return context.getString(R.string.error_unknown, code);
        }
    }
}
