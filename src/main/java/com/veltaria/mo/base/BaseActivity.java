package com.veltaria.mo.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltaria.mo.R;

/**
 * 界面基类：顶部标题栏 + 内容区。
 * 子类在 initData 中用 addContentView 放入自己的布局，之后依次调用 initListeners、afterInit。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /** 标题栏 */
    protected View titleBar;
    /** 标题 */
    protected TextView titleView;
    /** 返回按钮 */
    protected TextView backButton;
    /** 标题栏右侧按钮，默认隐藏 */
    protected TextView settingButton;
    /** 手机型号 */
    protected String model;
    /** 手机厂商（大写） */
    protected String rom;

    private FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base);
        titleBar = findViewById(R.id.layout_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (TextView) findViewById(R.id.tv_back);
        settingButton = (TextView) findViewById(R.id.tv_setting);
        contentLayout = (FrameLayout) findViewById(R.id.fl_base_content);
        model = MoApplication.getInstance().getModel();
        rom = MoApplication.getInstance().getRom().toUpperCase();

        // 返回按钮走与系统返回键相同的处理
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initData();
        initListeners();
        afterInit();
    }

    /**
     * 初始化界面与数据（在此调用 addContentView）
     */
    protected abstract void initData();

    /**
     * 设置监听
     */
    protected abstract void initListeners();

    /**
     * 初始化完成后的处理
     */
    protected abstract void afterInit();

    /**
     * 把布局加入标题栏下方的内容区
     */
    public void addContentView(int layoutId) {
        LayoutInflater.from(this).inflate(layoutId, contentLayout, true);
    }

    public void setTitle2(String title) {
        titleView.setText(title);
    }

    public void setBackVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setTitleBarVisibility(int visibility) {
        titleBar.setVisibility(visibility);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }
}
