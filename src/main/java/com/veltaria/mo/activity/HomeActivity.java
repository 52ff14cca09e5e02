package com.veltaria.mo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseTabActivity;
import com.veltaria.mo.fragment.MineFragment;
import com.veltaria.mo.fragment.ShortCutHomeFragment;
import com.veltaria.mo.fragment.ToolFragment;
import com.veltaria.mo.service.FloatWindowService;

/**
 * 首页：快捷键、工具、我的 三个页面，底部标签切换
 */
public class HomeActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setPages((ViewPager) findViewById(R.id.vp_home), new TextView[]{(TextView) findViewById(R.id.tv_tab_shortcut),
                (TextView) findViewById(R.id.tv_tab_tool), (TextView) findViewById(R.id.tv_tab_mine)},
                new ShortCutHomeFragment(), new ToolFragment(), new MineFragment());
        viewPager.setOffscreenPageLimit(3);
        handleAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 片段从宿主读取 Capture_result，保持 intent 为最新
        setIntent(intent);
        handleAction(intent);
    }

    /**
     * 从设置页授权返回（action "back"）后重新启动按键服务
     */
    private void handleAction(Intent intent) {
        if ("back".equals(intent.getAction())) {
            startService(new Intent(this, FloatWindowService.class));
        }
    }
}
