/*
 * Contract pairing the media-share receive screen with its presenter. The presenter drives the
 * loading, pause and audio-only indicators on the view. It is told of lifecycle events and of the
 * first rendered frame for a user.
 */
package com.drabefen.fastmeetingcloud.contract;

import com.drabefen.fastmeetingcloud.view.MediaShareSurfaceView;

/**
 * 接收媒体共享界面的V层与P层接口
 */
public interface IMediaShareContract {

    interface IMediaShareView {
        void setPresenter(IMediaSharePresenter presenter);

        MediaShareSurfaceView getSurfaceView();

        void showLoadingDialog();

        void dismissLoadingDialog();

        /**
         * Takes a View visibility constant such as View.GONE, not a boolean.
         */
        void setSurfaceViewVisible(int visibility);

        void setPauseState(boolean isPause);

        void setIsAudio(boolean isAudio);
    }

    interface IMediaSharePresenter {
        void start();

        void onStop();

        /**
         * 界面销毁时移除观察者与监听
         */
        void onDestroy();

        void onClick();

        /**
         * 媒体共享视频开始渲染
         */
        void notifyLoadingFinishByUserID(long userID, long renderId);
    }
}
