/*
 * Base for dialogs that share one theme and hide the window title. Subclasses supply three init
 * steps and call them themselves once their content view is set.
 */
package com.drabefen.fastmeetingcloud.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.drabefen.fastmeetingcloud.R;

/**
 * 对话框基类。构造函数不调用初始化方法，子类在setContentView之后自行调用。
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context) {
        super(context, R.style.inputRoomPasswordDialog);
        this.context = context;
        // Must run before any content view is set, because the platform rejects window feature
        // requests made after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract void initViews();

    protected abstract void initValues();

    protected abstract void initListener();
}
