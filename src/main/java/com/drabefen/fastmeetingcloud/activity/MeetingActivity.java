/*
 * Runs a meeting session from entry to exit. onCreate builds the views and three hidden share
 * fragments and registers for EventBus events. onPostCreate then adds observers to the video, user
 * and meeting models before entering the room, so the models' first pushes already reach this
 * screen. VideoObserver rebuilds the video views in model order, UserObserver refreshes the mic
 * and camera labels, and MeetingObserver picks which share fragment fills the main area.
 * releaseMeeting undoes all of this exactly once, guarded by isLeft, whether it is reached from
 * the leave button, the back key, an event or onDestroy.
 */
package com.drabefen.fastmeetingcloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drabefen.fastmeetingcloud.EventDto.BaseDto;
import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.domain.GlobalData;
import com.drabefen.fastmeetingcloud.fragment.MediaShareFragment;
import com.drabefen.fastmeetingcloud.fragment.ShareScreenFragment;
import com.drabefen.fastmeetingcloud.fragment.ShareVncSendFragment;
import com.drabefen.fastmeetingcloud.model.ReceiveDataRules;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.fastmeetingcloud.util.ScreenUtils;
import com.drabefen.fastmeetingcloud.util.ToastUtils;
import com.drabefen.fastmeetingcloud.util.UmsUtils;
import com.drabefen.fastmeetingcloud.util.VideoHelper;
import com.drabefen.fastmeetingcloud.util.WriteLoginParamUtils;
import com.drabefen.fastmeetingcloud.view.MeetingGuidePopWindow;
import com.drabefen.fastmeetingcloud.view.MeetingInfoDialog;
import com.drabefen.fastmeetingcloud.view.NetworkDisableDialog;
import com.drabefen.fastmeetingcloud.view.VideoChannelListDialog;
import com.drabefen.fastmeetingcloud.view.VideoScreenView;
import com.drabefen.manager.model.AudioModel;
import com.drabefen.manager.model.CameraDeviceController;
import com.drabefen.manager.model.MeetingInfo;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.UserModel;
import com.drabefen.manager.model.VideoInfo;
import com.drabefen.manager.model.VideoModel;
import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.share.VncSendModel;
import com.drabefen.manager.util.ScreenDeskUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 会议界面：视频按VideoModel的顺序显示（第一个为主视频，其余在下方滚动条中），
 * 共享内容按MeetingModel当前的数据显示在主视频区域，顶部为工具栏。
 * 竖屏固定，int extra roomLoginType：0 普通入会，2 第三方入会。
 */
