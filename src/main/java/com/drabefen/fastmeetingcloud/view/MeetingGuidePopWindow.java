/*
 * Full-screen guide overlay for the meeting video screen. It places its info area above a bottom
 * margin derived from the screen width. It is shown centered once the anchor view's posted task
 * runs, and it dismisses when a touch ends.
 */
package com.drabefen.fastmeetingcloud.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.base.BasePopWindow;
import com.drabefen.fastmeetingcloud.util.ScreenUtils;
import com.drabefen.fastmeetingcloud.util.UiHelper;

public class MeetingGuidePopWindow extends BasePopWindow implements View.OnTouchListener {
    private View rootView;
    private Context context;
    RelativeLayout guideRelativeLayout;

    public MeetingGuidePopWindow(Context context){
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.video_guide,null);
        setContentView(rootView);
        initViews();
        initValues();
        initListeners();
    }

    @Override
    protected void initViews(Object... objects) {
        guideRelativeLayout = rootView.findViewById(R.id.rLayout_guide_info);
        initWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0);
        // The margin is computed once here, from the orientation at construction time.
        setGuideViewPosition();
    }

    @Override
    protected void initValues(Object... objects) {
    }

    @Override
    protected void initListeners(Object... objects) {
        rootView.setOnTouchListener(this);
    }

    /**
     * Posting delays showing until the anchor view's queue runs; the activity check skips showing
     * when the activity is no longer active. context must be an Activity for the cast.
     */
    public void showAtViewCenter(final View view){
        view.post(new Runnable() {
            @Override
            public void run() {
                if (UiHelper.isActivityActive((Activity) context)){
                    showAtLocation(view, Gravity.CENTER,0,0);
                }
            }
        });
    }

    private void setGuideViewPosition(){
        int videoHeight;
        int guideInfoAreaHeight;

        if (ScreenUtils.isPortrait(context)){
            // Video height is a third of the screen width at 4:3 in portrait or 16:9 in landscape;
            // e.g. width 1080 gives 360 * 0.75 = 270, and landscape width 1920 gives 640 * 9/16 =
            // 360.
            videoHeight = (int)(ScreenUtils.getScreenWidth(context)/3 * 0.75);
        }else {
            videoHeight = (int)(ScreenUtils.getScreenWidth(context)/3 * (9f/16f));
        }

        // The bottom margin is two thirds of that height: 270 gives 180 and 360 gives 240.
        guideInfoAreaHeight = (int)(videoHeight * (2.0/3.0));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)guideRelativeLayout.getLayoutParams();
        lp.setMargins(0,0,0,guideInfoAreaHeight);
        guideRelativeLayout.setLayoutParams(lp);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes all touches so nothing below reacts; dismisses when the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP){
            dismiss();
        }
        return true;
    }
}
