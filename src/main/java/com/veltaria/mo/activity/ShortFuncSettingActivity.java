/*
 * Menu screen that opens four sub-settings screens from its rows and shows which app list the
 * quick function uses. initListeners reads the change_common_recent_app preference and labels the
 * common-app row from it. afterInit then sends all four row clicks to onClick, which starts the
 * matching activity.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.utils.SpUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ShortFuncSettingActivity extends BaseActivity {

    private RelativeLayout rlFirstFileSetting;
    private RelativeLayout rlRecord;
    private RelativeLayout rlCommonApp;
    private RelativeLayout rlCamouflage;
    private TextView tvCommonApp;
    private Handler handler=new Handler();

    @Override
    protected void initData() {
        setTitle2("快捷功能设置");
        addContentView(R.layout.activity_short_func_setting);
        rlRecord = (RelativeLayout) findViewById(R.id.rl_record);
        rlCommonApp = (RelativeLayout) findViewById(R.id.rl_common_app);
        rlCamouflage = (RelativeLayout) findViewById(R.id.rl_camouflags_call);
        tvCommonApp = (TextView) findViewById(R.id.tv_common_app);
        rlFirstFileSetting = (RelativeLayout) findViewById(R.id.rl_first_file_setting);
    }

    @Override
    protected void initListeners() {
        // The value defaults to 1 when unset. 1 gives the common-apps label and any other value
        // gives the recent-apps label; for example, 2 shows recent apps. The label is read only
        // during this setup step.
        int appNum = (int) SpUtils.getPref(ShortFuncSettingActivity.this, "change_common_recent_app", 1);
        if (appNum == 1) {
            tvCommonApp.setText("常用应用");
        } else {
            tvCommonApp.setText("最近应用");
        }
    }

    @Override
    protected void afterInit() {
        rlRecord.setOnClickListener(this);
        rlCommonApp.setOnClickListener(this);
        rlCamouflage.setOnClickListener(this);
        rlFirstFileSetting.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The braces give this case its own scope, so the next case can declare another
            // variable named intent.
            case R.id.rl_record: {
                //录音
                Intent intent = new Intent(ShortFuncSettingActivity.this, RecordSettingActivity.class);
                // Three rows launch their screen with NEW_TASK and SINGLE_TOP; the file-setting
                // row starts its screen with a plain intent and no flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            break;
            case R.id.rl_common_app:
                //常用最近应用设置
                Intent intent = new Intent(ShortFuncSettingActivity.this, CommonUseAppSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.rl_camouflags_call:
                //伪呼编辑
                Intent intent1 = new Intent(ShortFuncSettingActivity.this, CamouflagSettingActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                break;
            case R.id.rl_first_file_setting:
                startActivity(new Intent(ShortFuncSettingActivity.this,QuickFileSettingActivity.class));
                break;
        }
    }
}
