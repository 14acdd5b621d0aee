/*
 * A RecyclerView that can cap its measured height at mMaxHeight pixels; otherwise it measures
 * exactly like its parent.
 */
package net.elnofen.communityclient.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * Zero or less leaves measuring unchanged. Nothing assigns it, so it stays 0.
     */
    private int mMaxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mMaxHeight > 0) {
            // AT_MOST lets the list be shorter than the cap but never taller. For example, with a
            // cap of 400 and content needing 250, it measures 250; with content needing 900, it
            // measures 400 and scrolls.
            heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight,
                    MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
