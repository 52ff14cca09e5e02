package com.veltaria.mo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseTabActivity;
import com.veltaria.mo.event.ShortcutSavedEvent;
import com.veltaria.mo.fragment.MyAppFragment;
import com.veltaria.mo.fragment.ShortFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 为一个快捷键(extra "number" = 0..3)选择功能或应用：
 * "功能"页是ShortFragment，"应用"页是MyAppFragment。两个页面自己读取number，
 * 保存后发出IconEntry并结束本界面。从这里打开的导航键、快捷文件、扫一扫设置页
 * 保存时发出ShortcutSavedEvent，本界面随之结束。
 */
public class SelectAppActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        // 键号从1开始显示
        titleView.setText(getString(R.string.select_app_title, getIntent().getIntExtra("number", 0) + 1));
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_see_everyday).setOnClickListener(this);
        setPages((ViewPager) findViewById(R.id.vp_select_app), new TextView[]{(TextView) findViewById(R.id.tv_tab_function),
                (TextView) findViewById(R.id.tv_tab_app)}, new ShortFragment(), new MyAppFragment());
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
    public void onShortcutSaved(ShortcutSavedEvent event) {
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
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            finish();
        }
    }
}
