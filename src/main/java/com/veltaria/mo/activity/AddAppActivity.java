package com.veltaria.mo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.fragment.ClassifyFragment;
import com.veltaria.mo.fragment.HotFragment;
import com.veltaria.mo.fragment.SuggestFragment;

/**
 * 添加小应用：热门、推荐、分类 三个页面。页面中添加应用后自行 setResult(200)，小应用界面据此重建
 */
public class AddAppActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private TextView[] tabs;
    private final Fragment[] fragments = new Fragment[]{new HotFragment(), new SuggestFragment(), new ClassifyFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app);
        findViewById(R.id.tv_back).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_add_app);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_hot), (TextView) findViewById(R.id.tv_tab_suggest),
                (TextView) findViewById(R.id.tv_tab_classify)};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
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
        if (v.getId() == R.id.tv_back) {
            finish();
            return;
        }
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
