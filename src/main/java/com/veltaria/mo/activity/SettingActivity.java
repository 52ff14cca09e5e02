/*
 * Settings screen that shows each stored preference as a checkbox or label and flips the stored
 * value when its row is tapped. initData inflates the layout and binds the views. initListeners
 * copies the stored values into the checkboxes and labels. afterInit routes every row and the
 * service button to the single onClick switch. There, each toggle re-reads the stored value,
 * writes its opposite and mirrors it in its checkbox, while the other rows open sub-settings
 * screens; onResume recomputes the click-type label whenever the screen comes back.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.TemplateDTO;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.PermissionDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private PermissionDialog dialog;
    private RelativeLayout showShortcutLayout;
    private CheckBox showShortcutCheck;
    private RelativeLayout clickTypeLayout;
    private RelativeLayout shockLayout;
    private CheckBox shockCheck;
    private Button stopShortcutButton;
    private RelativeLayout screenOpenLayout;
    private CheckBox screenOpenCheck;
    private RelativeLayout showRecentLayout;
    private CheckBox showRecentCheck;
    private RelativeLayout recordLayout;
    /**
     * Set only by the accessibility check in initListeners; if that check throws, it stays false.
     */
    private boolean accessibilityEnabled;
    /**
     * Cached copies of stored flags; onClick re-reads the store before each flip, so these fields
     * are not the source of truth.
     */
    private boolean shockEnabled;
    private boolean shortcutServiceEnabled;
    private boolean screenOpenEnabled;
    private boolean recentAppEnabled;
    /**
     * Click mode behind clickTypeText: 2 shows double click, any other value shows single click.
     * Starts at 0 and is filled in onResume.
     */
    private int clickType;
    private TextView clickTypeText; //单击/双击标签
    private RelativeLayout commonAppLayout;
    private TextView commonAppText;
    private RelativeLayout camouflagCallLayout;
    /**
     * The activation serial's template list and the entry at AppConstants.templateIndex. They are
     * filled in onResume only when a serial exists, and otherwise keep the values from an earlier
     * resume.
     */
    private List<TemplateDTO> templates;
    private TemplateDTO template;
    private RelativeLayout firstFileLayout;

    @Override
    protected void initData() {
        // Views are bound here, so initListeners and afterInit, which dereference them, must run
        // after this method.
        addContentView(R.layout.activity_setting);
        setTitle2(getResources().getString(R.string.insurance_title_setting));

        clickTypeLayout = (RelativeLayout) findViewById(R.id.rl_click_type);
        shockLayout = (RelativeLayout) findViewById(R.id.rl_shock);
        shockCheck = (CheckBox) findViewById(R.id.cb_shock);
        showShortcutCheck = (CheckBox) findViewById(R.id.cb_show_shortcut);
        showShortcutLayout = (RelativeLayout) findViewById(R.id.rl_show_shortcut);
        showRecentLayout = (RelativeLayout) findViewById(R.id.rl_show_recent);
        showRecentCheck = (CheckBox) findViewById(R.id.cb_show_recent);
        screenOpenLayout = (RelativeLayout) findViewById(R.id.rl_screen_open);
        screenOpenCheck = (CheckBox) findViewById(R.id.cb_screen_open);
        clickTypeText = (TextView) findViewById(R.id.tv_click_type);
        stopShortcutButton = (Button) findViewById(R.id.btn_stop_shortcut);
        recordLayout = (RelativeLayout) findViewById(R.id.rl_record);
        commonAppLayout = (RelativeLayout) findViewById(R.id.rl_common_app);
        camouflagCallLayout = (RelativeLayout) findViewById(R.id.rl_camouflags_call);
        commonAppText = (TextView) findViewById(R.id.tv_common_app);
        firstFileLayout = (RelativeLayout) findViewById(R.id.rl_first_file_setting);
    }

    /**
     * Copies stored settings into the bound views, so it needs initData to have run first.
     * remind_toggle is read straight from SpUtils with a default of false; the same key is flipped
     * in onClick.
     */
    @Override
    protected void initListeners() {
        //获取常用应用/最近应用设置情况
        int recentState = (Integer) SpUtils.getPref(SettingActivity.this, "change_common_recent_app", 1);
        // A stored value of 1, which is also the default when nothing is stored, labels the row as
        // common apps; any other value labels it as recent apps. The stored value must be an
        // Integer for the cast above to succeed.
        if (recentState == 1) {
            commonAppText.setText("常用应用");
        } else {
            commonAppText.setText("最近应用");
        }

        //显示快捷键
        if ((Boolean) SpUtils.getPref(this, "remind_toggle", false)) {
            showShortcutCheck.setChecked(true);
        } else {
            showShortcutCheck.setChecked(false);
        }

        // Any exception from the accessibility check is swallowed, leaving accessibilityEnabled at
        // its previous value.
        try {
            accessibilityEnabled = ShortCutUtils.isAccessibilityEnabled();
        } catch (Exception e) {

        }

        //震动开-关
        shockEnabled = SettingsUtils.getShock(this);
        if (shockEnabled) {
            shockCheck.setChecked(true);
        } else {
            shockCheck.setChecked(false);
        }
        //快捷键是否开启
        shortcutServiceEnabled = SettingsUtils.getOpenShortcut(this);
        // The button label names the action a tap will take: stop when the service is on, start
        // when it is off.
        if (shortcutServiceEnabled) {
            stopShortcutButton.setText("退出快捷键服务");
        } else {
            stopShortcutButton.setText("开启快捷键服务");
        }
        screenOpenEnabled = SettingsUtils.getScreenOpen(this);
        if (screenOpenEnabled) {
            screenOpenCheck.setChecked(true);
        } else {
            screenOpenCheck.setChecked(false);
        }
        //显示最近应用
        recentAppEnabled = SettingsUtils.getShowRecent(this);
        if (recentAppEnabled) {
            showRecentCheck.setChecked(true);
        } else {
            showRecentCheck.setChecked(false);
        }

    }

    @Override
    protected void afterInit() {
        // All rows and the button share this activity as their listener; onClick tells them apart
        // by view id.
        clickTypeLayout.setOnClickListener(this);
        shockLayout.setOnClickListener(this);
        showShortcutLayout.setOnClickListener(this);
        screenOpenLayout.setOnClickListener(this);
        showRecentLayout.setOnClickListener(this);
        stopShortcutButton.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        commonAppLayout.setOnClickListener(this);
        camouflagCallLayout.setOnClickListener(this);
        firstFileLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before the switch acts on it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_click_type:
                startActivity(new Intent(this, ClickTypeActivity.class));
                break;
            case R.id.rl_shock:
                // Re-reads the stored flag instead of trusting shockCheck, then writes the
                // opposite and mirrors it in the checkbox; for example, stored true becomes false
                // and unchecked.
                shockEnabled = SettingsUtils.getShock(this);
                if (shockEnabled) {
                    shockCheck.setChecked(false);
                    SettingsUtils.setShock(this, false);
                } else {
                    shockCheck.setChecked(true);
                    SettingsUtils.setShock(this, true);
                }
                break;
            case R.id.rl_show_shortcut:
                // Same flip as the other rows, but on the raw remind_toggle preference rather than
                // through SettingsUtils.
                if ((Boolean) SpUtils.getPref(SettingActivity.this, "remind_toggle", false)) {
                    SpUtils.putPref(SettingActivity.this, "remind_toggle", false);
                    showShortcutCheck.setChecked(false);
                } else {
                    SpUtils.putPref(SettingActivity.this, "remind_toggle", true);
                    showShortcutCheck.setChecked(true);
                }
                break;
            case R.id.rl_show_recent:
                recentAppEnabled = SettingsUtils.getShowRecent(this);
                if (recentAppEnabled) {
                    SettingsUtils.setShowRecent(this, false);
                    showRecentCheck.setChecked(false);
                } else {
                    SettingsUtils.setShowRecent(this, true);
                    showRecentCheck.setChecked(true);
                }
                break;
            case R.id.rl_screen_open:
                screenOpenEnabled = SettingsUtils.getScreenOpen(this);
                if (screenOpenEnabled) {
                    SettingsUtils.setScreenOpen(this, false);
                    screenOpenCheck.setChecked(false);
                } else {
                    SettingsUtils.setScreenOpen(this, true);
                    screenOpenCheck.setChecked(true);
                }
                break;
            case R.id.rl_record:
                Intent intent = new Intent(this, RecordSettingActivity.class);
                // NEW_TASK together with SINGLE_TOP: if this screen is already at the top of its
                // task, the existing instance receives the intent instead of a second copy being
                // stacked. The next two rows launch with the same flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.rl_common_app:
                Intent intent2 = new Intent(this, CommonUseAppSettingActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent2);
                break;
            case R.id.rl_camouflags_call:
                Intent intent3 = new Intent(this, CamouflagSettingActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent3);
                break;
            case R.id.rl_first_file_setting:
                // Plain launch without flags, like the click-type row.
                startActivity(new Intent(this, QuickFileSettingActivity.class));
                break;
            case R.id.btn_stop_shortcut:
                // Turning the service off needs confirmation in a dialog; turning it on happens at
                // once.
                shortcutServiceEnabled = SettingsUtils.getOpenShortcut(this);
                if (shortcutServiceEnabled) {
                    // The dialog is created on first use and reused on later taps, which is why
                    // its texts and listeners are set again on every tap.
                    if (dialog == null) {
                        dialog = new PermissionDialog(this);
                    }
                    dialog.showAtBottom();
                    dialog.setTexts("停用快捷键", "大人，请三思！停用快捷键后，将不能享用智能膜服务", "吾意已决", "再玩会儿");
                    dialog.setButtonListeners(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Confirm path: stores the off state, switches the label back to the
                            // start action, reports it with a toast and closes the dialog.
                            SettingsUtils.setOpenShortcut(SettingActivity.this, false);
                            stopShortcutButton.setText("开启快捷键服务");
                            CommonUtils.showToastOnUiThread("快捷键服务已停止");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The second listener only closes the dialog; the stored setting and
                            // the label stay unchanged.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Starting needs no confirmation: the on state is stored and the label
                    // switches to the stop action right away.
                    SettingsUtils.setOpenShortcut(this, true);
                    stopShortcutButton.setText("退出快捷键服务");
                    CommonUtils.showToastOnUiThread("快捷键服务已开启");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the label picks up a click type chosen in ClickTypeActivity
        // once the user comes back.
        ActivateSerialDTO activateSerialDTO = ShortCutUtils.getActivateSerial(SettingActivity.this);
        if (activateSerialDTO != null) {
            templates = activateSerialDTO.templateDTOs;
            template = templates.get(AppConstants.templateIndex);
        }
        int savedClickType = SettingsUtils.getClickType(SettingActivity.this);
        // A stored click type of 0 means none was chosen, so the template's click_type is used. If
        // there is no template either, clickType keeps its previous value, which is 0 on the first
        // resume. Example: stored 0 with template click_type 2 gives double click; stored 1 gives
        // single click whatever the template says.
        if (savedClickType != 0) {
            clickType = savedClickType;
        } else {
            if (template != null) {
                clickType = template.click_type;
            }
        }
        clickTypeText.setText(clickType == 2 ? getResources().getString(R.string.double_click) : getResources().getString(R.string.single_click));
    }
}
