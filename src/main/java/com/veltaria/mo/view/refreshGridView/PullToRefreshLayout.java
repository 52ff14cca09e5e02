package com.veltaria.mo.view.refreshGridView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：第一个子 View 为内容（PullableGridView），
 * 内容在顶部时下拉超过刷新距离松手触发 onRefresh，在底部时上拉超过距离松手触发 onLoadMore，
 * 调用方完成后用 finishRefresh / finishLoadMore 收回
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** 刷新结果：成功 */
    public static final int SUCCEED = 0;
    /** 刷新结果：失败 */
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private int state = INIT;
    private OnRefreshListener listener;
    private TextView headView;
    private TextView footView;
    /** 内容的偏移：正数为下拉，负数为上拉 */
    private float offset;
    private float lastY;
    private boolean pulling;
    private final float refreshDist;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshDist = 60 * context.getResources().getDisplayMetrics().density;
        headView = createTip(context, Gravity.TOP);
        footView = createTip(context, Gravity.BOTTOM);
    }

    private TextView createTip(Context context, int gravity) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(Color.DKGRAY);
        tip.setVisibility(View.GONE);
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, (int) refreshDist, gravity));
        return tip;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新结束，收回头部
     */
    public void finishRefresh(int refreshResult) {
        reset();
    }

    /**
     * 加载结束，收回底部
     */
    public void finishLoadMore() {
        reset();
    }

    private void reset() {
        state = INIT;
        offset = 0;
        updateViews();
    }

    /** 内容为 XML 中放入的那个子 View（头部、底部提示之外） */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != footView) {
                return child;
            }
        }
        return null;
    }

    private boolean canPullDown(View content) {
        return content instanceof PullableGridView && ((PullableGridView) content).canPullDown();
    }

    private boolean canPullUp(View content) {
        return content instanceof PullableGridView && ((PullableGridView) content).canPullUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (state != INIT) {
            return super.dispatchTouchEvent(ev);
        }
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                offset = 0;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (offset > 0 || (offset == 0 && dy > 0 && canPullDown(content))) {
                    offset = Math.max(0, offset + dy);
                } else if (offset < 0 || (offset == 0 && dy < 0 && canPullUp(content))) {
                    offset = Math.min(0, offset + dy);
                }
                if (offset != 0) {
                    if (!pulling) {
                        // 开始拉动后，取消内容自身的滚动与点击
                        pulling = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    updateViews();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 松手：超过刷新距离则刷新或加载，否则收回 */
    private void release() {
        if (offset >= refreshDist) {
            state = REFRESHING;
            offset = refreshDist;
            updateViews();
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (offset <= -refreshDist) {
            state = LOADING;
            offset = -refreshDist;
            updateViews();
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            reset();
        }
    }

    private void updateViews() {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        headView.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        footView.setVisibility(offset < 0 ? View.VISIBLE : View.GONE);
        if (state == REFRESHING) {
            headView.setText("正在刷新...");
        } else {
            headView.setText(offset >= refreshDist ? "释放立即刷新" : "下拉刷新");
        }
        if (state == LOADING) {
            footView.setText("正在加载...");
        } else {
            footView.setText(offset <= -refreshDist ? "释放立即加载" : "上拉加载更多");
        }
    }
}
