/*
 * A GridLayoutManager whose vertical scrolling can be switched off at runtime through
 * setScrollEnabled; every other behaviour comes from the parent.
 */
package net.elnofen.communityclient.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class CustomLinearLayoutManager extends GridLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }



    /**
     * 设置是否可以滑动
     * @param flag
     */
    public void setScrollEnabled(boolean flag){
        this.isScrollEnabled = flag;
    }

    /**
     * Scrolling is allowed only when both the flag and the parent agree. In a horizontal layout
     * the parent already returns false, and horizontal scrolling is never affected by the flag.
     */
    @Override
    public boolean canScrollVertically() {
        //是否可滑动
        return isScrollEnabled && super.canScrollVertically();    //isScrollEnabled标志位初始化为true
    }

    public CustomLinearLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


}
