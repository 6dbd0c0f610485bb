// Stand-in for the native media engine's JNI class MultiAvmp: keeps the media receive sessions
// (mediaType 1 audio, 2 video; sinkId is an audio source id or a render id).
package com.drabefen.nativeapi.interfaces;

import java.util.HashMap;
import java.util.Map;

public class MultiAvmp {
    private static MultiAvmp instance = new MultiAvmp();

    private final Map<String, Session> sessions = new HashMap<>();

    private static class Session {
        byte mediaType;
        long sinkId;
        boolean paused;
    }

    public static MultiAvmp getInstance() {
        return instance;
    }

    public synchronized void startRecvMedia(long userId, byte mediaType, byte mediaId, long sinkId) {
        Session session = new Session();
        session.mediaType = mediaType;
        session.sinkId = sinkId;
        sessions.put(key(userId, mediaType, mediaId), session);
        if (mediaType == 2) {
            VideoRenderManager.getInstance().frameReady(sinkId);
        }
    }

    public synchronized void stopRecvMedia(long userId, byte mediaType, byte mediaId) {
        sessions.remove(key(userId, mediaType, mediaId));
    }

    public synchronized void pauseRecvMedia(long userId, byte mediaType, byte mediaId, boolean pause) {
        Session session = sessions.get(key(userId, mediaType, mediaId));
        if (session != null) {
            session.paused = pause;
            if (!pause && session.mediaType == 2) {
                VideoRenderManager.getInstance().frameReady(session.sinkId);
            }
        }
    }

    synchronized boolean isReceiving(long userId, byte mediaType, byte mediaId) {
        Session session = sessions.get(key(userId, mediaType, mediaId));
        return session != null && !session.paused;
    }

    /** 是否有未暂停的视频会话输出到该渲染 */
    synchronized boolean isSinkActive(long renderId) {
        for (Session session : sessions.values()) {
            if (session.mediaType == 2 && session.sinkId == renderId && !session.paused) {
                return true;
            }
        }
        return false;
    }

    synchronized void clear() {
        sessions.clear();
    }

    private static String key(long userId, byte mediaType, byte mediaId) {
        return userId + "/" + mediaType + "/" + mediaId;
    }
}
