/*
 * Runs one document upload-and-convert job through a native remote converter and reports progress
 * and failures to one registered listener. start() either opens a supported picture directly on a
 * whiteboard or asks the converter to turn the file into jpg pages. The converter then calls back
 * onFileUploadState, onFileConvertState and onFileSaveState, and each callback re-arms a 30-second
 * timeout on the shared UploadHandler. A non-zero fileId marks a job in flight, and the reset
 * paths clear it and broadcast the meeting layout back through MeetingModel.
 */
package com.drabefen.manager.model;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.drabefen.manager.share.DocManager;
import com.drabefen.manager.share.ShareBeanManager;
import com.drabefen.manager.share.WhiteBoardManager;
import com.drabefen.manager.share.WhiteBoardModel;
import com.drabefen.manager.util.FileShareUtils;
import com.drabefen.manager.util.LogUtil;
import com.drabefen.manager.util.ScreenUtil;
import com.drabefen.nativeapi.adaptor.FileConvertInfo;
import com.drabefen.nativeapi.adaptor.FileListItem;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.interfaces.RemoteFileConvert;
import com.drabefen.nativeapi.interfaces.RemoteFileConvertNotify;

import java.io.File;

public class UploadFileModel implements RemoteFileConvertNotify {
    private static final String TAG = "UploadFileModel";

    private static UploadFileModel instance;

    /**
     * Zero means idle, and isStart() reports exactly this test. Each retry overwrites it with the
     * id returned by the new convert call.
     */
    private long fileId = 0;                    // 当前上传文件ID
    /**
     * Set when an upload callback reports state 5. The delayed NOTIFY_START_UPLOAD check compares
     * it with fileId and, when they match, abandons the job.
     */
    private long overLengthFileId = 0;          // 当前上传文件Id（服务器返回的数据，超过最大数量）
    /**
     * Incremented in updateOrConvertFail, where a count reaching 3 stops the retries. Zeroed by
     * cancel() and after a successful open.
     */
    private int uploadFailTime = 0;             // 上传失败的次数
    private int convertFailTime = 0;            // 转换失败的次数
    /**
     * True only between start() and the first sendOvertimeMsg call. That call then skips clearing
     * pending messages, so the queued NOTIFY_START_UPLOAD survives.
     */
    private boolean startUpload = false;
    private String curFileName = "";
    /**
     * Kept so updateOrConvertFail can re-issue the convert call on the same file.
     */
    private String filePath = "";
    private UploadStateListener uploadStateListener;

    /**
     * The no-argument Handler binds to the looper of the thread that first builds the model, so
     * its messages and posted runnables run there.
     */
    private UploadHandler uploadHandler = new UploadHandler();

    private RemoteFileConvert remoteFileConvert = null;

    public interface UploadStateListener {
        /**
         * 更新上传文件的大小
         * @param totalBytes      总大小
         * @param uploadedBytes   已上传的大小
         * @note totalBytes = -1 uploadedBytes = 0 表示不显示上传进度
         */
        void updateUploadInfo(long totalBytes, long uploadedBytes);

        /**
         * 更新队列运算的个数
         * @param queueTotalCount 运算的文件总数
         */
        void updateQueueInfo(int queueTotalCount);

        /**
         * 更新转换文件的名称
         * @param fileName 转换的文件名
         */
        void updateConvertInfo(String fileName);

        /**
         * 转换失败的接口
         * @param isOvertime True: 转换失败; False: 转换取消或超时
         */
        void convertFail(boolean isOvertime);

        /**
         * 上传失败的接口
         * @param isOvertime True: 上传状态未知; False: 其他失败
         * @param errorCode  错误码
         */
        void uploadFail(boolean isOvertime, int errorCode);

        /**
         * 打开失败的接口
         * @param isFull True 文档满； false: 打开失败
         */
        void openFail(boolean isFull);
    }

    /**
     * init registers this object as the converter's callback target before any convert call can be
     * made.
     */
    private UploadFileModel() {
        remoteFileConvert = new RemoteFileConvert();
        create();
    }

    /**
     * Builds the single instance lazily. After releaseObj clears it, the next call builds a fresh
     * model with a new converter.
     */
    public static UploadFileModel getInstance() {
        if (instance == null) {
            instance = new UploadFileModel();
        }
        return instance;
    }

