/*
 * Contract for sending the local screen. The view only needs to start activities, while the
 * presenter handles clicks and the result of the capture permission request.
 */
package com.drabefen.fastmeetingcloud.contract;

import android.content.Intent;
import android.view.View;

/**
 * 发送本地屏幕共享界面的V层与P层接口，V层实现必须是support Fragment
 */
public interface IShareVncSendContract {

    interface IShareVncSendView {
        void setPresenter(IShareVncSendPresenter presenter);

        void startActivity(Intent intent);
    }

    interface IShareVncSendPresenter {
        void start();

        void onStop();

        void onClick(View view);

        /**
         * Forwarded unchanged by the view, which gets the result from its host.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
