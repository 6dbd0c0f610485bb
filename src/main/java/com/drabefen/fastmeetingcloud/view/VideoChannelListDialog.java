/*
 * Shows one user's video channels in a dialog; tapping a channel switches that channel's video
 * state through VideoModel and closes the dialog, but only while the user is still in the meeting.
 * While shown, the dialog observes UserModel. Each notification carries the user list: if this
 * user is still in it, the title and channel list are refreshed, otherwise the dialog dismisses
 * itself.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.adapter.VideoChannelListAdapter;
import com.drabefen.fastmeetingcloud.base.BaseDialog;
import com.drabefen.manager.model.UserModel;
import com.drabefen.manager.model.VideoModel;
import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.nativeapi.adaptor.VideoChannel;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class VideoChannelListDialog extends BaseDialog implements Observer {

    ListView videoChannelListView;
    TextView titleTextView;

    VideoChannelListAdapter adapter;

    private BaseUser user;


    /**
     * The content view must be set before initViews, because the findViewById calls there look up
     * views in this layout.
     */
    public VideoChannelListDialog(Context context, BaseUser user) {
        super(context);
        this.user = user;
        setContentView(R.layout.dialog_video_channel_list);
        initViews();
        initValues();
        initListener();

    }

    @Override
    protected void initViews() {
        titleTextView = findViewById(R.id.tv_title);
        videoChannelListView = findViewById(R.id.listview_videoChannle);

        titleTextView.setText(user.getNickName());

        adapter = new VideoChannelListAdapter(context, user.getVideoChannelList(), user);
        videoChannelListView.setAdapter(adapter);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initListener() {
        videoChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //切换视频
                if (UserModel.getInstance().isUserInMeeting(user)) {
                    // The position indexes the adapter's list, which is built from
                    // user.getVideoChannelList(); VideoModel takes the channel's byte id.
                    byte videoChannelId = ((VideoChannel) adapter.getItem(position)).id;
                    VideoModel.getInstance().switchVideoState(user, videoChannelId);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast assumes that UserModel passes an ArrayList of BaseUser as the notification
        // argument.
        ArrayList<BaseUser> userList = (ArrayList<BaseUser>) data;
        // Notifications that arrive while the dialog is not showing are ignored.
        if (isShowing()) {
            if (userList.contains(user)) {
                titleTextView.setText(user.getNickName());
                adapter.updateDataAndNotifyDataChanged(user.getVideoChannelList());
            } else {
                // Dismissing also unregisters this observer, so later notifications stop reaching
                // it.
                dismiss();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Registration is paired with deleteObserver in dismiss, so the model holds this dialog
        // only while it is shown.
        UserModel.getInstance().addObserver(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        UserModel.getInstance().deleteObserver(this);
    }
}
