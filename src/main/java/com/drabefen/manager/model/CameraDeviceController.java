/*
 * Runs one Android hardware camera for a meeting client: it opens the camera, fits preview size,
 * frame rate, colour format and focus to a VideoParam, and forwards each preview frame, or a
 * placeholder image while video is disabled, to VideoDevice.writeVideoSample. A session starts
 * with openCameraOnEnter, openCameraOnEnterById or openLastCamera, which need an Activity context
 * because the requested screen orientation fixes the display orientation and rotation angle. Next,
 * openCamera applies the parameters through setCameraParamAndNotify, which restarts the preview
 * via setSurfaceViewHolder, persists settings through ConfigService and tells the
 * PreviewSizeListener. The shared state (camera, videoParam, surfaceViewHolder, the context
 * reference, the disable flag and the cached placeholder) is guarded by the instance lock in the
 * public synchronized methods, and closeCamera releases the device and saves the remaining
 * settings.
 */
package com.drabefen.manager.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.drabefen.manager.R;
import com.drabefen.manager.config.ConfigEntity;
import com.drabefen.manager.config.ConfigService;
import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.share.VncSendModel;
import com.drabefen.manager.util.BitmapUtils;
import com.drabefen.manager.util.LogUtil;
import com.drabefen.nativeapi.adaptor.RoomConfig;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.VideoChannel;
import com.drabefen.nativeapi.adaptor.VideoChannelManager;
import com.drabefen.nativeapi.adaptor.VideoParam;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;
import com.drabefen.nativeapi.interfaces.UserManager;
import com.drabefen.nativeapi.interfaces.VideoDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相机管理类
 */
public class CameraDeviceController {

    private static String TAG = "CameraDeviceController";

    private static CameraDeviceController instance;

    public interface PreviewSizeListener {
        /**
         * 相机预览大小已改变
         */
        void onPreviewSizeChanged(Camera.Size previewSize);
    }

    /**
     * 需要特殊处理推流方向的机型
     */
    private String deviceModes[] = {
            "Nexus 6",
    };
    /**
     * Same values as the Activity screen-orientation constants, compared with what
     * getRequestedOrientation returns when a camera is opened.
     */
    private static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    private static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
    private static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;
    private static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;

    /**
     * Null whenever no device is held; every configuring method returns early on null, and
     * openCamera refuses to open a second one while this is set.
     */
    private Camera camera;
    /**
     * Held weakly so the singleton does not keep the Activity reachable; cleared by closeCamera,
     * after which format selection, preference loading and saving all skip their work.
     */
    private WeakReference<Context> contextWeakReference;
    /** 屏幕的方向 */
    private int screenOrientation = -1;
    /**
     * Camera ids treated as front and rear; isRearCamera compares only against id 0.
     */
    private static final int DEFAULT_FRONT_CAMERA_ID = 1;
    private static final int DEFAULT_REAR_CAMERA_ID = 0;

    /** 当前打开的摄像头id */
    private int currentCameraId;
    /**
     * Current working parameters, replaced wholesale when entering a meeting or switching cameras
     * and otherwise mutated in place by setVideoParam and adjustCameraResolution.
     */
    private VideoParam videoParam = new VideoParam();
    private SurfaceHolder surfaceViewHolder;
    /**
     * Last size passed to the listener, used to suppress repeat notifications; reset to null by
     * closeCamera so the next session notifies again.
     */
    private Camera.Size previewSize;

    /**
     * Two or more cameras are needed before a requested id is honoured; with fewer, openCamera
     * always uses id 0.
     */
    private static final int CAMERA_COUNT_DEFAULT = 2;

    /**
     * Frame rate fallback; not final, because adjustVideoParamOnEnter sets it to 10 for training
     * meetings and 15 otherwise on each entry.
     */
    private static int DEFAULT_MAX_FRAMER = 15;
    /**
     * When true, the preview callback sends the placeholder image instead of camera frames.
     */
    private boolean isDisableCamera = false;
    /**
     * Cached NV21 placeholder for the current preview size, built lazily by getDisableYUVData.
     */
    private byte[] disableData = null;
    /**
     * Upper bounds applied separately to width and height by adjustVideoParamOnEnter; changed
     * through setAdjustWH.
     */
    private int adjustWidth = 640;// 调节设定宽度
    private int adjustHeight = 480;//调节设定高度
    /**
     * Only requests continuous video focus; it takes effect only on the rear camera when that mode
     * is supported.
     */
    private boolean isOpenAutoFocus = true;// 默认启用自动对焦

    /**
     * Receives local video state changes from broadcastLocalVideo; while it is null the broadcast
     * is skipped.
     */
    private MeetingRoomConfState meetingRoomConfState;

    /**
     * When a local user exists but the device reports no cameras, its video channel manager is
     * emptied so no camera channel is advertised.
     */
    private CameraDeviceController() {
        RoomUserInfo localUser = UserManager.getInstance().getLocalUser();
        if (localUser != null) {
            VideoChannelManager vclmgr = localUser.vclmgr;
            if (getNumberOfCameras() < 1) {
                vclmgr.clear();
                LogUtil.d(TAG, "vclmgr clear... has no camera! ");
            }
        }
    }

    /**
     * Lazily creates the single instance on first use.
     */
    public static CameraDeviceController getInstance() {
        if (instance == null) {
            instance = new CameraDeviceController();
        }
        return instance;
    }

    /**
     * Optional; notified only when the applied preview size differs from the last one reported.
     */
    private CameraDeviceController.PreviewSizeListener previewSizeListener;

