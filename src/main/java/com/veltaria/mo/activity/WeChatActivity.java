/*
 * Handles a tap on the WeChat scan shortcut. It finishes at once when WeChat has no launch entry
 * or the op-24 check fails. Otherwise, when MyAccessibility is connected, it allows one tap per
 * five seconds and calls launchWechat after the delay from getRemainingCooldown. Without that
 * connection it shows the scan hint instead.
 */
package com.veltaria.mo.activity;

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
 * Invisible trampoline behind the WeChat scan shortcut. It ensures the float service is running
 * and hands the click to ShortCutUtils.
 */
public class WeChatActivity extends Activity {
	/**
	 * Created on the UI thread in field initialisation, so the delayed launch runs on the main
	 * looper.
	 */
	Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        TCAgent.onEvent(getApplicationContext(), "微信快捷功能", "点击微信扫码桌面快捷方式");

        // A null launch entry is treated as WeChat not being installed.
        if(CommonUtils.getLaunchInfo("com.tencent.mm", this) == null) {
            CommonUtils.showToastOnUiThread("微信未安装");
            finish();
        }else {
            boolean isAttach=ShortCutUtils.checkAppOpsPermission(this, 24);
            if(!isAttach){
                finish();
            }else{
                if(!ShortCutUtils.isServiceRunning(getApplicationContext(),"com.veltaria.mo.service.FloatWindowService")){
                    Intent it=new Intent(getApplicationContext(),FloatWindowService.class);
                    startService(it);
                }
                if(MyAccessibility.connected){
                    final long now = System.currentTimeMillis();
                    // The gap is measured from the last handled tap. A tap 3000 ms later is
                    // rejected; one at 5000 ms or more passes, and so does a gap of 0 or less.
                    long elapse = now - ShortCutUtils.lastTapTime;
                    if (0L < elapse && elapse < 5000L)
                    {
                        CommonUtils.showToast(this,"您的点击次数过快");
                        finish();
                    }else{
                        // The click runs after the configured delay. lastTapTime is only updated
                        // at that point, so the throttle counts from handled clicks.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShortCutUtils.launchWechat(WeChatActivity.this, 0);
                                ShortCutUtils.lastTapTime = now;
                                finish();
                            }
                        }, ShortCutUtils.getRemainingCooldown(this));
                    }
                }else{
                    ShortCutUtils.showWechatScanHint(WeChatActivity.this, 1);
                    finish();
                }
                finish();
            }
        }
    }

}
