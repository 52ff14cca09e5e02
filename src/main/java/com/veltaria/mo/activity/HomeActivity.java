package com.veltaria.mo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.fragment.MineFragment;
import com.veltaria.mo.fragment.ShortCutHomeFragment;
import com.veltaria.mo.fragment.ToolFragment;
import com.veltaria.mo.service.FloatWindowService;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：快捷键、工具、我的 三个页面，底部标签切换
 */
public class HomeActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private TextView[] tabs;
    private List<BaseFragment> fragments;

    class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        viewPager = (ViewPager) findViewById(R.id.vp_home);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_shortcut), (TextView) findViewById(R.id.tv_tab_tool),
                (TextView) findViewById(R.id.tv_tab_mine)};
        fragments = new ArrayList<BaseFragment>();
        fragments.add(new ShortCutHomeFragment());
        fragments.add(new ToolFragment());
        fragments.add(new MineFragment());
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        onPageSelected(0);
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

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.main_color_blue : R.color.gray));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
