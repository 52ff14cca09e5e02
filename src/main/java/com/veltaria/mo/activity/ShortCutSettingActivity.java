/*
 * Settings screen where each row turns one stored shortcut option on or off and keeps a CheckBox
 * matching it. initData finds the rows and boxes, initListeners loads each stored value into its
 * box, and afterInit sends every row click to onClick, so the three must run in that order. Each
 * click reads the stored value again, writes its opposite and then sets the box. The main shortcut
 * switch asks for confirmation only when it is being turned off. onResume sets the click-type
 * label from the saved setting or, when none is saved, from the active serial's template.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.TemplateDTO;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.PermissionDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class ShortCutSettingActivity extends BaseActivity {

    /********************** 开启快捷键 **********************/
    private RelativeLayout rlOpenShortcut;
    private CheckBox cbOpenShortcut;
    /**
     * Cached copy of the stored shortcut flag; onClick reloads it before deciding, so it does not
     * have to be kept current anywhere else.
     */
    private boolean isShortcutEnabled;
    /**
     * Created on the first request to turn the shortcut off and reused for every later request, so
     * repeated clicks show the same dialog object.
     */
    private PermissionDialog confirmDialog; //确认框
    /***********************************************************/

    /****************************** 点亮屏幕开关 ******************************/
    private RelativeLayout rlScreenOpen;
    private CheckBox cbScreenOpen;
    private boolean isScreenOpenEnabled;
    /***********************************************************/

    /****************************** 是否显示最近应用 ******************************/
    private RelativeLayout rlShowRecent;
    private CheckBox cbShowRecent;
    private boolean isShowRecentEnabled;
    /***********************************************************/

    /****************************** 显示通知栏快捷键 ******************************/
    private RelativeLayout rlNotify;
    private CheckBox cbNotify;
    /***********************************************************/

    /****************************** 最小化快捷键 ******************************/
    private RelativeLayout rlHide;
    private CheckBox cbHide;
    private boolean isHideEnabled;
    /***********************************************************/

    /**************************** 选择点击事件 ****************************/
    private RelativeLayout rlClickType;
    private TextView tvClickType;
    /**
     * Starts at 0 and is changed only in onResume; any value other than 2, including that starting
     * 0, shows the single-click label.
     */
    private int clickType;                      // 点击事件(2:双击,其他:单击)
    /***********************************************************/

    /****************************** 震动开关 ******************************/
    private RelativeLayout rlShock;
    private CheckBox cbShock;
    private boolean isShockEnabled;
    /***********************************************************/

    /****************************** 通知提醒开关 ******************************/
    private RelativeLayout rlShowShortcut;
    private CheckBox cbShowShortcut;

    /**
     * Filled in onResume from the active serial; stays null until a serial is found.
     */
    private List<TemplateDTO> templateList;
    /**
     * Only ever overwritten, never cleared, so it keeps an earlier template when a later onResume
     * finds no serial.
     */
    private TemplateDTO currentTemplate;    // 保存当前激活码的模板信息
    /***********************************************************/



    private void toggleNotificationShortcut() {
        // It is run from the rl_noty row click, and the stored value and CheckBox always end up
        // matching.
        if (SettingsUtils.getForeground(ShortCutSettingActivity.this)) {
            SettingsUtils.setForeground(ShortCutSettingActivity.this, false);
            cbNotify.setChecked(false);
        } else {
            SettingsUtils.setForeground(ShortCutSettingActivity.this, true);
            cbNotify.setChecked(true);
        }

        //悬浮窗服务未运行时启动
        if (!ShortCutUtils.isServiceRunning(getApplicationContext(), "com.veltaria.mo.service.FloatWindowService") && ShortCutUtils.checkAppOpsPermission(getApplicationContext(), 24)) {
            Intent intent = new Intent(ShortCutSettingActivity.this, FloatWindowService.class);
            startService(intent);
        }
    }

    /**
     * 加载本地设置的通知栏开关状态
     */
    private void syncNotificationSwitch() {
        //状态栏快捷键
        if (SettingsUtils.getForeground(ShortCutSettingActivity.this)) {
            cbNotify.setChecked(true);
        } else {
            cbNotify.setChecked(false);
        }
    }

    @Override
    protected void initData() {
        // The title and content layout must be set before the findViewById calls below, which look
        // up views inside activity_shortcut_setting.
        setTitle2(getResources().getString(R.string.insurance_setting_shortcut));
        addContentView(R.layout.activity_shortcut_setting);

        rlNotify = (RelativeLayout) findViewById(R.id.rl_noty);
        rlHide = (RelativeLayout) findViewById(R.id.rl_hide);
        rlClickType = (RelativeLayout) findViewById(R.id.rl_click_type);
        cbNotify = (CheckBox) findViewById(R.id.cb_noty);
        cbHide = (CheckBox) findViewById(R.id.cb_hide);
        cbOpenShortcut = (CheckBox) findViewById(R.id.cb_open_shortcut);
        tvClickType = (TextView) findViewById(R.id.tv_click_type);
        rlShock = (RelativeLayout) findViewById(R.id.rl_shock);
        rlShowShortcut = (RelativeLayout) findViewById(R.id.rl_show_shortcut);
        cbShock = (CheckBox) findViewById(R.id.cb_shock);
        cbShowShortcut = (CheckBox) findViewById(R.id.cb_show_shortcut);

        rlOpenShortcut = (RelativeLayout) findViewById(R.id.rl_open_shortcut);
        rlScreenOpen = (RelativeLayout) findViewById(R.id.rl_screen_open);
        cbScreenOpen = (CheckBox) findViewById(R.id.cb_screen_open);

        rlShowRecent = (RelativeLayout) findViewById(R.id.rl_show_recent);
        cbShowRecent = (CheckBox) findViewById(R.id.cb_show_recent);
    }

    @Override
    protected void initListeners() {
        //通知栏快捷键
        syncNotificationSwitch();

        //通知提醒开关
        boolean toggle = (boolean) SpUtils.getPref(ShortCutSettingActivity.this, "remind_toggle", false);
        if (toggle) {
            cbShowShortcut.setChecked(true);
        } else {
            cbShowShortcut.setChecked(false);
        }

        //判断是否设置隐藏快捷键
        try {
            // If reading the hide setting throws, the exception is ignored and isHideEnabled keeps
            // its previous value, false on first load, so the box shows unchecked.
            isHideEnabled = SettingsUtils.getAutoHide(ShortCutSettingActivity.this);
        } catch (Exception e) {

        }
        if (isHideEnabled) {
            cbHide.setChecked(true);
        } else {
            cbHide.setChecked(false);
        }
        //判断是否设置震动开关
        isShockEnabled = SettingsUtils.getShock(ShortCutSettingActivity.this);
        if (isShockEnabled) {
            cbShock.setChecked(true);
        } else {
            cbShock.setChecked(false);
        }

        //判断是否设置打开关闭快捷键
        isShortcutEnabled = SettingsUtils.getOpenShortcut(ShortCutSettingActivity.this);
        if (isShortcutEnabled) {
            cbOpenShortcut.setChecked(true);
        } else {
            cbOpenShortcut.setChecked(false);
        }

        //判断是否设置点亮屏幕开关
        isScreenOpenEnabled = SettingsUtils.getScreenOpen(ShortCutSettingActivity.this);
        if (isScreenOpenEnabled) {
            cbScreenOpen.setChecked(true);
        } else {
            cbScreenOpen.setChecked(false);
        }

        //判断是否设置显示最近应用开关
        isShowRecentEnabled = SettingsUtils.getShowRecent(ShortCutSettingActivity.this);
        if (isShowRecentEnabled) {
            cbShowRecent.setChecked(true);
        } else {
            cbShowRecent.setChecked(false);
        }
    }

    @Override
    protected void afterInit() {
        // Every row uses this activity as its listener and onClick tells them apart by view id, so
        // a new row needs both a registration here and a case there.
        rlClickType.setOnClickListener(this);
        rlNotify.setOnClickListener(this);
        rlHide.setOnClickListener(this);
        rlShock.setOnClickListener(this);
        rlShowShortcut.setOnClickListener(this);
        rlOpenShortcut.setOnClickListener(this);
        rlScreenOpen.setOnClickListener(this);
        rlShowRecent.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click goes to VdsAgent first, before any switch branch runs.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_open_shortcut:
                //开关快捷键
                isShortcutEnabled = SettingsUtils.getOpenShortcut(ShortCutSettingActivity.this);
                if (isShortcutEnabled) {
                    if (confirmDialog == null) {
                        confirmDialog = new PermissionDialog(ShortCutSettingActivity.this);
                    }
                    // The dialog is shown first and then given its texts and two listeners. The
                    // first listener commits the change to off; the second only closes the dialog.
                    confirmDialog.showAtBottom();
                    confirmDialog.setTexts("停用快捷键", "大人，请三思！停用快捷键后，将不能享用智能膜服务", "吾意已决", "再玩会儿");
                    confirmDialog.setButtonListeners(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            // Only this confirm path turns the shortcut off; the cancel listener
                            // leaves the stored value and the box as they were.
                            SettingsUtils.setOpenShortcut(ShortCutSettingActivity.this, false);
                            cbOpenShortcut.setChecked(false);
                            CommonUtils.showToastOnUiThread("快捷键服务已停止");
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Turning the shortcut on needs no confirmation: the stored value, the box and
                    // the toast all change at once.
                    SettingsUtils.setOpenShortcut(ShortCutSettingActivity.this, true);
                    cbOpenShortcut.setChecked(true);
                    CommonUtils.showToastOnUiThread("快捷键服务已开启");
                }
                break;
            case R.id.rl_click_type:
                //动作
                startActivity(new Intent(ShortCutSettingActivity.this, ClickTypeActivity.class));
                break;
            case R.id.rl_shock:
                //震动开关
                isShockEnabled = SettingsUtils.getShock(ShortCutSettingActivity.this);
                if (isShockEnabled) {
                    cbShock.setChecked(false);
                    SettingsUtils.setShock(ShortCutSettingActivity.this, false);
                } else {
                    cbShock.setChecked(true);
                    SettingsUtils.setShock(ShortCutSettingActivity.this, true);
                }
                break;
            case R.id.rl_show_shortcut:
                //通知提醒开关
                boolean toggle = (boolean) SpUtils.getPref(ShortCutSettingActivity.this, "remind_toggle", false);
                if (toggle) {
                    SpUtils.putPref(ShortCutSettingActivity.this, "remind_toggle", false);
                    cbShowShortcut.setChecked(false);
                } else {
                    SpUtils.putPref(ShortCutSettingActivity.this, "remind_toggle", true);
                    cbShowShortcut.setChecked(true);
                }
                break;
            case R.id.rl_show_recent:
                //显示最近开关
                isShowRecentEnabled = SettingsUtils.getShowRecent(ShortCutSettingActivity.this);
                if (isShowRecentEnabled) {
                    SettingsUtils.setShowRecent(ShortCutSettingActivity.this, false);
                    cbShowRecent.setChecked(false);
                } else {
                    SettingsUtils.setShowRecent(ShortCutSettingActivity.this, true);
                    cbShowRecent.setChecked(true);
                }
                break;
            case R.id.rl_screen_open:
                //点亮屏幕开关
                isScreenOpenEnabled = SettingsUtils.getScreenOpen(ShortCutSettingActivity.this);
                if (isScreenOpenEnabled) {
                    SettingsUtils.setScreenOpen(ShortCutSettingActivity.this, false);
                    cbScreenOpen.setChecked(false);
                } else {
                    SettingsUtils.setScreenOpen(ShortCutSettingActivity.this, true);
                    cbScreenOpen.setChecked(true);
                }
                break;
            case R.id.rl_noty:
                //状态栏快捷键
                toggleNotificationShortcut();
                break;
            case R.id.rl_hide:
                //隐藏快捷键
                try {
                    // As in initListeners, a failed read is ignored and the previous isHideEnabled
                    // decides the flip, so a stale true would turn the option off.
                    isHideEnabled = SettingsUtils.getAutoHide(ShortCutSettingActivity.this);
                } catch (Exception e) {
                }
                if (isHideEnabled) {
                    SettingsUtils.setAutoHide(ShortCutSettingActivity.this, false);
                    cbHide.setChecked(false);
                } else {
                    SettingsUtils.setAutoHide(ShortCutSettingActivity.this, true);
                    cbHide.setChecked(true);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including each return from ClickTypeActivity, so a choice made
        // there is shown when this screen comes back. Only a non-null serial replaces the template
        // list and current template, and the template is picked by the shared
        // AppConstants.templateIndex.
        ActivateSerialDTO currentSerial = ShortCutUtils.getActivateSerial(ShortCutSettingActivity.this);
        if(currentSerial != null){
            templateList = currentSerial.templateDTOs;
            currentTemplate = templateList.get(AppConstants.templateIndex);
        }
        // A saved value of 0 counts as nothing saved. For example, saved 0 with a template
        // click_type of 2 gives clickType 2 and the double-click label, while a saved 1 wins over
        // any template value. If neither applies, clickType keeps its previous value.
        int savedClickType = SettingsUtils.getClickType(ShortCutSettingActivity.this);
        if (savedClickType != 0) {
            clickType = savedClickType;
        } else if (currentTemplate != null) {
            clickType = currentTemplate.click_type;
        }
        tvClickType.setText(clickType == 2 ? getResources().getString(R.string.double_click) : getResources().getString(R.string.single_click));
    }
}
