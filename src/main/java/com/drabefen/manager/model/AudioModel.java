/*
 * Holds the single app-wide audio state. It merges the caller's audio settings with an optional
 * policy and pushes the result to the native ConfDataContainer. It switches a user's speech state
 * on or off through the conference state object, and it copies a bundled sound file to disk for
 * echo detection. The conference state must be set through setMeetingRoomConfState before speech
 * changes have any effect; until then those requests are dropped without notice. releaseObj drops
 * the instance, so the next getInstance builds a fresh one with no policy and default parameters.
 */
package com.drabefen.manager.model;

import android.content.Context;
import android.util.Log;

import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.util.IoUtils;
import com.drabefen.manager.util.LogUtil;
import com.drabefen.nativeapi.adaptor.AudioParam;
import com.drabefen.nativeapi.interfaces.AudioDevice;
import com.drabefen.nativeapi.interfaces.AudioDeviceNotify;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AudioModel {
    private static final String TAG = "AudioModel";

    /**
     * Created lazily by getInstance and cleared by releaseObj.
     */
    private static AudioModel instance;

    /**
     * Null until setMeetingRoomConfState is called; every speech-state helper checks it and does
     * nothing while it is null.
     */
    private MeetingRoomConfState meetingRoomConfState;


    /**
     * Optional set of overrides; while it is null, the caller's parameters are used as given.
     */
    private AudioParam audioParamPolicy = null;
    /**
     * Starts as a default AudioParam and is what getCurAudioParam returns. With a policy it is
     * updated field by field; without one it is replaced by the caller's own object, not a copy.
     */
    private AudioParam curAudioParam = new AudioParam();

    public static AudioModel getInstance() {
        if (null == instance) {
            instance = new AudioModel();
        }

        return instance;
    }

    static void releaseObj() {
        if (null != instance) {
            instance = null;
        }
    }

    /**
     * 音频策略
     * @param audioParamPolicy 音频策略
     */
    public void setAudioParamPolicy(AudioParam audioParamPolicy) {
        this.audioParamPolicy = audioParamPolicy;
    }

    public void setCurAudioParam(AudioParam audioParam) {
        // A null argument is ignored and nothing is applied to the native layer.
        if (null == curAudioParam || null == audioParam) {
            return;
        }

        if (audioParamPolicy != null) {
            // 存在音频策略，使用音频策略的值代替
            curAudioParam.encoderID = audioParamPolicy.encoderID == -1 ? audioParam.encoderID : audioParamPolicy.encoderID;
            curAudioParam.agc = audioParamPolicy.agc == -1 ? audioParam.agc : audioParamPolicy.agc;
            curAudioParam.ans = audioParamPolicy.ans == -1 ? audioParam.ans : audioParamPolicy.ans;
            curAudioParam.aec = audioParamPolicy.aec == -1 ? audioParam.aec : audioParamPolicy.aec;
            curAudioParam.vad = audioParamPolicy.vad == -1 ? audioParam.vad : audioParamPolicy.vad;
            curAudioParam.fec = audioParamPolicy.fec == -1 ? audioParam.fec : audioParamPolicy.fec;
            curAudioParam.audioEngine = audioParamPolicy.audioEngine == -1 ? audioParam.audioEngine : audioParamPolicy.audioEngine;
            curAudioParam.capDevIndex = audioParamPolicy.capDevIndex == -1 ? audioParam.capDevIndex : audioParamPolicy.capDevIndex;
            curAudioParam.playDevIndex = audioParamPolicy.playDevIndex == -1 ? audioParam.playDevIndex : audioParamPolicy.playDevIndex;
            curAudioParam.capVolume = audioParamPolicy.capVolume == -1 ? audioParam.capVolume : audioParamPolicy.capVolume;
            curAudioParam.playVolume = audioParamPolicy.playVolume == -1 ? audioParam.playVolume : audioParamPolicy.playVolume;
            // Automatic capture volume adjustment has no policy override and is always taken from
            // the caller.
            curAudioParam.capVolumeAutoAdjust = audioParam.capVolumeAutoAdjust;
        } else {
            // 没有音频策略，直接使用传入的参数
            curAudioParam = audioParam;
        }

        // Reached in both branches, so the native side gets the same merged values that
        // getCurAudioParam reports.
        ConfDataContainer.getInstance().applyAudioParam(curAudioParam);
    }

    public AudioParam getCurAudioParam() {
        return curAudioParam;
    }

    void setMeetingRoomConfState(MeetingRoomConfState confState) {
        meetingRoomConfState = confState;
    }

    /**
     * Returns false only when a permission check refuses the request. True means a state change
     * was attempted, though nothing is sent while the conference state is unset.
     */
    public boolean broadcastAudio(BaseUser user) {
        if (user.isLocalUser()) {
            return broadcastLocalUserAudio(user);
        } else {
            return broadcastRemoteUserAudio(user);
        }
    }

    private boolean broadcastLocalUserAudio(BaseUser user) {
        if (!user.checkAudioPermission()) {
            LogUtil.w(TAG, "local user is listener do not have right, user = " + user.getNickName());
            return false;
        }

        // Attenders toggle between the wait state and off. Other users toggle between the done
        // state and off through switchAudioWithAudioDone.
        if (user.isAttender()) {
            if (user.isSpeechNone()) {
                startAudioBroadcastWait(user);
            } else {
                stopAudioBroadcastNone(user);
            }
        } else {
            switchAudioWithAudioDone(user);
        }

        return true;
    }

    private boolean broadcastRemoteUserAudio(BaseUser user) {
        if (!user.checkAudioPermission()) {
            LogUtil.w(TAG, "remote user is listener do not have right, user = " + user.getNickName());
            return false;
        }

        // Changing a remote user's audio also needs the local user to hold remote-control
        // permission; this refusal is not logged.
        BaseUser localUser = UserModel.getInstance().getLocalUser();
        if (!localUser.checkControlRemotePermission()) {
            return false;
        }

        switchAudioWithAudioDone(user);
        return true;
    }

    /**
     * 切换用户音频状态为开关
     * @param user 用户
     */
    private void switchAudioWithAudioDone(BaseUser user) {
        // Any state other than done, including wait, is switched to done.
        if (user.isSpeechDone()) {
            stopAudioBroadcastNone(user);
        } else {
            startAudioBroadcastDone(user);
        }
    }

    /**
     * 关闭本地用户语音
     */
    public void stopLocalUserAudioBroadcast() {
        BaseUser localUser = UserModel.getInstance().getLocalUser();
        // Skipped when speech is already off, so no repeat notification is sent.
        if (!localUser.isSpeechNone()) {
            stopAudioBroadcastNone(localUser);
        }
    }

    /**
     * 开启本地语音
     */
    public void startLocalUserAudioBroadcast() {
        BaseUser localUser = UserModel.getInstance().getLocalUser();

        // Without audio permission this does nothing and reports nothing.
        if (localUser.checkAudioPermission()) {
            Log.i(TAG, "Broadcast localUser wait");
            startAudioBroadcastWait(localUser);
        }
    }

    private void stopAudioBroadcastNone(BaseUser user) {
        if (null != meetingRoomConfState) {
            // The three helpers differ only in the last byte passed as the user's audio state.
            meetingRoomConfState.userAudioState(user.getUserID(), (byte) 0, (byte) 0);
        }
    }

    private void startAudioBroadcastWait(BaseUser user) {
        if (null != meetingRoomConfState) {
            meetingRoomConfState.userAudioState(user.getUserID(), (byte) 0, (byte) 1);
        }
    }

    private void startAudioBroadcastDone(BaseUser user) {
        if (null != meetingRoomConfState) {
            meetingRoomConfState.userAudioState(user.getUserID(), (byte) 0, (byte) 2);
        }
    }

    /**
     * 开始音频回声检测
     */
    public void startDetectAudioEcho(Context context, String path, String audioName, AudioDeviceNotify audioDeviceNotify) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            // Copies the asset named audioName to path/audioName, then hands the copy's absolute
            // path to the native echo detector.
            File fileDir = new File(path);
            if (!fileDir.exists()) {
                boolean ok = fileDir.mkdirs();
                // If the directory can't be created, the method returns without starting detection
                // or calling audioDeviceNotify.
                if (!ok) {
                    return;
                }
            }

            File file = new File(fileDir, audioName);
            inputStream = context.getResources().getAssets().open(audioName);
            fileOutputStream = new FileOutputStream(file);

            // Copies in 2 KB chunks. read returns -1 at the end of the asset, and only the bytes
            // actually read are written.
            byte[] buffer = new byte[1024 * 2];
            int readIndex;

            while((readIndex = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, readIndex);
            }

            AudioDevice.getInstance().startEchoDetect(file.getAbsolutePath(), audioDeviceNotify);
        } catch (Exception exception) {
            // A failure before startEchoDetect, such as a missing asset, is only printed;
            // detection is not started and the caller gets no callback.
            exception.printStackTrace();
        } finally {
            // Runs on every exit, including the early return above, so any stream opened so far is
            // closed.
            IoUtils.closeInputStream(inputStream);
            IoUtils.closeOutStream(fileOutputStream);
        }
    }

}
