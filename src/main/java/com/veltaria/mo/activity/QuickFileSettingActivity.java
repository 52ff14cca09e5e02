/*
 * Settings screen with one toggle, the "headset_open_music" preference, which defaults to true.
 * initListeners sets the checkbox from the stored value; each tap on the row flips the stored
 * value and sets the checkbox to match.
 */
package com.veltaria.mo.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.utils.SpUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class QuickFileSettingActivity extends BaseActivity {

    private RelativeLayout headsetLayout;
    private CheckBox musicCheckBox;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_qucik_file_setting);
        setTitle2("快捷文件夹设置");
        headsetLayout = (RelativeLayout) findViewById(R.id.rl_headset_music);
        musicCheckBox = (CheckBox) findViewById(R.id.cb_headset_music);
    }

    @Override
    protected void initListeners() {
        // The preference defaults to true, so the box starts checked until it is first turned off.
        boolean isOpen = (boolean) SpUtils.getPref(this, "headset_open_music", true);
        if (isOpen) {
            musicCheckBox.setChecked(true);
        } else {
            musicCheckBox.setChecked(false);
        }

    }

    @Override
    protected void afterInit() {
        headsetLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.rl_headset_music:

            // The toggle reads the stored preference, not the checkbox, so the saved value decides
            // the new state and the checkbox is set to match it.
            boolean isOpen = (boolean) SpUtils.getPref(this, "headset_open_music", true);
            if (isOpen) {
                musicCheckBox.setChecked(false);
                SpUtils.putPref(this, "headset_open_music", false);

            } else {
                musicCheckBox.setChecked(true);
                SpUtils.putPref(this, "headset_open_music", true);
            }

            break;

        default:
            break;
        }
    }

}
