package com.veltaria.mo.activity.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.veltaria.mo.R;
import com.veltaria.mo.function.MyAccessibility;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.tendcloud.tenddata.TCAgent;

/**
 * Function : 微信扫一扫
 */
public class WeChatActivity extends Activity {
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        // Logs the tap before any check, so taps that fail a check are counted too.
        TCAgent.onEvent(getApplicationContext(), "微信快捷功能", "点击微信扫码桌面快捷方式");

        // Checks whether WeChat ("com.tencent.mm") can be launched; if not, it shows a toast and
        // stops.
        if (CommonUtils.getLaunchInfo("com.tencent.mm", this) == null) {
            CommonUtils.showToastOnUiThread("微信未安装");
            finish();
            return;
        }

        //检查权限
        if (!ShortCutUtils.checkAppOpsPermission(this, 24)) {
            finish();
            return;
        }

        // Starts the floating window service only if it is not already running.
        if (!ShortCutUtils.isServiceRunning(getApplicationContext(), "com.veltaria.mo.service.FloatWindowService")) {
            Intent s = new Intent(this.getApplicationContext(), FloatWindowService.class);
            startService(s);
        }
        if (MyAccessibility.connected) {
            final long currentTime = System.currentTimeMillis();
            long duration = currentTime - ShortCutUtils.lastTapTime;
            // Rejects taps less than 5 s after the last launch. For example, 3000 ms since the
            // last launch is rejected. A zero or negative gap passes.
            if (0 < duration && duration < 5000) {
                CommonUtils.showToast(this, "您的点击次数过快");
                finish();
            } else {
                // The launch waits out the remaining cooldown. lastTapTime is updated only once
                // the launch actually runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShortCutUtils.launchWechat(WeChatActivity.this, 0);
                        ShortCutUtils.lastTapTime = currentTime;
                        finish();
                    }
                }, ShortCutUtils.getRemainingCooldown(this));
            }

        } else {
            // Without a connected accessibility service, it only shows the scan hint.
            ShortCutUtils.showWechatScanHint(this, 0);
            finish();
        }

        finish();
    }
}
