/*
 * Full-screen dialog showing the meeting name and id, the online user count and the local user's
 * role. Name and id are set once when the dialog is built. Each show re-reads the count and role
 * and registers a UserModel listener so the count updates live. Dismiss, also reached from the
 * back image, removes that listener again.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.util.ScreenUtils;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.UserModel;
import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.util.LogUtil;

public class MeetingInfoDialog extends FullScreenWithStatusBarDialog implements View.OnClickListener{

    private static final String TAG = "MeetingInfoDialog";
    Toolbar meetingInfoToolBar;
    ImageView backImageView;
    TextView meetingNameTextView;
    TextView meetingIdTextView;
    TextView onlineUserNumTextView;
    TextView myRoleTextView;
    TextView titleTextView;

    private UserNumberListener listener;
    public MeetingInfoDialog(Context context, boolean isPortrait) {
        super(context, isPortrait);
        // setContentView must precede initViews, which looks up the views; initViews also sets
        // name and id, which are not refreshed later.
        setContentView(R.layout.dialog_meeting_info);
        initViews();
        initValues();
        initListener();
    }

    @Override
    protected void initViews() {
        backImageView = findViewById(R.id.back_imageview);
        meetingNameTextView = findViewById(R.id.meeting_name_textview);
        meetingIdTextView = findViewById(R.id.meeting_id_textview);
        onlineUserNumTextView = findViewById(R.id.online_user_num_textview);
        myRoleTextView = findViewById(R.id.my_role_textview);
        titleTextView = findViewById(R.id.title_textview);
        meetingInfoToolBar = findViewById(R.id.toolbar_meeting_info);
        meetingNameTextView.setText(MeetingModel.getInstance().getMeetingName());
        meetingIdTextView.setText(String.valueOf(MeetingModel.getInstance().getMeetingId()));
        titleTextView.setText(R.string.meeting_info);
        // Count and role filled here are read again in show, so changes between construction and
        // showing do not appear stale.
        setOnlineUserNumber(UserModel.getInstance().getOnlineUserNumber());
        initRoleTextView();
    }

    @Override
    protected void initValues() {
            // One listener instance is created and reused, so the same object is added in show and
            // removed in dismiss.
            listener = new UserNumberListener();
    }

    @Override
    protected void initListener() {
        backImageView.setOnClickListener(this);
    }

    public void setToolBarHeight(){
        // Picks the portrait or landscape toolbar height dimension from the orientation at call
        // time.
        if (ScreenUtils.isPortrait(getContext())) {
            ViewGroup.LayoutParams params = meetingInfoToolBar.getLayoutParams();
            params.height = (int) context.getResources().getDimension(R.dimen.toolbarHeight);
            meetingInfoToolBar.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = meetingInfoToolBar.getLayoutParams();
            params.height = (int) context.getResources().getDimension(R.dimen.toolbarHeightLand);
            meetingInfoToolBar.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_imageview){
            dismiss();
        }
    }

    @Override
    public void show() {
        setOnlineUserNumber(UserModel.getInstance().getOnlineUserNumber());
        initRoleTextView();
        // Registered just before the dialog appears, after the fresh read, so count changes from
        // that moment on reach the text view.
        UserModel.getInstance().addUserStateChangedListener(listener);
        super.show();
    }

    @Override
    public void dismiss() {
        LogUtil.i(TAG,"meeting info dialog dismiss");
        // Unregistering here stops UserModel from updating the text views of a closed dialog and
        // from holding the listener.
        UserModel.getInstance().removeUserStateChangedListener(listener);
        super.dismiss();
    }

    private void initRoleTextView(){
        // getLocalUser must return a user here. Listener is checked first, then attender; any
        // other role gets the third label.
        BaseUser user = UserModel.getInstance().getLocalUser();
        int roleTextId;
        if (user.isListener()){
            roleTextId = R.string.metting_roletype1;
        } else if (user.isAttender()){
            roleTextId = R.string.metting_roletype2;
        } else {
            roleTextId = R.string.metting_roletype3;
        }
        myRoleTextView.setText(getContext().getString(roleTextId));
    }

    private void setOnlineUserNumber(int count){
        onlineUserNumTextView.setText(String.valueOf(count));
    }

    /**
     * Overrides only the user-count callback; other state changes are left to
     * SimpleUserStateChangedListener.
     */
    private class UserNumberListener extends UserModel.SimpleUserStateChangedListener{

        @Override
        public void onMeetingUserNumberChanged(int userNumber) {
            setOnlineUserNumber(userNumber);
        }
    }
}
