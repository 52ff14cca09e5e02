/*
 * Shows the home screen for configuring the shortcut keys. It builds one button per key slot, from
 * either a locally saved app or shortcut choice or a server-provided FeatureKey, and lets the user
 * pick, clear or lock-check each slot. loadData runs once to start FloatWindowService, schedule a
 * job, read the activation template and show the protect prompt; onResume rebuilds the slots,
 * permission panels, guide windows and promotional dialogs each time the screen returns. When the
 * permission check with code 24 fails, the permission button opens ROM-specific settings plus a
 * guide overlay or repeating Toast, and permissionPollHandler polls every 500 ms until the check
 * passes or 30 s elapse.
 */
package com.veltaria.mo.fragment;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.ShortCutHelpActivity;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.activity.LockProtectActivity;
import com.veltaria.mo.activity.SelectAppActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.TemplateDTO;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.SeeEveryDayBean;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.event.IconEntry;
import com.veltaria.mo.event.IndexHolder;
import com.veltaria.mo.function.NotificationRed;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.EyeProtectManager;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.AccessGuideWindow;
import com.veltaria.mo.view.CommonUseAppDialog;
import com.veltaria.mo.view.ConfirmDialog;
import com.veltaria.mo.view.DeleteShortcutDialog;
import com.veltaria.mo.view.ImageToast;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ProtectPromptDialog;
import com.veltaria.mo.view.ShareDialog3;
import com.veltaria.mo.view.TopGuideWindow;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the fragment-wide state shared between the lifecycle callbacks, the EventBus subscribers,
 * the two polling handlers and the per-slot click listeners, all of which run on the main thread
 * except the Timer tasks in showAccessGuideDialog.
 */
