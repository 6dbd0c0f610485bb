/*
 * Checks through ConnectivityManager whether the device has an active network that is connected.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so the result is false.
        return info != null && info.isConnected();
    }
}
