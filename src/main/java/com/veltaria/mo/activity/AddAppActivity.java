package com.veltaria.mo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseTabActivity;
import com.veltaria.mo.fragment.ClassifyFragment;
import com.veltaria.mo.fragment.HotFragment;
import com.veltaria.mo.fragment.SuggestFragment;

/**
 * 添加小应用：热门、推荐、分类 三个页面。页面中添加应用后自行 setResult(200)，小应用界面据此重建
 */
public class AddAppActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app);
        findViewById(R.id.tv_back).setOnClickListener(this);
        setPages((ViewPager) findViewById(R.id.vp_add_app), new TextView[]{(TextView) findViewById(R.id.tv_tab_hot),
                (TextView) findViewById(R.id.tv_tab_suggest), (TextView) findViewById(R.id.tv_tab_classify)},
                new HotFragment(), new SuggestFragment(), new ClassifyFragment());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
            return;
        }
        super.onClick(v);
    }
}
