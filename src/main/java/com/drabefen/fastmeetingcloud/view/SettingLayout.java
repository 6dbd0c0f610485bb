/*
 * Inflates the shared settings panel, routes its rows to onClick, and stores the chosen
 * video-receive type in ReceiveDataRules. The constructor runs initView and then
 * setServerVisibility, so subclass overrides run before the subclass's own constructor body, while
 * its fields are still unset. Subclasses decide what the about, feedback and video-type changes
 * do, and the server row always opens ServerSettingActivity.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.activity.ServerSettingActivity;
import com.drabefen.fastmeetingcloud.model.ReceiveDataRules;

/**
 * 设置界面基类：关于、意见反馈、视频接收方式和服务器设置四项，具体行为由子类决定
 */
public abstract class SettingLayout extends LinearLayout implements View.OnClickListener {

    protected Context context;
    /**
     * 服务器设置一项，是否显示由子类在setServerVisibility中决定
     */
    protected View rlSetServer;

    private View rlAbout;
    private View rlFeedback;

    public SettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        initView();
        setServerVisibility();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_setting_layout, this, true);
        rlAbout = findViewById(R.id.rl_about);
        rlFeedback = findViewById(R.id.rl_feedback);
        rlSetServer = findViewById(R.id.rl_set_server);
        RadioGroup receiveVideoRadioGroup = findViewById(R.id.rg_receive_video);

        // 先设置初始选中项再添加监听，初始化时不通知子类
        final int[] receiveVideoButtons = {R.id.rb_receive_video_all, R.id.rb_receive_video_wifi,
                R.id.rb_receive_video_no};
        // getReceiveVideoType is used as an array index, so it must be 0, 1 or 2; for example, 1
        // checks the Wi-Fi-only button.
        receiveVideoRadioGroup.check(receiveVideoButtons[ReceiveDataRules.getReceiveVideoType()]);
        receiveVideoRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 按钮顺序即视频接收方式的取值，先保存选择再通知子类
                for (int videoType = 0; videoType < receiveVideoButtons.length; videoType++) {
                    // Only one id matches, so each change is saved and reported to the subclass
                    // once.
                    if (receiveVideoButtons[videoType] == checkedId) {
                        ReceiveDataRules.setReceiveVideoType(videoType);
                        receiveVideoTypeChanged(videoType);
                    }
                }
            }
        });

        rlAbout.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        // All three rows share onClick, which tells them apart by comparing view references.
        rlSetServer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == rlAbout) {
            showAboutView();
        } else if (v == rlFeedback) {
            showFeedBackView();
        } else if (v == rlSetServer) {
            context.startActivity(new Intent(context, ServerSettingActivity.class));
        }
    }

    protected abstract void showAboutView();

    protected abstract void showFeedBackView();

    protected abstract void receiveVideoTypeChanged(int videoType);

    protected abstract void setServerVisibility();
}
