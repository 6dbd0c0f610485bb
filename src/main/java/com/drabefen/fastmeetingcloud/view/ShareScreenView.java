/*
 * SurfaceView for a remote screen share. It turns single taps into EventCallBack.onScreenClick and
 * switches a default background depending on whether video receiving is enabled. setEventCallBack
 * sets the callback and release clears it.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.model.ReceiveDataRules;

/**
 * 远端屏幕共享的显示view，单击通知EventCallBack
 */
public class ShareScreenView extends SurfaceView {

    private EventCallBack eventCallBack;

    public interface EventCallBack {
        void onScreenClick();
    }

    /**
     * Field initializers run after super(context) returns, so getContext() is already valid here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (eventCallBack != null) {
                        eventCallBack.onScreenClick();
                    }
                    // onSingleTapConfirmed waits until a double tap is ruled out, so a tap is
                    // reported only after a short delay.
                    return true;
                }
            });

    public ShareScreenView(Context context) {
        super(context);
    }

    public void setEventCallBack(EventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true claims every touch, so the detector sees each whole gesture starting from
        // ACTION_DOWN.
        return true;
    }

    /**
     * 停止接收后，视频接收关闭时显示默认图片，否则去掉默认图片
     */
    public void setDefaultBackgroundIfVideoDisable() {
        if (ReceiveDataRules.isReceiveVideoEnable()) {
            setBackground(null);
        } else {
            setBackgroundResource(R.drawable.largevideo_default);
        }
    }

    /**
     * 界面停止时调用，之后的点击不再通知；start时重新设置回调
     */
    public void release() {
        eventCallBack = null;
    }
}
