/*
 * Contract for the remote screen-share receive screen. The presenter hands the view a SurfaceView
 * to host and toggles its visibility and a loading indicator. It receives resume, pause,
 * hidden-state and click events.
 */
package com.drabefen.fastmeetingcloud.contract;

import android.view.SurfaceView;

/**
 * 接收远端屏幕共享界面的V层与P层接口
 */
public interface IShareScreenContract {

    interface IShareScreenView {
        void setPresenter(IShareScreenPresenter presenter);

        /**
         * May be called repeatedly with the same view; the fragment implementation attaches it
         * only once.
         */
        void setSurfaceView(SurfaceView surfaceView);

        void showLoadingDialog();

        void dismissLoadingDialog();

        void setVirtualUserVncDefaultView();

        void setSurfaceViewVisibility(int visibility);
    }

    interface IShareScreenPresenter {
        void start();

        void onResume();

        void onPause();

        void onStop();

        /**
         * 界面销毁时移除观察者与监听
         */
        void onDestroy();

        void onHiddenChanged(boolean isHidden);

        void onClick();
    }
}
