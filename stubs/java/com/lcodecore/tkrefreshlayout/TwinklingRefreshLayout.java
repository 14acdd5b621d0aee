// Stand-in for TwinklingRefreshLayout 1.0.x (com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout): a
// FrameLayout around one content view. Pulling down at the top of the content refreshes, pulling up at
// its bottom loads more; startRefresh() and startLoadMore() do the same without a gesture.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private final int triggerHeight;
    private float downY;
    private int dragMode = DRAG_NONE;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(IHeaderView header) {
        if (headerView != null) removeView(headerView.getView());
        headerView = header;
        View view = header.getView();
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, Gravity.TOP));
    }

    public void setBottomView(IBottomView bottom) {
        if (bottomView != null) removeView(bottomView.getView());
        bottomView = bottom;
        View view = bottom.getView();
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    // Fling bounce is not drawn, so these two settings have nothing to change.
    public void setEnableOverScroll(boolean enable) {
    }

    public void setOverScrollRefreshShow(boolean show) {
    }

    public void startRefresh() {
        if (refreshing || loadingMore) return;
        refreshing = true;
        View content = getContent();
        if (content != null) content.setTranslationY(triggerHeight);
        if (headerView != null) {
            headerView.getView().setVisibility(VISIBLE);
            headerView.startAnim();
        }
        if (listener != null) listener.onRefresh(this);
    }

    public void startLoadMore() {
        if (refreshing || loadingMore || !enableLoadmore) return;
        loadingMore = true;
        View content = getContent();
        if (content != null) content.setTranslationY(-triggerHeight);
        if (bottomView != null) {
            bottomView.getView().setVisibility(VISIBLE);
            bottomView.startAnim();
        }
        if (listener != null) listener.onLoadMore(this);
    }

    public void finishRefreshing() {
        refreshing = false;
        resetViews();
    }

    public void finishLoadmore() {
        loadingMore = false;
        resetViews();
    }

    /**
     * The content snaps back to its place at once, with no animation, where the library animates
     * the return.
     */
    private void resetViews() {
        View content = getContent();
        if (content != null) content.setTranslationY(0);
        if (headerView != null) {
            headerView.getView().setVisibility(GONE);
            headerView.reset();
        }
        if (bottomView != null) {
            bottomView.getView().setVisibility(GONE);
            bottomView.reset();
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((headerView == null || child != headerView.getView())
                    && (bottomView == null || child != bottomView.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || refreshing || loadingMore) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY() - downY, content);
            default:
                break;
        }
        return false;
    }

    private boolean startDrag(float dy, View content) {
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            dragMode = DRAG_DOWN;
        } else if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            dragMode = DRAG_UP;
        }
        return dragMode != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || refreshing || loadingMore) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragMode = DRAG_NONE;
            return true;
        }
        if (dragMode == DRAG_NONE && (ev.getActionMasked() != MotionEvent.ACTION_MOVE
                || !startDrag(ev.getY() - downY, content))) {
            return true;
        }
        // The offset is simply half the finger's travel, capped at twice triggerHeight, and a
        // release at triggerHeight or beyond starts the action with the content jumping to place,
        // while the library pulls with its own damping and slides the content.
        float offset = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_DOWN) {
                    offset = Math.max(0, Math.min(offset, triggerHeight * 2));
                    content.setTranslationY(offset);
                    if (headerView != null) {
                        headerView.getView().setVisibility(VISIBLE);
                        headerView.onPullingDown(offset / triggerHeight);
                    }
                } else {
                    offset = Math.min(0, Math.max(offset, -triggerHeight * 2));
                    content.setTranslationY(offset);
                    if (bottomView != null) {
                        bottomView.getView().setVisibility(VISIBLE);
                        bottomView.onPullingUp(-offset / triggerHeight);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = dragMode;
                dragMode = DRAG_NONE;
                boolean reached = Math.abs(offset) >= triggerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (reached && mode == DRAG_DOWN && offset > 0) {
                    startRefresh();
                } else if (reached && mode == DRAG_UP && offset < 0) {
                    startLoadMore();
                } else {
                    resetViews();
                }
                return true;
            default:
                return true;
        }
    }
}