    /**
     * 初始化接口
     */
    private void create() {
        remoteFileConvert.init(this);
    }

    /**
     * 释放接口
     */
    public void destroy() {
        // Sends a cancel to the converter only while a job is in flight, then releases the
        // converter. The static instance stays set until releaseObj.
        cancel(fileId != 0);

        remoteFileConvert.release();
    }

    /**
     * 开始上传文件
     * @param file 当前文件
     */
    public void start(File file) {
        // A missing file is ignored without any listener call.
        if (!file.exists()) {
            return;
        }
        // 支持的图片格式直接在白板中打开
        if (FileShareUtils.isSupportFormatByFileName(file.getName())) {
            startSharePicture(file.getAbsolutePath());
            return;
        }
        // A second document started while one is in progress is dropped without notice. Pictures
        // are handled above and bypass this check.
        if (fileId != 0) {
            return;
        }

        filePath = file.getAbsolutePath();
        // The same arguments are repeated in updateOrConvertFail, so a change here must be
        // mirrored there.
        fileId = remoteFileConvert.convert(DocManager.getRootDirGuid(),
                file.getAbsolutePath(),
                true, "jpg", 320);
        LogUtil.i(TAG, "start upload fileId : " + fileId
                + ", filePath: " + filePath
                + ", length:" + filePath.length());
        // A zero id means the request was not accepted: the listener gets uploadFail(false, 0),
        // and the model stays idle.
        if (fileId == 0) {
            if (uploadStateListener != null) {
                uploadStateListener.uploadFail(false, 0);
            }
            return;
        }
        startUpload = true;
        curFileName = file.getName();
        // The over-length check runs after 100 ms, so an upload callback reporting state 5 within
        // that window makes this job fail there.
        uploadHandler.sendEmptyMessageDelayed(UploadHandler.NOTIFY_START_UPLOAD, 100);
    }

    /**
     * 分享图片
     * @param filePath 当前图片路径
     */
    private void startSharePicture(String filePath) {
        // 读取图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and does not
        // allocate pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        WhiteBoardModel.getInstance().openWb(filePath, options.outWidth, options.outHeight);
        broadcastLayoutContainData();
    }

    /**
     *  取消上传
     * @param isSendCancel 是否通知服务器取消本次上传
     */
    public void cancel(boolean isSendCancel) {
        // With no job in flight this does nothing, not even a layout broadcast.
        if (fileId != 0) {
            if (isSendCancel) {
                remoteFileConvert.cancel(fileId);
            }
            cancel();
        }
    }

    /**
     * 重置上传状态
     */
    private void cancel() {
        fileId = 0;
        uploadFailTime = 0;
        convertFailTime = 0;
        // Drops every pending timeout and start message. The post below comes after this clear, so
        // it is not removed by it.
        uploadHandler.removeCallbacksAndMessages(null);
        // Off the main thread, the broadcast is deferred to uploadHandler's looper instead of
        // running inline.
        if (ScreenUtil.isMainThread()) {
            broadcastLayoutContainData();
        } else {
            uploadHandler.post(new Runnable() {
                @Override
                public void run() {
                    broadcastLayoutContainData();
                }
            });
        }
    }

    /**
     * 恢复主窗期初始状态
     */
    private void broadcastLayoutContainData() {
        // The cultivate layout switches to the data layout with data full screen set to false. Any
        // other layout leaves full screen first and then returns to the normal layout.
        if (MeetingModel.getInstance().getLayoutType() == MeetingModel.LayoutType.CULTIVATE_LAYOUT) {
            MeetingModel.getInstance().broadcastLayoutMode(RoomWndState.LayoutMode.LAYOUT_MODE_DATA);
            MeetingModel.getInstance().broadcastFullScreenMode(MeetingModel.FullType.DATA_FULL_SCREEN, false);
        } else {
            MeetingModel.getInstance().broadcastFullScreenMode(MeetingModel.FullType.NOT_FULL_SCREEN, false);
            MeetingModel.getInstance().broadcastLayoutMode(RoomWndState.LayoutMode.LAYOUT_MODE_NORMAL);
        }
    }

    public long getFileId() {
        return fileId;
    }

    public String getCurFileName() {
        return curFileName;
    }

    public boolean isStart() {
        return fileId != 0;
    }

    public int getUploadFailTime() {
        return uploadFailTime;
    }

