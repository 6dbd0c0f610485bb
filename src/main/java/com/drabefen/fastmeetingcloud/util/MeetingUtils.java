/*
 * Maps a screen-share quality level to the pixel length of the shared picture's short side.
 */
package com.drabefen.fastmeetingcloud.util;

public class MeetingUtils {

    /**
     * 屏幕共享清晰度档位转为发送画面短边的像素：0 标清 480，1 高清 720，2 超清 1080
     */
    public static int getVncShareResolution(int level) {
        switch (level) {
            case 0:
                return 480;
            case 1:
                return 720;
            // Any level other than 0 or 1, negatives included, falls back to 1080.
            default:
                return 1080;
        }
    }
}
