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
import com.veltaria.mo.event.EmptyStubS;
import com.veltaria.mo.fragment.MyAppFragment;
import com.veltaria.mo.fragment.ShortFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 为一个快捷键(extra "number" = 0..3)选择功能或应用：
 * "功能"页是ShortFragment，"应用"页是MyAppFragment。两个页面自己读取number，
 * 保存后发出IconEntry并结束本界面。从这里打开的导航键、快捷文件、扫一扫设置页
 * 保存时发出EmptyStubS，本界面随之结束。
 */
public class SelectAppActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private TextView[] tabs;
    private List<Fragment> fragments;

    class SelectPagerAdapter extends FragmentPagerAdapter {

        public SelectPagerAdapter(FragmentManager fm) {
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
        setContentView(R.layout.activity_select_app);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        // 键号从1开始显示
        titleView.setText(getString(R.string.select_app_title, getIntent().getIntExtra("number", 0) + 1));
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_see_everyday).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_select_app);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_function), (TextView) findViewById(R.id.tv_tab_app)};
        fragments = new ArrayList<Fragment>();
        fragments.add(new ShortFragment());
        fragments.add(new MyAppFragment());
        viewPager.setAdapter(new SelectPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        onPageSelected(0);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 子设置页已保存了该快捷键
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShortcutSaved(EmptyStubS event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
            return;
        }
        if (v.getId() == R.id.tv_see_everyday) {
            // 天天看：选中的网页绑定到本快捷键
            startActivityForResult(new Intent(this, SeeEveryDayActivity.class)
                    .putExtra("number", getIntent().getIntExtra("number", 0)), 0);
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            finish();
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
