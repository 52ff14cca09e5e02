// Stand-in for TwinklingRefreshLayout: a FrameLayout around a scrolling view that, when the user
// pulls up with the content already at its end, shows the footer view and asks the listener to
// load more, until finishLoadmore(). No pull-down refresh or over-scroll bounce is drawn.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private RefreshListenerAdapter listener;
    private IBottomView bottomView;
    private int bottomHeight;
    private boolean enableLoadmore = true;
    private boolean loadingMore;
    private float downY;
    private final int touchSlop;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bottomHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** Pull-down refresh is not drawn by this stand-in; the callers only turn it off. */
    public void setEnableRefresh(boolean enable) {
    }

    /** Over-scroll bounce is not drawn by this stand-in; the callers only turn it off. */
    public void setEnableOverScroll(boolean enable) {
    }

    public void setOverScrollHeight(int height) {
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setBottomHeight(int height) {
        bottomHeight = height;
        if (bottomView != null) {
            bottomView.getView().getLayoutParams().height = height;
            bottomView.getView().requestLayout();
        }
    }

    public void setBottomView(IBottomView view) {
        if (bottomView != null) {
            removeView(bottomView.getView());
        }
        bottomView = view;
        view.getView().setVisibility(GONE);
        addView(view.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
    }

    /** Shows the footer and asks the listener for more, unless load-more is off or already running. */
    public void startLoadMore() {
        if (!enableLoadmore || loadingMore || listener == null) {
            return;
        }
        loadingMore = true;
        if (bottomView != null) {
            bottomView.getView().setVisibility(VISIBLE);
            bottomView.startAnim(bottomHeight, bottomHeight);
        }
        listener.onLoadMore(this);
    }

    public void finishLoadmore() {
        loadingMore = false;
        if (bottomView != null) {
            bottomView.onFinish();
            bottomView.getView().setVisibility(GONE);
            bottomView.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop) {
            View content = getChildCount() > 0 ? getChildAt(0) : null;
            if (content != null && !content.canScrollVertically(1)) {
                startLoadMore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
