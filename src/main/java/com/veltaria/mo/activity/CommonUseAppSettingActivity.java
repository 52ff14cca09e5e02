/*
 * Settings page for the common or recent apps list that opens the black and white list screen and
 * can reset the recent list. initData inflates the layout and titles the page from the
 * change_common_recent_app preference (1 means common apps, otherwise recent apps), and afterInit
 * registers this activity as click listener for the three rows. onClick sends the must-show row to
 * data_type 2 and the none-show row to data_type 1, while the clear row records a timestamp and
 * recomputes the dialog's list on a worker thread.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.CommonUseAppDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 常用应用设置页面
 */
public class CommonUseAppSettingActivity extends BaseActivity  {
    private RelativeLayout mustShowLayout;
    private RelativeLayout noneShowLayout;
    private RelativeLayout clearLayout;
    private TextView clearText;
    /**
     * Created with the activity on the main thread, so runnables posted from the worker thread run
     * on the main thread, where the toast can be shown.
     */
    private Handler handler=new Handler();


    @Override
    protected void initData() {
        addContentView(R.layout.activity_common_use_setting);
        mustShowLayout = (RelativeLayout) findViewById(R.id.rl_common_app_must_show);
        noneShowLayout = (RelativeLayout) findViewById(R.id.rl_common_app_none_show);
        clearLayout = (RelativeLayout) findViewById(R.id.rl_common_app_clear);
        clearText = (TextView) findViewById(R.id.tv_clear_common);

        int whetherCommon = (Integer) SpUtils.getPref(this, "change_common_recent_app",1);

        if (whetherCommon == 1) {
            setTitle2("常用应用");
            clearText.setText("清空常用应用列表");
        } else {
            setTitle2("最近应用");
            clearText.setText("清空最近应用列表");
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterInit() {
        // Listeners are attached here rather than in initListeners, and onClick below handles all
        // three rows.
        mustShowLayout.setOnClickListener(this);
        noneShowLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.rl_common_app_must_show:
                Intent intentMust=new Intent(this,CommonBlackAndeWhiteActivity.class);
                intentMust.putExtra("data_type", 2);
                // With SINGLE_TOP, an instance already on top of the task receives the intent
                // instead of a new one being created.
                intentMust.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentMust);
                break;

            case R.id.rl_common_app_none_show:
                Intent intentNone=new Intent(this,CommonBlackAndeWhiteActivity.class);
                intentNone.putExtra("data_type", 1);
                intentNone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentNone);
                break;

            case R.id.rl_common_app_clear:
                // The clear time is saved before the worker thread starts, so the recomputation
                // below runs after it is stored.
                SpUtils.putPref(MoApplication.getInstance(), "clear_common_use_time",Long.valueOf(System.currentTimeMillis()));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Recomputed off the main thread and assigned straight to the static
                            // field the dialog reads.
                            CommonUseAppDialog.recentApps = ShortCutUtils.getRecentApps();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(CommonUseAppSettingActivity.this,"已清空列表",Toast.LENGTH_SHORT);
                                    // Toast.makeText returns a Toast, so this test is false and
                                    // the toast is shown through VdsAgent.showToast.
                                    if (!(toast instanceof Toast)) {
                                        toast.show();
                                    } else {
                                        VdsAgent.showToast(toast);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            // A failure is only printed, and no toast is shown in that case.
                            e.printStackTrace();
                        }

                    }
                }).start();
                break;
            default:
                break;
        }
    }
}
