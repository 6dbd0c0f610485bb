/*
 * Computes sizes and layout parameters for video views: a row of small tiles, full-parent frames,
 * and aspect-preserving surfaces fitted inside a parent. A static block picks one pixel padding
 * from the screen's short side, and every tile calculation reuses it so the three-tile arithmetic
 * divides evenly. computeSurfaceViewParam uses adjustVideoSize to fit and center a video,
 * adjustCameraSize orients a local camera resolution, and isVideoInVisibleLocation tests whether a
 * view is on screen along one axis.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.view.VideoScreenView;
import com.drabefen.manager.model.VideoInfo;

/**
 * video 辅助类
 */
public final class VideoHelper {
    public static final String TAG = VideoHelper.class.getSimpleName();

    /**
     * 视频显示模式
     */
    public static final int DISPLAY_MODE_TILE = 1;
    public static final int DISPLAY_MODE_RATIO_CUT = 2;
    public static final int DISPLAY_MODE_RATIO_INTEGRITY = 3;

    /**
     * video的间隔值（px）
     */
    private static int padding;
    public static final int VIDEO_INTERVAL_LEFT;
    public static final int VIDEO_INTERVAL_RIGHT;

    public static final int VIDEO_INTERVAL_TOP;
    public static final int VIDEO_INTERVAL_BOTTOM;

    public static final int VIDEO_DEFAULT_SCROLL_COUNT = 3;
    /**
     * This is the height-to-width factor for a tile. Landscape multiplies by it and portrait
     * divides by it, so tiles keep the same shape in both orientations.
     */
    public static float VIDEO_SCALE_324 = 0.75f;
    public static float VIDEO_SCALE_9216 = 0.5625f;

    static {
        int width = ScreenUtils.getScreenWidth(HstApplication.getContext());
        int height = ScreenUtils.getScreenHeight(HstApplication.getContext());
        if (width >= height) {
            width = height;
        }
        // 从3dp起寻找一个padding，使屏幕短边扣除8个padding后能被3整除
        padding = DensityUtil.dip2px(HstApplication.getContext(), 3);
        // Since 8 is 2 mod 3, three consecutive values of i cover all remainders, so the loop
        // always breaks within its first three steps. For example, a 1080 px short side with a 9
        // px start gives 1080 - 72 = 1008, which is divisible by 3, so padding stays 9.
        for (int i = padding; i < padding + 10; i++) {
            if ((width - i * 8) % 3 == 0) {
                padding = i;
                break;
            }
        }
        VIDEO_INTERVAL_LEFT = padding;
        VIDEO_INTERVAL_RIGHT = padding;

        VIDEO_INTERVAL_TOP = padding;
        VIDEO_INTERVAL_BOTTOM = padding;
    }

    /**
     * 获取小屏模式 小屏模式下的大小（包括偏移量） 0 , 代表width 1 , 代表height
     *
     * @param context 实例
     * @param landscape 是否为横屏
     * @return 大小
     */
    public static int[] getSmallVideoBlockByOrientation(Context context,
                                                        boolean landscape) {
        int[] size = new int[2];
        ViewGroup.LayoutParams layoutParams =
                computeVideoViewLayoutParams(context, landscape, true);
        // This adds one more padding on each side to the linear tile size, which already includes
        // one. In the 1080/9 landscape case the block is 372 by 288.
        size[0] = layoutParams.width + VIDEO_INTERVAL_LEFT * 2;
        size[1] = layoutParams.height + VIDEO_INTERVAL_TOP * 2;
        return size;
    }

