/*
 * Dialog for a missing network, labeled with an exit button and a check-network button. One button
 * opens the system settings. Both close the dialog and, when nothing fails, post a BaseDto with
 * code 213 on the default EventBus.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drabefen.fastmeetingcloud.EventDto.BaseDto;
import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class NetworkDisableDialog extends StandardDialog {
    private static final String TAG = "NetworkDisDialog";

    public NetworkDisableDialog(Context context){
        // Uses the base class's MIDDLE_134_HEIGHT layout.
        super(context,DialogLayout.MIDDLE_134_HEIGHT);
    }

    @Override
    protected void initViews() {
        // The base views are set up first so the texts can be applied to them.
        super.initViews();
        setMsgText(R.string.nonet_title);
        setOkButtonText(R.string.exit);
        setCancelButtonText(R.string.nonet_check);
    }

    @Override
    protected void initListener() {
        super.initListener();
        setButtonClickListener(new IButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from the
                    // application context, not an activity. If starting fails, the exception is
                    // logged, the event is not posted, and the dialog still closes.
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HstApplication.getContext().startActivity(intent);
                    EventBus.getDefault().post(new BaseDto(213));
                }catch (Exception e){
                    LogUtil.e(TAG,e);
                }
                NetworkDisableDialog.this.dismiss();

            }

            @Override
            public void onRightButtonClick(View v) {
                // Closes first, then posts the event.
                NetworkDisableDialog.this.dismiss();
                EventBus.getDefault().post(new BaseDto(213));
            }
        });
    }
}
