package com.veltaria.mo.view.magicindicator.buildins.commonnavigator.base;

/**
 * 导航条上的一个标题, 必须是一个 View.
 */
public interface PagerTitleView {

    /**
     * 选中程度: 1 为完全选中 (页面完全显示), 0 为未选中, 翻页时在两者之间.
     */
    void onSelectFraction(float fraction);

    /**
     * 文字内容的左右边界, 相对于标题自身的左边.
     */
    int getContentLeft();

    int getContentRight();
}
