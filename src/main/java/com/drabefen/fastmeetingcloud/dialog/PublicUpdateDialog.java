/*
 * Non-cancelable upgrade prompt. setUpdateResponse fills in the version and description and hides
 * the later button for forced updates. Either button closes the dialog and reports through
 * DismissCallback whether login may continue.
 */
package com.drabefen.fastmeetingcloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.model.updatecenter.UpdateResultDto;

/**
 * 公有云升级提示对话框。"以后再说"在非强制升级时继续登录，"立即升级"结束登录。
 */
public class PublicUpdateDialog extends Dialog implements View.OnClickListener {

    private TextView versionTextView;
    private TextView descriptionTextView;
    private Button laterButton;
    /**
     * Must be set before any button is clicked; onClick uses it without a null check.
     */
    private DismissCallback dismissCallback;

    public interface DismissCallback {
        void canContinueAfterDismiss(boolean canContinueLogin);
    }

    public PublicUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_public_update);
        // Back and outside taps do not close it, so the result always comes from one of the two
        // buttons.
        setCancelable(false);
        versionTextView = findViewById(R.id.tv_update_version);
        descriptionTextView = findViewById(R.id.tv_update_description);
        laterButton = findViewById(R.id.btn_update_later);
        laterButton.setOnClickListener(this);
        findViewById(R.id.btn_update_now).setOnClickListener(this);
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setUpdateResponse(UpdateResultDto updateResponse) {
        // The reported version is appended directly to the localized prefix string.
        versionTextView.setText(getContext().getString(R.string.update_new_version) + updateResponse.getVersion());
        descriptionTextView.setText(updateResponse.getDescription());
        // 强制升级时不能跳过
        laterButton.setVisibility(updateResponse.isForceUpdate() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Closed before the callback runs, so the callback sees the dialog already dismissed.
        dismiss();
        // 强制升级时"以后再说"不显示
        dismissCallback.canContinueAfterDismiss(v == laterButton);
    }
}
