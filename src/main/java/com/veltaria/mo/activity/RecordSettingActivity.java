/*
 * Shows and toggles the stored setting for whether a recording dialog appears: initListeners
 * copies the stored flag into the checkbox, and tapping the row flips both the stored flag and the
 * checkbox.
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

public class RecordSettingActivity extends BaseActivity {
    private RelativeLayout recordDialogLayout;
    private CheckBox recordDialogCheckBox;
    private boolean recordDialogEnabled;

    @Override
    protected void initData() {
        setTitle2("录音");
        addContentView(R.layout.activity_record_setting);
        recordDialogLayout = (RelativeLayout) findViewById(R.id.rl_record_show_dialog);
        recordDialogCheckBox = (CheckBox) findViewById(R.id.cb_record_show_dialog);
    }

    @Override
    protected void initListeners() {
        // The checkbox only displays the flag; it is set here and on each row tap, and this class
        // gives it no listener of its own.
        recordDialogEnabled = SettingsUtils.getShowRecordDialog(this);
        if (recordDialogEnabled) {
            recordDialogCheckBox.setChecked(true);
        } else {
            recordDialogCheckBox.setChecked(false);
        }
    }

    @Override
    protected void afterInit() {
        recordDialogLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_record_show_dialog: //显示录音弹窗
                // The flag is read from storage again on each tap instead of trusting the field,
                // so the flip starts from the stored value: true becomes false and false becomes
                // true.
                recordDialogEnabled = SettingsUtils.getShowRecordDialog(this);
                if (recordDialogEnabled) {
                    recordDialogCheckBox.setChecked(false);
                    SettingsUtils.setShowRecordDialog(this, false);
                } else {
                    recordDialogCheckBox.setChecked(true);
                    SettingsUtils.setShowRecordDialog(this, true);
                }
                break;
            default:
                break;
        }
    }
}
