/*
 * Connects the media-share view to the meeting's media-share stream. It reacts to share-state
 * callbacks from MediaShareModel, layout changes from MeetingModel, full-screen changes from
 * VideoModel, user-list changes from UserModel and numeric BaseDto events on the EventBus. In
 * response it starts or stops share audio and video on the view's surface. Four flags are shared
 * by all these handlers: isMediaShareLayout, isFullVideo, isPopFragment and isSwitchFragment. They
 * decide whether video is started and whether the loading dialog appears. The first MEDIASHARE
 * bean from ShareBeanManager is treated as the current share everywhere.
 */
package com.drabefen.fastmeetingcloud.presenter;

import android.view.View;

import com.drabefen.fastmeetingcloud.EventDto.BaseDto;
import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.contract.IMediaShareContract;
import com.drabefen.fastmeetingcloud.model.ReceiveDataRules;
import com.drabefen.fastmeetingcloud.notify.RenderNotify;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.ToastUtils;
import com.drabefen.manager.model.MeetingInfo;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.UserModel;
import com.drabefen.manager.model.VideoModel;
import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.share.BaseShareBean;
import com.drabefen.manager.share.MediaShareBean;
import com.drabefen.manager.share.MediaShareModel;
import com.drabefen.manager.share.ShareBeanManager;
import com.drabefen.nativeapi.adaptor.RoomWndState;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MediaSharePresenterImpl implements IMediaShareContract.IMediaSharePresenter, MediaShareModel.MediaStateChangeListener {

    private IMediaShareContract.IMediaShareView mediaShareView;

    private RenderNotify renderNotify;
    private MediaShareModel mediaShareModel;
    /**
     * True only while the layout is cultivate or standard, the active data is media share and no
     * video is full screen. Several handlers start video only while this is true.
     */
    private boolean isMediaShareLayout = false;
    private boolean isFullVideo = false;
    /**
     * Set by events 206–208 and cleared by 215; it only suppresses the loading dialog, not video
     * start.
     */
    private boolean isPopFragment = false;
    /**
     * Set by event 202 and cleared by 105; while set, event 108 does not restart video.
     */
    private boolean isSwitchFragment = false;

    private LayoutObserver layoutObserver = new LayoutObserver();
    private VideoFullScreenObserver videoFullScreenObserver = new VideoFullScreenObserver();
    private UserObserver userObserver = new UserObserver();

    /**
     * Observers and the state listener are added here, once per instance, and removed in
     * onDestroy(). EventBus registration is paired separately in start() and onStop().
     */
    public MediaSharePresenterImpl(IMediaShareContract.IMediaShareView mediaShareView) {
        this.mediaShareView = mediaShareView;
        this.mediaShareView.setPresenter(this);
        mediaShareModel = MediaShareModel.getInstance();
        // The same RenderNotify is handed to startMediaVideo and, in start(), to the surface view.
        renderNotify = new RenderNotify(2);
        // Seeds the model with the current receive-video rule; event 108 refreshes it later.
        mediaShareModel.setVideoEnable(ReceiveDataRules.isReceiveVideoEnable());
        mediaShareModel.addMediaStateChangeListener(this);
        MeetingModel.getInstance().addObserver(layoutObserver);
        VideoModel.getInstance().addObserver(videoFullScreenObserver);
        UserModel.getInstance().addObserver(userObserver);
    }

    @Override
    public void start() {
        // Registration here must be matched by the unregister in onStop, or EventBus keeps
        // delivering to a stopped presenter.
        EventBus.getDefault().register(this);
        if (renderNotify != null) {
            renderNotify.setMediaSharePresenter(this);
            mediaShareView.getSurfaceView().setVideoRenderNotify(renderNotify);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (renderNotify != null) {
            // Clearing the back-reference stops the notifier from calling into this presenter
            // after stop.
            renderNotify.setMediaSharePresenter(null);
        }
        mediaShareView.getSurfaceView().getHolder().removeCallback(null);
        mediaShareView.dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        mediaShareModel.removeMediaStateChangeListener(this);
        MeetingModel.getInstance().deleteObserver(layoutObserver);
        VideoModel.getInstance().deleteObserver(videoFullScreenObserver);
        UserModel.getInstance().deleteObserver(userObserver);
    }

    /**
     * Returns without touching the view when video receiving is off or the meeting is audio-only,
     * so callers need not repeat that check before calling.
     */
    private void startVideo(long userId, byte videoId) {
        if (!ReceiveDataRules.isReceiveVideoEnable() || MeetingModel.getInstance().isAudioMeeting()) {
            return;
        }
        // The default picture is cleared before rendering starts, and the surface is made visible
        // only after startMediaVideo is called.
        mediaShareView.getSurfaceView().setDefaultPicture(false);
        mediaShareModel.startMediaVideo(userId, videoId, mediaShareView.getSurfaceView(), renderNotify);
        mediaShareView.setSurfaceViewVisible(View.VISIBLE);
    }

    private void stopVideo() {
        mediaShareModel.stopMediaVideo();
        mediaShareView.setSurfaceViewVisible(View.GONE);
    }

    @Override
    public void mediaShareStateChange(BaseUser user, byte audioID, byte videoID) {
        // Chooses one of three branches from the user's state: done, paused, or anything else,
        // which tears the share down. Audio in the done branch starts regardless of layout; video
        // starts only in the media-share layout.
        List<BaseShareBean> shareList = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);

        if (user.isMediaShareDone()) {
            mediaShareView.setPauseState(false);
            mediaShareModel.startMediaAudio(user.getUserID(), audioID);
            if (isMediaShareLayout) {
                // These early returns also skip the setIsAudio update at the end of the method.
                if (shareList == null || shareList.size() <= 0) {
                    return;
                }
                MediaShareBean mediaShareBean = (MediaShareBean) shareList.get(0);
                // A video id of 0 means the share has no video. isOpeningVideo avoids starting a
                // second video session.
                if (videoID != 0 && !mediaShareBean.isOpeningVideo()) {
                    // Repeats startVideo's own guards, so the dialog appears only when video will
                    // really start and no pop fragment is covering the view.
                    if (!isPopFragment && ReceiveDataRules.isReceiveVideoEnable() && !MeetingModel.getInstance().isAudioMeeting()) {
                        mediaShareView.showLoadingDialog();
                    }
                    startVideo(user.getUserID(), videoID);
                }
            }
        } else if (user.isMediaSharePause()) {
            if (shareList == null || shareList.size() <= 0) {
                return;
            }
            MediaShareBean mediaShareBean = (MediaShareBean) shareList.get(0);
            // Unlike the done branch, audio is restarted here only if it is not already open.
            if (!mediaShareBean.isOpeningAudio() && audioID != 0) {
                mediaShareModel.startMediaAudio(user.getUserID(), audioID);
            }
            if (isMediaShareLayout && !mediaShareBean.isOpeningVideo() && videoID != 0) {
                startVideo(user.getUserID(), videoID);
            }
            mediaShareView.setPauseState(true);
            ToastUtils.shortToast(HstApplication.getContext().getString(R.string.media_share_pause));
        } else {
            stopMediaShare();
        }

        // For example, audioID 3 with videoID 0 marks the share as audio-only, while audioID 3
        // with videoID 5 does not. The end-of-share branch also lands here.
        if (audioID != 0 && videoID == 0) {
            mediaShareView.setIsAudio(true);
        } else {
            mediaShareView.setIsAudio(false);
        }
    }

    /**
     * Undoes everything the start paths set: the pause state, audio, video and surface visibility,
     * the dialog, and the picture.
     */
    private void stopMediaShare() {
        mediaShareView.setPauseState(false);
        mediaShareModel.stopMediaAudio();
        stopVideo();
        mediaShareView.dismissLoadingDialog();
        mediaShareView.getSurfaceView().setDefaultPicture();
    }

    @Override
    public void onClick() {
        // Event 217 is forwarded for other subscribers to handle; this presenter does not handle
        // 217 itself.
        EventBus.getDefault().post(new BaseDto(217));
    }

    @Override
    public void notifyLoadingFinishByUserID(long userID, long renderId) {
        mediaShareView.dismissLoadingDialog();
    }

    @Subscribe
    public void onEventMainThread(BaseDto baseDto) {
        // Types not listed here are ignored.
        switch (baseDto.getType()) {
            case 108:
                // Event 108: the receive-video rule may have changed. Video starts only if it is
                // now enabled, not already running, the layout shows the share and no fragment
                // switch is in progress. Video stops if the rule is now disabled and video is
                // running.
                boolean isOpenVideo = ReceiveDataRules.isReceiveVideoEnable();
                mediaShareModel.setVideoEnable(isOpenVideo);
                List<BaseShareBean> mediaShareList = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);
                if (mediaShareList == null || mediaShareList.size() <= 0) {
                    return;
                } else {
                    MediaShareBean mediaShareBean = (MediaShareBean) mediaShareList.get(0);
                    if (isOpenVideo && !mediaShareBean.isOpeningVideo() && isMediaShareLayout) {
                        if (mediaShareBean.getVideoId() != 0 && !isSwitchFragment) {
                            startVideo(mediaShareBean.getUserId(), mediaShareBean.getVideoId());
                        }
                    }
                    if (!isOpenVideo && mediaShareBean.isOpeningVideo()) {
                        stopVideo();
                    }
                }
                break;
            case 105:
                // Event 105 ends a fragment switch. It shows the surface again only when the
                // current share has video; it does not restart rendering.
                isSwitchFragment = false;
                if (isMediaShareLayout) {
                    List<BaseShareBean> mediaShareList1 = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);
                    if (mediaShareList1 == null || mediaShareList1.size() <= 0) {
                        return;
                    } else {
                        if (((MediaShareBean) mediaShareList1.get(0)).getVideoId() != 0) {
                            mediaShareView.setSurfaceViewVisible(View.VISIBLE);
                        }
                    }
                }
                break;
            case 202:
                // Event 202 begins a fragment switch and hides the surface.
                isSwitchFragment = true;
                mediaShareView.setSurfaceViewVisible(View.GONE);
                break;
            case 206:
            case 207:
            case 208:
                isPopFragment = true;
                break;
            case 215:
                isPopFragment = false;
                break;
        }
    }

    /**
     * Example: STANDARD_LAYOUT with DATA_MEDIA_SHARE gives true while isFullVideo is false. The
     * same inputs give false once any video goes full screen.
     */
    private boolean isMediaShareLayout(MeetingModel.LayoutType layoutType, MeetingModel.DataActive dataActive) {
        return (layoutType == MeetingModel.LayoutType.CULTIVATE_LAYOUT
                || layoutType == MeetingModel.LayoutType.STANDARD_LAYOUT)
                && (dataActive == MeetingModel.DataActive.DATA_MEDIA_SHARE) && !isFullVideo;
    }


    class LayoutObserver implements Observer {

        @Override
        public void update(Observable observable, Object o) {
            // The observable's argument is assumed to be a MeetingInfo carrying the new layout and
            // active data.
            MeetingInfo model = (MeetingInfo) o;
            List<BaseShareBean> mediaShareList = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);
            if (isMediaShareLayout(model.layoutType, model.dataActive)) {
                // The previous value is kept so the loading dialog is shown only when the layout
                // first switches to media share, not on every repeated notification.
                boolean preLayout = isMediaShareLayout;
                isMediaShareLayout = true;
                // Runs before the empty-list check, so the model is told the share is showing even
                // when no share bean exists yet.
                mediaShareModel.setMediaShareShowing();
                if (mediaShareList == null || mediaShareList.size() <= 0) {
                    return;
                } else {
                    MediaShareBean mediaShareBean = (MediaShareBean) mediaShareList.get(0);
                    // A user id or video id of 0 means there is no video source, so nothing is
                    // started.
                    if (mediaShareBean.getUserId() != 0 && mediaShareBean.getVideoId() != 0) {
                        startVideo(mediaShareBean.getUserId(), mediaShareBean.getVideoId());
                        if (!isPopFragment && ReceiveDataRules.isReceiveVideoEnable() && !MeetingModel.getInstance().isAudioMeeting()) {
                            if (!preLayout) {
                                mediaShareView.showLoadingDialog();
                            }
                        }
                    }
                }
            } else {
                isMediaShareLayout = false;
                if (mediaShareList == null || mediaShareList.size() <= 0) {
                    return;
                } else {
                    MediaShareBean mediaShareBean = (MediaShareBean) mediaShareList.get(0);
                    // Video is stopped only when the share actually has a video source; the dialog
                    // is dismissed in either case.
                    if (mediaShareBean.getUserId() != 0 && mediaShareBean.getVideoId() != 0) {
                        stopVideo();
                    }
                    mediaShareView.dismissLoadingDialog();
                }
            }
        }
    }

    class VideoFullScreenObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // Every message takes the model's current full-screen state and recomputes
            // isMediaShareLayout. The recompute does not start or stop video by itself.
            isFullVideo = ((VideoModel) observable).hasVideoFullScreen();

            MeetingModel meetingModel = MeetingModel.getInstance();
            MeetingModel.LayoutType layoutType = meetingModel.getLayoutType();
            MeetingModel.DataActive dataActive = meetingModel.getMeetingDataActive();
            isMediaShareLayout = isMediaShareLayout(layoutType, dataActive);
        }
    }

    private class UserObserver implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            // Runs on every user-list change. If the sharing user is no longer found, the share is
            // torn down and its beans are removed.
            List<BaseShareBean> mediaShareList = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);
            if (mediaShareList == null || mediaShareList.size() <= 0) {
                return;
            }

            MediaShareBean oldMediaShareBean = (MediaShareBean) mediaShareList.get(0);
            UserModel userModel = UserModel.getInstance();
            BaseUser user = userModel.getUserById(oldMediaShareBean.getUserId());

            if (user == null) {
                stopMediaShare();
                ShareBeanManager.removeByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);

                // Event 210 is posted only when other shares remain and the removed share was the
                // one on screen.
                if (!ShareBeanManager.isEmpty() && oldMediaShareBean.isShow()) {
                    EventBus.getDefault().post(new BaseDto(210));
                }
            }
        }
    }
}
