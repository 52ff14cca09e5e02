package com.veltaria.mo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView：滚动时回调位置变化，到达顶部或底部时另行通知
 */
public class HomeScrollView extends ScrollView {

    public interface ScrollStateListener {
        void onScrollToTop();

        void onScrollToBottom();

        void onScrollChanged(HomeScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private ScrollStateListener listener;

    public HomeScrollView(Context context) {
        super(context);
    }

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(ScrollStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener == null) {
            return;
        }
        listener.onScrollChanged(this, x, y, oldX, oldY);
        if (y <= 0) {
            listener.onScrollToTop();
        } else {
            View child = getChildAt(0);
            if (child != null && y + getHeight() >= child.getMeasuredHeight()) {
                listener.onScrollToBottom();
            }
        }
    }
}
