/*
 * Full-screen guide overlay for marking that inflates the guide layout, fills the window and
 * closes when a touch ends. changeGuideImage picks the hand image for portrait or landscape; the
 * constructor does not call it, so the owner decides when it runs.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.base.BasePopWindow;
import com.drabefen.fastmeetingcloud.util.ScreenUtils;

public class MarkFragmentGuidePopupWindow extends BasePopWindow implements View.OnTouchListener {

    ImageView guideHand;
    TextView guideTip;

    private Context context;
    private View rootView;

    /**
     * The base class's init steps run in order after setContentView, since initViews looks up
     * children of rootView.
     */
    public MarkFragmentGuidePopupWindow(Context context){
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.guide_mark_fragment,null);
        setContentView(rootView);
        initViews();
        initValues();
        initListeners();
    }

    @Override
    protected void initViews(Object... objects) {
        guideTip = rootView.findViewById(R.id.mark_guide_tip);
        guideHand = rootView.findViewById(R.id.mark_guide_hand);
        initWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0);
    }

    @Override
    protected void initValues(Object... objects) {

    }

    @Override
    protected void initListeners(Object... objects) {
        rootView.setOnTouchListener(this);
    }

    public void changeGuideImage(){
        // Orientation is read at call time, so calling again after a rotation picks the matching
        // drawable.
        if (ScreenUtils.isPortrait(context)){
            guideHand.setImageResource(R.drawable.mark_guide_port);
        }else {
            guideHand.setImageResource(R.drawable.mark_guide_land);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every event so touches never reach views beneath; only the lift of a
        // finger dismisses.
        if (event.getAction() == MotionEvent.ACTION_UP){
            dismiss();
        }
        return true;
    }
}
