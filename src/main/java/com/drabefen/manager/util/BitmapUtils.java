/*
 * Converts bitmaps for video. scaleImg resizes with filtering. bitmapToNV21 turns ARGB pixels into
 * a full-size Y plane followed by one interleaved V and U pair for each 2x2 block, using
 * fixed-point color coefficients.
 */
package com.drabefen.manager.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * 将图片缩放到指定宽高
     */
    public static Bitmap scaleImg(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * ARGB图片转为NV21数据(Y平面后接VU交错平面)，长度 width*height*3/2
     */
    public static byte[] bitmapToNV21(int width, int height, Bitmap bitmap) {
        // getPixels with stride width reads the top-left width by height region, so the bitmap
        // must be at least that large.
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        byte[] nv21 = new byte[width * height * 3 / 2];
        int yIndex = 0;
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;

                // Coefficients are scaled by 256, with +128 for rounding before the shift; for
                // example, white (255,255,255) gives (56100+128)>>8 = 219, plus 16 = 235, and its
                // U and V both come out 128. Alpha is ignored.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                nv21[yIndex++] = (byte) clamp(y);
                // 每2x2个像素共用一组VU
                if (j % 2 == 0 && i % 2 == 0 && uvIndex + 1 < nv21.length) {
                    // Samples come from the top-left pixel of each block, not an average. The
                    // bounds check matters for odd sizes: a 3x3 image has a 13-byte buffer with 4
                    // bytes after the Y plane, while four blocks would need 8, so only the first
                    // two pairs are written.
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // V before U is the NV21 order; swapping the two would produce NV12.
                    nv21[uvIndex++] = (byte) clamp(v);
                    nv21[uvIndex++] = (byte) clamp(u);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
