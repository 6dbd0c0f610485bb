/*
 * Untitled dialog with a single OK button that closes it; the caller chooses the theme.
 */
package com.drabefen.fastmeetingcloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.drabefen.fastmeetingcloud.R;

/**
 * 无网络提示对话框
 */
public class NoNetDialog extends Dialog {

    public NoNetDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set after the title feature request, as the platform requires.
        setContentView(R.layout.dialog_no_net);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
