/*
 * Supplies the trial meeting room number from a string resource, so it follows the build's
 * resources.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;

import com.drabefen.fastmeetingcloud.R;

public class NetworkXML {

    /**
     * 试用会议室号，见 res/values 的 tryout_room_id
     */
    public static String getTryoutRoomId(Context context) {
        return context.getString(R.string.tryout_room_id);
    }
}
