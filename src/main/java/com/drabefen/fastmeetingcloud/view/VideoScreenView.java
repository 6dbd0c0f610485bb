/*
 * Shows one meeting participant's video in a FrameLayout, stacking a default background image, a
 * loading image with a spinner, a name label and a SurfaceView that is built when a VideoInfo is
 * attached. For a remote user, attachVideoInfoAndOpenVideo registers a render with
 * VideoRenderManager and starts receiving media through MultiAvmp, and
 * detachVideoInfoAndCloseVideo stops both. The surface callbacks give the holder to the camera
 * preview for the local user, or give the render window for a remote user, and pause or resume
 * rendering. videoScreenState (NONE, START, PAUSE) gates pauseOrPlayVideo, and a paused or hidden
 * surface is shrunk to 1x1 instead of being removed. RenderNotify passes render-ready callbacks to
 * notifyLoadingFinishByUserID, and taps go through a GestureDetector that asks for full screen or
 * a swap with the main video.
 */
package com.drabefen.fastmeetingcloud.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.EventDto.BaseDto;
import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.DensityUtil;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.fastmeetingcloud.util.ScreenUtils;
import com.drabefen.fastmeetingcloud.util.VideoHelper;
import com.drabefen.manager.model.CameraDeviceController;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.VideoInfo;
import com.drabefen.manager.model.VideoModel;
import com.drabefen.nativeapi.interfaces.MultiAvmp;
import com.drabefen.nativeapi.interfaces.VideoRenderManager;
import com.drabefen.nativeapi.interfaces.VideoRenderNotify;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频画面view
 *
 */

public class VideoScreenView extends FrameLayout {

    public static final String TAG = "VideoScreenView";
    private ImageView backgroundImageView;        //背景图
    private ProgressBar progressBar;        //视频获取进度条
    private ImageView loadingImageView;        //加载图片

    private SurfaceView surfaceView;
    private TextView infoTextView;
    public Context context;

    private VideoInfo videoInfo;

    /**
     * True while the loading image and spinner are shown. notifyLoadingFinishByUserID acts only
     * while this is true, and a destroyed surface or a resume sets it back to true so the next
     * render callback hides them again.
     */
    private boolean isVideoLoading = true;
    /**
     * When true, the view never counts as the big video, the spinner is sized from this view's own
     * width and the small default background is used.
     */
    private boolean isVideoInScrollView = false;
    /**
     * Set through setHideFlag and read only when a surface is created, where it forces the paused
     * state and a 1x1 surface. Detach clears it.
     */
    private boolean isHide = false;
    /**
     * When false while in the scroll view, setSurfaceViewParams(false) keeps the surface at 1x1
     * instead of computing its size. Leaving the scroll view sets it back to true.
     */
    private boolean isRestVideoParamNow = true;

    /**
     * 音视频渲染接口
     */
    private RenderNotify renderNotify;
    /**
     * Created lazily by getMyHandler on the main looper.
     */
    private Handler myHandler;
    /**
     * video控制状态
     */
    private VideoState videoScreenState = VideoState.STATE_NONE;


    /**
     * Registered on each SurfaceView made in createSurfaceView. Create and destroy hand off to
     * dealSurfaceCreate and dealSurfaceDestroy, and size changes are only logged.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.i(TAG, "surfaceCreated");
            dealSurfaceCreate(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtil.i(TAG, "surfaceChanged, width = " + width + ", height = " + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.i(TAG, "surfaceDestroyed");
            dealSurfaceDestroy();
        }
    };

    /**
     * For the local user the camera holder is cleared, so the preview stops drawing into the
     * destroyed surface. For a remote user the render is paused only once a render id exists
     * (renderId > 0).
     */
    private void dealSurfaceDestroy() {
        // 远端用户时，渲染暂停，并通知底层
        if (isLocalVideo()) {// 本地用户时，预览暂停
            CameraDeviceController.getInstance().setSurfaceViewHolder(null);
        } else if (videoInfo != null && videoInfo.renderId > 0) {
            pauseRemoteRender(true);
            setRemoteVideoDisplayMode(getDisplayMode());
        }

        if (infoTextView != null) {
            LogUtil.d(TAG, "nickName = " + infoTextView.getText().toString() + " surfaceDestroy paused");
        }

        // 背景图、进度图显示
        backgroundImageView.setVisibility(View.VISIBLE);
        loadingImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        isVideoLoading = true;
    }

