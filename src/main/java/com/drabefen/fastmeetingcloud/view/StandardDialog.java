/*
 * Two-button confirmation dialog. Its texts are set by resource id after construction, and both
 * button taps go to one IButtonClickListener. The listener is read when a button is clicked, so
 * setButtonClickListener must be called before the user can tap.
 */
package com.drabefen.fastmeetingcloud.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;

/**
 * 标准提示对话框：一条消息，左边取消按钮，右边确定按钮。构造时设置布局并调用initViews和initListener。
 */
public class StandardDialog extends Dialog {

    private TextView msgTextView;
    private Button leftButton;
    private Button rightButton;
    private IButtonClickListener buttonClickListener;

    /**
     * Each constant binds a layout resource, which must contain tv_standard_msg, btn_standard_left
     * and btn_standard_right for initViews to find them.
     */
    public enum DialogLayout {
        MIDDLE_134_HEIGHT(R.layout.dialog_standard_middle);

        private final int layoutId;

        DialogLayout(int layoutId) {
            this.layoutId = layoutId;
        }
    }

    public interface IButtonClickListener {
        void onLeftButtonClick(View v);

        void onRightButtonClick(View v);
    }

    public StandardDialog(Context context, DialogLayout dialogLayout) {
        super(context, R.style.inputRoomPasswordDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogLayout.layoutId);
        // 只能通过两个按钮关闭
        setCancelable(false);
        initViews();
        initListener();
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own fields
     * are initialised.
     */
    protected void initViews() {
        msgTextView = findViewById(R.id.tv_standard_msg);
        leftButton = findViewById(R.id.btn_standard_left);
        rightButton = findViewById(R.id.btn_standard_right);
    }

    protected void initListener() {
        // 监听器在点击时读取，子类在super.initListener()之后设置
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left is the cancel button and right the confirm button, matching
                // setCancelButtonText and setOkButtonText.
                buttonClickListener.onLeftButtonClick(v);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickListener.onRightButtonClick(v);
            }
        });
    }

    public void setMsgText(int resId) {
        msgTextView.setText(resId);
    }

    public void setOkButtonText(int resId) {
        rightButton.setText(resId);
    }

    public void setCancelButtonText(int resId) {
        leftButton.setText(resId);
    }

    public void setButtonClickListener(IButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }
}
