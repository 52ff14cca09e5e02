/*
 * A ListView that always measures its height against a very large AT_MOST bound, so it reports the
 * full height of all its rows instead of a clipped, scrollable height.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CacheFileListView extends ListView {
    public CacheFileListView(Context context) {
        super(context);
    }

    public CacheFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheFileListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with the largest AT_MOST height so that all rows are laid out
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The shift is needed because a MeasureSpec keeps its mode in the top two bits, so the
        // size must fit in the remaining 30.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
