/*
 * Sets up a title-less dialog with the fullScreenWithStatusBarDialog style and a MATCH_PARENT
 * window, and keeps the Context for subclasses to use.
 */
package com.drabefen.fastmeetingcloud.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.drabefen.fastmeetingcloud.R;

/**
 * 铺满窗口、保留状态栏的对话框基类。构造函数不调用初始化方法，子类在setContentView之后自行调用。
 */
public abstract class FullScreenWithStatusBarDialog extends Dialog {

    protected Context context;

    /**
     * @param isPortrait 调用方传入当前是否竖屏；两种情况下对话框都铺满窗口
     */
    public FullScreenWithStatusBarDialog(Context context, boolean isPortrait) {
        super(context, R.style.fullScreenWithStatusBarDialog);
        this.context = context;
        // requestWindowFeature must come before any setContentView, so it sits here, ahead of the
        // content that subclasses set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected abstract void initViews();

    protected abstract void initValues();

    protected abstract void initListener();
}
