/*
 * Non-cancelable dialog that asks for a room password. Both buttons close it and report through a
 * single ButtonCallback, passing either the typed text or a cancel. setError can show a message
 * under the field.
 */
package com.drabefen.fastmeetingcloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;

/**
 * 输入会议室密码对话框
 */
public class InputPasswordDialog extends Dialog implements View.OnClickListener {

    private EditText passwordEditText;
    private TextView errorTextView;
    /**
     * Must be set with addButtonCallback before any click, since onClick calls it without a null
     * check.
     */
    private ButtonCallback buttonCallback;

    public interface ButtonCallback {
        void okOnClick(String password);

        void cancelOnClick();
    }

    public InputPasswordDialog(Context context) {
        this(context, R.style.inputRoomPasswordDialog);
    }

    public InputPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Must come before setContentView on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_password);
        // 只能通过按钮关闭，否则房间登录会一直等待
        setCancelable(false);
        passwordEditText = findViewById(R.id.edtTxt_room_password);
        errorTextView = findViewById(R.id.tv_password_error);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void addButtonCallback(ButtonCallback buttonCallback) {
        // Only one callback is kept; a second call replaces the first.
        this.buttonCallback = buttonCallback;
    }

    /**
     * Nothing here sets the message back to GONE, so once shown it stays visible for the life of
     * this instance.
     */
    public void setError(String error) {
        errorTextView.setText(error);
        errorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before reporting, so the dialog is already closed when the callback runs,
        // whichever button was pressed.
        dismiss();
        if (v.getId() == R.id.btn_ok) {
            buttonCallback.okOnClick(passwordEditText.getText().toString());
        } else {
            buttonCallback.cancelOnClick();
        }
    }
}
