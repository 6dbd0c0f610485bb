/*
 * Settings layout used inside a meeting. About opens an in-place AboutDialog instead of an
 * activity, the server row is hidden, and video-type changes are passed on to ReceiveDataRules.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drabefen.fastmeetingcloud.model.ReceiveDataRules;
import com.drabefen.fastmeetingcloud.util.ScreenUtils;

/**
 * setting layout used inside a meeting
 */
public class MeetingSettingLayout extends SettingLayout {
    private AboutDialog aboutDialog;

    public MeetingSettingLayout(Context context) {
        this(context, null);
    }

    public MeetingSettingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, and defStyleAttr is not passed to the parent. The about dialog is
     * built once, using the orientation at construction time.
     */
    public MeetingSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        aboutDialog = new AboutDialog(getContext(), ScreenUtils.isPortrait(getContext()));
    }

    @Override
    protected void showAboutView() {
        showAboutDialog();
    }

    @Override
    protected void showFeedBackView() {
        showFeedbackDialog();
    }

    @Override
    protected void setServerVisibility() {
        rlSetServer.setVisibility(View.GONE);
    }

    @Override
    protected void receiveVideoTypeChanged(int videoType) {
        // Forwarding the new type is the in-meeting behaviour; the pre-meeting layout ignores the
        // change.
        ReceiveDataRules.notifyReceiveVideoTypeChanged(videoType);
    }

    /**
     * Re-applies the toolbar height for the current orientation only while the about dialog is
     * open; a closed dialog gets it on its next show.
     */
    public void changeChildDialogLayout() {
        if (isAboutDialogShowing()) {
            aboutDialog.setToolBarHeight();
        }
    }

    /**
     * show about dialog
     */
    private void showAboutDialog() {
        // A second show while already open is skipped; the toolbar height is set just before each
        // show so it matches the orientation at that moment.
        if (!isAboutDialogShowing()) {
            aboutDialog.setToolBarHeight();
            aboutDialog.show();
        }
    }

    /**
     * feedback dialog is not implemented; only checks the showing state
     */
    private void showFeedbackDialog() {
        isFeedbackDialogShowing();
    }

    /**
     * if about dialog showing
     * @return true if showing otherwise return false
     */
    private boolean isAboutDialogShowing() {
        return (aboutDialog != null) && (aboutDialog.isShowing());
    }

    /**
     * feedback dialog is never shown
     * @return always false
     */
    private boolean isFeedbackDialogShowing(){
        return false;
    }
}
