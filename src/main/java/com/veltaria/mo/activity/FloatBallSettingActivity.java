/*
 * Shows two switches, full-screen hide and avoid-keyboard, each backed by a boolean in
 * SettingsUtils. initListeners checks each box whose stored value is true, and a tap on a row
 * flips the stored value and its checkbox together. The stored value, not the checkbox, decides
 * which way a tap goes.
 */
package com.veltaria.mo.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.utils.SettingsUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 悬浮球设置Activity
 */
public class FloatBallSettingActivity extends BaseActivity {

    private CheckBox fullscreenHideCheck, avoidKeyboardCheck;
    private RelativeLayout fullscreenHideLayout, avoidKeyboardLayout;

    @Override
    protected void initData() {
        setTitle2("悬浮球设置"); // 设置标题
        addContentView(R.layout.activity_floatball_setting);

        fullscreenHideLayout = (RelativeLayout) findViewById(R.id.rl_fullscreen_hide);
        fullscreenHideCheck = (CheckBox) findViewById(R.id.cb_fullscreen_hide);
        avoidKeyboardLayout = (RelativeLayout) findViewById(R.id.rl_avoid_keybroad);
        avoidKeyboardCheck = (CheckBox) findViewById(R.id.cb_avoid_keybroad);
    }

    @Override
    protected void initListeners() {
        try {
            // Only ever checks the box; an exception while reading is caught, leaving the box in
            // whatever state it already had.
            if (SettingsUtils.isFullscreenHide(this)) { // 全屏隐藏
                fullscreenHideCheck.setChecked(true);
            }
        } catch (Exception e) {
        }
        if (SettingsUtils.getAvoidKeybroad(this)) { // 避开键盘
            avoidKeyboardCheck.setChecked(true);
        }
    }

    @Override
    protected void afterInit() {
        // Passes this activity as the click listener, so taps on either row arrive in onClick
        // below.
        fullscreenHideLayout.setOnClickListener(this);
        avoidKeyboardLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the GrowingIO agent first.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.rl_fullscreen_hide: {
                try {
                    // Reads the stored value and writes its opposite, keeping the checkbox in
                    // step; an exception from SettingsUtils is caught and ends the tap.
                    if (SettingsUtils.isFullscreenHide(this)) {// 已开启
                        fullscreenHideCheck.setChecked(false);
                        SettingsUtils.setFullscreenHide(this, false);
                    } else {
                        fullscreenHideCheck.setChecked(true);
                        SettingsUtils.setFullscreenHide(this, true);
                    }
                } catch (Exception e) {
                }
                return;
            }
            case R.id.rl_avoid_keybroad: {
                // Same flip for avoid-keyboard, but without a try block around the SettingsUtils
                // calls.
                if (SettingsUtils.getAvoidKeybroad(this)) {// 已开启
                    avoidKeyboardCheck.setChecked(false);
                    SettingsUtils.setAvoidKeybroad(this, false);
                } else {
                    avoidKeyboardCheck.setChecked(true);
                    SettingsUtils.setAvoidKeybroad(this, true);
                }
                return;
            }
            default: {
                return;
            }
        }
    }
}