    /**
     * 获取视频摄像头布局参数
     *
     * @param context 应用context
     * @param landscape 是否横屏
     * @param linear 是否横向平铺
     * @return video view的布局参数
     */
    public static ViewGroup.LayoutParams computeVideoViewLayoutParams(Context context,
                                                                      boolean landscape,
                                                                      boolean linear) {

        ViewGroup.LayoutParams layoutParams;
        if (linear) {
            int height;
            int width;

            if (landscape) {
                // The division by 3 is exact thanks to the static block. With 1080 px and padding
                // 9, itemWidth is 336, width is 354, and height is (int)(336 × 0.75 + 18) = 270.
                int itemWidth = (ScreenUtils.getScreenShort(context) -
                        VIDEO_INTERVAL_LEFT * 2 * 4) / 3;
                width = itemWidth + VIDEO_INTERVAL_LEFT * 2;

                height = (int) (itemWidth * VIDEO_SCALE_324 + VIDEO_INTERVAL_TOP * 2);
            } else {
                // Portrait swaps the roles: the same 336 becomes itemHeight, giving a height of
                // 354 and a width of (int)(336 / 0.75 + 18) = 466.
                int itemHeight = (ScreenUtils.getScreenShort(context) -
                        VIDEO_INTERVAL_TOP * 2 * 4) / 3;

                height = itemHeight + VIDEO_INTERVAL_TOP * 2;
                width = (int) (itemHeight / VIDEO_SCALE_324 + VIDEO_INTERVAL_LEFT * 2);
            }
            layoutParams = new LinearLayout.LayoutParams(width, height);

        } else { // 全屏模式 拉伸填充 适用于拉伸裁剪 和 填镜
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        return layoutParams;
    }

    public static int[] adjustVideoSize(int[] videoSize, ViewGroup parentView) {

        int[] newVideoSize = new int[2];
        // 获取当前缩放的比例:0,代表width等比,1 代表height等比
        float ratio = Math.min((float) parentView.getWidth()
                / videoSize[0], (float) parentView.getHeight() / videoSize[1]);
        newVideoSize[0] = (int) (videoSize[0] * ratio);
        newVideoSize[1] = (int) (videoSize[1] * ratio);

        // Before the parent is laid out its size is 0, so the ratio is 0 and the result is clamped
        // to 1×1.
        newVideoSize[0] = newVideoSize[0] < 1 ? 1 : newVideoSize[0]; // 防止视频界面填充后尺寸小于1
        newVideoSize[1] = newVideoSize[1] < 1 ? 1 : newVideoSize[1]; // 防止视频界面填充后尺寸小于1

        return newVideoSize;
    }

    /**
     * 计算SurfaceView的布局大小
     *
     * @param videoSize  视频大小
     * @param displayMode 填充模式
     * @param parentView 父view
     * @return SurfaceView的布局
     */
    public static ViewGroup.LayoutParams computeSurfaceViewParam( int[] videoSize,
                                                        int displayMode, ViewGroup parentView) {
        FrameLayout.LayoutParams layoutParams;

        if ((videoSize != null) && (displayMode == DISPLAY_MODE_RATIO_INTEGRITY)) {

            LogUtil.i(TAG, "parentView.width = " + parentView.getWidth() + ", height = "
                    + parentView.getHeight());

            int[] newVideoSize = adjustVideoSize(videoSize, parentView);
            LogUtil.i(TAG, "videoSize = " + videoSize[0] + ", " + videoSize[1]);
            LogUtil.i(TAG, "adjustVideoSize = " + newVideoSize[0] + ", "
                    + newVideoSize[1]);
            // The leftover space on each axis is split between opposite margins, which centers the
            // video. In the example above the top and bottom margins are 555 and the side margins
            // are 0.
            int portraitMargin = (parentView.getHeight() - newVideoSize[1]) / 2;
            int landMargin = (parentView.getWidth() - newVideoSize[0]) / 2;
            LogUtil.i(TAG, "portraitMargin = " + portraitMargin + ", landMargin = " + landMargin);

            layoutParams = new FrameLayout.LayoutParams(newVideoSize[0], newVideoSize[1]);
            layoutParams.setMargins(landMargin, portraitMargin, landMargin, portraitMargin);
        } else { // 全屏模式 拉伸填充 适用于拉伸裁剪 和 填镜
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        return layoutParams;
    }

    /**
     * 根据屏幕方向调整本地用户摄像头分辨率的宽高
     *
     * @param context 用于判断屏幕方向
     * @param videoInfo 视频信息
     * @param size 分辨率
     * @return 调整后的宽高，非本地用户或参数为空时返回null
     */
    public static int[] adjustCameraSize(Context context, VideoInfo videoInfo,
                                         Camera.Size size) {
        if ((videoInfo == null) || !videoInfo.isLocalUser || (size == null)) {
            return null;
        }

        int[] newSize = new int[2];
        // Portrait swaps the camera width and height so that index 0 is the displayed width.
        // Landscape keeps the camera's order.
        if (ScreenUtils.isPortrait(context)) {
            newSize[0] = size.height;
            newSize[1] = size.width;
        } else {
            newSize[1] = size.height;
            newSize[0] = size.width;
        }
        return newSize;
    }

    /**
     * 判断视频View是否在显示区域内。
     *
     * @param videoScreenView 视频View
     * @return {@code true}:可见；{@code false}：不可见。
     */
    public static boolean isVideoInVisibleLocation(VideoScreenView videoScreenView) {
        if (videoScreenView == null || videoScreenView.getContext() == null) {
            return false;
        }

        final int[] videoScreenViewLocationInt = new int[2];
        videoScreenView.getLocationOnScreen(videoScreenViewLocationInt);
        final int[] screenSizeInt = ScreenUtils.getScreenSize(videoScreenView.getContext());
        // Only one axis is tested per orientation: portrait checks horizontal position, landscape
        // checks vertical. Padding is excluded, so a view whose content is fully past an edge
        // counts as not visible.
        if (ScreenUtils.isPortrait(videoScreenView.getContext())) {
            if (videoScreenViewLocationInt[0]
                    + videoScreenView.getWidth() - videoScreenView.getPaddingRight() <= 0) {
                return false;
            }
            if (videoScreenViewLocationInt[0]
                    + videoScreenView.getPaddingLeft() >= screenSizeInt[0]) {
                return false;
            }
        } else {
            if (videoScreenViewLocationInt[1]
                    + videoScreenView.getHeight() - videoScreenView.getPaddingBottom() <= 0) {
                return false;
            }
            if (videoScreenViewLocationInt[1]
                    + videoScreenView.getPaddingTop() >= screenSizeInt[1]) {
                return false;
            }
        }

        return true;
    }
}