    /**
     * Does nothing until a VideoInfo is attached, so setRemoteRenderWnd below always has a
     * videoInfo to read.
     */
    private void dealSurfaceCreate(SurfaceHolder holder) {
        if (videoInfo == null) {
            return;
        }
        if (infoTextView != null) {
            LogUtil.d(TAG, "nickName = " + infoTextView.getText().toString() + " SurfaceCreate");
        }
        // 背景图隐藏
        if (videoInfo.isReceiveVideo) {
            backgroundImageView.setVisibility(View.INVISIBLE);
        }
        if (isLocalVideo()) {
            CameraDeviceController.getInstance().setSurfaceViewHolder(holder);
        } else { // 远端设置渲染窗口
            // The surface is new, so the render is bound to it again before the display mode is
            // set and the render is unpaused.
            setRemoteRenderWnd();
            setRemoteVideoDisplayMode(getDisplayMode());
            pauseRemoteRender(false);
        }

        // 如果已经关闭了视频，要暂停视频，显示静态图片
        if (!videoInfo.isReceiveVideo || isHide) {
            // Media receive and the render are both paused, the label is hidden, the state becomes
            // PAUSE, and a hidden view also shrinks the surface to 1x1.
            if(!isLocalVideo()) {
                controlRemoteVideoByPauseState(true);
            }
            setViewsVisibleState(true, true);
            setVideoScreenState(true);
            if (isHide) {
                setSurfaceViewParams(true);
            }
        } else { //如果是从切进的，处理暂停状态
            // The render was unpaused just above, so a view whose state is still PAUSE pauses both
            // media receive and the render again.
            if (videoScreenState == VideoState.STATE_PAUSE) {
                if(!isLocalVideo()) {
                    controlRemoteVideoByPauseState(true);
                }
            }
        }
    }

    public VideoScreenView(Context context) {
        this(context, null);
    }

