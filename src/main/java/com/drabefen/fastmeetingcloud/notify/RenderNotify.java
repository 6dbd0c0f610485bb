/*
 * Receives video-render notifications and forwards the user and render IDs to the media share
 * presenter so it can end its loading state; type is only logged.
 */
package com.drabefen.fastmeetingcloud.notify;

import com.drabefen.fastmeetingcloud.contract.IMediaShareContract;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.nativeapi.interfaces.VideoRenderNotify;

/**
 * 视频开始渲染的通知，转给媒体共享的 presenter 关闭加载提示
 */
public class RenderNotify implements VideoRenderNotify {
    private static final String TAG = "RenderNotify";
    private int type;
    private IMediaShareContract.IMediaSharePresenter mediaSharePresenter;

    public RenderNotify(int type) {
        this.type = type;
    }

    public void setMediaSharePresenter(IMediaShareContract.IMediaSharePresenter presenter) {
        this.mediaSharePresenter = presenter;
    }

    @Override
    public void onVideoRenderNotify(long userId, long renderId) {
        LogUtil.i(TAG, "onVideoRenderNotify type=" + type + " userId=" + userId + " renderId=" + renderId);
        // Until setMediaSharePresenter is called, or after it is set to null, notifications are
        // logged and dropped.
        if (mediaSharePresenter != null) {
            mediaSharePresenter.notifyLoadingFinishByUserID(userId, renderId);
        }
    }
}