    public void setPreviewSizeListener(CameraDeviceController.PreviewSizeListener previewSizeListener) {
        this.previewSizeListener = previewSizeListener;
    }

    void setMeetingRoomConfState(MeetingRoomConfState meetingRoomConfState) {
        this.meetingRoomConfState = meetingRoomConfState;
    }

    /**
     * 主动调用的设置参数，使用自动检测计算 注意是单线程访问
     */
    synchronized void setVideoParam(VideoParam param) {
        // Bitrate is clamped first, then the camera is reconfigured and the preview restarted;
        // adjustVideoParamToRight also sets the encoder id.
        try {
            adjustVideoParamToRight(param);
            setCameraParamAndNotify(param);
        } catch (Exception e) {
            e.printStackTrace();
            // The preview may have been stopped before the failure; it restarts with the camera's
            // current parameters.
            setSurfaceViewHolder(surfaceViewHolder);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    //
    // camera推流
    //
    // /////////////////////////////////////////////////////////////////////////////

    private void setCameraParamAndNotify(VideoParam param) throws Exception {
        // No-op before a camera is open, so callers may invoke it even after a failed open.
        if (camera == null || param == null) {
            return;
        }
        // One Parameters object collects all changes and is written back in a single setParameters
        // call further down.
        Camera.Parameters parameters = camera.getParameters();
        // 获取支持的预览大小
        List<Camera.Size> supportPreviewSizes = parameters.getSupportedPreviewSizes();
        printSupportedPreviewSizes(supportPreviewSizes);
        // 获取支持的帧率
        List<int[]> supportPreviewFps = parameters.getSupportedPreviewFpsRange();
        // 设置参数需要将预览暂停
        camera.stopPreview();

        // 设置预览大小
        setPreviewSize(supportPreviewSizes, parameters, param);

        // 设置视频帧率，使用最后一个帧率范围
        int levels = supportPreviewFps.size();
        // Takes the last range the camera lists; an empty list makes get(-1) throw, which aborts
        // this call and is caught by the callers.
        int[] maxFps = supportPreviewFps.get(levels - 1);
        int len = maxFps.length;
        // Uses the first and last ints of the chosen range as minimum and maximum, so a
        // two-element range like {15000, 30000} is applied as is.
        parameters.setPreviewFpsRange(maxFps[0], maxFps[len - 1]);

        // 设置支持的色彩空间
        List<Integer> supportPreviewFormats = parameters.getSupportedPreviewFormats();
        setPreviewFormats(supportPreviewFormats, parameters, param);

        Camera.Size size = parameters.getPreviewSize();
        Log.i(TAG, "Preview size " + size.width + "x" + size.height + " has applied.");

        // Continuous video focus needs all three: the rear camera, driver support and the
        // isOpenAutoFocus flag; the front camera always takes the non-auto branch.
        if (isRearCamera() && isSupportedAutoFocusMode() && isOpenAutoFocus) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            Log.i(TAG, "已启用FOCUS_MODE_CONTINUOUS_VIDEO自动对焦模式");
        } else {
            String focusMode = getNotAutoFocusMode();
            parameters.setFocusMode(focusMode);
            Log.i(TAG, "未启用自动对焦,当前对焦模式:" + focusMode);
        }

        // The preview must already be stopped here; setSurfaceViewHolder then restarts it and
        // sizes the frame buffer from the size just applied.
        camera.setParameters(parameters);
        // 重新设置，开启预览并设置视频数据回调
        setSurfaceViewHolder(surfaceViewHolder);
        // Saving runs before notification and reads the values back from ConfConfig channel 0, not
        // from param.
        saveParamToSharePreference();
        notifyPreviewSizeChanged(); //通知预览推流分辨率发生改变
    }

    /**
     * 通知预览推流分辨率发生改变
     */
    private void notifyPreviewSizeChanged() {
        // Re-reads the size from the camera rather than from param, so the listener sees what the
        // driver accepted.
        if (previewSizeListener != null) {
            Camera.Size cameraSize = camera.getParameters().getPreviewSize();
            // Camera.Size compares width and height, so re-applying 640x480 after 640x480 fires
            // nothing.
            if (cameraSize != null && (previewSize == null || !cameraSize.equals(previewSize))) {
                previewSize = cameraSize;
                LogUtil.i(TAG, "curPreviewSize width = " + previewSize.width + ", height = " + previewSize.height);
                previewSizeListener.onPreviewSizeChanged(previewSize);
            }
        }
    }

    /**
     * Any other requested orientation, such as the initial -1, counts as illegal and leaves the
     * display orientation and rotation angle unchanged.
     */
    private boolean isOrientationIllegal() {
        return screenOrientation != SCREEN_ORIENTATION_PORTRAIT
                && screenOrientation != SCREEN_ORIENTATION_LANDSCAPE
                && screenOrientation != SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                && screenOrientation != SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }

    /**
     * 根据现在的方向来修正推流方向
     */
    private void setDisplayOrientation() {
        // Runs only with an open camera and one of the four handled orientations.
        if (camera == null || isOrientationIllegal()) {
            return;
        }

        // 根据特定机型修正推流方向
        if (isSpecialDevice()) {
            setSpecialDeviceOrientation();
        } else {
            setNormalDeviceOrientation();
        }
    }

    /**
     * 设置特定机型的推流方向
     */
    private void setSpecialDeviceOrientation() {
        // For the listed models the display orientation differs by camera, while the portrait
        // rotation angle stays 90 and reverse portrait 270 for both; landscape cases flip 0 and
        // 180 for the front camera.
        switch (screenOrientation) {
            case SCREEN_ORIENTATION_LANDSCAPE:
                if (isRearCamera()) {
                    camera.setDisplayOrientation(0);
                    videoParam.rotationAngle = (0);
                } else {
                    camera.setDisplayOrientation(180);
                    videoParam.rotationAngle = (180);
                }
                break;
            case SCREEN_ORIENTATION_PORTRAIT:
                if (isRearCamera()) {
                    camera.setDisplayOrientation(90);
                } else {
                    camera.setDisplayOrientation(270);
                }
                // Shared by both cameras on the special models, unlike the normal path which uses
                // 270 for the front camera.
                videoParam.rotationAngle = (90);
                break;
            case SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                if (isRearCamera()) {
                    camera.setDisplayOrientation(180);
                    videoParam.rotationAngle = (180);
                } else {
                    camera.setDisplayOrientation(0);
                    videoParam.rotationAngle = (0);
                }
                break;
            case SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                if (isRearCamera()) {
                    camera.setDisplayOrientation(270);
                } else {
                    camera.setDisplayOrientation(90);
                }
                videoParam.rotationAngle = (270);
                break;
            default:
                break;
        }
    }

    /**
     * 设置常规机型的推流方向
     */
    private void setNormalDeviceOrientation() {
        // On normal devices the display orientation depends only on the screen, and the streamed
        // rotationAngle differs by camera only in the two portrait cases.
        switch (screenOrientation) {
            case SCREEN_ORIENTATION_LANDSCAPE:
                camera.setDisplayOrientation(0);
                videoParam.rotationAngle = (0);
                break;
            case SCREEN_ORIENTATION_PORTRAIT:
                camera.setDisplayOrientation(90);
                // Portrait example: rear camera streams at 90, front camera at 270, while both
                // preview at 90.
                if (isRearCamera()) {
                    videoParam.rotationAngle = (90);
                } else {
                    videoParam.rotationAngle = (270);
                }
                break;
            case SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                camera.setDisplayOrientation(180);
                videoParam.rotationAngle = (180);
                break;
            case SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                camera.setDisplayOrientation(270);
                if (isRearCamera()) {
                    videoParam.rotationAngle = (270);
                } else {
                    videoParam.rotationAngle = (90);
                }
                break;
            default:
                break;

        }
    }

    /**
     * 设置预览推流大小
     */
    private void setPreviewSize(List<Camera.Size> listSize, Camera.Parameters parameters, VideoParam param) {
        // Select by less than or equal to a specified resolution
        List<Camera.Size> suitablePreviewSizes = new ArrayList<>();
        // Keeps only sizes fitting inside the requested box on both axes; with 640x480 requested,
        // 1280x720 and 800x600 are dropped and 640x480 and 352x288 remain.
        for (Camera.Size size : listSize) {
            if (size.width <= param.width && size.height <= param.heigth) {
                suitablePreviewSizes.add(size);
            }
        }
        // Picks the largest area among the candidates; from 640x480 and 352x288 it chooses
        // 640x480, and on a tie the earlier-listed size wins.
        Camera.Size realSize = null;
        for (Camera.Size size : suitablePreviewSizes) {
            if (realSize == null) {
                realSize = size;
            } else if ((size.height * size.width) > (realSize.width * realSize.height)) {
                realSize = size;
            }
        }
        // When nothing fits, say 320x240 requested but 352x288 is the smallest supported, param
        // keeps its values and the camera keeps its current preview size.
        if (realSize != null) {
            param.width = realSize.width;
            param.heigth = realSize.height;
            parameters.setPreviewSize(realSize.width, realSize.height);
        }
    }

    /**
     * 设置预览格式(后面的视频数据颜色空间就是由这里确定)，依次优先NV21、YV12、RGB_565
     */
    private void setPreviewFormats(List<Integer> listSize, Camera.Parameters parameters, VideoParam param) {
        // Without a live Activity no format is chosen and applyVideoParam is never called, so the
        // SDK receives no colour space for this configuration.
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }

        Context context = contextWeakReference.get();
        // Formats are tried in order NV21, YV12, RGB_565; the integer passed to applyVideoParam is
        // the colour-space code stored for the chosen format.
        if (listSize.contains(ImageFormat.NV21)) {
            parameters.setPreviewFormat(ImageFormat.NV21);
            applyVideoParam(param, 9);
        } else if (listSize.contains(ImageFormat.YV12)) {
            parameters.setPreviewFormat(ImageFormat.YV12);
            applyVideoParam(param, 2);
        } else if (listSize.contains(ImageFormat.RGB_565)) {
            parameters.setPreviewFormat(ImageFormat.RGB_565);
            applyVideoParam(param, 6);
        } else {
            Toast.makeText(context, "color space is not support", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 全部确定后，应用到SDK
     */
    private void applyVideoParam(VideoParam param, int colorSpace) {
        // Called only after the preview format is chosen, so videoCsp matches the bytes the
        // preview callback will deliver.
        param.videoCsp = colorSpace;// 从外部设置进来的
        // One key frame every two seconds of frames: 15 fps gives an interval of 30.
        param.keyFrameInterval = (param.frameRate * 2);

        // 自动调整分辨率支持
        param.autoAdjust = true;

        // 编码器设置
        if (param.encoderID != 3) {
            param.encoderID = 3;
        }
        // Hands the completed parameters to the native side; this is the only place the colour
        // space is applied.
        ConfDataContainer.getInstance().applyVideoParam(param);
    }

    /**
     * 广播本地视频状态
     *
     */
    public synchronized void broadcastLocalVideo(boolean toStart) {
        // Stopping sends state 0 and starting sends 2, always for channel byte 0 of the local
        // user.
        int videoState = toStart ? 2 : 0;
        if (!toStart) {
            // Turning video off first moves back to the front camera; the switch is skipped when
            // there is one camera or none is open.
            switchRearAndFrontCamera(true);
        }
        if (meetingRoomConfState != null) {
            meetingRoomConfState.userVideoState(UserModel.getInstance().getLocalUser().getUserID(), (byte) 0,
                    (byte) videoState);
        }
    }

    /**
     * 返回当前使用的 获取预览大小参数 如640--480
     */
    public synchronized Camera.Size getCameraPreviewSize() {
        // Returns null before a camera is open or when reading parameters fails.
        if (camera == null) {
            return null;
        }
        try {
            return camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取 不调用自动对焦的模式 (非自动对焦的 模式):固定焦距、无限远、景深拓展
     */
    private String getNotAutoFocusMode() {
        // Unreachable with a null camera from setCameraParamAndNotify, which already checked it.
        if (camera == null) {
            return null;
        }
        try {
            // Priority is fixed, then infinity, then extended depth of field; a null list throws
            // inside the try and falls through to the current mode.
            List<String> list = camera.getParameters().getSupportedFocusModes();
            //固定焦距
            for (String string : list) {
                if (string.equals(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    return string;
                }
            }
            //无限远
            for (String string : list) {
                if (string.equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    return string;
                }
            }
            //景深拓展
            for (String string : list) {
                if (string.equals(Camera.Parameters.FOCUS_MODE_EDOF)) {
                    return string;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When none of the three is supported the camera's current focus mode is reused, so
        // setFocusMode changes nothing.
        return camera.getParameters().getFocusMode();
    }

    /**
     * 获取支持的预览大小
     */
    public synchronized List<Camera.Size> getSupportedPreviewSizes() {
        // Returns an empty list, never null, when closed or when parameters cannot be read.
        if (camera == null) {
            return Collections.emptyList();
        }
        try {
            return camera.getParameters().getSupportedPreviewSizes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * 摄像头是否支持自动对焦模式
     * FOCUS_MODE_CONTINUOUS_VIDEO:持续对焦,适合视频录制
     */
    public synchronized boolean isSupportedAutoFocusMode() {
        // False both when the camera is closed and when continuous video focus is not listed.
        if (camera == null) {
            return false;
        }
        try {
            List<String> list = camera.getParameters().getSupportedFocusModes();
            for (String string : list) {
                if (string.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否是需要特殊处理推流方向的机型
     */
    private boolean isSpecialDevice() {
        // Substring match, so any model string containing an entry also matches.
        String model = Build.MODEL;
        for (String mode : deviceModes) {
            if (!TextUtils.isEmpty(model) && model.contains(mode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回摄像头数量
     *
     */
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * 返回已打开摄像头的id，未打开时返回-1
     */
    public synchronized int getOpenedCameraId() {
        // currentCameraId keeps its last value after closing, hence the explicit camera check.
        return camera != null ? currentCameraId : -1;
    }

    /**
     * 判断手机是否有多个摄像头
     */
    public boolean hasMultipleCameras() {
        // True for two or more cameras.
        return Camera.getNumberOfCameras() >= CAMERA_COUNT_DEFAULT;
    }

    /**
     * 判断手机有没有摄像头
     */
    public boolean hasCamera() {
        return getNumberOfCameras() > 0;
    }

    /**
     * 当前摄像头是否是后置摄像头
     */
    public synchronized boolean isRearCamera() {
        // Compares ids only; with a single camera, openCamera always stores id 0, so this reports
        // rear.
        return currentCameraId == DEFAULT_REAR_CAMERA_ID;
    }

    /**
     * 打开上次使用的相机，使用保存的相机id
     */
    public synchronized void openLastCamera(Context context) {
        // Throws for a non-Activity context before anything else changes.
        setContext(context);
        // 屏幕方向
        screenOrientation = ((Activity) context).getRequestedOrientation();
        loadVideoParamFromSharePreference();
        // Reopens the id left from the previous session, which is 0 before any camera has been
        // opened, with the saved parameters used as they are.
        openCamera(context, currentCameraId);
    }

    /**
     * 进入会议室时调用，打开前置摄像头
     */
    public synchronized void openCameraOnEnter(Context context) {
        // Passes id 1; openCamera falls back to id 0 when fewer than two cameras exist.
        openCameraOnEnterById(context, DEFAULT_FRONT_CAMERA_ID);
    }

    /**
     * 进入会议室时调用，打开指定id的摄像头
     */
    public synchronized void openCameraOnEnterById(Context context, int cameraId) {
        LogUtil.i(TAG, " Camera Device open ! ");
        setContext(context);
        // 屏幕方向
        screenOrientation = ((Activity) context).getRequestedOrientation();
        // Saved settings are loaded only when the stored config is marked valid; otherwise
        // videoParam keeps its previous fields.
        if (isConfigValid()) {
            loadVideoParamFromSharePreference();
        }

        // Replaces videoParam with values merged from the meeting configuration and local
        // settings; only denoise, time overlay, flip and encoder mode carry over from the old
        // object.
        videoParam = adjustVideoParamOnEnter();
        openCamera(context, cameraId);
    }

    private void setContext(Context context) {
        // An Activity is required because the open methods read getRequestedOrientation from it.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context must be a activity, this contextWeakReference is " + context);
        }
        // A new reference each time, so the latest Activity wins.
        contextWeakReference = new WeakReference<Context>(context);
    }

    /**
     * 从SharedPreferences加载参数
     */
    private void loadVideoParamFromSharePreference() {
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }
        // Loads the same config key that saveParamToSharePreference and saveVideoSettings write.
        ConfigEntity config = ConfigService.loadConfig("android_video_config", contextWeakReference.get());
        videoParam.frameRate = (config.videoFrameRate);
        videoParam.bitrate = (config.videoBitrate);
        videoParam.encoderID = (config.codec);
        String videoSize = config.videoSize;
        // videoSize must be two integers joined by '*', for example "1280*720" giving 1280 and
        // 720; any other shape makes parsing throw.
        String[] split = videoSize.split("\\*");
        videoParam.width = (Integer.parseInt(split[0]));
        videoParam.heigth = (Integer.parseInt(split[1]));
        videoParam.denoise = (config.denoise);
        videoParam.showSysTime = (config.showSysTime);
        videoParam.vslip = (config.upsideDown);
        videoParam.encoderMode = (config.encoderMode);
        // 容错处理
        boolean isInvalid = videoParam.width < 1 || videoParam.heigth < 1;
        // If either side is below 1 both are reset, so "0*720" becomes 640x480; a frame rate below
        // 1 becomes DEFAULT_MAX_FRAMER.
        videoParam.width = isInvalid ? 640 : videoParam.width;
        videoParam.heigth = isInvalid ? 480 : videoParam.heigth;
        videoParam.frameRate = videoParam.frameRate < 1 ? DEFAULT_MAX_FRAMER : videoParam.frameRate;

         printVideoParam("loadVideoParamFromSharePreference", videoParam);
    }

    /**
     * False without a live context; otherwise returns the stored validity flag.
     */
    private boolean isConfigValid() {
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return false;
        }
        ConfigEntity config = ConfigService.loadConfig("android_video_config", contextWeakReference.get());
        return config.isConfigValid;
    }

    /**
     * 打开指定id的摄像头
     */
    private void openCamera(int cameraID) {

        // An already open camera is left untouched; callers that switch must close it first.
        if (camera != null) {
            LogUtil.d(TAG, "Camera has be opened! please close it and try again...");
            return;
        }
        // 只有一个摄像头时使用后置摄像头
        try {
            // The requested id is used only with two or more cameras; otherwise id 0 is opened and
            // recorded.
            if (hasMultipleCameras()) {
                camera = Camera.open(cameraID);
                currentCameraId = cameraID;
            } else {
                camera = Camera.open(DEFAULT_REAR_CAMERA_ID);
                currentCameraId = DEFAULT_REAR_CAMERA_ID;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Prevent opened camera resource not released when an exception
            // occurred
            LogUtil.d(TAG, "Camera has be opened! please close it and try again...");
            // Releases anything partly acquired and leaves camera null, so setCameraParamAndNotify
            // then does nothing.
            closeCameraOnly();
            return;
        }
        // 修正设备方向
        try {
            // Needs screenOrientation and currentCameraId to be set already, since both decide the
            // angles.
            setDisplayOrientation();
        } catch (Exception e) {
            LogUtil.d(TAG, "setDisplayOrientation fail");
            // On failure the camera stays open but the SDK does not receive videoParam here.
            return;
        }
        // 将视频参数应用到SDK
        ConfDataContainer.getInstance().applyVideoParam(videoParam);
    }

    private void openCamera(Context context, int cameraID) {

        // Opening and configuring run in sequence; any exception from either is printed and
        // dropped.
        try {
            // 0或1
            openCamera(cameraID);
            // 设置录像信息并设置各个回调函数
            setCameraParamAndNotify(videoParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换前后置摄像头
     *
     */
    public synchronized void switchRearAndFrontCamera(boolean toFrontCamera) {

        // Ignored with fewer than two cameras or when nothing is open.
        if (!hasMultipleCameras() || camera == null) {
            return;
        }

        // 判断摄像头是否需要切换
        if (currentCameraId == (toFrontCamera ? DEFAULT_FRONT_CAMERA_ID : DEFAULT_REAR_CAMERA_ID)) {
            return;
        }
        // Reached only when the target id differs from the current one.
        switchCameraById(toFrontCamera ? DEFAULT_FRONT_CAMERA_ID : DEFAULT_REAR_CAMERA_ID);
    }

    /**
     * 切换到指定id的摄像头
     *
     */
    public synchronized void switchCameraById(int cameraID) {
        // Switching needs an open camera; the new one is opened only after the old one is
        // released.
        if (camera == null) {
            return;
        }

        // 在切换前后置摄像头时，先释放摄像头
        closeCameraOnly();
        // 打开前置或者后置摄像头
        videoParam = ConfConfig.getInstance().readVideoParam((byte) 0);
        // Parameters come from meeting channel 0 and are then overwritten by saved settings where
        // a live context allows loading.
        loadVideoParamFromSharePreference();
        openCamera(cameraID);
        // Reconfigures the new camera, which restarts the preview on the stored holder; the block
        // below restarts it once more.
        setVideoParam(videoParam);
        // 重新设置SurfaceHolder
        if (surfaceViewHolder != null) {
            // 重新开启preview
            setSurfaceViewHolder(surfaceViewHolder);
        }
    }

    /**
     * 清除本地用户的视频通道信息
     */
    public synchronized void cleanRemoteCameraDevice() {
        // No local user or no channel list means nothing to clear.
        BaseUser localUser = UserModel.getInstance().getLocalUser();
        if (localUser == null) {
            return;
        }

        ArrayList<VideoChannel> videoChannels = localUser.getVideoManager().getChannelList();
        if (videoChannels == null) {
            return;
        }

        for (VideoChannel videoChannel : videoChannels) {
            // Each local channel is given operation code 3 and written back for the local user id.
            videoChannel.operation = 3;
            UserManager.getInstance().writeUserVideoInfo(localUser.getUserID(), videoChannel);
        }
    }

    /**
     * 从会议配置的视频参数获取移动端视频参数
     */
    private VideoParam setMobileVideoParamOnSwitch() {
        // Builds a fresh parameter set from meeting channel 0, capping the size at 640x480 and
        // forcing encoder id 3.
        VideoParam videoParam = new VideoParam();
        VideoParam confParam = ConfConfig.getInstance().readVideoParam((byte) 0);
        videoParam.frameRate = confParam.frameRate;
        videoParam.width = (confParam.width) > 640 ? 640 : confParam.width;
        videoParam.heigth = (confParam.heigth) > 480 ? 480 : confParam.heigth;
        videoParam.encoderID = 3;
        // The reference bitrate uses the uncapped meeting size and DEFAULT_MAX_FRAMER, not the
        // capped size or meeting frame rate.
        int stdBps = calcBitRate(confParam.width, confParam.heigth, DEFAULT_MAX_FRAMER);

        // 调节码率，在标准码率的0.5~1.3范围内
        double bitrate = confParam.bitrate;
        // Only bitrates outside 0.5x to 1.3x of the reference are written; inside the range the
        // new object's bitrate is left as constructed.
        if (bitrate > stdBps * 1.3) {
            videoParam.bitrate = ((int) (stdBps * 1.3));
        } else if (confParam.bitrate < stdBps / 2) {
            videoParam.bitrate = (stdBps / 2);
        }
        // Logs only; the caller receives the object below.
        printVideoParam("setMobileVideoParamOnSwitch", videoParam);
        return videoParam;
    }

    /**
     * 更新预览的SurfaceHolder，重新开启预览并设置视频数据回调
     *
     */
    public synchronized void setSurfaceViewHolder(SurfaceHolder holder) {
        // Both a camera and a holder are needed; a null holder also leaves the stored one
        // unchanged.
        if (camera == null || holder == null) {
            return;
        }
        // Stored so later reconfigurations and camera switches can restart the preview on the same
        // surface.
        surfaceViewHolder = holder;
        try {
            // 设置参数需要将预览暂停
            camera.stopPreview();
            // Detaches the old callback before the buffer size may change.
            camera.setPreviewCallbackWithBuffer(null);
            camera.setPreviewDisplay(holder);

            // Buffer size is width times height times bits per pixel over 8; 640x480 in NV21 at 12
            // bits per pixel gives 460800 bytes.
            Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] buffer = new byte[size.width * size.height
                    * ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8];
            // The placeholder is built again for this preview's size.
            disableData = null;
            // Exactly one buffer is queued; a frame arrives only while it is queued, so each
            // callback re-adds it.
            camera.addCallbackBuffer(buffer);

            // The callback captures this setup's buffer and size; a later setSurfaceViewHolder
            // call installs new ones.
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera previewCamera) {
                    if (data == null || data.length == 0) {
                        return;
                    }

                    // Timestamp in whole seconds since the epoch.
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (isDisableCamera) {
                        // While disabled, the placeholder image replaces the camera frame, and
                        // nothing is written when it could not be built. The buffer is re-queued
                        // either way.
                        byte[] disableCameraBytes = getDisableYUVData(size.width, size.height);
                        if (disableCameraBytes != null && disableCameraBytes.length > 0) {
                            VideoDevice.getInstance().writeVideoSample(currentTime, disableCameraBytes, disableCameraBytes.length);
                        }
                        CameraDeviceController.this.camera.addCallbackBuffer(buffer);
                    } else {
                        // Forwards the camera frame, whose format is the one chosen in
                        // setPreviewFormats, then re-queues the buffer for the next frame.
                        VideoDevice.getInstance().writeVideoSample(currentTime, data, data.length);
                        CameraDeviceController.this.camera.addCallbackBuffer(buffer);
                    }
                }
            });
            // 开启preview
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭或恢复摄像
     * @param disableCamera true表示关闭，false表示恢复摄像
     */
    public synchronized void disableCameraAffectedByVnc(boolean disableCamera) {
        // While VNC sharing is active, video stays disabled whatever the argument; passing false
        // re-enables it only when VNC is off.
        isDisableCamera = VncSendModel.getInstance().isVnc() || disableCamera;
    }

    /**
     * 获取禁止视频时的背景图片数据(NV21)
     */
    private byte[] getDisableYUVData(int width, int height) {
        // The placeholder is built once per preview size and cached. setSurfaceViewHolder drops it
        // when the preview is set up again, so a new size or camera gets its own.
        if (disableData != null && disableData.length > 0) {
            return disableData;
        }

        try {
            // Decoding, scaling and NV21 conversion use the preview size captured by the callback;
            // a cleared context makes get() return null and this line throw.
            Bitmap bitmap = BitmapFactory.decodeResource(contextWeakReference.get().getResources(), R.drawable.disable_camera);
            bitmap = BitmapUtils.scaleImg(bitmap, width, height);
            disableData = BitmapUtils.bitmapToNV21(width, height, bitmap);
            // Recycled only after conversion has copied the pixels into disableData.
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (NullPointerException e) {
            // A null pointer during building returns null, and the callback then writes no sample
            // for that frame.
            e.printStackTrace();
            return null;
        }
        return disableData;
    }

    /**
     * 释放摄像头资源并保存视频设置
     */
    public synchronized void closeCamera() {
        // Releases the device, saves the remaining video settings while the context is still held,
        // then forgets the context and the last notified size.
        LogUtil.i(TAG, " Camera Device stopped and release ! ");
        closeCameraOnly();
        saveVideoSettings();
        // Must follow saveVideoSettings, which needs the context to write.
        contextWeakReference = null;
        previewSize = null;
    }

    private void closeCameraOnly() {
        if (camera != null) {

            try {
                // Callback removal is tried separately so a failure here does not skip stopping
                // and releasing.
                camera.setPreviewCallbackWithBuffer(null);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }

            // Stop before release; either failing is logged only.
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            } finally {
                // Cleared in finally so the next openCamera is not blocked even when release
                // throws.
                camera = null;
            }
        }
    }

    /**
     * 持久化视频参数
     */
    private void saveParamToSharePreference() {

        // Values are read back from ConfConfig channel 0, so what is saved is what the native side
        // holds.
        VideoParam confParam = ConfConfig.getInstance()
                .readVideoParam((byte) 0);
        // 用于保存当前设置好的视频参数
        ConfigEntity configEntity = ConfigService.getConfigEntityInstance();
        configEntity.videoFrameRate = (confParam.frameRate);
        configEntity.videoBitrate = (confParam.bitrate);
        configEntity.videoSize = (confParam.width + "*" + confParam.heigth);
        configEntity.codec = (confParam.encoderID);
        // Fields are set on the shared entity even without a live context; only the write to
        // storage is skipped.
        if (contextWeakReference != null) {
            Context context = contextWeakReference.get();
            if (context != null) {
                ConfigService.saveConfig("android_video_config", context);
            }
        }
    }

    /**
     * 持久化视频参数
     */
    private void saveVideoSettings() {
        // Saves only the denoise, time overlay, flip and encoder mode settings; size, bitrate,
        // rate and codec are saved by saveParamToSharePreference.
        VideoParam confParam = ConfConfig.getInstance().readVideoParam((byte) 0);
        // 用于保存当前设置好的视频参数
        ConfigEntity configEntity = ConfigService.getConfigEntityInstance();
        configEntity.denoise = (confParam.denoise);
        configEntity.showSysTime = (confParam.showSysTime);
        configEntity.upsideDown = (confParam.vslip);
        configEntity.encoderMode = confParam.encoderMode;
        if (contextWeakReference != null) {
            Context context = contextWeakReference.get();
            if (context != null) {
                ConfigService.saveConfig("android_video_config", context);
            }
        }
    }

    /**
     * 打印视频参数调试信息
     */
    private void printVideoParam(String funcName, VideoParam param) {
        // Bitrate is logged divided by 1024 using integer division.
        LogUtil.d(TAG, "============== " + funcName + " ==============");
        LogUtil.d(TAG,
                "nBitrate : " + (param.bitrate / 1024) + ", FrameRate : " + param.frameRate + ", wh : " + param.width
                        + "*" + param.heigth);
    }

    /**
     * 调整视频参数
     */
    private void adjustVideoParamToRight(VideoParam param) {
        // 视频编码器id
        param.encoderID = 3;
        // Reference bitrate for the param's own size and rate; 320x240 at 15 fps gives 150000.
        int stdBps = calcBitRate(param.width, param.heigth, param.frameRate);
        // 调节码率，在标准码率的0.5~1.3范围内
        double bitrate = param.bitrate;
        // Clamped into half to 1.3 times the reference: with 150000, a bitrate of 300000 becomes
        // 195000 and 50000 becomes 75000; anything between stays.
        if (bitrate > stdBps * 1.3) {
            param.bitrate = ((int) (stdBps * 1.3));
        } else if (param.bitrate < stdBps / 2) {
            param.bitrate = (stdBps / 2);
        }

    }

    /**
     * 仅调节分辨率
     *
     */
    public synchronized void adjustCameraResolution(int w, int h) {

        // Mutates the shared videoParam; setPreviewSize then snaps it to the largest supported
        // size within w by h.
        videoParam.width = (w);
        videoParam.heigth = (h);
        setVideoParam(videoParam);
    }

    /**
     * 设置进入会议时使用的最大分辨率
     */
    public synchronized void setAdjustWH(int adjustWidth, int adjustHeight) {
        // Takes effect only on the next meeting entry.
        this.adjustWidth = adjustWidth;
        this.adjustHeight = adjustHeight;
    }

    /**
     * 启用/取消自动对焦
     */
    public synchronized void setAutoFocus(boolean isAutoFocus) {
        // Repeated calls with the same value do nothing.
        if (this.isOpenAutoFocus == isAutoFocus) {
            return;
        }
        this.isOpenAutoFocus = isAutoFocus;
        // 摄像头不具备自动对焦功能
        if (!isSupportedAutoFocusMode()) {
            // The flag is kept even here, so a later reconfiguration still honours it; with no
            // camera open this also returns.
            return;
        }
        // Reapplies the current parameters so the focus mode is chosen again.
        setVideoParam(videoParam);
    }

    /**
     * 当前CAM是否支持高清（1280*720）
     */
    public synchronized boolean isSupportHDResolution() {
        // Both the room configuration and the camera must reach 1280*720, which is 921600 pixels.
        RoomConfig roomConfig = ConfConfig.getInstance().readClientConfig().config;
        // Compares areas, so a room set to 1024x900 also passes.
        if (roomConfig.videoWidth * roomConfig.videoHeight < 1280 * 720) {
            return false;
        }

        // Never null in practice; an empty list when closed yields false.
        List<Camera.Size> sizes = getSupportedPreviewSizes();
        if (sizes == null) {
            return false;
        }

        for (Camera.Size size : sizes) {
            if (size.width * size.height >= 1280 * 720) {
                return true;
            }
        }
        return false;
    }

    /**
     * 进入会议时根据会议配置与本地配置计算视频参数
     *
     */
    private VideoParam adjustVideoParamOnEnter() {
        // Only denoise, time overlay, flip and encoder mode carry over; size, rate and bitrate are
        // recomputed below.
        VideoParam videoParam = new VideoParam();
        if (this.videoParam != null) {
            videoParam.denoise = (this.videoParam.denoise);
            videoParam.showSysTime = (this.videoParam.showSysTime);
            videoParam.vslip = (this.videoParam.vslip);
            videoParam.encoderMode = this.videoParam.encoderMode;
        }
        // 如果是培训会议使用10帧，普通会议，使用15帧
        DEFAULT_MAX_FRAMER = MeetingModel.getInstance().isCultivate() ? 10 : 15;
        // 获取远端设置参数
        VideoParam confParam = ConfConfig.getInstance().readVideoParam((byte) 0);
        // confParam is the meeting's channel 0 setting; with a valid local config its size and
        // bitrate are overwritten below.
        LogUtil.d(TAG, "RemoteBitrate:" + confParam.bitrate);
        // 使用调整的帧数
        videoParam.frameRate = (DEFAULT_MAX_FRAMER);
        // Frame rate starts at 10 for training meetings and 15 otherwise.
        videoParam.encoderID = 3;
        // 本地配置有效时优先使用本地的分辨率与码率
        if (isConfigValid()) {
            // The local frame rate is used unless the local size exceeds 640 wide and 480 high,
            // then the default applies.
            LogUtil.d(TAG, "使用本地配置");
            confParam.width = this.videoParam.width;
            confParam.heigth = this.videoParam.heigth;
            confParam.bitrate = this.videoParam.bitrate;
            // 分辨率超过640x480时使用默认帧数
            videoParam.frameRate = ((this.videoParam.width > 640 && this.videoParam.heigth > 480) ? DEFAULT_MAX_FRAMER
                    : this.videoParam.frameRate);
        }

        // Width and height are capped separately, so 1280x720 under the default 640x480 caps
        // becomes 640x480.
        LogUtil.d(TAG, "BOSS Camera Resolution:" + confParam.width + "x" + confParam.heigth);
        // 分辨率不超过设定的最大分辨率
        videoParam.width = (confParam.width) > adjustWidth ? adjustWidth : confParam.width;
        videoParam.heigth = (confParam.heigth) > adjustHeight ? adjustHeight : confParam.heigth;


        // For 640x480 at 15 fps the reference is about 359700.
        int stdBps = calcBitRate(videoParam.width, videoParam.heigth, videoParam.frameRate);
        LogUtil.d(TAG, "StandardBitrate:" + stdBps);

        // 调节码率，在标准码率的0.5~1.3范围内
        double bitrate = confParam.bitrate;
        // Meeting bitrate 2000000 becomes about 467610 (1.3 times); 100000 becomes about 179850
        // (half); values between are kept.
        if (bitrate > stdBps * 1.3) {
            videoParam.bitrate = ((int) (stdBps * 1.3));
        } else if (confParam.bitrate < stdBps / 2) {
            videoParam.bitrate = (stdBps / 2);
        } else {
            videoParam.bitrate = (confParam.bitrate);
        }


        printVideoParam("adjustVideoParamOnEnter", videoParam);
        return videoParam;
    }

    /**
     * 根据视频大小以及帧率计算出标准码率
     */
    private int calcBitRate(int w, int h, int fr) {
        // The exponent is log base 3 of the pixel ratio to 320x240; 640x480 has ratio 4, giving
        // about 1.262.
        double ratio = Math.log((double) (w * h) / (320 * 240)) / Math.log(3);
        // Two raised to that exponent scales 10000 bits per frame: 640x480 at 15 fps gives about
        // 2.398 x 10000 x 15, near 359700; 320x240 gives exactly 10000 x fps.
        return (int) (Math.pow(2, ratio) * 10000 * fr);
    }

    /**
     * 打印支持的预览尺寸
     */
    private void printSupportedPreviewSizes(List<Camera.Size> supportPreviewSizes) {
        // A null or empty list logs an error and skips the listing.
        if (supportPreviewSizes == null || supportPreviewSizes.size() < 1) {
            Log.e(TAG, "Supported preview size not found.");
            return;
        }
        // Builds one log line listing every supported size, for example "Camera supported preview
        // size: 1280x720 640x480".
        StringBuffer buffer = new StringBuffer();
        buffer.append("Camera supported preview size:");
        for (Camera.Size size : supportPreviewSizes) {
            buffer.append(" " + size.width + "x" + size.height);
        }
        Log.i(TAG, buffer.toString());
    }

}
