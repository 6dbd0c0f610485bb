// Stand-in for the native media engine's JNI class VideoRenderManager: keeps the remote renders and
// reports the first frame (VideoRenderNotify, main looper) once a receive session feeds a render.
package com.drabefen.nativeapi.interfaces;

import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

public class VideoRenderManager {
    private static VideoRenderManager instance = new VideoRenderManager();

    private final Map<Long, Render> renders = new HashMap<>();
    private long nextRenderId = 1;

    private static class Render {
        long userId;
        VideoRenderNotify notify;
        boolean paused;
    }

    public static VideoRenderManager getInstance() {
        return instance;
    }

    public synchronized long addRemoteRender(long userId, byte mediaId, SurfaceView view, VideoRenderNotify notify) {
        Render render = new Render();
        render.userId = userId;
        render.notify = notify;
        long renderId = nextRenderId++;
        renders.put(renderId, render);
        return renderId;
    }

    public void setRemoteRenderDisplayMode(long renderId, int mode) {
    }

    public synchronized void removeRemoteRender(long renderId) {
        renders.remove(renderId);
    }

    public synchronized void pauseRender(long renderId, boolean pause) {
        Render render = renders.get(renderId);
        if (render != null) {
            render.paused = pause;
            if (!pause) {
                frameReady(renderId);
            }
        }
    }

    public synchronized void setRemoteRenderWnd(long renderId, SurfaceView view, VideoRenderNotify notify) {
        Render render = renders.get(renderId);
        if (render != null) {
            render.notify = notify;
            frameReady(renderId);
        }
    }

    /** 会话与渲染都就绪时，在主线程通知首帧 */
    void frameReady(final long renderId) {
        MeetingServer.post(new Runnable() {
            @Override
            public void run() {
                Render render;
                synchronized (VideoRenderManager.this) {
                    render = renders.get(renderId);
                }
                if (render != null && !render.paused && render.notify != null
                        && MultiAvmp.getInstance().isSinkActive(renderId)) {
                    render.notify.onVideoRenderNotify(render.userId, renderId);
                }
            }
        });
    }

    synchronized void clear() {
        renders.clear();
    }
}
