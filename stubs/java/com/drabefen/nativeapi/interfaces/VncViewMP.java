// Stand-in for the native media engine's JNI class VncViewMP (remote screen-share viewer): reports
// the first frame (main looper) once started and the sharer's vncState is done.
package com.drabefen.nativeapi.interfaces;

import android.view.SurfaceView;

import com.drabefen.nativeapi.adaptor.RoomUserInfo;

public class VncViewMP {
    private static VncViewMP instance = new VncViewMP();

    private long userId;
    private VncViewMPNotify notify;
    private boolean started;
    private boolean notified;

    public static VncViewMP getInstance() {
        return instance;
    }

    public void startVncMP(long userId, SurfaceView view, VncViewMPNotify notify) {
        this.userId = userId;
        this.notify = notify;
        started = true;
        notified = false;
        checkFirstFrame();
    }

    public void stopVncViewMP() {
        started = false;
        notify = null;
    }

    public void setView(SurfaceView view) {
    }

    void sharerChanged(long userId, byte vncState) {
        if (!started || userId != this.userId) {
            return;
        }
        if (vncState != 2) {
            notified = false;
        }
        checkFirstFrame();
    }

    private void checkFirstFrame() {
        RoomUserInfo sharer = UserManager.getInstance().getUser(userId);
        if (!started || notified || sharer == null || sharer.vncState != 2) {
            return;
        }
        notified = true;
        final VncViewMPNotify n = notify;
        final long uid = userId;
        MeetingServer.post(new Runnable() {
            @Override
            public void run() {
                if (started && notify == n && n != null) {
                    n.onVncViewMPNotify(uid, 1);
                }
            }
        });
    }
}
