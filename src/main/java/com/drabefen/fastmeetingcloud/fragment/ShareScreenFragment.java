/*
 * Hosts a remote screen share. The presenter is built in onCreateView and must register itself
 * through setPresenter. From then on it receives every lifecycle step, hidden changes and
 * container taps. In return it supplies a SurfaceView to host and drives the loading state and
 * surface visibility. Visibility calls are ignored until a surface arrives.
 */
package com.drabefen.fastmeetingcloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.contract.IShareScreenContract;
import com.drabefen.fastmeetingcloud.presenter.ShareScreenPresenterImpl;

/**
 * 接收远端屏幕共享的界面
 */
public class ShareScreenFragment extends Fragment implements IShareScreenContract.IShareScreenView {

    /**
     * Assigned only in setPresenter, which the presenter's constructor must call before onStart.
     */
    private IShareScreenContract.IShareScreenPresenter presenter;
    private FrameLayout containerLayout;
    private ProgressBar loadingProgressBar;
    /**
     * Null until the presenter supplies one.
     */
    private SurfaceView surfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_screen, container, false);
        containerLayout = view.findViewById(R.id.fl_share_screen_container);
        loadingProgressBar = view.findViewById(R.id.pb_share_screen_loading);
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClick();
            }
        });
        // P层构造时即加入观察者，之后会回调界面，所以要在界面控件创建之后
        new ShareScreenPresenterImpl(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        // Runs before super so observers are removed while the container and progress bar still
        // exist.
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwarded because hiding or showing a fragment does not trigger onPause or onStop.
        presenter.onHiddenChanged(hidden);
    }

    @Override
    public void setPresenter(IShareScreenContract.IShareScreenPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        // P层每次给的是它自己的同一个view，只加入一次
        if (surfaceView == null || surfaceView.getParent() == containerLayout) {
            return;
        }
        // A surface still attached to another parent would make addView throw, so it must arrive
        // detached.
        this.surfaceView = surfaceView;
        // 放在加载进度条下面
        containerLayout.addView(surfaceView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
    public void setVirtualUserVncDefaultView() {
        // Shows the hosted surface, and does nothing if no surface has been supplied yet.
        setSurfaceViewVisibility(View.VISIBLE);
    }

    @Override
    public void setSurfaceViewVisibility(int visibility) {
        // Guards calls made before setSurfaceView has delivered a surface.
        if (surfaceView != null) {
            surfaceView.setVisibility(visibility);
        }
    }
}
