/*
 * Full-screen about page used during a meeting. The constructor sets the layout, then runs
 * initViews, initValues and initListener in that order, because the later two use the views found
 * by the first. The owner handles rotation by calling setToolBarHeight, which switches the toolbar
 * between its portrait and landscape heights.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.util.AppUtils;
import com.drabefen.fastmeetingcloud.util.ScreenUtils;
import com.drabefen.fastmeetingcloud.util.UmsUtils;

/**
 * 会议中的关于页面：显示应用名称和版本号
 */
public class AboutDialog extends FullScreenWithStatusBarDialog {

    private Toolbar aboutToolBar;
    private ImageView backImageView;

    public AboutDialog(Context context, boolean isPortrait) {
        super(context, isPortrait);
        setContentView(R.layout.dialog_about);
        initViews();
        initValues();
        initListener();
    }

    @Override
    protected void initViews() {
        aboutToolBar = findViewById(R.id.toolbar_about);
        backImageView = findViewById(R.id.back_imageview);
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.about);
    }

    /**
     * Shows the app name and the version label joined directly to UmsUtils.getVersionName(), with
     * no separator added.
     */
    @Override
    protected void initValues() {
        ((TextView) findViewById(R.id.tv_app_name)).setText(AppUtils.getAppName());
        ((TextView) findViewById(R.id.tv_app_version)).setText(
                context.getString(R.string.version) + UmsUtils.getVersionName());
    }

    @Override
    protected void initListener() {
        // Back only dismisses the dialog and leaves the host activity running.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 旋转屏幕后调用，按横竖屏设置标题栏高度
     */
    public void setToolBarHeight() {
        ViewGroup.LayoutParams params = aboutToolBar.getLayoutParams();
        // Orientation is read from the dialog's context each time this is called, not taken from
        // the isPortrait passed to the constructor.
        if (ScreenUtils.isPortrait(getContext())) {
            params.height = (int) context.getResources().getDimension(R.dimen.toolbarHeight);
        } else {
            params.height = (int) context.getResources().getDimension(R.dimen.toolbarHeightLand);
        }
        aboutToolBar.setLayoutParams(params);
    }
}