    public int getConvertFailTime() {
        return convertFailTime;
    }

    @Override
    public void onFileUploadState(long fileId, long totalBytes, long UploadedBytes, int state) {
        LogUtil.i(TAG, "Upload fileId: " + fileId + ", totalBytes: " + totalBytes
                + ", UploadedBytes: " + UploadedBytes + ", state: " + state);
        // With no listener the callback is only logged, and no timeout is armed.
        if (uploadStateListener == null) {
            return;
        }
        // Any upload state, including progress, replaces the pending timeout. Steady progress
        // therefore keeps postponing it, and 30 s of silence fires NOTIFY_UPDATE_OVERTIME.
        sendOvertimeMsg(UploadHandler.NOTIFY_UPDATE_OVERTIME);
        // An unknown state counts as an upload failure and may start a retry. The listener still
        // sees uploadFail(true, state) and the last byte counts.
        if (state == FileConvertInfo.UploadState.UPLOAD_STATE_UNKNOWN.getValue()) {
            updateOrConvertFail(true);
            uploadStateListener.uploadFail(true, state);
            uploadStateListener.updateUploadInfo(totalBytes, UploadedBytes);
        } else if (state == FileConvertInfo.UploadState.UPLOAD_STATE_UPLOADING.getValue()) {
            uploadStateListener.updateUploadInfo(totalBytes, UploadedBytes);
        } else if (state == 5) {
            // 文件超长
            overLengthFileId = fileId;
        } else {
            // Any other unmatched state is final: it is reported with the raw state as the error
            // code, and the job is reset without sending a cancel to the converter.
            uploadStateListener.uploadFail(false, state);
            cancel(false);
        }
    }

    @Override
    public void onFileConvertState(long fileId, String fileGuid, int state, int queueFiles, long remainTime) {
        LogUtil.i(TAG, "Convert fileId: " + fileId + ", state: " + state
                + ", queueFiles: " + queueFiles + ", remainTime: " + remainTime);
        if (uploadStateListener == null) {
            return;
        }
        sendOvertimeMsg(UploadHandler.NOTIFY_CONVERT_OVERTIME);
        // Waiting reports the queue size, converting reports curFileName, failure retries, and
        // cancellation resets. Other states only re-arm the convert timeout.
        if (state == FileConvertInfo.ConvertState.CONVERT_STATE_WAITNG.getValue()) {
            uploadStateListener.updateQueueInfo(queueFiles);
        } else if (state == FileConvertInfo.ConvertState.CONVERT_STATE_CONVERTING.getValue()) {
            uploadStateListener.updateConvertInfo(curFileName);
        } else if (state == FileConvertInfo.ConvertState.CONVERT_STATE_FAILED.getValue()) {
            // convertFail(true) is reported after the retry decision, including when the third
            // failure has already reset the job.
            updateOrConvertFail(false);
            uploadStateListener.convertFail(true);
        } else if (state == FileConvertInfo.ConvertState.CONVERT_STATE_CANCELED.getValue()) {
            uploadStateListener.convertFail(false);
            cancel(false);
        }
    }

