/*
 * Base for dialogs placed at any screen position. The window is pinned to top-start gravity with x
 * and y set in its attributes, either given directly or computed so the dialog sits centered just
 * above an anchor view. When anchoring, the window is shown first and positioned after its first
 * layout, because its size is needed.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.drabefen.fastmeetingcloud.base.BaseDialog;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.fastmeetingcloud.util.ScreenUtils;

public abstract class RemovableDialog extends BaseDialog {
    private static final String TAG = "RemovableDialog";

    public RemovableDialog(Context context) {
        super(context);
    }

    public void updatePosition(View showView){
        // A null view or window leaves the position unchanged.
        if (showView == null){
            return;
        }

        final Window window = getWindow();
        if (window == null){
            return;
        }

        // center horizontally over the view and place the window just above it
        int[] locationInScreen = new int[2];
        showView.getLocationOnScreen(locationInScreen);

        LogUtil.i(TAG, "locationInScreen[0] = " + locationInScreen[0] +
                ", locationInScreen[1] = " + locationInScreen[1]);

        // Example: anchor at (100, 800) on screen, 200 wide, dialog 300 by 150, status bar 60
        // gives x = 100 + 100 - 150 = 50 and y = 800 - 150 - 60 = 590.
        int x = locationInScreen[0] + showView.getWidth() / 2
                - window.getDecorView().getWidth() / 2;
        int y = locationInScreen[1] - window.getDecorView().getHeight() -
                ScreenUtils.getStatusBarHeight();

        updatePosition(x,y);
    }

    public void updatePosition(int windowX,int windowY){
        final Window window = getWindow();
        if (window == null){
            return;
        }

        // Top-start gravity makes x and y offsets from the top-left corner rather than from the
        // center.
        window.setGravity(Gravity.TOP | Gravity.START);
        final WindowManager.LayoutParams params = window.getAttributes();
        params.x = windowX;
        params.y = windowY;
        window.setAttributes(params);
    }

    /**
     * Shows first so the decor view gets laid out, then positions on the first global layout;
     * before that its width and height would be 0 and the offsets wrong.
     */
    public void show(final View showView){
        show();
        updatePosAfterLayout(showView);
    }

    /**
     * Explicit coordinates need no window size, so they are applied before showing.
     */
    public void show(int windowX,int windowY){
        updatePosition(windowX, windowY);
        show();
    }

    private void updatePosAfterLayout(final View showView){

        final Window window = getWindow();
        if (window == null){
            return;
        }

        final ViewTreeObserver vto = window.getDecorView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the position is computed once per show(View)
                // call.
                window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updatePosition(showView);
            }
        });
    }
}
