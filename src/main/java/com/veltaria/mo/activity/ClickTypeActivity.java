package com.veltaria.mo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;

/**
 * 快捷键的触发方式：单击(1)或双击(2)。保存后重启按键服务，按键窗口按新方式重建。
 */
public class ClickTypeActivity extends BaseActivity {

    private RelativeLayout singleLayout;
    private RelativeLayout doubleLayout;
    private ImageView singleCheck;
    private ImageView doubleCheck;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_click_type);
        setTitle2(getResources().getString(R.string.click_type_title));
        singleLayout = (RelativeLayout) findViewById(R.id.rl_single_click);
        doubleLayout = (RelativeLayout) findViewById(R.id.rl_double_click);
        singleCheck = (ImageView) findViewById(R.id.iv_single_click);
        doubleCheck = (ImageView) findViewById(R.id.iv_double_click);
    }

    @Override
    protected void initListeners() {
        singleLayout.setOnClickListener(this);
        doubleLayout.setOnClickListener(this);
    }

    @Override
    protected void afterInit() {
        // 未选过时(0)显示模板默认的方式
        int clickType = SettingsUtils.getClickType(this);
        if (clickType == 0) {
            ActivateSerialDTO serial = ShortCutUtils.getActivateSerial(this);
            if (serial != null && serial.templateDTOs != null && serial.templateDTOs.size() > AppConstants.templateIndex) {
                clickType = serial.templateDTOs.get(AppConstants.templateIndex).click_type;
            }
        }
        showChecked(clickType);
    }

    private void showChecked(int clickType) {
        singleCheck.setVisibility(clickType == 2 ? View.INVISIBLE : View.VISIBLE);
        doubleCheck.setVisibility(clickType == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_single_click:
                saveClickType(1);
                break;
            case R.id.rl_double_click:
                saveClickType(2);
                break;
        }
    }

    private void saveClickType(int clickType) {
        SettingsUtils.setClickType(this, clickType);
        showChecked(clickType);
        // 服务重新排布按键窗口，新窗口读取新的触发方式
        startService(new Intent(this, FloatWindowService.class));
        finish();
    }
}
