/*
 * Mutable holder for one video view's state: numeric ids, layout position, display and receive
 * flags, and an attached user model whose nickname appears in the debug string.
 */
package com.drabefen.manager.model;

import com.drabefen.manager.model.user.BaseUser;

public class VideoInfo {

    public long userId;

    public byte mediaId;

    public int position;


    public boolean isLocalUser;

    public boolean isFullScreen;

    public boolean isReceiveVideo;

    public long renderId;

    /**
     * 用户model
     */
    private BaseUser videoUser;

    /**
     * Stores the reference as given; nothing here checks it against userId.
     */
    public void setUser(BaseUser videoUser) {
        this.videoUser = videoUser;
    }

    public BaseUser getVideoUser() {
        return videoUser;
    }

    @Override
    public String toString() {
        // Prints only the user's nickname, or "null" when no user is attached, so it can be logged
        // before setUser is called.
        return "VideoInfo{" +
                "videoUser=" + (videoUser != null ? videoUser.getNickName() : "null") +
                ", userId=" + userId +
                ", mediaId=" + mediaId +
                ", position=" + position +
                ", isLocalUser=" + isLocalUser +
                ", isFullScreen=" + isFullScreen +
                ", isReceiveVideo=" + isReceiveVideo +
                ", renderId=" + renderId +
                '}';
    }
}
