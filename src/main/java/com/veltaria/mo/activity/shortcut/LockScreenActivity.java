package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltaria.mo.R;
import com.veltaria.mo.receiver.AdminManageReceiver;

/**
 * Function : 锁屏
 */
public class LockScreenActivity extends Activity {

    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    private boolean isAdminActive;
    private boolean ifAppShow;

    /**
     * The second check reads the flag set before requestAdmin. When admin is not yet active, this
     * call only asks for it and does not lock; onActivityResult finishes instead.
     */
    private void lockScreen() {
        isAdminActive = devicePolicyManager.isAdminActive(adminComponent);
        if(!isAdminActive) {
            requestAdmin();
        }
        if(isAdminActive) {
            devicePolicyManager.lockNow();
            finish();
        }
    }

    private void requestAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        // Explanation text shown to the user on the system device-admin prompt.
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "------ 其他描述 ------");
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Finishes whatever the user chose on the admin prompt, and does not try to lock
            // again. A granted admin takes effect on the next launch.
            case 0:
                // The extra defaults to false when absent, so the task is sent to the back unless
                // the caller asks to keep the app visible.
                if (!ifAppShow) {// 应用是否显示
                    moveTaskToBack(true);
                }
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);

        Intent intent = getIntent();
        ifAppShow = intent.getBooleanExtra("ifAppShow", false);

        // 获取设备管理服务
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Must match the device-admin receiver declared for this app, or isAdminActive is always
        // false.
        adminComponent = new ComponentName(this, AdminManageReceiver.class);
        lockScreen();
    }
}