public class ShortCutHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Null when ShortCutUtils has no activation record; refreshSettingItems then draws no slots at
     * all and templateDto stays null.
     */
    private ActivateSerialDTO activateSerial;
    private ShortCutDao shortPackageStore;
    /**
     * Titles of the slots drawn by the last refreshSettingItems pass, in slot order, used to
     * decide whether the night mode and fake busy line features must be switched off.
     */
    private ArrayList<String> itemTitles;
    /**
     * Resolved in onResume from the stored click type, falling back to the template's value, and
     * passed to every TopGuideWindow created.
     */
    private int clickType;
    private ShareDialog3 popupDialog;
    private PermissionDialog permissionGuideDialog;
    /**
     * Zero-based index of the key most recently set through an IconEntry event; -1 means no key
     * has been set during this fragment's lifetime.
     */
    private int pendingKeyIndex = -1;
    private TopGuideWindow guideView;
    private LinearLayout setContentLayout;
    private RelativeLayout openPermissionLayout;
    private ImageView protectView;
    /**
     * True between an IconEntry event and the first delayed guide show, so that the guide after a
     * fresh selection waits 500 ms instead of appearing at once.
     */
    private boolean pendingShow;
    private LinearLayout closePermissionLayout, stopShortCutLayout, guideClickLayout;
    private TextView clickNumberText;
    private TextView messageText;
    private Button openPermissionButton, openShortCutButton;
    private ImageView helpView;
    private boolean permissionRequested;
    private TemplateDTO templateDto;
    private boolean shortCutEnabled;
    /**
     * toastTimer re-shows guideToast periodically and dismissTimer stops everything after 15 s;
     * both are replaced on each showAccessGuideDialog call and cleared by message 3 of
     * permissionPollHandler.
     */
    private Timer toastTimer;
    private Timer dismissTimer;
    private ProtectPromptDialog protectDialog;
    private Toast guideToast;
    /**
     * Both are upper-cased once when the fragment object is constructed, so every equals check
     * below compares against upper-case AppConstants values.
     */
    private String rom = MoApplication.getInstance().getRom().toUpperCase();
    private String model = MoApplication.getInstance().getModel().toUpperCase();

    @Override
    public View createView() {
        // Inflates the layout and caches the views that loadData, onClick and onResume toggle; no
        // listeners are attached here, bindClickListeners does that from loadData.
        View view = View.inflate(activity, R.layout.fragment_shortcut_home, null);
        setContentLayout = (LinearLayout) view.findViewById(R.id.ll_set_content);
        openPermissionLayout = (RelativeLayout) view.findViewById(R.id.rl_open_permission);
        closePermissionLayout = (LinearLayout) view.findViewById(R.id.ll_close_permission);
        openPermissionButton = (Button) view.findViewById(R.id.btn_open_permission);
        stopShortCutLayout = (LinearLayout) view.findViewById(R.id.ll_stop_shortcut);
        guideClickLayout = (LinearLayout) view.findViewById(R.id.ll_guide_click);
        protectView = (ImageView) view.findViewById(R.id.iv_protect);
        helpView = (ImageView) view.findViewById(R.id.iv_help);
        openShortCutButton = (Button) view.findViewById(R.id.btn_open_shortCut);
        messageText = (TextView) view.findViewById(R.id.tv_message);
        clickNumberText = (TextView) view.findViewById(R.id.tv_click_number);
        return view;
    }

    @Override
    public void loadData() {
        // Registration is paired with the unregister in onDestroy; without it onDrawableEvent and
        // onGuideEvent would never receive events.
        EventBus.getDefault().register(this);
        shortPackageStore = new ShortCutDao(activity);
        // FloatWindowService is started unconditionally here, and onResume starts it again only if
        // ShortCutUtils reports it is not running.
        Intent intent = new Intent(activity, FloatWindowService.class);
        activity.startService(intent);
        activateSerial = ShortCutUtils.getActivateSerial(activity);
        if (activateSerial != null) {
            // Only the first template of the activation record is kept; its click_type is the
            // fallback used by onResume when no click type is stored.
            templateDto = activateSerial.templateDTOs.get(0);
        }
        ShortCutUtils.saveStatusBarHeight(activity);

        // JobScheduler is only requested on platform versions at or above KITKAT_WATCH, so older
        // devices skip job scheduling entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            //JobScheduler
            JobScheduler jobScheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ShortCutUtils.scheduleJob(jobScheduler, 1);
        }
        SpUtils.putPref(activity, "jobservice_auto_open", true);
        itemTitles = new ArrayList<>();
        // A guide count of 2 or more means the intro guide has progressed; markSlotsFilled may
        // then raise it to 3 when all four slots already have content.
        if (SettingsUtils.getGuideNum(activity) >= 2) {
            markSlotsFilled();
        }
        // Refreshes the recent-apps list held by CommonUseAppDialog; permissionSuccessHandler
        // message 3 repeats this after usage access is granted.
        CommonUseAppDialog.reloadRecentApps();
        // Reads the launching activity's intent, not this fragment's arguments, so the extra must
        // be set by whoever started the hosting activity.
        boolean captureResult = getActivity().getIntent().getBooleanExtra("Capture_result", false);
        String emuiVersion = CommonUtils.getSystemProperty("ro.build.version.emui");
        // The property value loses its first ten characters so the later startsWith("5") tests see
        // the version number; for example "ABCDEFGHIJ5.1" becomes "5.1", while a value of ten
        // characters or fewer is tested unchanged.
        if (emuiVersion != null && emuiVersion.length() > 10) {
            emuiVersion = emuiVersion.substring(10);
        }
        // The protect prompt is considered only when the hosting intent asked for it and the
        // code-24 permission check already passes; the ROM list then restricts it to the ROM
        // constants named here, plus ROM_LETV or model LEX720 on release 6.
        if (captureResult && ShortCutUtils.checkAppOpsPermission(activity.getApplicationContext(), 24)) {
            if (rom.equals(AppConstants.ROM_FLYME) || rom.equals(AppConstants.ROM_MIUI) || rom.equals(AppConstants.ROM_COLOROS) || rom.equals(AppConstants.ROM_LENOVO)
                    || rom.equals(AppConstants.ROM_OTHER_SUPPORTED)
                    || rom.equals(AppConstants.ROM_HUAWEI) && emuiVersion != null && emuiVersion.startsWith("5")
                    || MoApplication.getInstance().getRelease().startsWith("6") &&
                    (rom.equals(AppConstants.ROM_LETV) || model.equals("LEX720"))
                    ) {
                // Additionally requires the guide to be at step 2 or later and the shortcut
                // service to be switched on before the dialog appears.
                if (SettingsUtils.getGuideNum(activity) >= 2 &&
                        SettingsUtils.getOpenShortcut(activity) &&
                        !(rom.equals(AppConstants.ROM_HUAWEI) && SettingsUtils.getGuideNum(activity) < 2)
                        ) {
                    // The banner switches to the red image while the prompt is up; onResume resets
                    // it to the plain image only when the shortcut service is off.
                    protectView.setImageResource(R.drawable.banner_protect_imagine_red);
                    protectDialog = new ProtectPromptDialog(activity, 1);
                    protectDialog.setCanceledOnTouchOutside(false);
                    protectDialog.show();
                    // Only the go button gets a listener; passing null for the cancel action
                    // leaves that button to the dialog's own default handling.
                    protectDialog.setActionListeners(
                            // 点击前往
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, LockProtectActivity.class);
                                    startActivity(intent);
                                    protectDialog.dismiss();
                                }
                            },
                            // 点击取消
                            null);
                }
            }

        }

        // On ROM_HUAWEI the protect banner is hidden unless the EMUI version starts with 5 and the
        // app has been entered at least twice; for example an enter count of 1 hides it.
        if (rom.equals(AppConstants.ROM_HUAWEI)) {
            LogUtils.log("ShortCutHome", SettingsUtils.getEnterAppNum(activity) + "");
            if (emuiVersion != null && emuiVersion.startsWith("5")) {
                if (SettingsUtils.getEnterAppNum(activity) < 2) {
                    protectView.setVisibility(View.GONE);
                } else {
                    protectView.setVisibility(View.VISIBLE);
                }
            } else {
                protectView.setVisibility(View.GONE);
            }
        }
        // Template types 2 and 3 shift the guide hint to sit over the right slot, 54 dp and 25 dp
        // from the right edge respectively; other types keep the layout margin.
        if (ShortCutUtils.getTemplateType(activity) == 2) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guideClickLayout.getLayoutParams();
            lp.rightMargin = DensityUtils.dp2px(activity, 54);
            guideClickLayout.setLayoutParams(lp);
        } else if (ShortCutUtils.getTemplateType(activity) == 3) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guideClickLayout.getLayoutParams();
            lp.rightMargin = DensityUtils.dp2px(activity, 25);
            guideClickLayout.setLayoutParams(lp);
        }
        // Listeners are bound after the views above have been configured, so clicks cannot arrive
        // while loadData is still adjusting them.
        bindClickListeners();
        // The span colours characters 10 up to but not including 17 in red; the indices count
        // characters of this exact string, so rewording it requires moving the range.
        SpannableString spanString = new SpannableString("悬浮窗未开启将会导致快捷键无法使用，请\n点击下方按钮开启该权限。");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        spanString.setSpan(colorSpan, 10, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageText.setText(spanString);
    }

    private void bindClickListeners() {
        openPermissionButton.setOnClickListener(this);
        protectView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        openShortCutButton.setOnClickListener(this);
    }

    /**
     * Dispatches the four buttons bound in bindClickListeners by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_open_shortCut:
                // Persists the enabled flag first so that refreshGuideView, which reads it, can
                // schedule the guide for a pending key.
                SettingsUtils.setOpenShortcut(activity, true);
                setContentLayout.setVisibility(View.VISIBLE);
                stopShortCutLayout.setVisibility(View.GONE);
                refreshGuideView();
                CommonUtils.showToastOnUiThread("快捷键服务已开启");
                break;
            case R.id.iv_protect:
                Intent intent = new Intent(activity, LockProtectActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_help:
                Intent helpIntent = new Intent(activity, ShortCutHelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.btn_open_permission:
                // Does nothing when the code-24 check already passes; otherwise ROMs with a known
                // settings route go to openPermissionSettings and all others get an informational
                // dialog.
                if (!ShortCutUtils.checkAppOpsPermission(activity, 24)) {
                    // Reads the ROM fresh from MoApplication instead of the rom field; both are
                    // upper-cased the same way.
                    String rom1 = MoApplication.getInstance().getRom().toUpperCase();
                    if (rom1.equals(AppConstants.ROM_MIUI) || rom1.equals(AppConstants.ROM_FLYME)
                            || rom1.equals(AppConstants.ROM_LETV) || rom1.equals(AppConstants.ROM_LETV_ALT) || rom1.equals(AppConstants.ROM_LETV_OTHER)
                            || rom1.equals(AppConstants.ROM_HUAWEI) || rom1.equals(AppConstants.ROM_LENOVO) || rom1.equals(AppConstants.ROM_LENOVO_ALT)
                            || rom1.equals(AppConstants.ROM_COLOROS)) {
                        openPermissionSettings();
                    } else {
                        // The dialog has a single acknowledge button that just dismisses it; no
                        // settings screen is opened for unlisted ROMs.
                        final ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.show();
                        dialog.setContent(getResources().getString(R.string.insurance_setting_auto), getResources().getString(R.string.dialog_open_info2),
                                getResources().getString(R.string.str_i_know_auto), "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }, null
                        );
                        // The cancel button is hidden after show(), when the dialog's content view
                        // exists and findViewById can find it.
                        dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Main-thread handler whose pending callbacks are dropped in onDestroy.
     */
    Handler handler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both handlers stops pending polls from starting activities after the fragment
        // is gone; permissionSuccessHandler is cleared in onPause instead.
        handler.removeCallbacksAndMessages(null);
        permissionPollHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 选择图标之后，弹出吐司提示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawableEvent(IconEntry entry) {
        // Records the key index so refreshGuideView shows that key's guide on the next resume, and
        // marks the show to be delayed by 500 ms.
        pendingKeyIndex = entry.getPosition();
        pendingShow = true;
        // The icon toast is skipped when a top guide is still needed for this key, since the guide
        // window will point at it instead.
        if (!SettingsUtils.getNeedTopGuide(activity, pendingKeyIndex)) {
            ImageToast.create(activity, entry.getIcon(), pendingKeyIndex, true).show();
        }
        // The user-facing number is one-based, so a position of 0 produces the message for key 1.
        CommonUtils.showToastOnUiThread((pendingKeyIndex + 1) + "号键已设置");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuideEvent(IndexHolder holder) {
        if (holder.getIndex() == 0) {
            SettingsUtils.setShowPoint(activity.getApplicationContext(), false);
        }
        if (holder.getIndex() == pendingKeyIndex) {
            SettingsUtils.setNeedTopGuide(activity, holder.getIndex(), false);
            if (guideView != null) guideView.dismiss();
        }
    }

    /**
     * 添加关于设置的项目
     */
    private void addSettingItem(int index) {
        // Builds one slot button: a stored ShortPackageInfo wins, then the server FeatureKey, and
        // with neither the slot is an empty picker; the title is also appended to itemTitles.
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_setting_btn, null);
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_title_new);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        ImageView lockView = (ImageView) itemView.findViewById(R.id.iv_lock);
        // Default title is the one-based slot number plus a resource suffix; later branches
        // overwrite it when content is found.
        titleView.setText((index + 1) + getResources().getString(R.string.seting_new_title));
        // FeatureKeyProvider is keyed from 1 while the local store and listeners use the
        // zero-based index, so slot 0 reads feature key 1.
        FeatureKey featureKey = FeatureKeyProvider.loadFeatureKey(index + 1);

        //已保存的快捷方式信息
        ShortPackageInfo info = shortPackageStore.getShortPackageInfo(index, 0);
        // A stored row replaces the FeatureKey for this slot, including the rows written by
        // ItemLongClickListener when the user clears a slot.
        if (info != null) {
            String packname = info.getPackageName();
            String prefix = "";
            if (packname != null) {
                // Everything before the first colon is the prefix; a package name without a colon
                // yields the whole name.
                prefix = info.getPackageName().split(":")[0];
            }
            // The prefix "_I_think_none_will_use_this_packname__1024__" marks a built-in shortcut
            // rather than an installed app.
            if (prefix != null && prefix.equals("_I_think_none_will_use_this_packname__1024__")) {
                ShortCutBean shortCutBean = ShortCutUtils.getShortCutBean(activity, packname);
                // Built-in shortcuts with a name take their icon and title from ShortCutUtils;
                // unnamed ones may be daily-content entries.
                if (shortCutBean.getName() != null) {
                    iconView.setImageResource(shortCutBean.getIcon());
                    titleView.setText(shortCutBean.getName());
                } else if (packname.startsWith("_I_think_none_will_use_this_packname__1024__:sc_see_day")) {
                    // The characters after the sc_see_day marker are the entry position; for
                    // example a stored name ending in "sc_see_day3" gives "3", which selects
                    // message 3 of the daily-content list.
                    String substring = packname.substring("_I_think_none_will_use_this_packname__1024__:sc_see_day".length(), packname.length());
                    //得到的position
                    SeeEveryDayBean seeEveryDayJson = ShortCutUtils.getSeeEveryDayBean(activity);
                    if (seeEveryDayJson != null) {
                        List<SeeEveryDayBean.MessageBean> messageBeans = seeEveryDayJson.getMessage();
                        try {
                            // A non-numeric suffix or an out-of-range position lands in the catch,
                            // leaving the default icon and numbered title.
                            int position = Integer.parseInt(substring);
                            Glide.with(this).load(messageBeans.get(position).getIconX()).into(iconView);
                            titleView.setText(messageBeans.get(position).getNameX());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                iconView.setOnLongClickListener(new ItemLongClickListener(index));
            } else {
                //得到应用程序包的信息
                ResolveInfo launchInfo = CommonUtils.getLaunchInfo(info.getPackageName(), activity);
                // Any failure while loading the launcher entry's icon or label is swallowed, which
                // also leaves the slot without its long-click delete listener.
                PackageManager pm = activity.getPackageManager();
                try {
                    iconView.setImageDrawable(launchInfo.loadIcon(pm));
                    titleView.setText(launchInfo.loadLabel(pm).toString());
                    iconView.setOnLongClickListener(new ItemLongClickListener(index));
                } catch (Exception e) {
                }
            }
            // Every stored slot opens the app picker on tap, whichever branch above drew it.
            iconView.setOnClickListener(new SelectAppClickListener(index));
        } else {
            //如果没有
            if (featureKey != null) {
                // Same prefix test as above, applied to the server-provided package name when
                // nothing is stored locally.
                String packname = featureKey.packname.split(":")[0];
                //判断判断应用
                if (packname != null && packname.equals("_I_think_none_will_use_this_packname__1024__")) {
                    ShortCutBean shortCutBean = ShortCutUtils.getShortCutBean(activity, featureKey.packname);
                    //得到图标
                    iconView.setImageResource(shortCutBean.getIcon());
                    //得到名称
                    titleView.setText(shortCutBean.getName());
                    iconView.setOnLongClickListener(new ItemLongClickListener(index));
                } else {
                    String iconUrl = featureKey.icon;
                    // The Chinese name is used only when the locale equals SIMPLIFIED_CHINESE; any
                    // other locale shows name_en.
                    if (ShortCutUtils.getLocale(activity) == Locale.SIMPLIFIED_CHINESE) {
                        titleView.setText(featureKey.name);
                    } else {
                        titleView.setText(featureKey.name_en);
                    }
                    // An empty or null icon URL falls back to the bundled app icon instead of a
                    // Glide load.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Glide.with(this).load(iconUrl).into(iconView);
                    } else {
                        iconView.setImageDrawable(getResources().getDrawable(R.drawable.app_icon));
                    }

                }
                // A FeatureKey of type "1" is locked: tapping shows the lock toast instead of the
                // picker, while long press can still clear it.
                if (featureKey.type.equals("1")) {
                    // 已锁定
                    lockView.setVisibility(View.VISIBLE);
                    iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShortCutUtils.showLockToast(getActivity());
                        }
                    });
                    iconView.setOnLongClickListener(new ItemLongClickListener(index));
                } else {
                    iconView.setOnClickListener(new SelectAppClickListener(index));
                    iconView.setOnLongClickListener(new ItemLongClickListener(index));
                    lockView.setVisibility(View.GONE);
                }
            } else {
                // An empty slot only opens the picker; with no content there is nothing to delete,
                // so no long-click listener is set.
                iconView.setOnClickListener(new SelectAppClickListener(index));
            }
        }

        // Equal weights spread the 2, 3 or 4 slot buttons evenly across setContentLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        itemView.setLayoutParams(params);
        // The text recorded is whatever the title ended up as, so feature checks in
        // refreshSettingItems depend on the exact displayed names.
        itemTitles.add(titleView.getText().toString());
        setContentLayout.addView(itemView);
    }

    /**
     * 打开设置管理
     * 打开相应rom的悬浮窗管理页面，适配各个rom
     */
    private void openPermissionSettings() {
        // Opens the floating-window settings screen for the current ROM, with a guide overlay; any
        // exception falls back to this app's system details page.
        try {
            if (rom.equals(AppConstants.ROM_FLYME)) {
                showPermissionGuide();
            } else if (rom.equals(AppConstants.ROM_LETV) || rom.equals(AppConstants.ROM_LETV_ALT) || rom.equals(AppConstants.ROM_LETV_OTHER)) {

                // 版本号不低于5.8时打开系统设置
                String romVersion = CommonUtils.getSystemProperty("ro.letv.release.version");
                // The version is the first three characters parsed as a number; for example
                // "5.8.001" parses "5.8", reaching the system settings branch, while "5.5x" gives
                // 5.5 and opens the vendor permission screen.
                double version = 0;
                if (romVersion != null && romVersion.length() > 3 && !TextUtils.isEmpty(romVersion)) {
                    version = Double.parseDouble(romVersion.substring(0, 3));
                }
                if (romVersion != null && version >= 5.8) {
                    ShortCutUtils.startComponent(activity, "com.android.settings", "com.android.settings.Settings");
                } else {
                    ShortCutUtils.startComponent(activity, "com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps");
                }
                // The guide window lives in a static ShortCutUtils field so onResume and both
                // polling handlers can hide it after returning from settings.
                if (ShortCutUtils.permissionDialog == null) {
                    ShortCutUtils.permissionDialog = new AccessGuideWindow(activity.getApplicationContext(), 1);
                }
                //显示悬浮窗
                ShortCutUtils.permissionDialog.show();
            } else if (rom.equals(AppConstants.ROM_HUAWEI)) {
                ShortCutUtils.startComponent(activity, "com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
                if (ShortCutUtils.permissionDialog == null) {
                    ShortCutUtils.permissionDialog = new AccessGuideWindow(activity.getApplicationContext(), 1);
                }
                //显示悬浮窗
                ShortCutUtils.permissionDialog.show();
            } else if (rom.equals(AppConstants.ROM_LENOVO) || rom.equals(AppConstants.ROM_LENOVO_ALT)) {
                if (MoApplication.getInstance().getRelease().startsWith("7.1")) {
                    showPermissionGuide();
                } else {
                    ShortCutUtils.startComponent(activity, "com.lenovo.security", "com.android.settingsapplication.ApplicationActivity");
                    if (ShortCutUtils.permissionDialog == null) {
                        ShortCutUtils.permissionDialog = new AccessGuideWindow(activity.getApplicationContext(), 1);
                    }
                    //显示悬浮窗
                    ShortCutUtils.permissionDialog.show();
                }
            } else if (rom.equals(AppConstants.ROM_MIUI)) {
                // MIUI with a release starting with 5 uses the vendor permission editor for this
                // package; others open the app details page.
                if (MoApplication.getInstance().getRelease().startsWith("5")) {
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("extra_pkgname", activity.getPackageName());
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // Rethrowing sends a failed launch to the outer catch, which opens the app
                        // details page instead.
                        throw e;
                    }
                } else {
                    Uri selfPackageUri = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, selfPackageUri);
                    startActivity(intent);
                }
                showAccessGuideDialog();
            } else if (rom.equals(AppConstants.ROM_COLOROS)) {
                showPermissionGuide();
            }
            // Polling starts only if no step above threw; the fallback path opens settings without
            // polling.
            schedulePermissionCheck();
        } catch (Exception e) {
            Uri selfPackageUri = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, selfPackageUri);
            startActivity(intent);
        }
        // Set on both the normal and the fallback path, after any settings screen has been
        // launched.
        permissionRequested = true;
    }


    /**
     * 显示权限设置引导窗口
     */
    private void showAccessGuideDialog() {
        // Builds a custom-view Toast with up to three ROM-specific steps and keeps it on screen by
        // re-showing it from a Timer.
        View toastRoot = getActivity().getLayoutInflater().inflate(R.layout.view_access_dialog, null);
        TextView tvOne = (TextView) toastRoot.findViewById(R.id.tv_one);
        TextView tvTwo = (TextView) toastRoot.findViewById(R.id.tv_two);
        TextView tvThree = (TextView) toastRoot.findViewById(R.id.tv_three);
        if (rom.equals(AppConstants.ROM_FLYME)) {
            tvOne.setText(getResources().getString(R.string.open_the_guide_one_meizu));
            tvTwo.setText(getResources().getString(R.string.open_the_guide_two_meizu));
            tvThree.setText(getResources().getString(R.string.open_the_guide_three_meizu));
            tvThree.setVisibility(View.VISIBLE);
        } else if (rom.equals(AppConstants.ROM_MIUI)) {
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
        // The close button stops both the visible toast and the repeat timer; dismissTimer still
        // fires later and cancels what remains.
        ImageView close = (ImageView) toastRoot.findViewById(R.id.iv_close);
        //设置关闭按钮
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideToast.cancel();
                toastTimer.cancel();
            }
        });
        // Window parameters are patched right after the view is set and before the first show, so
        // the first display already uses them.
        guideToast = new Toast(activity);
        guideToast.setDuration(Toast.LENGTH_LONG);
        guideToast.setView(toastRoot);
        applyToastWindowParams();
        // Earlier timers are cancelled before replacement so that repeated calls do not leave old
        // tasks re-showing the toast.
        if (toastTimer != null) {
            toastTimer.cancel();
        }
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
        toastTimer = new Timer();
        dismissTimer = new Timer();
        //显示吐司
        guideToast.show();
        // Fires immediately and then every 3000 ms, refreshing the LENGTH_LONG toast before it
        // fades; with the 15000 ms stop below it runs about five times.
        toastTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run off the main thread while message 3 may null these fields, so
                // each task reads the field once into a local before using it.
                Toast toast = guideToast;
                if (toast != null)
                    toast.show();
            }
        }, 0, 3000);
        // A single task after 15 s cancels the toast and both timers, ending the guide even if
        // permission was never granted.
        dismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Toast toast = guideToast;
                if (toast != null) {
                    toast.cancel();
                }
                Timer timer = toastTimer;
                if (timer != null) {
                    timer.cancel();
                }
                timer = dismissTimer;
                if (timer != null) {
                    timer.cancel();
                }
            }
        }, 15000);
    }

    /**
     * 通过反射修改吐司的窗口参数
     */
    private void applyToastWindowParams() {
        try {
            // Reads the Toast's private mTN helper and its mParams by reflection; on any failure
            // the stack trace is printed and the default toast window is kept.
            Field tnField = guideToast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tnObject = tnField.get(guideToast);
            Method showMethod = tnObject.getClass().getMethod("show");
            Method hideMethod = tnObject.getClass().getMethod("hide");
            Field paramsField = tnObject.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) paramsField.get(tnObject);

            // Full-width, content-height window that neither takes focus nor blocks touches
            // outside it, so the settings screen underneath stays usable.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // Assigning mNextView directly sets the view the helper will display.
            Field nextViewField = tnObject.getClass().getDeclaredField("mNextView");
            nextViewField.setAccessible(true);
            nextViewField.set(tnObject, guideToast.getView());
            Object windowManagerObject = activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not reflection succeeded, placing the toast centred at the bottom.
        guideToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示设置引导窗口
     */
    private void showPermissionGuide() {
        // One PermissionDialog is reused across calls, and its texts and listeners are reset on
        // every call.
        if (permissionGuideDialog == null) {
            permissionGuideDialog = new PermissionDialog(activity);
        }
        permissionGuideDialog.showAtBottom();
        // The default steps apply to ROM_FLYME and any ROM without its own text; ROM_COLOROS and
        // ROM_LENOVO get their own wording.
        String content = "1、点击“去设置”，找到“魔屏”并打开\n" +
                "2、打开“悬浮窗”开关";
        if (rom.equals(AppConstants.ROM_COLOROS)) {
            content = "1、点击“去设置”\n" +
                    "2、找到“魔屏”，打开“悬浮窗”开关";
        } else if (rom.equals(AppConstants.ROM_LENOVO)) {
            content = "1、在底部打开“权限管理””\n" +
                    "2、点击“显示悬浮窗”，并选择“允许”";
        }
        permissionGuideDialog.setTexts("操作步骤", content, "去设置", "取消");
        // The go-settings button opens the ROM's floating-window screen, or this app's details
        // page on ROM_LENOVO, then dismisses the dialog; other ROMs only dismiss.
        permissionGuideDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionGuideDialog != null) {
                    if (rom.equals(AppConstants.ROM_FLYME)) {
                        ShortCutUtils.startComponent(activity, "com.meizu.safe", "com.meizu.safe.permission.ApplicationActivity");
                    } else if (rom.equals(AppConstants.ROM_COLOROS)) {
                        ShortCutUtils.startComponent(activity, "com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
                    } else if (rom.equals(AppConstants.ROM_LENOVO)) {
                        Uri selfPackageUri = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, selfPackageUri);
                        startActivity(intent);
                    }
                    permissionGuideDialog.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionGuideDialog != null) {
                    permissionGuideDialog.dismiss();
                }
            }
        });
    }

    /**
     * Two polling loops share this handler: messages 1 and 2 wait for NotificationRed, messages 3
     * and 4 wait for the code-24 permission check; the even message stops its loop by removing
     * both pending messages.
     */
    Handler permissionPollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Waits until NotificationRed reports both bound and running, then restarts the
                // float service if allowed and returns to HomeActivity.
                case 1:// polling until NotificationRed is ready
                    if (NotificationRed.isBound && NotificationRed.isRunning) {
                        permissionPollHandler.removeMessages(1);
                        permissionPollHandler.removeMessages(2);
                        if (SettingsUtils.getOpenShortcut(activity)) {
                            SettingsUtils.setShowPoint(activity, false);
                            Intent intent = new Intent(activity.getApplicationContext(), FloatWindowService.class);
                            activity.startService(intent);
                        }
                        LogUtils.log("RedPackageActivity", "开启权限");
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.setAction("back");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        if (ShortCutUtils.permissionDialog != null) {
                            ShortCutUtils.permissionDialog.hide();
                        }
                    } else {
                        // Re-posts itself every 500 ms with no limit of its own; only message 2 or
                        // onDestroy stops the loop.
                        permissionPollHandler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2: // cancel polling
                    permissionPollHandler.removeMessages(1);
                    permissionPollHandler.removeMessages(2);
                    break;
                case 3: // polling for float window permission
                    // Started by schedulePermissionCheck; on success both message 3 and the
                    // pending 30 s stop message 4 are removed before returning to HomeActivity.
                    if (ShortCutUtils.checkAppOpsPermission(activity, 24)) {
                        permissionPollHandler.removeMessages(3);
                        permissionPollHandler.removeMessages(4);
                        // Only ROM_MIUI used the repeating toast, so only there are the toast and
                        // both timers cancelled and nulled, which the Timer tasks tolerate through
                        // their null checks.
                        if (rom.toUpperCase().equals(AppConstants.ROM_MIUI)) {
                            if (guideToast != null) {
                                guideToast.cancel();
                                guideToast = null;
                            }
                            if (toastTimer != null) {
                                toastTimer.cancel();
                                toastTimer = null;
                            }
                            if (dismissTimer != null) {
                                dismissTimer.cancel();
                                dismissTimer = null;
                            }
                        }
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // The shared guide window is hidden and dropped so a later
                        // openPermissionSettings call creates a fresh one.
                        if (ShortCutUtils.permissionDialog != null) {
                            ShortCutUtils.permissionDialog.hide();
                            ShortCutUtils.permissionDialog = null;
                        }
                    } else {
                        // Checks again in 500 ms; message 4, sent 30 s after polling began, ends
                        // this loop when permission never arrives.
                        permissionPollHandler.sendEmptyMessageDelayed(3, 500);
                    }
                    break;
                case 4: // cancel polling
                    permissionPollHandler.removeMessages(3);
                    permissionPollHandler.removeMessages(4);
                    break;
            }
        }
    };

    /**
     * Long press on a slot opens a delete dialog; confirming stores a placeholder row for the slot
     * and rebuilds the slot buttons.
     */
    private class ItemLongClickListener implements View.OnLongClickListener {
        int position;

        public ItemLongClickListener(int number) {
            this.position = number;
        }

        @Override
        public boolean onLongClick(View v) {
            final DeleteShortcutDialog deleteShortcutDialog = new DeleteShortcutDialog(activity, position);
            deleteShortcutDialog.show();

            deleteShortcutDialog.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes "1" as package and class instead of deleting, so the stored row keeps
                    // precedence over the slot's FeatureKey in addSettingItem.
                    ShortPackageInfo info = new ShortPackageInfo();
                    info.setClassName("1");
                    info.setPackageName("1");
                    info.setPosition(position);
                    // Inserts when the slot has no row yet and updates otherwise, so there is one
                    // row per slot at most.
                    if (shortPackageStore.getShortPackageInfo(position, 0) == null) {
                        shortPackageStore.insertShortPackageInfo(info);
                    } else {
                        shortPackageStore.updateShortPackageInfo(info);
                    }
                    deleteShortcutDialog.dismiss();
                    // Rebuilding runs after the write so the cleared slot is drawn from the new
                    // row.
                    refreshSettingItems();
                    // The top guide is closed when it belongs to the cleared key, or when slot 0
                    // is cleared with no pending key, the case where the guide was the first-key
                    // point.
                    if (guideView != null && (position == pendingKeyIndex ||
                            position == 0 && pendingKeyIndex == -1)) {
                        if (position == 0 && pendingKeyIndex == -1) {
                            SettingsUtils.setShowPoint(activity, false);
                        }
                        SettingsUtils.setNeedTopGuide(activity, position, false);
                        guideView.dismiss();
                    }
                }
            });
            // Returning true consumes the long press so the slot's tap listener does not also
            // fire.
            return true;
        }
    }

    /**
     * Two copies of the same usage-access poll, messages 1/2 and 3/4, each retrying every 500 ms;
     * message 3 also reloads the recent apps. It also carries the delayed guide show from
     * refreshGuideView.
     */
    Handler permissionSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // polling until permission is granted
                    // On success the guide window is cleared, HomeActivity is brought forward, a
                    // toast confirms, and both messages of the pair are removed.
                    if (ShortCutUtils.hasUsageAccess()) {
                        if (ShortCutUtils.permissionDialog != null) {
                            ShortCutUtils.permissionDialog.hide();
                            ShortCutUtils.permissionDialog = null;
                        }
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        Toast.makeText(activity, "权限已开启,可以使用功能了", Toast.LENGTH_SHORT).show();
                        permissionSuccessHandler.removeMessages(1);
                        permissionSuccessHandler.removeMessages(2);
                    } else {
                        permissionSuccessHandler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 2: // cancel polling
                    permissionSuccessHandler.removeMessages(1);
                    permissionSuccessHandler.removeMessages(2);
                    break;
                case 3: // polling until permission is granted
                    if (ShortCutUtils.hasUsageAccess()) {
                        if (ShortCutUtils.permissionDialog != null) {
                            ShortCutUtils.permissionDialog.hide();
                            ShortCutUtils.permissionDialog = null;
                        }
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        Toast.makeText(activity, "权限已开启,可以使用功能了", Toast.LENGTH_SHORT).show();
                        CommonUseAppDialog.reloadRecentApps();
                        permissionSuccessHandler.removeMessages(3);
                        permissionSuccessHandler.removeMessages(4);
                    } else {
                        permissionSuccessHandler.sendEmptyMessageDelayed(3, 500);
                    }
                    break;
                case 4: // cancel polling
                    permissionSuccessHandler.removeMessages(3);
                    permissionSuccessHandler.removeMessages(4);
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (guideView != null) guideView.dismiss();
        // Clearing this handler also drops a guide show still waiting from refreshGuideView, so
        // the guide cannot appear over another screen.
        permissionSuccessHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status bar colouring needs API levels above KITKAT_WATCH, where Window.setStatusBarColor
        // exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
        }
        if (!SettingsUtils.getOpenShortcut(activity)) {
            protectView.setImageResource(R.drawable.banner_protect_imagine);
        }
        FeatureKeyProvider.insertActionRecord("app", "app首页");
        // Slots are rebuilt on every resume so choices made in SelectAppActivity appear on return.
        refreshSettingItems();
        clickNumberText.setText("已点击按键" + ShortCutUtils.formatCount(SettingsUtils.getNumber(activity)) + "次");
        // Exactly one of the two permission panels is visible, chosen by the code-24 check.
        if (!ShortCutUtils.checkAppOpsPermission(activity.getApplicationContext(), 24)) {
            closePermissionLayout.setVisibility(View.VISIBLE);
            openPermissionLayout.setVisibility(View.GONE);
        } else {
            openPermissionLayout.setVisibility(View.VISIBLE);
            closePermissionLayout.setVisibility(View.GONE);
        }
        // Either the slot row or the stop panel is visible, never both, depending on the stored
        // shortcut switch.
        shortCutEnabled = SettingsUtils.getOpenShortcut(activity);
        if (shortCutEnabled) {
            stopShortCutLayout.setVisibility(View.GONE);
            setContentLayout.setVisibility(View.VISIBLE);
        } else {
            stopShortCutLayout.setVisibility(View.VISIBLE);
            setContentLayout.setVisibility(View.GONE);
        }
        showPromoDialog();
        ShortCutUtils.dismissScreenOverlay();
        // A stored non-zero click type wins; otherwise the template value is used, and with
        // neither clickType keeps its previous value.
        int type = SettingsUtils.getClickType(activity);
        if (type != 0) {
            clickType = type;
        } else if (templateDto != null) {
            clickType = templateDto.click_type;
        }
        // Returning from a settings screen hides and drops any leftover permission guide window.
        if (ShortCutUtils.permissionDialog != null) {
            ShortCutUtils.permissionDialog.hide();
            ShortCutUtils.permissionDialog = null;
        }
        refreshGuideView();
        updateGuideVisibility();
        // Restarts FloatWindowService if the service lookup by class name reports it stopped, for
        // example after the system killed it.
        if (!ShortCutUtils.isServiceRunning(activity.getApplicationContext(), "com.veltaria.mo.service.FloatWindowService")) {
            Intent intent = new Intent(activity.getApplicationContext(), FloatWindowService.class);
            activity.startService(intent);
        }
        ShortCutUtils.dismissScreenOverlay();
    }

    /**
     * Guide step 0 shows the tap hint and closes any top guide; steps 1 and above hide the hint.
     */
    private void updateGuideVisibility() {
        if (SettingsUtils.getGuideNum(activity) == 0) {
            if (guideView != null) {
                guideView.dismiss();
            }
            guideClickLayout.setVisibility(View.VISIBLE);
        } else if (SettingsUtils.getGuideNum(activity) == 1) {
            guideClickLayout.setVisibility(View.GONE);
        } else {
            guideClickLayout.setVisibility(View.GONE);
        }
    }

    private void refreshGuideView() {
        // Shows the first-key guide when feature key 1 exists and the point flag is still set,
        // replacing any open guide window.
        FeatureKey featureKey = FeatureKeyProvider.loadFeatureKey(1);
        if (featureKey != null && SettingsUtils.getShowPoint(activity)) {
            if (guideView != null) guideView.dismiss();
            if (ShortCutUtils.getLocale(activity) == Locale.SIMPLIFIED_CHINESE) {
                guideView = new TopGuideWindow(activity, 0, featureKey.name, clickType);
                guideView.show();
            } else {
                guideView = new TopGuideWindow(activity, 0, featureKey.name_en, clickType);
                guideView.show();
            }
        }
        // A pending key whose guide is still needed and whose slot has a stored row gets its own
        // guide, replacing the first-key one.
        if (pendingKeyIndex != -1 && SettingsUtils.getNeedTopGuide(activity, pendingKeyIndex)) {
            if (shortPackageStore.getShortPackageInfo(pendingKeyIndex, 0) != null) {
                if (guideView != null) guideView.dismiss();
                guideView = new TopGuideWindow(activity, pendingKeyIndex, null, clickType);
                shortCutEnabled = SettingsUtils.getOpenShortcut(activity);
                if (shortCutEnabled) {
                    // The show is posted on permissionSuccessHandler only when shortcuts are
                    // enabled, 500 ms after a fresh selection, otherwise immediately; it clears
                    // pendingShow when it runs.
                    permissionSuccessHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideView.show();
                            pendingShow = false;
                        }
                    }, pendingShow ? 500 : 0);
                }
            }
        }
    }

    private void showPromoDialog() {
        // Shows at most one promotional ShareDialog3 per calendar day, and none while the protect
        // prompt is showing.
        int daysSinceFirstUse = ShortCutUtils.getDaysSinceFirstUse(activity);
        if (protectDialog == null || !protectDialog.isShowing()) {
            if (!DateUtils.getCurrentDate().equals(SettingsUtils.getOperateShowDate(activity))) {
                // The share popup takes priority once 3 days have passed and more than 10 key
                // presses are counted, if not shown before; on ROM_FLYME this branch still matches
                // but shows nothing, skipping the renewal popups.
                if (daysSinceFirstUse >= 3 && SettingsUtils.getNumber(activity) > 10 && !SettingsUtils.getShareOperateShow(activity)) {
                    if (!rom.equals(AppConstants.ROM_FLYME)) {
                        popupDialog = new ShareDialog3(activity, 0);
                        popupDialog.show();
                        SettingsUtils.setShareOperateShow(activity);
                        SettingsUtils.setOperateShowDate(activity, DateUtils.getCurrentDate());
                        TCAgent.onEvent(activity.getApplicationContext(), "运营中心", "弹窗-你的智能膜这么牛");
                    }
                } else if (daysSinceFirstUse >= 50 && daysSinceFirstUse <= 59
                        && SettingsUtils.getBuyOperateType(activity) < 1) {
                    TCAgent.onEvent(activity.getApplicationContext(), "运营中心", "弹窗-60天换膜");
                    popupDialog = new ShareDialog3(activity, 1);
                    popupDialog.show();
                    SettingsUtils.setBuyOperateType(activity, 1);
                    SettingsUtils.setOperateShowDate(activity, DateUtils.getCurrentDate());
                } else if (daysSinceFirstUse > 60 && daysSinceFirstUse <= 69
                        && SettingsUtils.getBuyOperateType(activity) < 2) {
                    TCAgent.onEvent(activity.getApplicationContext(), "运营中心", "弹窗-60天换膜");
                    popupDialog = new ShareDialog3(activity, 1);
                    popupDialog.show();
                    SettingsUtils.setBuyOperateType(activity, 2);
                    SettingsUtils.setOperateShowDate(activity, DateUtils.getCurrentDate());
                } else if (daysSinceFirstUse > 70 && daysSinceFirstUse <= 79
                        && SettingsUtils.getBuyOperateType(activity) < 3) {
                    TCAgent.onEvent(activity.getApplicationContext(), "运营中心", "弹窗-60天换膜");
                    popupDialog = new ShareDialog3(activity, 1);
                    popupDialog.show();
                    SettingsUtils.setBuyOperateType(activity, 3);
                    SettingsUtils.setOperateShowDate(activity, DateUtils.getCurrentDate());
                }
            }
        }
    }

    // 轮询悬浮窗权限，30秒后停止
    private void schedulePermissionCheck() {
        // Starts the permission poll at once and queues its stop message 30000 ms later.
        permissionPollHandler.sendEmptyMessage(3);
        permissionPollHandler.sendEmptyMessageDelayed(4, 30000);
    }

    /**
     * A slot counts as filled if it has a server FeatureKey or a stored row; when all four do, the
     * guide step jumps to 3.
     */
    private void markSlotsFilled() {
        boolean allFilled = true;
        for (int i = 0; i < 4; i++) {
            FeatureKey featureKey = FeatureKeyProvider.loadFeatureKey(i + 1);
            ShortPackageInfo info = shortPackageStore.getShortPackageInfo(i, 0);
            if (featureKey == null && info == null) {
                allFilled = false;
            }
        }
        if (allFilled) {
            SettingsUtils.setGuideNum(activity, 3);
        }
    }

    private void refreshSettingItems() {
        // Without an activation record nothing is cleared or drawn, leaving whatever views were
        // there.
        if (activateSerial == null) return;
        itemTitles.clear();
        setContentLayout.removeAllViews();
        // Template type 4 draws four slots, type 3 draws three, and any other value draws two.
        if (ShortCutUtils.getTemplateType(activity) == 4) {
            for (int i = 0; i < 4; i++) {
                addSettingItem(i);
            }
        } else if (ShortCutUtils.getTemplateType(activity) == 3) {
            for (int i = 0; i < 3; i++) {
                addSettingItem(i);
            }
        } else {
            for (int i = 0; i < 2; i++) {
                addSettingItem(i);
            }
        }
        //如果没有夜间模式这个选项卡
        if (!itemTitles.contains("夜间模式")) {
            EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(activity);
            EyeProtectManager.getInstance(MoApplication.getInstance()).stopWatch();
            ShortCutUtils.cancelProtectEyesNotification(activity);
        }
        //如果也没有伪装占线的选项卡
        if (!itemTitles.contains("伪装占线")) {
            SpUtils.putPref(MoApplication.getInstance(), "camouflags_calling", false);
            ShortCutUtils.cancelCamouflageCallNotification(MoApplication.getInstance());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {

        }
    }

    /**
     * Opens SelectAppActivity with the zero-based slot index in the "number" extra.
     */
    private class SelectAppClickListener implements View.OnClickListener {
        int position;

        public SelectAppClickListener(int number) {
            this.position = number;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SelectAppActivity.class);
            intent.putExtra("number", position);
            startActivity(intent);
        }
    }
}
