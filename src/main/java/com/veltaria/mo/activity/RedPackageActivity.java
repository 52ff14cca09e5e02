/*
 * Switches red-packet alerts on and off, but only while this app has notification-listener access
 * and NotificationRed reports itself bound and running. The state lives in the "master_toggle"
 * preference and is mirrored into the button's text and colours. Without access, a dialog sends
 * the user to the system listener settings while a guide window shows and a Handler polls every
 * 500 ms for up to 30 s; when polling sees the service come up it relaunches this activity with
 * action "back". Lifecycle callbacks hide the guide window and stop polling when the screen
 * returns, and the alert count comes from "red_number" or SizeHolder events.
 */
package com.veltaria.mo.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.SizeHolder;
import com.veltaria.mo.function.NotificationRed;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.AccessGuideWindow;
import com.veltaria.mo.view.PermissionDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能：大开关界面
 */
public class RedPackageActivity extends BaseActivity {
    private View helpLayout;
    private Button toggleButton;
    private PermissionDialog permissionDialog;
    /**
     * Set when the user opens the settings from the dialog; onRestart reads it to know it is
     * coming back from there, then clears it.
     */
    private boolean returningFromSettings;
    private AudioManager audioManager;
    private TextView redCountText;

    /**
     * Guide overlay created with the application context in initListeners and null until then,
     * which is why onResume, onStart and the "back" branch check it.
     */
    private AccessGuideWindow floatWindow;

    /**
     * Flips the stored "master_toggle" value and restyles the button to match; for example, a
     * stored true is written as false and the button returns to its turn-on text and selector
     * background. The caller must already have confirmed the listener service, since this method
     * does not check it.
     */
    private void toggleMasterSwitch() {
        boolean masterOpen = (boolean) SpUtils.getPref(this, "master_toggle", false);

        if (masterOpen) { //要关闭
            SpUtils.putPref(this, "master_toggle", false);
            toggleButton.setText("开启红包提醒");
            toggleButton.setBackgroundResource(R.drawable.selector_redpackage_buttom);
            toggleButton.setTextColor(Color.parseColor("#ffffff"));
            CommonUtils.showToastOnUiThread("红包提醒已关闭");
            TCAgent.onEvent(MoApplication.getInstance(), "红包提醒", "关闭提醒");
        } else { //要开启
            toggleButton.setText("红包提醒已开启");
            toggleButton.setBackgroundResource(R.drawable.button_white);
            toggleButton.setTextColor(Color.parseColor("#99000000"));
            SpUtils.putPref(this, "master_toggle", true);
            CommonUtils.showToastOnUiThread("红包来时将有提醒");
            TCAgent.onEvent(MoApplication.getInstance(), "红包提醒", "成功开启提醒");
        }
    }

