/*
 * Hosts the feedback form outside a meeting: the form's in-meeting flag is cleared, and its back
 * callback closes this screen.
 */
package com.drabefen.fastmeetingcloud.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.view.FeedbackLayout;

/**
 * 会议外的意见反馈页面
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        FeedbackLayout feedbackLayout = findViewById(R.id.feedback_layout);
        feedbackLayout.setIsInMeeting(false);
        // onBack is the form's only exit here, and it finishes the activity.
        feedbackLayout.setFeedbackListener(new FeedbackLayout.FeedbackListener() {
            @Override
            public void onBack() {
                finish();
            }
        });
    }
}