    @Override
    public void onFileSaveState(long fileId, final String guidFile, long state) {
        LogUtil.i(TAG, "SaveState, fileId : " + fileId + ", id : " + guidFile
                + ", result : " + state);
        // Clears both timeouts before anything else, so neither can fire once the save result is
        // known.
        uploadHandler.removeCallbacksAndMessages(null);
        if (state != 0) {
            openFail(false);
            return;
        }
        if (WhiteBoardManager.isFull()) {
            openFail(true);
            return;
        }
        // Searches the root directory listing for the saved guid. Only the first match is opened.
        for (final FileListItem fileItem : DocManager.getCurDocList(DocManager.getRootDirGuid())) {
            if (guidFile.equals(fileItem.guidFile)) {
                // Opening is posted so the whiteboard and layout calls run on uploadHandler's
                // looper thread.
                uploadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long sessionId = WhiteBoardModel.getInstance().openWb(fileItem);
                        ShareBeanManager.setShowById(sessionId);
                        broadcastLayoutContainData();
                        if (sessionId < 0) {
                            openFail(false);
                        }
                        // Clears the id and the failure counts after the open so start() accepts the
                        // next file with all its retries. openFail above has already reset state
                        // when sessionId < 0.
                        getInstance().fileId = 0;
                        getInstance().uploadFailTime = getInstance().convertFailTime = 0;
                    }
                });
                break;
            }
        }
    }

    /**
     * 打开失败的通知
     */
    private void openFail(boolean isFull) {
        if (uploadStateListener != null) {
            uploadStateListener.openFail(isFull);
        }
        // Resets without sending a cancel, since the converter has already finished with the file.
        cancel(false);
    }

    /**
     * 转换时，错误后处理
     * @param isUpload 是否为上传失败
     */
    private void updateOrConvertFail(boolean isUpload) {
        // Pre-increment counts this failure. For example, the first failure yields 1 and retries,
        // the second yields 2 and retries, and the third yields 3 and stops.
        int convertTime = isUpload ? ++uploadFailTime : ++convertFailTime;
        // 重新尝试转码
        if (convertTime < 3) {
            // The new id replaces fileId. The caller armed the timeout just before this, so it now
            // covers the retried request.
            fileId = remoteFileConvert.convert(DocManager.getRootDirGuid(), filePath,true, "jpg", 320);
            if (fileId == 0) {
                if (uploadStateListener != null) {
                    uploadStateListener.uploadFail(false, 0);
                }
                // The private reset skips the cancel, because no request was accepted.
                cancel();
            }
        } else {
            // Ends the job without notifying the converter. The caller still reports the failure
            // afterwards.
            cancel(false);
        }
    }

    /**
     * 释放上传文件的接口
     */
    public static void releaseObj() {
        // Pending handler messages are not removed here. When one runs, getInstance() yields a
        // model without a listener, so the handler returns early.
        if (instance != null) {
            instance.uploadStateListener = null;
            instance = null;
        }
    }

    public void setUploadStateListener(UploadStateListener listener) {
        this.uploadStateListener = listener;
    }

    /**
     * Each call replaces any pending message with a 30 000 ms timeout of the given type. The first
     * call after start() is the exception: it keeps the queued start message.
     */
    private void sendOvertimeMsg(int msgType) {
        if (startUpload) {
            startUpload = false;
        } else {
            uploadHandler.removeCallbacksAndMessages(null);
        }
        uploadHandler.sendEmptyMessageDelayed(msgType, 30000);
    }

    /**
     * 处理超时的消息
     */
    private static class UploadHandler extends Handler {

        static final int NOTIFY_UPDATE_OVERTIME     = 0X0001;
        static final int NOTIFY_CONVERT_OVERTIME    = 0x0002;
        static final int NOTIFY_START_UPLOAD        = 0x0003;

        /**
         * Static and reached through getInstance(), so it acts on whichever model is current.
         */
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "UploadHandler msg : " + msg.what);
            UploadFileModel uploadModel = getInstance();
            // Without a listener, every message is dropped and no state is reset.
            if (uploadModel.uploadStateListener == null) {
                return;
            }
            switch (msg.what) {
                case NOTIFY_UPDATE_OVERTIME:
                    uploadModel.uploadStateListener.uploadFail(false, 0);
                    // A silent upload is reported as uploadFail(false, 0) and cancelled at the
                    // converter.
                    uploadModel.cancel(true);
                    break;

                case NOTIFY_CONVERT_OVERTIME:
                    uploadModel.uploadStateListener.convertFail(false);
                    uploadModel.cancel(true);
                    break;

                case NOTIFY_START_UPLOAD:
                    // When the over-length id matches, pending messages and both ids are cleared
                    // and code 5 is reported. The layout broadcast and progress update below are
                    // skipped.
                    if (uploadModel.overLengthFileId == uploadModel.fileId) {
                        removeCallbacksAndMessages(null);
                        uploadModel.fileId = uploadModel.overLengthFileId = 0;
                        uploadModel.uploadStateListener.uploadFail(false, 5);
                        break;
                    } else {
                        // Otherwise the upload timeout is armed, and updateUploadInfo(-1, 0) tells
                        // the listener to hide progress.
                        uploadModel.sendOvertimeMsg(NOTIFY_UPDATE_OVERTIME);
                    }
                    uploadModel.broadcastLayoutContainData();
                    uploadModel.uploadStateListener.updateUploadInfo(-1, 0);
                    break;

                default:
                    break;
            }
        }

    }
}
