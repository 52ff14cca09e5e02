package com.veltaria.mo.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.veltaria.mo.R;

/**
 * 标签分页界面基类：每个标签对应一个页面，点击标签切换页面，当前标签高亮
 */
public abstract class BaseTabActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    protected ViewPager viewPager;
    private TextView[] tabs;

    protected void setPages(ViewPager pager, TextView[] tabViews, final Fragment... pages) {
        viewPager = pager;
        tabs = tabViews;
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }
        });
        viewPager.addOnPageChangeListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        onPageSelected(0);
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