    /**
     * 判断本应用的通知监听权限是否开启
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = this.getPackageName();
        // The setting holds flattened component names joined by ":"; each is unflattened and only
        // its package is compared, so any listener component of this package counts. Entries that
        // fail to parse give null and are skipped, and a missing or empty setting means false.
        final String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage and posted
     * runnables run there. Message 1 is a poll, message 2 the timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //检测是否修改了权限
                    // Polling checks only the NotificationRed flags, not the secure setting; on
                    // success both pending messages are dropped before relaunching with action
                    // "back" and CLEAR_TOP, which initListeners reads as the switch being on.
                    if (NotificationRed.isBound && NotificationRed.isRunning) { //开启成功
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        LogUtils.log("RedPackageActivity", "开启权限");
                        Intent intent = new Intent(RedPackageActivity.this, RedPackageActivity.class);
                        intent.setAction("back");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        floatWindow.hide();
                    } else {
                        LogUtils.log("RedPackageActivity", "检测是否开启权限");
                        // Re-checks every 500 ms until success or until message 2 ends it; about
                        // 60 checks fit in the 30 s window.
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2://超时
                    // Timeout: removing both kinds ends the loop, since only a message 1 reposts
                    // itself.
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    break;
                default:
                    break;
            }
        }
    };

    private void openNotificationSettings() {
        // Polling is queued before the guide window and the settings screen open, so checks are
        // already pending when the user leaves.
        startPermissionPolling();
        floatWindow.show();
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    private void showPermissionDialog() {
        permissionDialog = new PermissionDialog(this);
        permissionDialog.showAtBottom();
        // A new dialog is built on every call; the first listener marks the trip to settings, logs
        // it and opens the listener settings, while the second only dismisses.
        permissionDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                returningFromSettings = true;
                TCAgent.onEvent(MoApplication.getInstance(), "红包提醒", "跳转辅助功能");
                openNotificationSettings();
                permissionDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                permissionDialog.dismiss();
            }
        });
    }

    private void startPermissionPolling() {
        handler.sendEmptyMessage(1);
        // 30000 ms caps the polling at 30 s; message 2 then removes any pending check.
        handler.sendEmptyMessageDelayed(2, 30000);
    }

    @Override
    protected void initData() {
        addContentView(R.layout.activity_redpackage);
        setTitle2("红包提醒");
        // settingButton is inherited, since it is not declared here; it becomes the entry that
        // onClick routes to RedPackageSettingActivity.
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setText("设置");
        toggleButton = (Button) findViewById(R.id.all_toggle_button);
        helpLayout = findViewById(R.id.rl_help);
        redCountText = (TextView) findViewById(R.id.tv_red_count);
    }

    @Override
    protected void initListeners() {
        // Registered here and unregistered in onDestroy, so SizeHolder events reach onMessagEvent
        // for the activity's whole life.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // Action "back" comes from the polling handler's relaunch and forces the on state; on a
        // fresh instance floatWindow is still null here because it is created below, hence the
        // null check.
        if (intent != null && intent.getAction() != null && "back".equals(intent.getAction())) {
            toggleButton.setText("红包提醒已开启");
            toggleButton.setBackgroundResource(R.drawable.button_white);
            toggleButton.setTextColor(Color.parseColor("#99000000"));
            SpUtils.putPref(this, "master_toggle", true);

            if (floatWindow != null) {
                floatWindow.hide();
            }
        }

        returningFromSettings = false;
        floatWindow = new AccessGuideWindow(MoApplication.getInstance(), 3);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Order matters: the stored flag applies the on look first, then the service check below
        // overrides it and writes false when access is missing or the service is not bound and
        // running, so the on state remains only with a working service.
        boolean master = (boolean) SpUtils.getPref(this, "master_toggle", false);
        if (master) {
            toggleButton.setText("红包提醒已开启");
            toggleButton.setBackgroundResource(R.drawable.button_white);
            toggleButton.setTextColor(Color.parseColor("#99000000"));
            SpUtils.putPref(this, "master_toggle", true);
        }

        if (!isNotificationListenerEnabled() || !NotificationRed.isBound || !NotificationRed.isRunning) { //服务没开启
            SpUtils.putPref(this, "master_toggle", false);
            toggleButton.setText("开启红包提醒");
            toggleButton.setBackgroundResource(R.drawable.selector_redpackage_buttom);
            toggleButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    protected void afterInit() {
        toggleButton.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_setting: //设置
                startActivity(new Intent(this, RedPackageSettingActivity.class));
                break;
            case R.id.all_toggle_button: //大开关
                TCAgent.onEvent(MoApplication.getInstance(), "红包提醒", "点击开启提醒");
                // The switch flips only with access granted and the service running; otherwise the
                // permission dialog is offered and the stored value is left alone.
                if (isNotificationListenerEnabled() && NotificationRed.isBound && NotificationRed.isRunning) { //服务已开启
                    toggleMasterSwitch();
                } else { //服务没开启
                    showPermissionDialog();
                }
                break;
            case R.id.rl_help: //帮助
                Intent intent = new Intent(this, WechatHelperDetailActivity.class);
                intent.putExtra("help_title", getResources().getString(R.string.help_string_6_title));
                intent.putExtra("content1", getResources().getString(R.string.help_string_6_content1));
                intent.putExtra("content2", getResources().getString(R.string.help_string_6_content2));
                intent.putExtra("content3", getResources().getString(R.string.help_string_6_content3));
                intent.putExtra("content4", getResources().getString(R.string.help_string_6_content5));
                intent.putExtra("content5", getResources().getString(R.string.help_string_6_content4));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessagEvent(final SizeHolder sizeHolder) {
        LogUtils.log("hlb", "测试红包提醒" + sizeHolder.getSize());

        handler.post(new Runnable() {
            @Override
            public void run() {
                redCountText.setText("已累计提醒" + sizeHolder.getSize() + "次");
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Acts only after leaving through the permission dialog: success logs the event and turns
        // the switch on, and either way the guide window is hidden and the flag cleared so a later
        // restart does nothing.
        if (returningFromSettings) {
            if (isNotificationListenerEnabled() && NotificationRed.isBound && NotificationRed.isRunning) {
                TCAgent.onEvent(MoApplication.getInstance(), "红包提醒", "成功开启提醒");
                floatWindow.hide();

                returningFromSettings = false;

                toggleButton.setText("红包提醒已开启");
                toggleButton.setBackgroundResource(R.drawable.button_white);
                toggleButton.setTextColor(Color.parseColor("#99000000"));
                SpUtils.putPref(this, "master_toggle", true);
            } else {
                floatWindow.hide();
                returningFromSettings = false;
            }
        }
    }

    @Override
    protected void onResume() {
        if (floatWindow != null) {
            floatWindow.hide();
        }
        // Each resume hides the guide window and reloads the count from "red_number", defaulting
        // to 0.
        int size = (int) SpUtils.getPref(MoApplication.getInstance(), "red_number", 0);
        redCountText.setText("已累计提醒" + size + "次");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (floatWindow != null) {
            floatWindow.hide();
        }
        // Coming back to the foreground stops any polling, so the handler polls only while the
        // screen is in the background, for example during the system settings.
        handler.removeMessages(1);
        handler.removeMessages(2);
    }
}
