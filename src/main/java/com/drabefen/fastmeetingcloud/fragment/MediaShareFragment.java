/*
 * Shows received media sharing: a surface, a loading bar, and pause and audio-only labels that the
 * presenter toggles. The presenter is built in onCreateView and then follows the fragment
 * lifecycle: start at onStart, onStop at onStop, and onDestroy before the view is torn down. Any
 * tap on the root or the surface goes to the presenter's onClick.
 */
package com.drabefen.fastmeetingcloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.contract.IMediaShareContract;
import com.drabefen.fastmeetingcloud.presenter.MediaSharePresenterImpl;
import com.drabefen.fastmeetingcloud.view.MediaShareSurfaceView;

/**
 * 接收媒体共享的界面
 */
public class MediaShareFragment extends Fragment implements IMediaShareContract.IMediaShareView {

    /**
     * Assigned only in setPresenter, so the presenter must call it during construction or onStart
     * fails.
     */
    private IMediaShareContract.IMediaSharePresenter presenter;
    private MediaShareSurfaceView surfaceView;
    private ProgressBar loadingProgressBar;
    private TextView pauseTextView;
    private TextView audioTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_share, container, false);
        surfaceView = view.findViewById(R.id.media_share_surface_view);
        loadingProgressBar = view.findViewById(R.id.pb_media_share_loading);
        pauseTextView = view.findViewById(R.id.tv_media_share_pause);
        audioTextView = view.findViewById(R.id.tv_media_share_audio);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClick();
            }
        };
        view.setOnClickListener(clickListener);
        // Both the root and the surface forward taps, so a tap anywhere reaches the presenter.
        surfaceView.setOnClickListener(clickListener);
        // P层构造时即加入观察者，之后会回调界面，所以要在界面控件创建之后
        new MediaSharePresenterImpl(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the presenter detaches while the views it updates still exist.
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void setPresenter(IMediaShareContract.IMediaSharePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public MediaShareSurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public void showLoadingDialog() {
        loadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoadingDialog() {
        loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setSurfaceViewVisible(int visibility) {
        // Passes a View visibility constant straight through.
        surfaceView.setVisibility(visibility);
    }

    @Override
    public void setPauseState(boolean isPause) {
        pauseTextView.setVisibility(isPause ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setIsAudio(boolean isAudio) {
        audioTextView.setVisibility(isAudio ? View.VISIBLE : View.GONE);
    }
}
