/*
 * Holds the controls for sharing the local screen. The stop button and the container both forward
 * their clicks to the presenter, and the capture permission result is passed straight through.
 */
package com.drabefen.fastmeetingcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.contract.IShareVncSendContract;
import com.drabefen.fastmeetingcloud.presenter.ShareVncSendPresenterImpl;

/**
 * 发送本地屏幕共享的界面。共享时应用会回到桌面，所以P层在onCreate中开始、onDestroy中结束，
 * 而不随onStart/onStop停止共享。
 */
public class ShareVncSendFragment extends Fragment implements IShareVncSendContract.IShareVncSendView,
        View.OnClickListener {

    private IShareVncSendContract.IShareVncSendPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must call setPresenter from its constructor, because the next line uses
        // the field.
        new ShareVncSendPresenterImpl(this);
        presenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_vnc_send, container, false);
        view.findViewById(R.id.vnc_stop_button).setOnClickListener(this);
        // The container shares the stop button's listener, so the presenter tells the two apart by
        // the view passed in.
        view.findViewById(R.id.container_ll).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the start in onCreate, so each created presenter is stopped once; it runs
        // before super.
        presenter.onStop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    /**
     * 屏幕录制权限的结果由Activity收到后转给这里（请求码123）
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request-code filtering happens here; the presenter gets every result and must check
        // the code itself.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setPresenter(IShareVncSendContract.IShareVncSendPresenter presenter) {
        this.presenter = presenter;
    }
}
