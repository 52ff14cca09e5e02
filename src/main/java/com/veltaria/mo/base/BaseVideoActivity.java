package com.veltaria.mo.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 视频播放界面基类：依次加载布局、查找控件、设置监听、初始化播放器；
 * 控件点击交给 onControlClick。
 */
public abstract class BaseVideoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViews();
        bindListeners();
        setupPlayer();
    }

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected abstract void bindListeners();

    protected abstract void setupPlayer();

    protected abstract void onControlClick(View v);

    @Override
    public void onClick(View v) {
        onControlClick(v);
    }
}
