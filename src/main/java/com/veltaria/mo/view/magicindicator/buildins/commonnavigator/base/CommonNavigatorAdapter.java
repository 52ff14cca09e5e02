package com.veltaria.mo.view.magicindicator.buildins.commonnavigator.base;

import android.content.Context;

/**
 * 为 CommonNavigator 提供标题和指示器.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    /**
     * 返回 null 表示不画指示器.
     */
    public abstract PagerIndicator getIndicator(Context context);
}
