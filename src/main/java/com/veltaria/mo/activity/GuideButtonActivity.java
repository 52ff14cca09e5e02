/*
 * Lets the user choose which action one of four navigation key slots runs. The slot index comes
 * from the "number" extra. initListeners loads a label for each slot's current choice into
 * shortcutLabels and fills the grid, and GridAdapter badges the entries that are already assigned.
 * A tap saves the choice through saveShortcut, but lock screen first needs device admin and
 * previous app first needs usage access; in the usage-access case the handler polls and saves once
 * access is granted. A long press opens a sheet to read help, preview the action or add a desktop
 * shortcut. buttonLayout's height animates open and closed.
 */
package com.veltaria.mo.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.dto.bean.ShortCutHelpBean;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.event.IconEntry;
import com.veltaria.mo.event.ShortcutSavedEvent;
import com.veltaria.mo.receiver.AdminManageReceiver;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.AccessGuideWindow;
import com.veltaria.mo.view.ScrollGridView;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ShareActionSheet;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GuideButtonActivity extends BaseActivity {


    /**
     * One entry per key slot 0–3, filled in slot order by loadShortcutLabels. An entry is
     * "package:label", a bare package name, a marker name, or "" when nothing is shown for the
     * slot. GridAdapter reads indexes 0–3 and the current slot, so the list must hold four entries
     * before the adapter binds a view.
     */
    private List<String> shortcutLabels = new ArrayList<String>(4);
    private ScrollGridView gridView;
    private ShortCutDao shortcutDao;
    private PackageManager packageManager;
    /**
     * Key slot being configured, read from the "number" extra, and 0 when the extra is absent.
     * saveShortcut writes to this slot and GridAdapter indexes shortcutLabels with it, so it must
     * be 0–3.
     */
    private int position;
    private LinearLayout buttonLayout;
    private RelativeLayout changeTypeLayout;
    private ImageView expandIcon;
    private TextView tipText;
    /**
     * True while buttonLayout is at its expanded height. It is flipped by the toggle in onClick
     * and once by the first-run expansion in onResume, which keeps the next toggle tap collapsing.
     */
    private boolean expanded;

    // 管理后台声明组件
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    /**
     * Result of the latest isAdminActive check. The long-press install dialog reads this field
     * again when its confirm button is pressed.
     */
    private boolean adminActive;

    private AccessGuideWindow loadingDialog;
    /**
     * Tells the handler whether the usage-access poll saves the previous-app shortcut. A grid tap
     * sets it to false; the long-press preview sets it to true because the preview only needs the
     * permission.
     */
    private boolean previewOnly;
    /**
     * Message 1 polls every 500 ms for usage access after the user is sent to the system settings
     * screen. Once access is granted it saves the "previous app" shortcut, unless the poll came
     * from a preview, and returns to HomeActivity. Message 2, sent 30 s after the poll starts,
     * cancels both and hides the guide window so polling cannot run forever.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (ShortCutUtils.hasUsageAccess()) {
                        if (loadingDialog != null) {
                            loadingDialog.hide();
                            loadingDialog = null;
                        }
                        if (!previewOnly) {
                            // saveShortcut calls finish(), but control returns here, so
                            // HomeActivity is still started below.
                            saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_back_app", "", "上一个应用", getResources().getDrawable(R.drawable.icon_back_app));
                        }
                        Intent intent = new Intent(GuideButtonActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Clears any queued poll and the pending 30 s timeout, so neither fires
                        // after access was granted.
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                    } else {
                        // Access is not granted yet, so check again in 500 ms. This repeats until
                        // access appears or message 2 removes the poll.
                        handler.sendEmptyMessageDelayed(1, 500);
                    }

                    break;
                case 2:
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                        loadingDialog = null;
                    }
                    break;

            }
        }
    };


    /**
     * Stores the choice for the current key slot as state 0 and invoke type 0. It updates the row
     * if slot `position` already has one and inserts it otherwise. It then records and tracks the
     * choice, marks the guide as no longer pending and moves guide step 0 to 1; a later step is
     * never moved back. Listeners get the new icon and a ShortcutSavedEvent, then the activity
     * finishes.
     */
    private void saveShortcut(String pack_name, String class_name, String name, Drawable myIcon) {
        ShortPackageInfo info = new ShortPackageInfo();
        info.setPackageName(pack_name);
        info.setPosition(position);
        info.setClassName(class_name);
        info.setState(0);
        info.setInvoke_type(0);
        // A row already found for this slot is updated instead of inserted again.
        if (shortcutDao.getShortPackageInfo(position, 0) == null) {
            shortcutDao.insertShortPackageInfo(info);
        } else {
            shortcutDao.updateShortPackageInfo(info);
        }
        FeatureKeyProvider.insertActionRecord("设置应用", name);
        ShortCutUtils.trackEvent(this, "设置快捷键", name);
        SettingsUtils.setShowPoint(this, false);
        if (SettingsUtils.getGuideNum(this) == 0) {
            SettingsUtils.setGuideNum(this, 1);
        }
        EventBus.getDefault().post(new IconEntry(myIcon, position, name));
        EventBus.getDefault().post(new ShortcutSavedEvent());
        finish();
    }

    /**
     * Opens the system screen that asks the user to enable AdminManageReceiver as device admin,
     * with request code 0. adminComponent must already be set, and each caller assigns it just
     * before calling.
     */
    private void requestDeviceAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "------ 其他描述 ------");
        startActivityForResult(intent, 0);
    }

    /**
     * Adds one string per slot 0–3 in order; on an empty list each add(i, …) appends, so index i
     * is slot i. A saved row whose package resolves to a launchable app gives "package:app label".
     * A known shortcut with a name gives the bare package. A known shortcut without a name gives
     * "" for package "1" and the see-day marker otherwise. Anything else gives "". A slot with no
     * row falls back to feature key i + 1, so slot 0 reads key 1, giving "packname:name" or "".
     */
    private void loadShortcutLabels() {
        for (int i = 0; i < 4; i++) {
            ShortPackageInfo info = shortcutDao.getShortPackageInfo(i, 0);
            if (info != null) {
                LogUtils.debug("wxy", "packName = " + info.getPackageName());
                ResolveInfo resolveInfo = CommonUtils.getLaunchInfo(info.getPackageName(), this);
                if (resolveInfo != null) {
                    String label = resolveInfo.loadLabel(packageManager).toString();
                    shortcutLabels.add(i, info.getPackageName() + ":" + label);
                } else {
                    ShortCutBean shortCutBean = ShortCutUtils.getShortCutBean(this, info.getPackageName());
                    if (shortCutBean != null) {
                        if (!TextUtils.isEmpty(shortCutBean.getName())) {
                            shortcutLabels.add(i, info.getPackageName());
                        } else {
                            if (info.getPackageName().equals("1")) {
                                shortcutLabels.add(i, "");
                            } else {
                                shortcutLabels.add(i, "_I_think_none_will_use_this_packname__1024__:sc_see_day");
                            }
                        }
                    } else {
                        shortcutLabels.add(i, "");
                    }
                }
            } else {
                FeatureKey featureKey = FeatureKeyProvider.loadFeatureKey(i + 1);
                if (featureKey != null) {
                    shortcutLabels.add(i, featureKey.packname + ":" + featureKey.name);
                } else {
                    shortcutLabels.add(i, "");
                }
            }
        }
    }


    /**
     * Inflates the page into the base layout, sets the title and caches the views used by the
     * listeners and height animations below.
     */
    @Override
    protected void initData() {
        addContentView(R.layout.activity_guide_buttom);
        setTitle2("选择导航键");
        gridView = (ScrollGridView) findViewById(R.id.gv_quick_file);
        buttonLayout = (LinearLayout) findViewById(R.id.tv_quick_file_buttom);
        changeTypeLayout = (RelativeLayout) findViewById(R.id.rl_change_buttom_type);
        expandIcon = (ImageView) findViewById(R.id.iv_button_expand);
        tipText = (TextView) findViewById(R.id.tv_guide_buttom_3);
    }

    /**
     * Reads the slot, then creates the DAO and the package manager before loadShortcutLabels,
     * which needs both. The adapter is set only after that, because GridAdapter.getView reads
     * shortcutLabels and position. The grid lists ShortCutUtils.getNavigationShortCuts(), and a
     * null list shows an empty grid.
     */
    @Override
    protected void initListeners() {
        if (getIntent() != null) {
            position = getIntent().getIntExtra("number", 0);
        }
        List<ShortCutBean> shortCutBeans = ShortCutUtils.getNavigationShortCuts();
        shortcutDao = new ShortCutDao(GuideButtonActivity.this);
        packageManager = getPackageManager();
        loadShortcutLabels();
        GridAdapter gridAdapter = new GridAdapter(shortCutBeans);
        gridView.setAdapter(gridAdapter);

    }

    /**
     * Wires up four things: the toggle row, the lock-screen tip text with a red HTML span, a tap
     * handler that assigns the tapped action to the slot, and a long-press handler that opens the
     * action sheet.
     */
    @Override
    protected void afterInit() {
        changeTypeLayout.setOnClickListener(this);
        tipText.setText(Html.fromHtml("一键锁屏需开启设备管理器权限，部分机型在<font color='#FF0000'>卸载魔屏前必须先关闭设置管理器</font>。设备管理器开关一般在手机设置里的安全和隐私选项里。"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
                VdsAgent.onItemClick(this, parent, view, positions, id);
                // Items come from GridAdapter.getItem, so the cast holds. getIcon() is a drawable
                // resource id, which is why it goes through getResources().
                ShortCutBean shortCutBean = (ShortCutBean) parent.getAdapter().getItem(positions);
                String pack_name = shortCutBean.getPack_name();
                String class_name = shortCutBean.getClass_name();
                Drawable myIcon = getResources().getDrawable(shortCutBean.getIcon());
                String name = shortCutBean.getName();
                // The lock-screen marker needs device admin. Without admin, the request screen
                // opens and this tap saves nothing; with admin, the choice is saved at once.
                if (pack_name.equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {

                    // 获取设备管理器
                    devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                    // 获取组件的标示ComponentName
                    adminComponent = new ComponentName(
                            GuideButtonActivity.this, AdminManageReceiver.class);
                    // 判断一下是否激活
                    adminActive = devicePolicyManager
                            .isAdminActive(adminComponent);
                    if (!adminActive) {
                        requestDeviceAdmin();
                    } else {
                        saveShortcut(pack_name, class_name, name, myIcon);
                    }
                } else if (pack_name.equals("_I_think_none_will_use_this_packname__1024__:sc_back_app")) {
                    if (!ShortCutUtils.hasUsageAccess()) {
                        final PermissionDialog dialog = new PermissionDialog(GuideButtonActivity.this);
                        dialog.showAtBottom();
                        dialog.setTexts("上一个应用功能受限", "通过快捷键可打开上一个应用。使用该功能，需先打开查看应用的权限。", "去开启", "取消");
                        dialog.setButtonListeners(
                                new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        startActivity(intent);
                                        // False, so the handler saves the previous-app shortcut
                                        // when access arrives.
                                        previewOnly = false;
                                        // Shown while the user is in settings. The handler hides
                                        // it once access is granted or when the 30 s timeout
                                        // fires.
                                        loadingDialog = new AccessGuideWindow(MoApplication.getInstance(), 4);
                                        loadingDialog.show();

                                        // Starts the poll after 500 ms and arms the 30 s timeout.
                                        // Both run on the main thread through handler. A grant at
                                        // 2.3 s is seen on the fifth poll, at about 2.5 s.
                                        handler.sendEmptyMessageDelayed(1, 500);
                                        handler.sendEmptyMessageDelayed(2, 30000);

                                        dialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        dialog.dismiss();
                                    }
                                }
                        );

                    } else {
                        saveShortcut(pack_name, class_name, name, myIcon);
                    }
                } else {
                    // Every other action needs no permission and is saved directly.
                    saveShortcut(pack_name, class_name, name, myIcon);
                }
            }
        });

        // The listeners are registered as 1, 2 and 3, in the order of the labels 查看介绍, 预览 and
        // 在桌面生成快捷方式. The position parameter here is the grid index and shadows the slot field,
        // which this listener does not use.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ShortCutBean item = (ShortCutBean) parent.getAdapter().getItem(position);
                final String itemName = item.getName();
                final PermissionDialog dialog = new PermissionDialog(GuideButtonActivity.this);
                // Help text is looked up by the item's display name.
                final ShortCutHelpBean shortCutHelp = ShortCutUtils.getShortCutHelp(itemName);
                ShareActionSheet actionSheet = new ShareActionSheet(GuideButtonActivity.this).
                        build().
                        setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setListener(new ShareActionSheet.ShareListener() {
                            @Override
                            public void onSelect() {
                                dialog.showAtBottom();
                                // Only the confirm button stays visible, and both buttons only
                                // dismiss the dialog.
                                dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                                dialog.setTexts(itemName, shortCutHelp.detail, "我知道了", "取消");
                                dialog.setButtonListeners(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        dialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }, 1)
                        .setListener(new ShareActionSheet.ShareListener() {
                            @Override
                            public void onSelect() {
                                // Preview runs the action now through handleShortcut with 0 and
                                // saves nothing. Lock screen and previous app check the same
                                // permissions as a tap does first.
                                if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {

                                    // 获取设备管理器
                                    devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                                    // 获取组件的标示ComponentName
                                    adminComponent = new ComponentName(
                                            GuideButtonActivity.this, AdminManageReceiver.class);
                                    // 判断一下是否激活
                                    adminActive = devicePolicyManager
                                            .isAdminActive(adminComponent);
                                    if (!adminActive) {
                                        requestDeviceAdmin();
                                    } else {
                                        ShortCutUtils.handleShortcut(GuideButtonActivity.this, item.getPack_name(), 0);
                                    }
                                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_back_app")) {
                                    if (!ShortCutUtils.hasUsageAccess()) {
                                        // Same usage-access dialog as a grid tap; it differs only
                                        // in setting previewOnly to true.
                                        final PermissionDialog dialog = new PermissionDialog(GuideButtonActivity.this);
                                        dialog.showAtBottom();
                                        dialog.setTexts("上一个应用功能受限", "通过快捷键可打开上一个应用。使用该功能，需先打开查看应用的权限。", "去开启", "取消");
                                        dialog.setButtonListeners(
                                                new View.OnClickListener() {
                                                    @Override
                                                    @Instrumented
                                                    public void onClick(View v) {
                                                        VdsAgent.onClick(this, v);
                                                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                        startActivity(intent);
                                                        // True, so once access is granted the handler only
                                                        // returns to HomeActivity and does not save the
                                                        // shortcut.
                                                        previewOnly = true;
                                                        loadingDialog = new AccessGuideWindow(MoApplication.getInstance(), 4);
                                                        loadingDialog.show();

                                                        handler.sendEmptyMessageDelayed(1, 500);
                                                        handler.sendEmptyMessageDelayed(2, 30000);

                                                        dialog.dismiss();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    @Instrumented
                                                    public void onClick(View v) {
                                                        VdsAgent.onClick(this, v);
                                                        dialog.dismiss();
                                                    }
                                                }
                                        );

                                    } else {
                                        ShortCutUtils.handleShortcut(GuideButtonActivity.this, item.getPack_name(), 0);
                                    }
                                } else {
                                    ShortCutUtils.handleShortcut(GuideButtonActivity.this, item.getPack_name(), 0);
                                }
                            }
                        }, 2)
                        .setListener(new ShareActionSheet.ShareListener() {
                            @Override
                            public void onSelect() {
                                // Desktop shortcut option. Lock screen without admin first shows
                                // an explanation dialog; every other case installs the shortcut
                                // directly.
                                if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {

                                    // 获取设备管理器
                                    devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                                    // 获取组件的标示ComponentName
                                    adminComponent = new ComponentName(
                                            GuideButtonActivity.this, AdminManageReceiver.class);
                                    // 判断一下是否激活
                                    adminActive = devicePolicyManager
                                            .isAdminActive(adminComponent);
                                    if (!adminActive) {
                                        final PermissionDialog dialog = new PermissionDialog(GuideButtonActivity.this);
                                        dialog.showAtBottom();
                                        dialog.setTexts("使用说明", "一键锁屏可减少电源键的损耗。部分机型指纹解锁时需输入密码，关闭设置管理器后才能卸载魔屏。。", "开启功能", "暂不使用");
                                        dialog.setButtonListeners(
                                                new View.OnClickListener() {
                                                    @Override
                                                    @Instrumented
                                                    public void onClick(View v) {
                                                        VdsAgent.onClick(this, v);
                                                        // adminActive was read when the dialog opened, so
                                                        // confirming asks for admin only if it was off then.
                                                        // The shortcut is installed either way, without
                                                        // waiting for the admin result.
                                                        if (!adminActive) {
                                                            requestDeviceAdmin();
                                                        }
                                                        dialog.dismiss();
                                                        ShortCutUtils.installShortcut(GuideButtonActivity.this, item);
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    @Instrumented
                                                    public void onClick(View v) {
                                                        VdsAgent.onClick(this, v);
                                                        dialog.dismiss();
                                                    }
                                                });
                                    } else {
                                        ShortCutUtils.installShortcut(GuideButtonActivity.this, item);
                                    }
                                } else {
                                    ShortCutUtils.installShortcut(GuideButtonActivity.this, item);
                                }
                            }
                        }, 3)
                        .setTexts("查看介绍", "预览", "在桌面生成快捷方式", "", "取消");
                // Every item hides hideSystemTwo, hideSystem and hideWechat. Then by name, 返回键 and
                // 上一个应用 also call hideWechatTwo, and Home键 and 返回键 also call hideQq, so 返回键 gets
                // both.
                actionSheet.hideSystemTwo();
                actionSheet.hideSystem();
                actionSheet.hideWechat();
                if (itemName.equals("返回键") || itemName.equals("上一个应用")) {
                    actionSheet.hideWechatTwo();
                }
                if (itemName.equals("Home键") || itemName.equals("返回键")) {
                    actionSheet.hideQq();
                }
                actionSheet.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire and save the item.
                return true;
            }
        });

    }

    /**
     * Toggles buttonLayout between 48 dp and expandH. expandH is the screen height minus the grid
     * height, two 48 dp heights and 40 dp. At density 3 on a 1920 px screen with a 1000 px grid,
     * that is 1920 − 1000 − 288 − 120 = 512 px. Sizes are measured on each tap, so they follow the
     * current grid height.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_change_buttom_type:
                int height = gridView.getHeight();
                this.getWindowManager().getDefaultDisplay().getWidth();
                int screenH = this.getWindowManager().getDefaultDisplay().getHeight();
                final int collapseH = DensityUtils.dpToPx(this, 48f);
                final int expandH = screenH - height - 2 * collapseH - DensityUtils.dpToPx(this, 40f);
                expanded = !expanded;
                // Clears the previous rotation, whose fill-after would otherwise hold the arrow at
                // its old angle before the new one starts.
                expandIcon.clearAnimation();

                Animation anim;
                if (expanded) {
                    Animation rotateAnim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(350);
                    rotateAnim.setFillAfter(true);
                    expandIcon.startAnimation(rotateAnim);

                    anim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
                            // Grows linearly over 350 ms. With the numbers above, halfway gives
                            // 144 + (512 − 144) × 0.5 = 328 px.
                            params.height = (int) (collapseH + (expandH - collapseH) * interpolatedTime);
                            buttonLayout.setLayoutParams(params);
                        }
                    };
                } else {
                    Animation rotateAnim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(350);
                    rotateAnim.setFillAfter(true);
                    expandIcon.startAnimation(rotateAnim);

                    anim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
                            // Mirror of the expand step: it starts at expandH and reaches 48 dp
                            // when interpolatedTime is 1.
                            params.height = (int) (expandH - (expandH - collapseH) * interpolatedTime);
                            buttonLayout.setLayoutParams(params);
                        }
                    };
                }
                anim.setDuration(350);
                buttonLayout.startAnimation(anim);
                break;
        }
    }

    /**
     * Expands buttonLayout automatically only while the "guide_point_once" preference is false.
     * The flag is written before the animation, so later resumes skip this block.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Boolean guidePointOnce = (Boolean) SpUtils.getPref(this, "guide_point_once", false);
        if (!guidePointOnce) {
            SpUtils.putPref(this, "guide_point_once", true);
            // Flipped now so that the next toggle tap collapses the layout this animation opens.
            expanded = !expanded;
            // Delayed 200 ms so the grid has normally been laid out. getHeight() returns 0 before
            // layout, which would make expandH too large.
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int height = gridView.getHeight();
                    GuideButtonActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                    int screenH = GuideButtonActivity.this.getWindowManager().getDefaultDisplay().getHeight();
                    final int collapseH = DensityUtils.dpToPx(GuideButtonActivity.this, 48f);
                    final int expandH = screenH - height - 2 * collapseH - DensityUtils.dpToPx(GuideButtonActivity.this, 40f);
                    // Uses the same sizes and animation as the expand branch of onClick.
                    Animation rotateAnim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(350);
                    rotateAnim.setFillAfter(true);
                    expandIcon.startAnimation(rotateAnim);

                    Animation anim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
                            params.height = (int) (collapseH + (expandH - collapseH) * interpolatedTime);
                            buttonLayout.setLayoutParams(params);
                        }
                    };
                    anim.setDuration(350);
                    buttonLayout.startAnimation(anim);

                }
            }, 200);
        }

    }

    /**
     * Binds the navigation shortcut list into the grid and shows an "N号键" badge on any entry
     * already assigned to a key slot.
     */
    class GridAdapter extends BaseAdapter {
        List<ShortCutBean> items;

        public GridAdapter(List<ShortCutBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The listeners read items through getItem, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new view is inflated only when none is recycled; a recycled view reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_guide_grid, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.shortcut_icon);
                holder.selectedBadge = convertView.findViewById(R.id.selected_icon);
                holder.label = convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShortCutBean entry = (ShortCutBean) getItem(position);

            // 图标从资源中获取
            holder.icon.setBackgroundResource(entry.getIcon());

            //得到文字名称
            holder.label.setText(entry.getName());

            // Reset on each bind, because a recycled view still carries the previous entry's image
            // and badge.
            holder.icon.setImageDrawable(null);
            holder.selectedBadge.setVisibility(View.GONE);

            // Matching is by prefix, so a slot label "pkg:Label" matches an entry whose package is
            // pkg. Badges are set in slot order, so when two slots match, the later slot's number
            // is shown.
            for (int i = 0; i < 4; i++) {
                String info = shortcutLabels.get(i);
                if (info != null && info.startsWith(entry.getPack_name())) {
                    holder.selectedBadge.setText(((i + 1) + "") + "号键");
                    holder.selectedBadge.setVisibility(View.VISIBLE);
                }
            }
            // The slot being configured wins over the loop. If slots 0 and 2 both match and
            // position is 0, the loop leaves "3号键" and this step changes it to "1号键".
            int keyIndex = GuideButtonActivity.this.position;
            if (shortcutLabels.get(keyIndex) != null && shortcutLabels.get(keyIndex).startsWith(entry.getPack_name())) {
                holder.selectedBadge.setText((keyIndex + 1 + "") + "号键");
                holder.selectedBadge.setVisibility(View.VISIBLE);
                return convertView;
            }

            return convertView;

        }

        /**
         * 装载应用图标的类
         */
        class ViewHolder {
            ImageView icon;
            TextView selectedBadge;
            TextView label;
        }
    }

}
