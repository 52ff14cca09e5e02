/*
 * Guides the user to grant the app's floating-window permission, which
 * ShortCutUtils.checkAppOpsPermission checks with op code 24. Tapping the open button picks a
 * settings screen by the rom value and opens it. It then shows a matching guide: a
 * PermissionDialog, the shared AccessGuideWindow kept in ShortCutUtils.permissionDialog, or a
 * repeating custom Toast. After that it starts polling. The handler rechecks every 500 ms for up
 * to 30 seconds and, once the permission is granted, sends the user to HomeActivity with action
 * "back". Coming back here through onResume or a "back" intent starts FloatWindowService and
 * finishes; returningFromSettings links each tap to the next onResume.
 */
package com.veltaria.mo.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltaria.mo.R;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.view.AccessGuideWindow;
import com.veltaria.mo.view.PermissionDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class NewGuideActivity extends BaseActivity {
    private TextView tvGotoOpen;
    /**
     * Set at the end of every open-button tap, even when opening settings threw, so that the next
     * onResume runs its permission check and cleanup once; onResume resets it to false.
     */
    private boolean returningFromSettings = false;//每次打开设置，在返回时检测是否开启

    @Override
    protected void initData() {
        setContentView(R.layout.dialog_floatwindow);
        setFinishOnTouchOutside(false);
        hideTitleBar();
        setBackVisibility(View.GONE);
        tvGotoOpen = ((TextView) findViewById(R.id.tv_goto_open));
        // setStatusBarColor needs API 21 or newer, and the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag
        // must be set for the color to take effect.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_red));
        }
    }

    @Override
    protected void initListeners() {
        // An intent with action "back" reopens this screen after the grant flow. If the permission
        // is granted, the float service starts and the screen closes; otherwise a failure toast
        // shows and the guide stays up.
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {
            if ("back".equals(intent.getAction())) {
                if(ShortCutUtils.checkAppOpsPermission(getApplicationContext(),24)){
                    startService(new Intent(this, FloatWindowService.class));
                    finish();
                }else {
                    CommonUtils.showToastById(this,R.string.float_toast_open_fail);
                }
            }
        }
    }

    @Override
    protected void afterInit() {
        // The activity itself handles the click; onClick reacts only to tv_goto_open.
        tvGotoOpen.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_goto_open:
                // An exception from the branches below, such as a version that does not parse as a
                // number, is swallowed and skips startPolling, but returningFromSettings is still
                // set.
                try {
                    // A rom matching none of the branches opens no settings screen and shows no
                    // guide, but polling still starts.
                    if (rom.equals(AppConstants.ROM_MEIZU)) {
                        //case1:meizu
                        showPermissionGuide();
                    } else if (rom.equals(AppConstants.ROM_LETV_1) || rom.equals(AppConstants.ROM_LETV_2)
                            || rom.equals(AppConstants.ROM_LETV_3)) {
                        //case2:leshi
                        String version = CommonUtils
                                .getSystemProperty("ro.letv.release.version");
                        double versionNumber;
                        // Only the first three characters are parsed. "5.8.1" gives 5.8 and opens
                        // the system settings, while "5.5.0" gives 5.5 and opens the letvsafe
                        // screen. A null version, or one of three characters or fewer, gives 0 and
                        // also opens the letvsafe screen.
                        if (version != null && version.length() > 3) {
                            versionNumber = Double.parseDouble(version.substring(0, 3));
                        } else {
                            versionNumber = 0;
                        }
                        if (version != null && versionNumber >= 5.8) {
                            ShortCutUtils.startComponent(this,
                                    "com.android.settings", "com.android.settings.Settings");
                        } else {
                            ShortCutUtils.startComponent(this,
                                    "com.letv.android.letvsafe",
                                    "com.letv.android.letvsafe.PermissionAndApps");
                        }
                        // The guide window lives in a static field on ShortCutUtils so that the
                        // handler and onResume can hide it later; it is built from the application
                        // context, not this activity.
                        if (ShortCutUtils.permissionDialog == null) {
                            ShortCutUtils.permissionDialog = new AccessGuideWindow(
                                    getApplicationContext(),
                                    1);
                        }
                        ShortCutUtils.permissionDialog.show();
                    } else if (rom.equals(AppConstants.ROM_HUAWEI)) {
                        //case3:HUWEI
                        ShortCutUtils.startComponent(this,
                                "com.huawei.systemmanager",
                                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
                        if (ShortCutUtils.permissionDialog == null) {
                            ShortCutUtils.permissionDialog = new AccessGuideWindow(
                                    getApplicationContext(),
                                    1);
                        }
                        ShortCutUtils.permissionDialog.show();
                    } else if (rom.equals(AppConstants.ROM_LENOVO_1)
                            || rom.equals(AppConstants.ROM_LENOVO_2)) {
                        //case4:联想
                        ShortCutUtils.startComponent(this,
                                "com.lenovo.security",
                                "com.android.settingsapplication.ApplicationActivity");
                        if (ShortCutUtils.permissionDialog == null) {
                            ShortCutUtils.permissionDialog = new AccessGuideWindow(
                                    getApplicationContext(),
                                    1);
                        }
                        ShortCutUtils.permissionDialog.show();
                    } else if (rom.equals(AppConstants.ROM_XIAOMI)) {
                        //case5:小米
                        if (!MoApplication.getInstance().getRelease().startsWith("5")) {
                            String packageName = getPackageName();
                            Uri packageURI = Uri.parse("package:" + packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            intent.setComponent(componentName);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("extra_pkgname", getPackageName());
                            try {
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                        // Shown after the settings screen is started, so the toast appears over
                        // it.
                        showToastGuide();
                    } else if (rom.equals(AppConstants.ROM_OPPO)) {
                        //case6：OPPO
                        showPermissionGuide();
                    }
                    startPolling();
                } catch (Exception e) {
                }
                returningFromSettings = true;
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disables the transition animation whenever this screen leaves the foreground.
        overridePendingTransition(0, 0);
    }

    /**
     * Two messages drive polling. what 1 checks the permission and reposts itself every 500 ms
     * until it is granted. what 2, posted 30 s after polling starts, removes both and ends it; a
     * denial lasting 10 s thus means about 20 rechecks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (ShortCutUtils.checkAppOpsPermission(NewGuideActivity.this, 24)) {
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        // Only the ROM_XIAOMI branch of onClick starts the toast timers, so they
                        // are torn down here only for it; rom is uppercased before comparing.
                        if (rom.toUpperCase().equals(AppConstants.ROM_XIAOMI)) {//小米环境下
                            if (toast != null) {
                                toast.cancel();
                                toast = null;
                            }
                            if (showTimer != null) {
                                showTimer.cancel();
                                showTimer = null;
                            }
                            if (dismissTimer != null) {
                                dismissTimer.cancel();
                                dismissTimer = null;
                            }
                        }
                        // With CLEAR_TOP, if HomeActivity is already in this task, the activities
                        // above it are closed and it receives this intent, "back" action included.
                        Intent intent = new Intent(NewGuideActivity.this, HomeActivity.class);
                        intent.setAction("back");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        if (ShortCutUtils.permissionDialog != null) {//隐藏引导window
                            ShortCutUtils.permissionDialog.hide();
                            ShortCutUtils.permissionDialog = null;
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2://30秒之后，停止polling
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    break;
            }
        }

    ;
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only on the first resume after an open-button tap. The guide window is dropped, and
        // the toast and timers are cancelled whether or not the permission was granted.
        if (returningFromSettings) {
            if (ShortCutUtils.permissionDialog != null) {//隐藏引导window
                ShortCutUtils.permissionDialog.hide();
                ShortCutUtils.permissionDialog = null;
            }
            if(ShortCutUtils.checkAppOpsPermission(getApplicationContext(),24)){
                startService(new Intent(this, FloatWindowService.class));
                finish();
            }else {
                CommonUtils.showToastById(this,R.string.float_toast_open_fail);
            }
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (showTimer != null) {
                showTimer.cancel();
                showTimer = null;
            }
            if (dismissTimer != null) {
                dismissTimer.cancel();
                dismissTimer = null;
            }
            returningFromSettings = false;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the foreground cancels any queued polling, so the handler does not launch
        // HomeActivity once this screen is visible; onResume does the check instead.
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /**
     * 开启查询
     */
    private void startPolling() {
        // The first check runs at once, and the 30 s stop message is queued alongside it.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(2, 30 * 1000);
    }

    /**
     * State of the repeating guide toast, built by showToastGuide and configureToast and cancelled
     * by onResume, the handler or the timers.
     */
    private Toast toast;
    private WindowManager.LayoutParams toastParams;
    private Method showMethod;
    private Method hideMethod;
    private Object toastTn;
    private WindowManager windowManager;
    private Timer showTimer;
    private Timer dismissTimer;

    /**
     * Inflates the step list, fills it according to rom, then shows it as a full-width custom
     * toast that re-shows itself until 15 s pass.
     */
    private void showToastGuide() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.view_access_dialog, null);

        TextView tvOne = (TextView) view.findViewById(R.id.tv_one);
        TextView tvTwo = (TextView) view.findViewById(R.id.tv_two);
        TextView tvThree = (TextView) view.findViewById(R.id.tv_three);
        if (rom.equals(AppConstants.ROM_MEIZU)) {//meizu rom
            tvOne.setText(getResources().getString(R.string.open_the_guide_one_meizu));
            tvTwo.setText(getResources().getString(R.string.open_the_guide_two_meizu));
            tvThree.setText(getResources().getString(R.string.open_the_guide_three_meizu));
            tvThree.setVisibility(View.VISIBLE);
        } else if(rom.equals(AppConstants.ROM_XIAOMI)) {
            // Uses the same release test as onClick, so the steps match the screen opened there.
            if (MoApplication.getInstance().getRelease().startsWith("5")) {
                tvOne.setText("1、找到“显示悬浮窗”");
                tvTwo.setText("2、打开悬浮窗开关");
                tvTwo.setVisibility(View.VISIBLE);
                tvThree.setVisibility(View.GONE);
            } else {
                tvOne.setText("1、在底部打开“权限管理”");
                tvTwo.setText("2、在底部点击“显示悬浮窗”，并选择“允许”\n");
                tvTwo.setVisibility(View.VISIBLE);
                tvThree.setVisibility(View.GONE);
            }
        }
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The close icon stops the current toast and the re-show timer. dismissTimer still
                // fires at 15 s and cancels the same objects again.
                toast.cancel();
                showTimer.cancel();
            }
        });

        toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);

        // 讲Toast与View关联
        toast.setView(view);
        // 给Toast设置属性
        configureToast();

        // A toast stays up only a few seconds, so showTimer re-shows it at 0, 3, 6, 9 and 12 s,
        // and dismissTimer stops both at 15 s.
        showTimer = new Timer();
        dismissTimer = new Timer();
        VdsAgent.showToast(toast);
        showTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Timer tasks run on the timer's thread while the main thread may null these
                // fields, so each task reads a field once into a local and checks that local.
                Toast t = toast;
                if (t != null) {
                    VdsAgent.showToast(t);
                }
            }
        }, 0, 3 * 1000);
        dismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Toast t = toast;
                if (t != null) {
                    t.cancel();
                }
                Timer st = showTimer;
                if (st != null) {
                    st.cancel();
                }
            }
        }, 1000 * 15);
    }


    /**
     * 配置Toast：给他指定一个View，并设置窗口参数
     */
    private void configureToast() {
        try {
            // Reaches the toast's private mTN helper by reflection to resize its window and hand
            // it the custom view directly. Each lookup relies on internal platform field names;
            // any failure is printed and leaves the toast with its default window settings.
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);

            toastTn = tnField.get(toast);

            showMethod = toastTn.getClass().getMethod("show");
            hideMethod = toastTn.getClass().getMethod("hide");

            Field tnParamsField = toastTn.getClass().getDeclaredField("mParams");
            tnParamsField.setAccessible(true);
            toastParams = (WindowManager.LayoutParams) tnParamsField.get(toastTn);
            toastParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            toastParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning rather than OR-ing replaces the default toast flags. The window stays
            // unfocusable and lets outside touches pass through, but is no longer marked
            // untouchable, so the close icon can take taps.
            toastParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            Field tnViewField = toastTn.getClass().getDeclaredField("mNextView");
            tnViewField.setAccessible(true);

            tnViewField.set(toastTn, toast.getView());

            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the bottom placement applies even when the reflection
        // failed.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private PermissionDialog guideDialog;

    /**
     * Reuses one PermissionDialog per activity and fills it with two steps, worded differently for
     * ROM_OPPO. Both buttons dismiss the dialog. Only the first also opens the rom's settings
     * component, and it opens nothing for a rom other than ROM_MEIZU or ROM_OPPO.
     */
    private void showPermissionGuide() {
        if (guideDialog == null) {
            guideDialog = new PermissionDialog(NewGuideActivity.this);
        }
        guideDialog.showAtBottom();
        StringBuilder builder = new StringBuilder();
        builder.append("1、点击“去设置”，找到“魔屏”并打开");
        builder.append("\n");
        builder.append("2、打开“悬浮窗”开关");
        if(rom.equals(AppConstants.ROM_OPPO)){
            builder = new StringBuilder();
            builder.append("1、点击“去设置”");
            builder.append("\n");
            builder.append("2、找到“魔屏”，打开“悬浮窗”开关");
        }
        guideDialog.setTexts("操作步骤", builder.toString(), "去设置", "取消");
        guideDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (guideDialog != null) {
                    if (rom.equals(AppConstants.ROM_MEIZU)) {
                        ShortCutUtils.startComponent(NewGuideActivity.this, "com.meizu.safe",
                                "com.meizu.safe.permission.ApplicationActivity");

                    } else if (rom.equals(AppConstants.ROM_OPPO)) {
                        ShortCutUtils.startComponent(NewGuideActivity.this,
                                "com.coloros.safecenter",
                                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
                    }
                    guideDialog.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (guideDialog != null) {
                    guideDialog.dismiss();
                }
            }
        });
    }

}