    /**
     * Only the background is added as a child here. The label, loading image, spinner and surface
     * are added later by attach.
     */
    public VideoScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initScreenView();
        setVideoViewVisibility(View.VISIBLE);
    }

    /**
     * The children are created once and reused across every attach and detach. renderNotify is
     * created here as well, and it is the one instance handed to the render manager each time a
     * remote video opens.
     */
    private void initScreenView() {
        initInfoTextView();
        backgroundImageView = new ImageView(context);
        backgroundImageView.setBackgroundResource(R.drawable.largevideo_default);
        // This same LayoutParams object is given to loadingImageView below, so both views fill the
        // parent.
        LayoutParams backLps = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundImageView.setLayoutParams(backLps);
        backgroundImageView.setVisibility(View.VISIBLE);
        addView(backgroundImageView);

        // 获取视频大小，ProgressBar
        progressBar = new ProgressBar(context);
        LayoutParams progressBarParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        progressBarParam.gravity = Gravity.CENTER;//设置布局里的对齐方式
        progressBar.setLayoutParams(progressBarParam);
        // 加载旋转图片
        loadingImageView = new ImageView(context);
        loadingImageView.setBackgroundResource(R.drawable.video_loading);
        loadingImageView.setLayoutParams(backLps);
        isVideoLoading = true;

        renderNotify = new RenderNotify();
    }

    /**
     * The label sits at the top-left with a 2dp margin and 8dp horizontal padding, and stays GONE
     * until setVideoUserInfo. Long names are cut in the middle.
     */
    private void initInfoTextView() {
        infoTextView = new TextView(context);
        int textViewMargin = DensityUtil.dip2px(context, 2);
        LayoutParams infoParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoParam.gravity = Gravity.TOP;
        infoParam.setMargins(textViewMargin, textViewMargin, 0, 0);
        infoTextView.setLayoutParams(infoParam);
        int paddingH = DensityUtil.dip2px(context, 8);
        infoTextView.setPadding(paddingH, textViewMargin, paddingH, textViewMargin);
        infoTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        infoTextView.setTextSize(12);
        infoTextView.setBackgroundResource(R.drawable.username_bg);
        infoTextView.setTextColor(context.getResources().getColor(R.color.textColorWhite));
        infoTextView.setSingleLine(true);
        infoTextView.setVisibility(GONE);
        infoTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * A null info clears videoInfo and returns before any surface is built. The surface must exist
     * first, because openRemoteVideo passes it to addRemoteRender. For a local user nothing is
     * opened here, and the camera binds when the surface-created callback fires.
     */
    public void attachVideoInfoAndOpenVideo(VideoInfo info) {
        LogUtil.i(TAG, "attachVideo");
        this.videoInfo = info;
        if (videoInfo == null) {
            return;
        }

        createSurfaceView();

        if (!videoInfo.isLocalUser) {
            openRemoteVideo();
            setLoadingImageViewOnOpen();
        }
        // The state is set before pauseOrPlayVideo runs below, because both switch methods ignore
        // STATE_NONE.
        videoScreenState = VideoState.STATE_START;

        setVideoUserInfo(info);
        LogUtil.d(TAG, "nickName = " + infoTextView.getText().toString() + " create surfaceView and openVideo");
        // 背景图隐藏
        backgroundImageView.setVisibility(View.INVISIBLE);

        // A user whose video is not received is paused at once, with the surface shrunk to 1x1 and
        // the label hidden.
        if (!info.isReceiveVideo) {
            pauseOrPlayVideo(true, true);
        }
    }

    /**
     * 释放音视频资源，去除界面显示
     */
    public void detachVideoInfoAndCloseVideo() {
        // Needs a prior attach, since surfaceView is used without a null check. The remote receive
        // and render are stopped before the views are removed, and the state returns to NONE so
        // later pause or play calls are ignored.
        LogUtil.d(TAG, "nickName = " + infoTextView.getText().toString() + "detachVideoInfo And Close");
        closeRemoteNormal();
        surfaceView.setVisibility(GONE);
        infoTextView.setVisibility(View.GONE);
        removeView(infoTextView);
        removeView(surfaceView);
        backgroundImageView.setVisibility(VISIBLE);
        removeView(loadingImageView);
        removeView(progressBar);
        removeView(infoTextView);
        videoScreenState = VideoState.STATE_NONE;
        videoInfo = null;
        isHide = false;
    }

    /**
     * A new SurfaceView is made on every attach with the application context, and it starts at
     * 1x1. The big video is not a media overlay, while the other surfaces are, so those are placed
     * above it.
     */
    private void createSurfaceView() {
        surfaceView = new SurfaceView(HstApplication.getContext());
        setSurfaceViewParams(true);
        infoTextView.setLayoutParams(getTextViewParams());

        surfaceView.setVisibility(VISIBLE);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(surfaceCallback);
        if (isBigVideoView()) {
            surfaceView.setZOrderMediaOverlay(false);
        } else {
            surfaceView.setZOrderMediaOverlay(true);
        }
        addView(surfaceView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isReceiveVideoDisable()) {
            return;
        }
        resetBigSurfaceViewParamsIfNeed();
    }

    /**
     * 触屏事件交给手势识别处理单击、双击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true consumes every touch, including the down event, so the detector sees each
        // full gesture.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * This field initializer runs after the FrameLayout constructor returns, so getContext() is
     * already set. A single tap is reported only once a double tap has been ruled out.
     */
    private GestureDetector gestureDetector = new GestureDetector(
            getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleClick();
            return true;
        }
    });

    /**
     * touch双击事件
     */
    private void onDoubleClick() {
        // Only asks VideoModel for the opposite of the current isFullScreen value, without
        // changing the flag here. It is ignored when there is no info or receive is off.
        if (videoInfo != null && !isReceiveVideoDisable()) {
            LogUtil.d(TAG, "double click videoScreenView ready to set full screen = " + !videoInfo.isFullScreen);
            VideoModel.getInstance().broadcastVideoFullScreen(videoInfo, !videoInfo.isFullScreen);
        }
    }

    /**
     * touch单击事件
     */
    private void onSingleClick() {
        // 接收视频方关闭时，交换无效，抛出控制栏显示
        if (isReceiveVideoDisable()) {
            if (!isVideoInScrollView()) {
                LogUtil.d(TAG, "click videoScreenView ready to show toolbar and video disable");
                EventBus.getDefault().post(new BaseDto(217));
            }
            return;
        }
        if (videoInfo != null && videoInfo.isFullScreen) {
            return;
        }
        if (!isVideoInScrollView()) {
            LogUtil.d(TAG, "click videoScreenView ready to show toolbar");
            EventBus.getDefault().post(new BaseDto(217));
            return;
        }

        // 接收视频方已经是主视频，交换无效，直接返回
        if (couldSwitchToBigVideo()) {
            // 接收视频方点击无效 如果视频没打开，或者对方没开视频，执行无效
            if (!videoInfo.isReceiveVideo && !videoInfo.isLocalUser) {
                return;
            }
            VideoModel.getInstance().broadcastSwitchWithFirstVideo(videoInfo);
        }
    }


    private boolean couldSwitchToBigVideo() {
        // False for position 0, which is already the main slot, and false outside the video
        // layout.
        return videoInfo != null && MeetingModel.getInstance().isInVideoLayout() && videoInfo.position != 0;
    }

    //打开远端视频
    private void openRemoteVideo() {
        // The notifier is linked before addRemoteRender so a render-ready callback can reach this
        // view. The returned renderId is stored on videoInfo, and every later render call uses it,
        // as does the check in notifyLoadingFinishByUserID.
        renderNotify.setVideoScreenView(this);
        videoInfo.renderId = VideoRenderManager.getInstance().addRemoteRender(videoInfo.userId, videoInfo.mediaId, surfaceView, renderNotify);
        VideoRenderManager.getInstance().setRemoteRenderDisplayMode(videoInfo.renderId, getDisplayMode());
        MultiAvmp.getInstance().startRecvMedia(videoInfo.userId, (byte) 2, videoInfo.mediaId, videoInfo.renderId);
    }

    private void setLoadingImageViewOnOpen() {
        // Called only for remote users on open. Detach removes these views again, so each attach
        // adds them once.
        addView(loadingImageView);
        addView(progressBar);
        // 加载图标显示
        loadingImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        infoTextView.setVisibility(View.VISIBLE);
        isVideoLoading = true;
    }

    private void closeRemoteNormal() {
        // A local user has no render or receive to release. Unlinking the notifier makes any later
        // render callback a no-op.
        if (videoInfo != null && !videoInfo.isLocalUser) {
            MultiAvmp.getInstance().stopRecvMedia(videoInfo.userId, (byte) 2, videoInfo.mediaId);
            VideoRenderManager.getInstance().removeRemoteRender(videoInfo.renderId);
            renderNotify.setVideoScreenView(null);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setVideoUserInfo(VideoInfo info) {
        String userName;
        if (info.getVideoUser() != null) {
            // Uses an empty name when there is no video user.
            userName = info.getVideoUser().getNickName();
        } else {
            userName = "";
        }
        infoTextView.setText(userName + infoTextViewSuffix());
        infoTextView.setVisibility(View.VISIBLE);
        // The label is removed before it is added, because adding a view that already has a parent
        // throws. Adding it again also makes it the last child.
        if (infoTextView.getParent() != null) {
            removeView(infoTextView);
        }
        addView(infoTextView);
    }

    @SuppressLint("SetTextI18n")
    public void updateUserName(String userName) {
        // Keeps the same channel suffix that setVideoUserInfo adds.
        infoTextView.setText(userName + infoTextViewSuffix());
    }

    /**
     * When the user has more than one video channel, appends a space and mediaId + 1. For example,
     * mediaId 0 with two channels gives "name 1". With one channel, or with no info or user, the
     * suffix is empty.
     */
    private String infoTextViewSuffix() {
        String suffix = "";
        if (videoInfo != null && videoInfo.getVideoUser() != null) {
            if (videoInfo.getVideoUser().getVideoChannelList().size() > 1) {
                suffix = " " + (videoInfo.mediaId + 1);
            }
        }
        return suffix;
    }

    public void setRemoteVideoBackground(int color) {
        // The local preview never gets a surface background color.
        if (isLocalVideo() || surfaceView == null) {
            return;
        }
        surfaceView.setBackgroundColor(color);
    }

    public void notifyLoadingFinishByUserID(long userID, long renderId) {
        // Stale callbacks are dropped. For example, after a new attach gives renderId 7, a
        // callback for renderId 5 does nothing, as does a repeat callback once loading has ended.
        if (!isVideoLoading || videoInfo == null || userID != videoInfo.userId || renderId != videoInfo.renderId) {
            return;
        }

        isVideoLoading = false;
        loadingImageView.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);

        // Removes any background color set on the surface.
        setRemoteVideoBackground(Color.TRANSPARENT);
    }

    /**
     * 显示或隐藏视频
     */
    public void hideOrShowVideo(boolean hide) {
        if (surfaceView == null) {
            return;
        }
        // When hidden or not receiving, the surface is shrunk to 1x1. Otherwise the computed size
        // is applied only if the width or height differs, so unchanged sizes cause no new layout,
        // and margins are not compared here.
        if (hide || isReceiveVideoDisable()) {
            setSurfaceViewParams(true);
        } else {
            ViewGroup.LayoutParams computeParams = computeSurfaceViewParams();
            ViewGroup.LayoutParams curParams = surfaceView.getLayoutParams();
            if (computeParams.height != curParams.height || computeParams.width != curParams.width) {
                surfaceView.setLayoutParams(computeParams);
            }
        }
    }

    /**
     * 暂停或播放视频
     */
    public void pauseOrPlayVideo(boolean pause, boolean isVideoSurfaceViewLessHide) {
        if (videoInfo == null) {
            return;
        }
        if (isLocalVideo()) {
            switchLocalVideo(pause, isVideoSurfaceViewLessHide);
        } else {
            switchRemoteVideo(pause, isVideoSurfaceViewLessHide);
        }
    }

    /**
     * Only the views and state change here, and the camera is not touched. It is ignored before
     * attach, and a resume is ignored when video is not received.
     */
    private void switchLocalVideo(boolean pause, boolean isVideoSurfaceViewLessHide) {
        // 未打开视频时，不处理
        if (videoScreenState == VideoState.STATE_NONE) {
            return;
        }

        // 如果未请求视频，且本是打开视频动作，不处理
        if (!pause && !videoInfo.isReceiveVideo) {
            return;
        }

        LogUtil.d(TAG, "localUser nickName = " + infoTextView.getText().toString() + " pause = " + pause);
        setViewStateWithPause(pause, isVideoSurfaceViewLessHide);
        backgroundImageView.setVisibility(videoInfo.isReceiveVideo ? INVISIBLE : VISIBLE);
    }

    private void switchRemoteVideo(boolean pause, boolean isVideoSurfaceViewLessHide) {
        // 未打开视频时，不处理
        if (videoScreenState == VideoState.STATE_NONE) {
            return;
        }

        // 远端未开视频，直接跳过
        if (!pause && !videoInfo.isReceiveVideo) {
            return;
        }

        // The engine is touched only on a real change, which is a pause from START or a resume
        // from PAUSE. A pause while already paused updates only the views, for example to switch
        // the 1x1 choice. A resume while in START changes nothing but the background.
        boolean isCurrentOnVideo = pause ? videoScreenState == VideoState.STATE_START : videoScreenState == VideoState.STATE_PAUSE;
        if (isCurrentOnVideo) {
            controlRemoteVideoByPauseState(pause);
            setViewStateWithPause(pause, isVideoSurfaceViewLessHide);
        } else if (pause) {
            setViewStateWithPause(true, isVideoSurfaceViewLessHide);
        }

        backgroundImageView.setVisibility(videoInfo.isReceiveVideo ? INVISIBLE : VISIBLE);
        // With receive off, the label and loading views are hidden whatever the pause branch did.
        if (!videoInfo.isReceiveVideo) {
            infoTextView.setVisibility(INVISIBLE);
            loadingImageView.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }
    }

    public void updateVideoZOrder() {
        if (surfaceView == null) {
            return;
        }
        // Follows the same order as createSurfaceView, except that hidden or not-receiving
        // surfaces always become overlays.
        if (isHide || isReceiveVideoDisable()) {
            surfaceView.setZOrderMediaOverlay(true);
        } else {
            if (isBigVideoView()) {
                surfaceView.setZOrderMediaOverlay(false);
            } else {
                surfaceView.setZOrderMediaOverlay(true);
            }
        }
    }

    /**
     * Needs a non-null videoInfo, because pauseRecvMedia reads it without a check. Media receive
     * is paused or resumed first, then the display mode is applied again, and then the render is
     * paused or resumed.
     */
    private void controlRemoteVideoByPauseState(boolean pause) {
        pauseRecvMedia(pause);
        setRemoteVideoDisplayMode(getDisplayMode());
        pauseRemoteRender(pause);
        LogUtil.i(TAG, "nickName = " + infoTextView.getText().toString() + " pause = " + pause);
    }

    /**
     * The state is set first, then visibility, then the surface size.
     */
    private void setViewStateWithPause(boolean pause, boolean isVideoSurfaceViewLessHide) {
        setVideoScreenState(pause);
        setViewsVisibleState(pause, isVideoSurfaceViewLessHide);
        setSurfaceViewParams(isVideoSurfaceViewLessHide);
    }

    private void setViewsVisibleState(boolean pause, boolean isVideoSurfaceViewLessHide) {
        // On pause no frames are expected, so the loading views are hidden. On resume they show
        // until the next render callback, and the label's params are reset.
        if (pause) {
            isVideoLoading = false;
            loadingImageView.setVisibility(INVISIBLE);
            infoTextView.setVisibility(isVideoSurfaceViewLessHide ? INVISIBLE : VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        } else {
            isVideoLoading = true;
            loadingImageView.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            infoTextView.setVisibility(VISIBLE);
            infoTextView.setLayoutParams(getTextViewParams());
        }
    }

    private void setVideoScreenState(boolean pause) {
        videoScreenState = (pause ? VideoState.STATE_PAUSE : VideoState.STATE_START);
    }


    public void setVideoInScrollView(boolean videoInScrollView) {
        isVideoInScrollView = videoInScrollView;
        // Leaving the scroll view makes the next sizing happen at once instead of staying at 1x1.
        if (!isVideoInScrollView) {
            isRestVideoParamNow = true;
        }
    }

    /**
     * 是否为主视频空间
     */
    public boolean isBigVideoView() {
        // Position 0 counts as the big video only outside the scroll view.
        return videoInfo != null && videoInfo.position == 0 && !isVideoInScrollView;
    }

    /**
     * 是否为全屏视频空间
     */
    public boolean isFullVideoView() {
        return videoInfo != null && videoInfo.isFullScreen;
    }


    public boolean isVideoInScrollView() {
        return isVideoInScrollView;
    }

    //是否为本地视频
    public boolean isLocalVideo() {
        return videoInfo != null && videoInfo.isLocalUser;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public boolean isEmptySurfaceView() {
        return surfaceView == null;
    }

    /**
     * Needs a non-null videoInfo.
     */
    private void pauseRecvMedia(boolean pause) {
        MultiAvmp.getInstance().pauseRecvMedia(videoInfo.userId, (byte) 2, videoInfo.mediaId, pause);
    }

    private void pauseRemoteRender(boolean isPause) {
        if (videoInfo == null) {
            return;
        }
        VideoRenderManager.getInstance().pauseRender(videoInfo.renderId, isPause);
    }

    /**
     * 设置远端视频展示模式
     */
    private void setRemoteVideoDisplayMode(int displayMode) {
        // Skipped until a render exists (renderId > 0) or while there is no surface.
        if (videoInfo == null || surfaceView == null || videoInfo.renderId <= 0) {
            return;
        }
        VideoRenderManager.getInstance().setRemoteRenderDisplayMode(videoInfo.renderId, displayMode);
    }

    /**
     * Needs a non-null videoInfo. Its only caller here is dealSurfaceCreate, after its null check.
     */
    public void setRemoteRenderWnd() {
        VideoRenderManager.getInstance().setRemoteRenderWnd(videoInfo.renderId, surfaceView, renderNotify);
    }

    private ViewGroup.LayoutParams computeSurfaceViewParams() {
        // 本地视频按摄像头预览尺寸计算，远端视频不传尺寸
        return VideoHelper.computeSurfaceViewParam(isLocalVideo()
                ? VideoHelper.adjustCameraSize(getContext(), videoInfo,
                CameraDeviceController.getInstance().getCameraPreviewSize()) : null, getDisplayMode(), this);
    }

    private int getDisplayMode() {
        // Returns 3 for the big or full-screen view and 2 otherwise. The same value goes to the
        // render manager and to VideoHelper.
        if (isBigVideoView() || isFullVideoView()) {
            return 3;
        } else {
            return 2;
        }
    }

    private ViewGroup.LayoutParams getTextViewParams() {
        // Changes the label's existing params in place and returns that same object, so the
        // gravity and margins from initInfoTextView are kept.
        ViewGroup.LayoutParams textViewParams = infoTextView.getLayoutParams();
        textViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return textViewParams;
    }

    private ViewGroup.LayoutParams getProgressBarParams(ViewGroup.LayoutParams params) {
        FrameLayout.LayoutParams layoutParams;
        // In the scroll view the spinner side is this view's width / 5, so a 300px width gives 60.
        // A negative constant such as MATCH_PARENT (-1) divides to 0.
        if (isVideoInScrollView) {
            layoutParams = new FrameLayout.LayoutParams(params.width / 5, params.width / 5);
        } else {
            // Uses the screen width in portrait and the screen height in landscape. For example, a
            // portrait screen 1080px wide gives a 216px spinner.
            int size = ScreenUtils.isPortrait(context) ? ScreenUtils.getScreenWidth(context) : ScreenUtils.getScreenHeight(context);
            layoutParams = new FrameLayout.LayoutParams(size / 5, size / 5);
        }
        layoutParams.gravity = Gravity.CENTER;//设置布局里的对齐方式
        return layoutParams;
    }

    private void setBackgroundImageViewDrawable() {
        // The drawable follows scroll mode and is reapplied on each setLayoutParams call.
        if (isVideoInScrollView) {
            backgroundImageView.setBackgroundResource(R.drawable.smallvideo_default);
        } else {
            backgroundImageView.setBackgroundResource(R.drawable.largevideo_default);
        }
    }

    /**
     * Sets this view's visibility and that of any SurfaceView among its current children.
     */
    private void setVideoViewVisibility(int visibility) {
        int childCount = getChildCount();
        setVisibility(visibility);
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i) instanceof SurfaceView) {
                getChildAt(i).setVisibility(visibility);
            }
        }
    }

    public void setRestVideoParamNow(boolean isRestVideoParamNow) {
        this.isRestVideoParamNow = isRestVideoParamNow;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Every new size is passed down to the children. The null checks cover calls made before
        // the children exist, and the surface is resized only while video is received, either to
        // the computed size or to 1x1 under the delayed-reset rule.
        super.setLayoutParams(params);

        if (infoTextView != null) {
            infoTextView.setLayoutParams(getTextViewParams());
        }
        setBackgroundImageViewDrawable();
        if (progressBar != null) {
            progressBar.setLayoutParams(getProgressBarParams(params));
        }
        if (videoInfo != null && videoInfo.isReceiveVideo) {
            setSurfaceViewParams(false);
        }
    }

    public void setSurfaceViewParams(boolean isSurfaceViewLessHide) {
        if (surfaceView == null) {
            return;
        }
        // True always gives 1x1. Otherwise the surface stays 1x1 in the scroll view until
        // isRestVideoParamNow is set, and is given the computed size in every other case.
        if (isSurfaceViewLessHide) {
            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        } else {
            if (!isRestVideoParamNow && isVideoInScrollView) {
                LogUtil.i(TAG, "isDelayRest, cur = " + surfaceView.getLayoutParams().width + " " + surfaceView.getLayoutParams().height);
                surfaceView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            } else {
                LogUtil.i(TAG, "resetNow");
                surfaceView.setLayoutParams(computeSurfaceViewParams());
            }
        }
    }

    public void setHideFlag(boolean flag) {
        isHide = flag;
    }

    public void resetBigSurfaceViewParamsIfNeed() {
        if (surfaceView == null) {
            return;
        }

        // Only the big or full-screen view is adjusted here.
        if (!isBigVideoView() && !isFullVideoView()) {
            return;
        }
        // 接收视频方关闭时，不调整
        if (isReceiveVideoDisable()) {
            return;
        }
        // The casts require VideoHelper to return FrameLayout.LayoutParams. Params are applied
        // only when the size or a margin differs, so a call from onLayout does not set off another
        // layout again and again.
        FrameLayout.LayoutParams expectParams = (LayoutParams) computeSurfaceViewParams();
        FrameLayout.LayoutParams curParams = (LayoutParams) surfaceView.getLayoutParams();
        boolean isEqual = expectParams.height == curParams.height &&
                expectParams.width == curParams.width &&
                expectParams.leftMargin == curParams.leftMargin &&
                expectParams.topMargin == curParams.topMargin &&
                expectParams.rightMargin == curParams.rightMargin &&
                expectParams.bottomMargin == curParams.bottomMargin;
        if (!isEqual) {
            surfaceView.setLayoutParams(expectParams);
            resetSurfaceViewParamsDelayIfSdk17(expectParams);
        }
    }

    private boolean isReceiveVideoDisable() {
        // Is false when no videoInfo is attached.
        return videoInfo != null && !videoInfo.isReceiveVideo;
    }

    private void resetSurfaceViewParamsDelayIfSdk17(final FrameLayout.LayoutParams expectParams) {
        // On API 17 and lower, the same params are applied again 50 ms later on the main thread,
        // if the surface still exists.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getMyHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (surfaceView != null) {
                        surfaceView.setLayoutParams(expectParams);
                    }
                }
            }, 50);
        }
    }

    /**
     * A static class, so it reaches the view only through its field, which closeRemoteNormal
     * clears. There is one instance per view.
     */
    private static class RenderNotify implements VideoRenderNotify {
        VideoScreenView videoScreenView = null;

        @Override
        public void onVideoRenderNotify(long userId, long renderId) {
            if (videoScreenView != null) {
                videoScreenView.notifyLoadingFinishByUserID(userId, renderId);
            }
        }

        void setVideoScreenView(VideoScreenView videoScreenView) {
            this.videoScreenView = videoScreenView;
        }
    }

    private Handler getMyHandler() {
        // Created on first use and bound to the main looper, so the posted runnables run on the UI
        // thread.
        if (myHandler == null) {
            myHandler = new Handler(Looper.getMainLooper());
        }
        return myHandler;
    }

    /**
     * 当前video的播放状态
     */
    private enum VideoState {
        /**
         * STATE_NONE holds before attach and after detach. STATE_START is set on attach and on
         * resume, and STATE_PAUSE on pause.
         */
        STATE_NONE, STATE_START, STATE_PAUSE
    }
}
