package com.veltaria.mo.view.magicindicator.buildins.commonnavigator.base;

import android.graphics.Rect;

import java.util.List;

/**
 * 跟随页面移动的指示器, 必须是一个 View; 铺满所有标题的宽度, 画在标题之上.
 */
public interface PagerIndicator {

    /**
     * 各标题的边界 (titles) 与其文字内容的边界 (contents), 坐标相对于指示器.
     */
    void setTitleBounds(List<Rect> titles, List<Rect> contents);

    /**
     * position 为当前页, offset 为向下一页滑过的比例 (0..1).
     */
    void onPageScrolled(int position, float offset);
}
