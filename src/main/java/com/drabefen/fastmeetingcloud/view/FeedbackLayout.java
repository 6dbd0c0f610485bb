/*
 * Builds the feedback screen: a text box with a live character counter, an optional phone field, a
 * back button and a send button. It also creates progress, success, failure and no-network dialogs
 * once in initData. Sending reads both fields on the UI thread and drops characters outside the
 * kept ranges. A new thread then writes a feedback XML, zips logs and starts an upload that is
 * handed the UIHanlder. The handler turns message 102 or 103 into the failure or success dialog,
 * and the back key, the back button and the success OK button all report through
 * FeedbackListener.onBack.
 */
package com.drabefen.fastmeetingcloud.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.dialog.NoNetDialog;
import com.drabefen.fastmeetingcloud.util.Feedback;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.fastmeetingcloud.util.NetUtil;
import com.drabefen.fastmeetingcloud.util.StringUtil;
import com.drabefen.fastmeetingcloud.util.SystemUtils;
import com.drabefen.nativeapi.interfaces.UserManager;
import com.wbtech.ums.UmsAgent;

public class FeedbackLayout extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "FeedbackLayout";

    private ImageView btnBack;
    private Button btnSend;
    private EditText edtTxtFeedback;
    private EditText edtTxtPhoneNumber;
    private TextView tvNumber;

    private ProgressDialog progressDialog;
    private Dialog feedbackSuccessDialog;
    private Dialog feedbackFailDialog;

    private NoNetDialog noNetDialog;
    private Button btnFeedbackOK;
    private Button btnTryoutFeedback;
    private Button btnCancel;

    private Context context;
    private Feedback feedBack;
    private FeedbackListener feedbackListener;

    /**
     * Created in initData with the no-argument Handler constructor, so it is bound to the looper
     * of the thread that builds the layout; the worker thread in startSendFeedback posts to it so
     * the dialogs are changed on that thread.
     */
    private UIHanlder hanlder;
    /**
     * When true, the local meeting user is attached to the feedback XML; otherwise null is passed.
     * Set from outside through setIsInMeeting.
     */
    private boolean isInMeeting = false;

    public interface FeedbackListener{
        void onBack();
    }

    /*
     * Updates the character counter and enables btnSend only when the feedback text is not empty.
     */
    private TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The counter shows the current length over a fixed 400, e.g. 12 typed chars give
            // "12/400"; this code does not itself stop input at 400.
            int count = edtTxtFeedback.length();
            tvNumber.setText(count+"/"+400);
            String content = editable.toString();
            // The button state is recomputed on every edit, including when clearEditContent
            // empties the field.
            if (StringUtil.isEmptyChat(content)) {
                btnSend.setEnabled(false);
            } else {
                btnSend.setEnabled(true);
            }
        }
    };


    public FeedbackLayout(Context context) {
        this(context, null);
    }

    public FeedbackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here; defStyleAttr and defStyledRes are not passed on. initView
     * must run before initData because initData attaches listeners to the views it looks up.
     */
    public FeedbackLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyledRes) {
        super(context, attrs);
        this.context = context;
        initView();
        initData();
    }

    public void setFeedbackListener(FeedbackListener feedbackListener){
        this.feedbackListener = feedbackListener;
    }

    private void initView() {
        // Inflates with attachToRoot true, so the returned view is this layout and the children
        // are found through it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_feedback_layout, this, true);
        btnBack = view.findViewById(R.id.btn_back);
        btnSend = view.findViewById(R.id.btn_send);
        edtTxtFeedback = view.findViewById(R.id.edtTxt_feedback);
        edtTxtPhoneNumber = view.findViewById(R.id.edtTxt_phone);
        tvNumber = view.findViewById(R.id.tv_number);
    }

    private void initData() {
        btnBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        edtTxtFeedback.addTextChangedListener(editTextWatcher);

        feedBack = new Feedback(context);
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the spinner stays up until the handler dismisses it on message 102 or
        // 103.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.sending));
        hanlder = new UIHanlder();

        feedbackSuccessDialog = new Dialog(context, R.style.inputRoomPasswordDialog);
        feedbackSuccessDialog.setContentView(R.layout.dialog_feedback_success);
        btnFeedbackOK = feedbackSuccessDialog.findViewById(R.id.btn_ok);
        btnFeedbackOK.setOnClickListener(this);

        feedbackFailDialog = new Dialog(context, R.style.inputRoomPasswordDialog);
        feedbackFailDialog.setContentView(R.layout.dialog_feedback_fail);
        btnTryoutFeedback = feedbackFailDialog.findViewById(R.id.btn_tryout);
        btnCancel = feedbackFailDialog.findViewById(R.id.btn_cancel);
        btnTryoutFeedback.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        noNetDialog = new NoNetDialog(context, R.style.inputRoomPasswordDialog);
        // Analytics event logged each time a layout is constructed.
        UmsAgent.onEvent(context,"feedback_load");
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {//返回
            if (feedbackListener != null){
                feedbackListener.onBack();
            }

        } else if (id == R.id.btn_send) {//发送
            UmsAgent.onEvent(context,"feedback_send");
            startSendFeedback();

        } else if (id == R.id.btn_ok) {//反馈成功
            // Success closes the dialog and leaves the screen through the same listener as the
            // back button.
            feedbackSuccessDialog.dismiss();
            if (feedbackListener != null){
                feedbackListener.onBack();
            }

        } else if (id == R.id.btn_cancel) {//取消
            feedbackFailDialog.dismiss();

        } else if (id == R.id.btn_tryout) {//重试
            // Retry goes back through the full send path, so the network is checked again and the
            // fields are read afresh.
            feedbackFailDialog.dismiss();
            startSendFeedback();
        }
    }

    public void setIsInMeeting(boolean isInMeeting){
        this.isInMeeting = isInMeeting;
    }

    public void clearEditContent(){
        // Clearing the feedback text fires the text watcher, so the counter and send button are
        // refreshed; focus then returns to the feedback box.
        if ((edtTxtFeedback != null) && (edtTxtPhoneNumber != null)){
            edtTxtFeedback.getText().clear();
            edtTxtPhoneNumber.getText().clear();
            edtTxtFeedback.requestFocus();
        }
    }

    private class UIHanlder extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 102: upload failed, 103: feedback uploaded
            if (msg.what == 102) {
                progressDialog.dismiss();
                feedbackFailDialog.show();
            } else if (msg.what == 103) {
                progressDialog.dismiss();
                feedbackSuccessDialog.show();
            }
        }
    };

    /**
     * The keyboard is hidden first; with no network only the no-network dialog appears and nothing
     * is sent. Otherwise the progress dialog is shown before the worker starts, and the handler
     * closes it on 102 or 103.
     */
    private void startSendFeedback(){
        SystemUtils.hideSoftInput(context, btnSend);

        if (!NetUtil.isNetworkAvailable(context)) {
            noNetDialog.show();
            return;
        }

        progressDialog.show();
        // Field values are copied into finals here on the UI thread so the worker thread never
        // touches the EditTexts. An empty phone field stays "" rather than the null that deEmoji
        // returns for empty input.
        final String feedback = deEmoji(edtTxtFeedback.getText().toString());
        final String phoneText = edtTxtPhoneNumber.getText().toString();
        final String phoneNumber = phoneText.isEmpty() ? "" : deEmoji(phoneText);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the text is empty after filtering, nothing is written or uploaded and the
                // failure is shown.
                if (TextUtils.isEmpty(feedback)){
                    hanlder.sendEmptyMessage(102);
                    return;
                }

                // The steps run in order, so a failed XML write skips zipping and upload; any
                // Throwable, errors included, is logged and reported with message 102.
                try {
                    feedBack.createFeedbackXML(feedback, phoneNumber, "User Feedback", isInMeeting ? UserManager.getInstance().getLocalUser() : null);
                    feedBack.zipLogFile();
                    feedBack.uploadFTP(hanlder);
                } catch (Throwable e) {
                    LogUtil.e(TAG, e);
                    hanlder.sendEmptyMessage(102);
                }

            }
        }).start();
    }

    /**
     * Returns null for null or empty input, otherwise a copy keeping only the chars isNoEmoji
     * accepts. For example "hi😀" becomes "hi", because the emoji is stored as two surrogate chars
     * and both fall outside every kept range. Input made only of such chars yields "", which the
     * sender treats as empty.
     */
    private String deEmoji(String text) {

        if (TextUtils.isEmpty(text)){
            return null;
        }

        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (isNoEmoji(ch)) {
                strBuf.append(ch);
            }
        }
        return strBuf.toString();
    }

    /**
     * Tests one UTF-16 char: NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD pass, while
     * surrogates 0xD800 to 0xDFFF, the other control chars and 0xFFFE/0xFFFF fail.
     */
    private boolean isNoEmoji(char codePoint) {
        return codePoint == 0x0
                || codePoint == 0x9
                || codePoint == 0xA
                || codePoint == 0xD
                || (codePoint >= 0x20 && codePoint <= 0xD7FF)
                || (codePoint >= 0xE000 && codePoint <= 0xFFFD)
                || (codePoint >= 0x10000 && codePoint <= 0x10FFFF);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed and routed to onBack; repeats from holding the
        // key, and every other key, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (feedbackListener != null){
                feedbackListener.onBack();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
