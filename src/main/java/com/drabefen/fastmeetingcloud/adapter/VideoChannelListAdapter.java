/*
 * Lists one user's video channels as single-line text rows. Each label is built from the channel's
 * zero-based id plus one, and gets an extra suffix when the held user reports that channel as
 * done. updateDataAndNotifyDataChanged swaps the whole list and triggers a redraw.
 */
package com.drabefen.fastmeetingcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.nativeapi.adaptor.VideoChannel;

import java.util.List;

/**
 * 一个用户的视频通道列表，每行显示通道名和广播状态
 */
public class VideoChannelListAdapter extends BaseAdapter {

    private Context context;
    private List<VideoChannel> videoChannels;
    private BaseUser user;

    public VideoChannelListAdapter(Context context, List<VideoChannel> videoChannels, BaseUser user) {
        this.context = context;
        this.videoChannels = videoChannels;
        this.user = user;
    }

    /**
     * Stores the reference without copying, so later changes to the passed list appear on the next
     * redraw.
     */
    public void updateDataAndNotifyDataChanged(List<VideoChannel> videoChannels) {
        this.videoChannels = videoChannels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The constructor and the updater must be given a non-null list; an empty list gives zero
        // rows.
        return videoChannels.size();
    }

    @Override
    public Object getItem(int position) {
        return videoChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a channel across data updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the cast assumes every recycled view is a
        // TextView inflated by this method.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        VideoChannel channel = videoChannels.get(position);
        // 通道号从1开始显示，例如id 0显示为"视频1"
        String name = context.getString(R.string.video_channel) + (channel.id + 1);
        // Asked per row with the channel id, so the suffix reflects the user object's state at
        // draw time rather than anything stored in the list.
        if (user.isVideoChannelDone(channel.id)) {
            name = name + context.getString(R.string.video_channel_opened);
        }
        textView.setText(name);
        return textView;
    }
}