public class MeetingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MeetingActivity";

    private FrameLayout mainVideoLayout;
    private FrameLayout shareContainerLayout;
    private View smallVideoScrollView;
    private LinearLayout smallVideoLayout;
    private View toolbarLayout;
    private View settingLayout;
    private Button micButton;
    private Button cameraButton;

    private ShareScreenFragment shareScreenFragment;
    private ShareVncSendFragment shareVncSendFragment;
    private MediaShareFragment mediaShareFragment;
    /**
     * The share fragment currently shown, or null for none; updateMainArea uses it to decide
     * whether the share container replaces the main video.
     */
    private Fragment activeShareFragment;

    /**
     * Created on first use and reused afterwards; onDestroy dismisses it if it is still showing.
     */
    private MeetingInfoDialog meetingInfoDialog;

    private VideoModel videoModel;
    private UserModel userModel;
    /**
     * Kept as fields so that releaseMeeting can remove exactly the instances that enterMeeting
     * added.
     */
    private VideoObserver videoObserver = new VideoObserver();
    private UserObserver userObserver = new UserObserver();
    /**
     * 视频信息与显示它的view，按VideoModel的顺序
     */
    private Map<VideoInfo, VideoScreenView> videoViews = new LinkedHashMap<>();

    /**
     * Set once by releaseMeeting and never reset. After that, event handling and main-area updates
     * stop querying videoModel.
     */
    private boolean isLeft = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // roomLoginType is only logged; nothing else in this class reads it.
        LogUtil.i(TAG, "onCreate() roomLoginType=" + getIntent().getIntExtra("roomLoginType", 0));
        initViews();
        initShareFragments();
        // Paired with the unregister in onDestroy; the events handled in onEvent arrive on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * 在onStart之后进入会议室，此时共享界面的P层已开始，能收到已在共享的用户
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enterMeeting();
    }

    /**
     * 共享屏幕时应用会退到桌面；停止共享时据此把会议界面带回前台
     */
    @Override
    protected void onStart() {
        super.onStart();
        ScreenDeskUtil.isBackDesk = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ScreenDeskUtil.isBackDesk = true;
    }

    private void initViews() {
        mainVideoLayout = findViewById(R.id.fl_main_video);
        shareContainerLayout = findViewById(R.id.fl_share_container);
        smallVideoScrollView = findViewById(R.id.hsv_small_video);
        smallVideoLayout = findViewById(R.id.ll_small_video);
        toolbarLayout = findViewById(R.id.hsv_meeting_toolbar);
        settingLayout = findViewById(R.id.meeting_setting_layout);
        micButton = findViewById(R.id.btn_meeting_mic);
        cameraButton = findViewById(R.id.btn_meeting_camera);

        micButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        findViewById(R.id.btn_meeting_info).setOnClickListener(this);
        findViewById(R.id.btn_meeting_setting).setOnClickListener(this);
        findViewById(R.id.btn_meeting_video_channel).setOnClickListener(this);
        findViewById(R.id.btn_meeting_share_screen).setOnClickListener(this);
        findViewById(R.id.btn_meeting_leave).setOnClickListener(this);
    }

    /**
     * 三个共享界面都加入并隐藏，按当前数据显示其中一个
     */
    private void initShareFragments() {
        shareScreenFragment = new ShareScreenFragment();
        shareVncSendFragment = new ShareVncSendFragment();
        mediaShareFragment = new MediaShareFragment();
        // All three fragments stay attached for the activity's life and are only shown or hidden,
        // so showShareFragment can compare them by reference.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_share_container, shareScreenFragment)
                .add(R.id.fl_share_container, shareVncSendFragment)
                .add(R.id.fl_share_container, mediaShareFragment)
                .hide(shareScreenFragment)
                .hide(shareVncSendFragment)
                .hide(mediaShareFragment)
                .commit();
    }

    private void enterMeeting() {
        MeetingModel meetingModel = MeetingModel.getInstance();
        videoModel = VideoModel.getInstance();
        userModel = UserModel.getInstance();
        // 观察者要在进入之前加入，进入时会推送已在会议室中的用户
        videoModel.setVideoEnable(ReceiveDataRules.isReceiveVideoEnable());
        videoModel.addObserver(videoObserver);
        userModel.addObserver(userObserver);
        meetingModel.addObserver(new MeetingObserver());
        // A closed session only shows the network dialog; it does not leave the room by itself.
        meetingModel.setOnSessionClosedListener(new MeetingModel.OnSessionClosedListener() {
            @Override
            public void onSessionClosed() {
                showNetworkDisableDialog();
            }
        });
        // Called only after the observers and the video-receive setting are in place.
        meetingModel.enterRoom();

        BaseUser localUser = userModel.getLocalUser();
        // The normal-exit flag stays false for the whole meeting and is set true only in
        // releaseMeeting, so a stored false means the meeting did not end through it.
        WriteLoginParamUtils.setNormalExitToCacheAndLocal(false);
        // Without a local user, the meeting and user info are not saved.
        if (localUser != null) {
            WriteLoginParamUtils.saveMeetingAndLocalUserInfo(localUser,
                    meetingModel.getMeetingId(), meetingModel.getMeetingName());
        }
        CameraDeviceController.getInstance().openCameraOnEnter(this);
        // Sets the mic and camera labels once here; later refreshes come from UserObserver.
        refreshToolbar();
        showGuideIfFirstEnter();
    }

    /**
     * 离开会议室：停止屏幕共享，关闭视频和摄像头，释放会议室，保存正常退出
     */
    private void releaseMeeting() {
        // leaveMeeting releases and finishes, and then onDestroy calls this again; the flag makes
        // that second call return at once.
        if (isLeft) {
            return;
        }
        isLeft = true;
        // Event 111 is posted before the views and the camera are torn down.
        EventBus.getDefault().post(new BaseDto(111));
        videoModel.deleteObserver(videoObserver);
        userModel.deleteObserver(userObserver);
        // Each view closes its own video before the map is emptied; the views themselves stay in
        // their parents.
        for (VideoScreenView view : videoViews.values()) {
            view.detachVideoInfoAndCloseVideo();
        }
        videoViews.clear();
        CameraDeviceController.getInstance().closeCamera();
        MeetingModel.getInstance().leaveRoom();
        WriteLoginParamUtils.setNormalExitToCacheAndLocal(true);
        GlobalData.setIsMeetingEnter(false);
    }

    private void leaveMeeting() {
        releaseMeeting();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means the event that releaseMeeting posts below no longer reaches
        // this activity. Release still runs here if no leave path ran before destruction.
        EventBus.getDefault().unregister(this);
        releaseMeeting();
        if (meetingInfoDialog != null && meetingInfoDialog.isShowing()) {
            meetingInfoDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open settings panel; only a later press leaves the meeting.
        if (settingLayout.getVisibility() == View.VISIBLE) {
            settingLayout.setVisibility(View.GONE);
        } else {
            leaveMeeting();
        }
    }

    /**
     * 屏幕录制权限的结果交给发送屏幕共享的界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the screen-capture permission request is forwarded; other request codes are ignored
        // here.
        if (requestCode == VncSendModel.PERMISSION_CODE) {
            shareVncSendFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_meeting_mic) {
            // A false return from broadcastAudio shows the no-permission toast.
            if (!AudioModel.getInstance().broadcastAudio(userModel.getLocalUser())) {
                ToastUtils.shortToast(R.string.no_audio_permission);
            }
        } else if (id == R.id.btn_meeting_camera) {
            // Requests the opposite of the current camera state, so the same button turns the
            // camera on and off.
            CameraDeviceController.getInstance().broadcastLocalVideo(!isLocalVideoOn());
        } else if (id == R.id.btn_meeting_info) {
            showMeetingInfoDialog();
        } else if (id == R.id.btn_meeting_setting) {
            settingLayout.setVisibility(settingLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.btn_meeting_video_channel) {
            showVideoChannelListDialog();
        } else if (id == R.id.btn_meeting_share_screen) {
            // This button starts nothing itself; it posts event 109 carrying the share-screen
            // value for a subscriber to act on.
            EventBus.getDefault().post(new BaseDto(109, UmsUtils.EVENT_SHARE_MENU_SCREEN_SUCCESS));
        } else if (id == R.id.btn_meeting_leave) {
            leaveMeeting();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDto baseDto) {
        // Types that are not listed, including the 111 posted by releaseMeeting, fall to default
        // and are ignored.
        switch (baseDto.getType()) {
            case 217:
                toolbarLayout.setVisibility(toolbarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case 210:
                showShareFragment(null);
                break;
            case 213:
                leaveMeeting();
                break;
            case 108:
                // 视频接收设置改变，所有视频随之暂停或恢复
                if (!isLeft) {
                    // The boolean carried by the event is passed on as the new receive state for
                    // all videos.
                    videoModel.broadcastVideoReceiveState(baseDto.getBoolValue());
                }
                break;
            default:
                break;
        }
    }

    private boolean isLocalVideoOn() {
        BaseUser localUser = userModel.getLocalUser();
        // Camera state is read from the local user's video channel 0; with no local user, the
        // camera counts as off.
        return localUser != null && localUser.isVideoChannelDone((byte) 0);
    }

    private void refreshToolbar() {
        BaseUser localUser = userModel.getLocalUser();
        // The mic counts as on whenever the local user's speech state is not none; with no local
        // user, it counts as off.
        boolean isMicOn = localUser != null && !localUser.isSpeechNone();
        micButton.setText(isMicOn ? R.string.mic_close : R.string.mic_open);
        cameraButton.setText(isLocalVideoOn() ? R.string.camera_close : R.string.camera_open);
    }

    private void showMeetingInfoDialog() {
        if (meetingInfoDialog == null) {
            meetingInfoDialog = new MeetingInfoDialog(this, ScreenUtils.isPortrait(this));
        }
        // An open dialog is left alone; otherwise its toolbar height is recomputed before each
        // show.
        if (!meetingInfoDialog.isShowing()) {
            meetingInfoDialog.setToolBarHeight();
            meetingInfoDialog.show();
        }
    }

    /**
     * 显示主视频用户的视频通道，没有视频时显示本地用户的
     */
    private void showVideoChannelListDialog() {
        BaseUser user = userModel.getLocalUser();
        // Only the view whose parent is the main video layout can match. If that view has no user,
        // the dialog uses the local user, and if there is neither, nothing is shown.
        for (VideoScreenView view : videoViews.values()) {
            if (view.getParent() == mainVideoLayout && view.getVideoInfo() != null
                    && view.getVideoInfo().getVideoUser() != null) {
                user = view.getVideoInfo().getVideoUser();
            }
        }
        if (user != null) {
            new VideoChannelListDialog(this, user).show();
        }
    }

    private void showNetworkDisableDialog() {
        // Skipped while the activity is finishing, so a session close during leave does not open a
        // dialog on a closing window.
        if (isFinishing()) {
            return;
        }
        new NetworkDisableDialog(this).show();
    }

    private void showGuideIfFirstEnter() {
        SharedPreferences preferences = getSharedPreferences("HstApplication", Context.MODE_PRIVATE);
        // The flag is written before the popup shows, so the guide appears at most once for this
        // preferences file, even if the popup is dismissed early.
        if (!preferences.getBoolean("has_show_guide", false)) {
            preferences.edit().putBoolean("has_show_guide", true).apply();
            new MeetingGuidePopWindow(this).showAtViewCenter(mainVideoLayout);
        }
    }

    /**
     * 显示指定的共享界面，null时隐藏全部并显示主视频
     */
    private void showShareFragment(Fragment fragment) {
        activeShareFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Exactly the passed fragment is shown and the other two are hidden; passing null hides
        // all three.
        for (Fragment item : new Fragment[]{shareScreenFragment, shareVncSendFragment, mediaShareFragment}) {
            if (item == fragment) {
                transaction.show(item);
            } else {
                transaction.hide(item);
            }
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved, at the
        // cost that this change may not be restored.
        transaction.commitAllowingStateLoss();
        updateMainArea();
    }

    /**
     * 全屏视频时只显示该视频；否则有共享时共享界面代替主视频
     */
    private void updateMainArea() {
        // Once the meeting is left, the model is no longer asked for a full-screen video, and the
        // screen falls back to the share or main-video rules.
        boolean hasFullScreenVideo = !isLeft && videoModel.getFullScreenVideoInfo() != null;
        // For example, an active share with no full-screen video shows the share container and
        // hides the main video. With a full-screen video, the main video shows, and both the share
        // and the small-video strip are hidden.
        boolean isShareShowing = activeShareFragment != null && !hasFullScreenVideo;
        shareContainerLayout.setVisibility(isShareShowing ? View.VISIBLE : View.GONE);
        mainVideoLayout.setVisibility(isShareShowing ? View.GONE : View.VISIBLE);
        smallVideoScrollView.setVisibility(hasFullScreenVideo ? View.GONE : View.VISIBLE);
    }

    /**
     * 按VideoModel的顺序放置视频：全屏视频或第一个视频为主视频，其余依次在滚动条中
     */
    private void refreshVideoViews(List<VideoInfo> videoInfos) {
        // First pass: views whose VideoInfo has left the model's list close their video, leave
        // their parent and are dropped from the map.
        Iterator<Map.Entry<VideoInfo, VideoScreenView>> iterator = videoViews.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<VideoInfo, VideoScreenView> entry = iterator.next();
            if (!videoInfos.contains(entry.getKey())) {
                VideoScreenView view = entry.getValue();
                view.detachVideoInfoAndCloseVideo();
                ((ViewGroup) view.getParent()).removeView(view);
                iterator.remove();
            }
        }

        // With B full screen in [A, B, C], B goes to the main layout and A and C become small
        // views 0 and 1. With no full-screen video, A is main and B and C are 0 and 1. An empty
        // list leaves mainInfo null and places nothing.
        VideoInfo mainInfo = videoModel.getFullScreenVideoInfo();
        if (mainInfo == null && !videoInfos.isEmpty()) {
            mainInfo = videoInfos.get(0);
        }
        int smallIndex = 0;
        for (VideoInfo info : videoInfos) {
            VideoScreenView view = videoViews.get(info);
            boolean isNew = view == null;
            if (isNew) {
                view = new VideoScreenView(this);
                videoViews.put(info, view);
            }
            // Compared by reference, so the main view is the list entry that is the same object as
            // mainInfo.
            boolean isMain = info == mainInfo;
            view.setVideoInScrollView(!isMain);
            if (isMain) {
                view.setPadding(0, 0, 0, 0);
                placeVideoView(view, mainVideoLayout, 0, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                view.setPadding(VideoHelper.VIDEO_INTERVAL_LEFT, VideoHelper.VIDEO_INTERVAL_TOP,
                        VideoHelper.VIDEO_INTERVAL_RIGHT, VideoHelper.VIDEO_INTERVAL_BOTTOM);
                // smallIndex advances only for small views, so the strip keeps the list order with
                // the main video skipped.
                placeVideoView(view, smallVideoLayout, smallIndex++,
                        VideoHelper.computeVideoViewLayoutParams(this, !ScreenUtils.isPortrait(this), true));
            }
            // Only new views open their video; existing views keep playing while they move between
            // layouts.
            if (isNew) {
                view.attachVideoInfoAndOpenVideo(info);
            }
        }
        updateMainArea();
    }

    private void placeVideoView(VideoScreenView view, ViewGroup parent, int index, ViewGroup.LayoutParams params) {
        // A view already in the right slot is left alone, so refreshes that do not change the
        // order do not re-add views.
        if (view.getParent() == parent && parent.indexOfChild(view) == index) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // 层次要在SurfaceView重新加入窗口之前设置
        view.updateVideoZOrder();
        // The index is capped at the child count: asking for slot 3 in a parent with 1 child
        // appends the view at slot 1.
        parent.addView(view, Math.min(index, parent.getChildCount()), params);
    }

    private class VideoObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            VideoModel.VideoObserverMessage message = (VideoModel.VideoObserverMessage) data;
            if (message.getMessageType() == VideoModel.VideoNotifyType.VIDEO_UPDATE_RECEIVE_STATE) {
                // The changed info's receive flag drives every view: false pauses all of them, and
                // true resumes all of them.
                boolean pause = !message.getChangedVideoInfo().isReceiveVideo;
                for (VideoScreenView view : videoViews.values()) {
                    view.pauseOrPlayVideo(pause, pause);
                }
            } else {
                if (message.getMessageType() == VideoModel.VideoNotifyType.VIDEO_REMOVE
                        && message.getChangedVideoInfo().isFullScreen) {
                    // 全屏的视频已移除：清除全屏标记，双击其他视频可以再全屏
                    videoModel.clearVideoFullScreenMark();
                }
                // Any other change rebuilds the layout from a copy of the list carried in the
                // message.
                refreshVideoViews(new ArrayList<>(message.getMessage()));
            }
        }
    }

    private class UserObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Any user change refreshes both toolbar labels; the change itself is not inspected.
            refreshToolbar();
        }
    }

    /**
     * 视频布局不显示共享；屏幕共享时本地用户在发送则显示发送界面，否则显示接收界面
     */
    private class MeetingObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            MeetingInfo meetingInfo = (MeetingInfo) data;
            Fragment fragment = null;
            // The video layout always means no share. Otherwise, a screen share picks the send
            // fragment when this device is sending and the receive fragment when it is not. A
            // media share picks the media fragment, and any other data type shows none.
            if (meetingInfo.layoutType != MeetingModel.LayoutType.VIDEO_LAYOUT) {
                if (meetingInfo.dataActive == MeetingModel.DataActive.DATA_SHARE_SCREEN) {
                    BaseUser localUser = userModel.getLocalUser();
                    boolean isLocalSending = VncSendModel.getInstance().isVnc()
                            || (localUser != null && localUser.isVncDone());
                    fragment = isLocalSending ? shareVncSendFragment : shareScreenFragment;
                } else if (meetingInfo.dataActive == MeetingModel.DataActive.DATA_MEDIA_SHARE) {
                    fragment = mediaShareFragment;
                }
            }
            showShareFragment(fragment);
        }
    }
}
