/*
 * SurfaceView for shared media video that shows a default picture as its background while no video
 * is present.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.notify.RenderNotify;

/**
 * 媒体共享视频的显示view，没有视频时显示默认图片
 */
public class MediaShareSurfaceView extends SurfaceView {

    public MediaShareSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 渲染通知由MediaShareModel.startMediaVideo交给引擎，这里不保存
     */
    public void setVideoRenderNotify(RenderNotify renderNotify) {
    }

    /**
     * 默认图片盖在视频上面，开始接收视频前去掉
     */
    public void setDefaultPicture(boolean isShow) {
        if (isShow) {
            setBackgroundResource(R.drawable.largevideo_default);
        } else {
            // Passing null removes the drawable entirely, so the surface shows through.
            setBackground(null);
        }
    }

    /**
     * The no-argument form always shows the default picture.
     */
    public void setDefaultPicture() {
        setDefaultPicture(true);
    }
}
