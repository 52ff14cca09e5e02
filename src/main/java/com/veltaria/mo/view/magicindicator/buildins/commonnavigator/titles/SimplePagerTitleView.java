package com.veltaria.mo.view.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.veltaria.mo.view.magicindicator.buildins.UIUtil;
import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.base.PagerTitleView;

/**
 * 文字标题: 选中过半时换成选中色.
 */
public class SimplePagerTitleView extends TextView implements PagerTitleView {
    protected int normalColor;
    protected int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = UIUtil.dipToPx(context, 10.0);
        setPadding(padding, 0, padding, 0);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelectFraction(float fraction) {
        setTextColor(fraction >= 0.5f ? selectedColor : normalColor);
    }

    @Override
    public int getContentLeft() {
        return (getWidth() - (int) getPaint().measureText(getText().toString())) / 2;
    }

    @Override
    public int getContentRight() {
        return getContentLeft() + (int) getPaint().measureText(getText().toString());
    }
}
