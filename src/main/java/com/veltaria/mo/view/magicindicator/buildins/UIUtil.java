package com.veltaria.mo.view.magicindicator.buildins;

import android.content.Context;

public class UIUtil {

    /**
     * dp 转像素, 四舍五入
     */
    public static int dipToPx(Context context, double dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
