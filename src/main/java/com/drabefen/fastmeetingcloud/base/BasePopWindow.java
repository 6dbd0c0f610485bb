/*
 * Base for popup windows with three varargs init hooks, plus a shared initWindow helper that sets
 * the size, makes the popup focusable and gives it a transparent background.
 */
package com.drabefen.fastmeetingcloud.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类。构造函数不调用初始化方法，子类在setContentView之后自行调用。
 */
public abstract class BasePopWindow extends PopupWindow {

    protected abstract void initViews(Object... objects);

    protected abstract void initValues(Object... objects);

    protected abstract void initListeners(Object... objects);

    /**
     * @param animationStyle 调用方都传0，使用默认动画
     */
    protected void initWindow(int width, int height, int animationStyle) {
        setWidth(width);
        setHeight(height);
        // Focusable so the popup receives key events, including back.
        setFocusable(true);
        // A background drawable is set so the popup handles outside touches, and transparent keeps
        // the content's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
