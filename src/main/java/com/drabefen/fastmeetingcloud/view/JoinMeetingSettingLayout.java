/*
 * Settings layout for the pre-meeting screen: it opens About and Feedback as separate activities
 * with a slide transition and keeps the server setting row visible.
 */
package com.drabefen.fastmeetingcloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.activity.AboutActivity;
import com.drabefen.fastmeetingcloud.activity.FeedbackActivity;

public class JoinMeetingSettingLayout extends SettingLayout {

    public JoinMeetingSettingLayout(Context context) {
        this(context, null);
    }

    public JoinMeetingSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * show about activity
     */
    @Override
    protected void showAboutView() {
        // Opens the about screen with isUpdateVisible set to false. The cast below requires
        // context to be an Activity; overridePendingTransition applies the slide animations to the
        // launch just made.
        Intent intent = new Intent(context, AboutActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdateVisible", false);
        intent.putExtras(bundle);
        context.startActivity(intent);

        ((Activity) context).overridePendingTransition(R.anim.activity_translate6, R.anim.activity_translate5);
    }

    /**
     * show feedback activity
     */
    @Override
    protected void showFeedBackView() {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_translate6, R.anim.activity_translate5);
    }

    /**
     * Video-type changes need no action in this layout.
     */
    @Override
    protected void receiveVideoTypeChanged(int videoType) {

    }

    @Override
    protected void setServerVisibility() {
        // rlSetServer comes from SettingLayout; here it is always shown.
        rlSetServer.setVisibility(View.VISIBLE);
    }
}
