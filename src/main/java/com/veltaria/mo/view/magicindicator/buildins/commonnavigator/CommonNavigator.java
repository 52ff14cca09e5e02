package com.veltaria.mo.view.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.base.CommonNavigatorAdapter;
import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.base.PagerIndicator;
import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.base.PagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滚动的标题条: 一排标题, 其上叠一个指示器; 翻页时标题变色, 指示器跟随,
 * 当前标题滚到中间.
 */
public class CommonNavigator extends FrameLayout {
    private final HorizontalScrollView scrollView;
    private final FrameLayout contentLayout;
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private PagerIndicator indicator;
    private final List<PagerTitleView> titleViews = new ArrayList<>();
    private int currentPosition;
    private float currentOffset;
    private boolean scrolling;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        contentLayout = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(titleContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        titleContainer.removeAllViews();
        titleViews.clear();
        if (indicator != null) {
            contentLayout.removeView((View) indicator);
            indicator = null;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            PagerTitleView titleView = adapter.getTitleView(getContext(), i);
            titleViews.add(titleView);
            titleContainer.addView((View) titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            contentLayout.addView((View) indicator, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        onPageScrolled(currentPosition, currentOffset);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator != null) {
            List<Rect> titles = new ArrayList<>();
            List<Rect> contents = new ArrayList<>();
            for (PagerTitleView titleView : titleViews) {
                View view = (View) titleView;
                titles.add(new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
                contents.add(new Rect(view.getLeft() + titleView.getContentLeft(), view.getTop(),
                        view.getLeft() + titleView.getContentRight(), view.getBottom()));
            }
            indicator.setTitleBounds(titles, contents);
        }
        scrollToCurrent();
    }

    public void onPageScrolled(int position, float offset) {
        currentPosition = position;
        currentOffset = offset;
        for (int i = 0; i < titleViews.size(); i++) {
            float fraction = 0f;
            if (i == position) {
                fraction = 1f - offset;
            } else if (i == position + 1) {
                fraction = offset;
            }
            titleViews.get(i).onSelectFraction(fraction);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, offset);
        }
        scrollToCurrent();
    }

    public void onPageSelected(int position) {
        // 翻页动画中由 onPageScrolled 带到该页; 静止时 (如直接切页) 立即落到该页
        if (!scrolling) {
            onPageScrolled(position, 0f);
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrolling = state != ViewPager.SCROLL_STATE_IDLE;
    }

    // 让当前标题 (翻页中则为两标题间的插值位置) 居中
    private void scrollToCurrent() {
        if (titleViews.isEmpty() || scrollView.getWidth() == 0) {
            return;
        }
        int index = Math.min(Math.max(currentPosition, 0), titleViews.size() - 1);
        View current = (View) titleViews.get(index);
        float center = (current.getLeft() + current.getRight()) / 2f;
        if (index + 1 < titleViews.size()) {
            View next = (View) titleViews.get(index + 1);
            center += ((next.getLeft() + next.getRight()) / 2f - center) * currentOffset;
        }
        scrollView.scrollTo((int) (center - scrollView.getWidth() / 2f), 0);
    }
}
