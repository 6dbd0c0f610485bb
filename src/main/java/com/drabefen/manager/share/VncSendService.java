/*
 * Runs local screen sharing as a bound service whose binder drives the steps. requestVnc asks the
 * system for screen capture permission. After the user grants it, startVnc promotes the service to
 * the foreground with the given notification, switches the meeting's active data to screen share
 * and announces the local user as sharing. stopVnc reverses these steps and is ignored when
 * VncSendModel reports nothing is being sent. Sharpness is held on the service between calls.
 */
package com.drabefen.manager.share;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;

import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.UserModel;
import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.util.LogUtil;
import com.drabefen.nativeapi.adaptor.State;

/**
 * 发送本地屏幕共享的前台服务，通过绑定使用
 */
public class VncSendService extends Service {
    private static final String TAG = "VncSendService";
    private static final int NOTIFICATION_ID = 0x7b;

    /**
     * One binder per service instance, so every bound client gets the same MyBinder.
     */
    private final MyBinder binder = new MyBinder();

    private int vncSharpness;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {

        /**
         * 申请屏幕录制权限，结果以 VncSendModel.PERMISSION_CODE 返回给该Activity的onActivityResult
         */
        public void requestVnc(Activity activity) {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The result arrives in that activity, which hands resultCode and data on to startVnc.
            activity.startActivityForResult(manager.createScreenCaptureIntent(), VncSendModel.PERMISSION_CODE);
        }

        public void setVncSharpness(int sharpness) {
            vncSharpness = sharpness;
        }

        /**
         * 以前台服务开始发送屏幕共享，并告诉会议室本地用户的共享状态
         */
        public void startVnc(int resultCode, Intent data, String content, Notification notification) {
            LogUtil.i(TAG, "startVnc sharpness = " + vncSharpness + ", " + content);
            // The notification stays visible until stopVnc calls stopForeground(true), which also
            // removes it.
            startForeground(NOTIFICATION_ID, notification);
            // 先切换当前数据，再标记发送中，避免观察者因数据不是屏幕共享而停止发送
            MeetingModel.getInstance().setMeetingDataActive(MeetingModel.DataActive.DATA_SHARE_SCREEN);
            VncSendModel.getInstance().setVncState(true);
            BaseUser localUser = UserModel.getInstance().getLocalUser();
            // Without a local user the sending flag is still set, but no share state is announced
            // to the room.
            if (localUser != null) {
                VncSendModel.getInstance().setUserVNCState(localUser.getUserID(), State.State_Done.getValue());
            }
        }

        public void stopVnc() {
            // Makes repeated stops no-ops and skips foreground teardown when startVnc never ran.
            if (!VncSendModel.getInstance().isVnc()) {
                return;
            }
            stopForeground(true);
            VncSendModel.getInstance().setVncState(false);
            BaseUser localUser = UserModel.getInstance().getLocalUser();
            if (localUser != null) {
                VncSendModel.getInstance().setUserVNCState(localUser.getUserID(), State.State_None.getValue());
            }
        }
    }
}
