/*
 * Lets the user choose which function or app one numbered shortcut key runs, by showing three
 * grids of candidate shortcuts and storing the choice. onCreateView finds the grids. loadData then
 * reads the key index from the host activity's "number" extra, builds the three lists and a
 * per-key summary in packNames, and attaches adapters whose cells mark items already bound to a
 * key. A tap goes through onShortcutClicked, which either saves at once or first shows a
 * permission dialog, and a long press opens an action sheet built by showShortcutHelp. Permission
 * flows finish either in the handler, which polls until usage access is granted or a timeout
 * fires, or in onActivityResult after a device-admin request. Successful tap flows reach
 * saveShortcut, which stores the binding, posts an IconEntry event and finishes the host activity.
 */
package com.veltaria.mo.fragment;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.CamouflagSettingActivity;
import com.veltaria.mo.activity.GuideButtonActivity;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.activity.QuickFileActivity;
import com.veltaria.mo.activity.ScanSettingActivity;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.IconEntry;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.dto.bean.ShortCutHelpBean;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.receiver.AdminManageReceiver;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.view.AccessGuideWindow;
import com.veltaria.mo.view.CommonUseAppDialog;
import com.veltaria.mo.view.ScrollGridView;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ShareActionSheet;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * State is shared between the click callbacks, the dialog buttons and the handler. Dialog buttons
 * write overlay and previewOnly, and later handler messages read them, so they must stay fields
 * rather than locals.
 */
@Instrumented
public class ShortFragment extends Fragment {
    /**
     * Each of the three lists is filled once in loadData and backs one grid. A tap or long press
     * reads its item back through parent.getAdapter().getItem.
     */
    private List<ShortCutBean> mainItems;
    private List<ShortCutBean> utilityItems;
    private List<ShortCutBean> otherItems;
    /**
     * Zero-based index of the key being configured, read from the "number" extra, with 0 when the
     * extra is absent. It is the row key used by saveShortcut and the index the adapters check for
     * the current-key mark.
     */
    private int position;

    /**
     * Shown only while SettingsUtils reports the bottom guide enabled. Any tap or long press hides
     * it and clears that setting, so it does not come back on later visits.
     */
    private TextView bottomTip;
    private ScrollGridView mainGrid;
    private ScrollGridView shortcutGrid;
    private ScrollGridView otherGrid;

    private MainAdapter mainAdapter;
    private ShortcutAdapter utilityAdapter;
    private ShortcutAdapter otherAdapter;
    private PackageManager packageManager;

    /**
     * Guide window laid over the system usage-access screen. It is hidden and nulled by the
     * handler on success or timeout, and also in onResume and onDestroy, so at most one reference
     * is kept.
     */
    private AccessGuideWindow overlay;
    /**
     * Set to false when a tap starts a usage-access flow and to true when the preview sheet item
     * does. Handler cases 1 and 3 therefore save the shortcut only for taps.
     */
    private boolean previewOnly;
    /**
     * devicePolicyManager and adminComponent are assigned only when a lock-screen flow starts.
     * requestDeviceAdmin and onActivityResult both read them, so they rely on one of those flows
     * having run first.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    /**
     * Admin state sampled when a lock dialog opens, and sampled again in onActivityResult.
     */
    private boolean adminActive;
    /**
     * True only while an admin request started by a tap is pending. A request started from the
     * preview or desktop sheet items therefore never saves the lock shortcut.
     */
    private boolean saveLockOnAdmin;

    /**
     * Store of saved key bindings, looked up by key index and a second argument. This class passes
     * 0 for that argument in every call.
     */
    private ShortCutDao shortPackageStore;

    private String[] labels = {
            "截屏", "手电筒", "手机加速", "支付宝付款", "扫一扫",
            "搜索", "录音", "一键拨号", "夜间模式", "上一个应用"
    };
    private boolean ready = false;
    /**
     * One summary string per key index 0 to 3, filled by loadShortcutNames. The adapters compare
     * each entry with an item's package string using startsWith. An entry is "package:label", a
     * bare package, a sentinel, or empty.
     */
    private List<String> packNames = new ArrayList<>(4);

    /**
     * Must run after onCreateView has found the grids, because it attaches adapters to them.
     * packNames must also be complete before any adapter draws a cell.
     */
    private void loadData() {
        Intent intent = getActivity().getIntent();
        // With no extra, the screen configures the first key.
        position = intent.getIntExtra("number", 0);

        mainItems = ShortCutUtils.getQuickShortCuts(getContext());
        utilityItems = ShortCutUtils.getDefaultShortCuts();
        otherItems = ShortCutUtils.getEntertainmentShortCuts();

        shortPackageStore = new ShortCutDao(getContext());
        packageManager = getActivity().getPackageManager();
        // Filled before the adapters are created, because their first getView calls read all four
        // entries.
        loadShortcutNames();

        mainAdapter = new MainAdapter();
        mainGrid.setAdapter(mainAdapter);

        utilityAdapter = new ShortcutAdapter(utilityItems);
        shortcutGrid.setAdapter(utilityAdapter);

        otherAdapter = new ShortcutAdapter(otherItems);
        otherGrid.setAdapter(otherAdapter);
    }

    /**
     * Chooses what a tap does from the item's package string. Some built-in entries open their own
     * screen, and permission-dependent entries show a dialog while usage access is missing. The
     * lock entry always shows the admin dialog, and everything else is saved at once. The position
     * parameter is the grid cell, while this.position is the key index.
     */
    private void onShortcutClicked(AdapterView<?> parent, int position) {
        // Any tap dismisses the bottom guide for good by clearing its stored flag.
        bottomTip.setVisibility(View.GONE);
        SettingsUtils.hideButtomGuide(getActivity());

        final ShortCutBean item = (ShortCutBean) parent.getAdapter().getItem(position);

        final String packName = item.getPack_name();
        final String className = item.getClass_name();
        // Resolved up front because both the lock dialog's confirm button and the final save
        // branch pass it to saveShortcut.
        final Drawable icon = getResources().getDrawable(item.getIcon());
        final String name = item.getName();
        // These long package strings are sentinel keys for built-in features, not real apps. They
        // must match the values used by ShortCutUtils exactly.
        if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_scan_short")) {
            // The scan entry is not saved here. The key index is passed on under the same "number"
            // extra that this fragment reads.
            Intent intent = new Intent(MoApplication.getInstance(), ScanSettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("number", this.position);
            MoApplication.getInstance().startActivity(intent);
        } else if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_back_app") && !ShortCutUtils.hasUsageAccess()) {
            final PermissionDialog dialog = new PermissionDialog(getActivity());
            dialog.showAtBottom();
            dialog.setTexts("使用说明", "通过快捷键可打开上一个应用。使用该功能，需先打开查看应用的权限。", "去开启", "取消");
            dialog.setButtonListeners(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Marks the flow as a real binding, so handler case 1 saves the shortcut once
                    // access appears.
                    previewOnly = false;
                    overlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                    overlay.show();
                    // Message 1 checks for access every 500 ms, and message 2 ends the checking
                    // after 30 s. Both are handled below.
                    handler.sendEmptyMessageDelayed(1, 500);
                    handler.sendEmptyMessageDelayed(2, 30000);
                    dialog.dismiss();
                }
            }, new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                }
            });
        } else if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_common_use_app") && !ShortCutUtils.hasUsageAccess()) {
            final PermissionDialog dialog = new PermissionDialog(getActivity());
            dialog.showAtBottom();
            dialog.setTexts("使用说明", "通过快捷键可打开常用应用或最近应用。使用该功能，需先打开查看应用的权限。", "去开启", "取消");
            dialog.setButtonListeners(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    previewOnly = false;
                    overlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                    overlay.show();
                    // Uses the 3/4 message pair, so the success case saves the common-apps entry
                    // instead of the previous-app entry.
                    handler.sendEmptyMessageDelayed(3, 500);
                    handler.sendEmptyMessageDelayed(4, 30000);
                    dialog.dismiss();
                }
            }, new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                }
            });
        } else if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_acceleration") && !ShortCutUtils.hasUsageAccess()) {
            final PermissionDialog dialog = new PermissionDialog(getActivity());
            dialog.showAtBottom();
            dialog.setTexts("手机加速功能受限", "通过快捷键可使用手机加速。使用该功能，需先打开查看应用的权限。", "马上设置", "暂不使用");
            dialog.setButtonListeners(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // previewOnly is not set here because handler case 5 saves without reading it.
                    overlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                    overlay.show();
                    handler.sendEmptyMessageDelayed(5, 500);
                    handler.sendEmptyMessageDelayed(6, 30000);
                    dialog.dismiss();
                }
            }, new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                }
            });
        } else if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
            // 锁屏功能需要设备管理器权限
            devicePolicyManager = (DevicePolicyManager)
                    getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
            // The admin state is read when the dialog opens. The confirm button later uses this
            // stored value, not a fresh check.
            adminComponent = new ComponentName(getActivity(), AdminManageReceiver.class);
            adminActive = devicePolicyManager.isAdminActive(adminComponent);

            final PermissionDialog dialog = new PermissionDialog(getActivity());
            dialog.showAtBottom();
            dialog.setTexts("使用说明", "一键锁屏可减少电源键的损耗。部分机型指纹解锁时需输入密码，关闭设置管理器后才能卸载魔屏。", "开启功能", "暂不使用");
            dialog.setButtonListeners(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (!adminActive) {
                        // Marks the request as pending, so onActivityResult saves the lock
                        // shortcut if admin turns out to be granted.
                        saveLockOnAdmin = true;
                        requestDeviceAdmin();
                    } else {
                        // Admin is already active, so the shortcut is saved at once, which also
                        // finishes the activity.
                        saveShortcut(packName, className, name, icon);
                    }
                    // Runs after either branch, so the desktop shortcut is requested before the
                    // admin result is known.
                    ShortCutUtils.installShortcut(getActivity(), item);
                    dialog.dismiss();
                }
            }, new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();
                }
            });
        } else if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone")) {
            // The ca_index extra is one-based: key index 2 is sent as 3, unlike the "number" extra
            // used elsewhere.
            Intent intent = new Intent(getActivity(), CamouflagSettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ca_packagname", packName);
            intent.putExtra("ca_classname", className);
            intent.putExtra("ca_name", name);
            intent.putExtra("ca_index", this.position + 1);
            startActivity(intent);
        } else if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_quick_file")) {
            // Quick file and guide button are not saved here either. Their screens receive the key
            // index under "number".
            Intent intent = new Intent(MoApplication.getInstance(), QuickFileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("number", this.position);
            MoApplication.getInstance().startActivity(intent);
        } else if (packName.equals("_I_think_none_will_use_this_packname__1024__:sc_guide_buttom")) {
            Intent intent = new Intent(MoApplication.getInstance(), GuideButtonActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("number", this.position);
            MoApplication.getInstance().startActivity(intent);
        } else {
            // Ordinary apps end here, and so do permission entries whose access is already
            // granted.
            saveShortcut(packName, className, name, icon);
        }
    }

    /**
     * Writes the binding for the current key and closes the screen. The stored record holds only
     * the package, class, key index, and state and invoke type 0. The label goes into an action
     * record and a tracked event, and the drawable goes only into the posted event.
     */
    private void saveShortcut(String packName, String className, String label, Drawable drawable) {
        ShortPackageInfo info = new ShortPackageInfo();
        info.setPackageName(packName);
        info.setPosition(position);
        info.setClassName(className);
        info.setState(0);
        info.setInvoke_type(0);

        // Chooses update or insert by whether a row for (position, 0) already exists.
        if (shortPackageStore.getShortPackageInfo(position, 0) == null) {
            shortPackageStore.insertShortPackageInfo(info);
        } else {
            shortPackageStore.updateShortPackageInfo(info);
        }

        // For example, the label "一键锁屏" produces the record text "一键锁屏-设置".
        FeatureKeyProvider.insertActionRecord("设置应用", label + "-设置");
        ShortCutUtils.trackEvent(getContext(), "设置快捷键", label);

        // Clears the point indicator. The guide counter is raised from 0 to 1 only on the first
        // save, and any higher value is left as it is.
        SettingsUtils.setShowPoint(getContext(), false);
        if (SettingsUtils.getGuideNum(getContext()) == 0) {
            SettingsUtils.setGuideNum(getContext(), 1);
        }

        // 告诉上个页面，我已经设置了一个快捷键
        org.greenrobot.eventbus.EventBus.getDefault().post(new IconEntry(drawable, position, label));

        // Every call closes the host activity, so the picker never stays open after a key is
        // bound.
        getActivity().finish();
    }

    /**
     * All three grids share the same tap and long-press handling. Each listener passes its own
     * AdapterView, so the item is read from the grid that was touched.
     */
    private void bindListeners() {
        mainGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                onShortcutClicked(parent, position);
            }
        });

        shortcutGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                onShortcutClicked(parent, position);
            }
        });

        otherGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                onShortcutClicked(parent, position);
            }
        });

        // Returning true consumes the long press, so no item click follows it.
        mainGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showShortcutHelp(parent, position);
                return true;
            }
        });

        shortcutGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showShortcutHelp(parent, position);
                return true;
            }
        });

        otherGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showShortcutHelp(parent, position);
                return true;
            }
        });
    }

    /**
     * Builds an action sheet for one item with listeners in three slots. Slot 1 shows the help
     * text, slot 2 runs a preview, and slot 3 requests a desktop shortcut. Afterwards some slots
     * are hidden, two always and one more for certain item names.
     */
    private void showShortcutHelp(AdapterView<?> parent, int position) {
        bottomTip.setVisibility(View.GONE);
        SettingsUtils.hideButtomGuide(getActivity());
        final ShortCutBean item = (ShortCutBean) parent.getAdapter().getItem(position);
        final String name = item.getName();
        // Created here but shown only when slot 1 is chosen.
        final PermissionDialog dialog = new PermissionDialog(getActivity());
        final ShortCutHelpBean helpBean = ShortCutUtils.getShortCutHelp(name);
        ShareActionSheet sheet = new ShareActionSheet(getActivity()).build().setCancelable(true).setCanceledOnTouchOutside(true)
                .setListener(new ShareActionSheet.ShareListener() {
                    @Override
                    public void onSelect() {
                        dialog.showAtBottom();
                        // Hides the cancel button, leaving a single acknowledge button. Both
                        // listeners only dismiss the dialog.
                        dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                        dialog.setTexts(name, helpBean.detail, "我知道了", "取消");
                        dialog.setButtonListeners(new OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                dialog.dismiss();
                            }
                        }, new OnClickListener() {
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
                        // Preview runs the function without binding it. Permission entries still
                        // go through the usage-access flow, but with previewOnly set to true, so
                        // the handler returns to the home screen without saving.
                        if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_back_app") && !ShortCutUtils.hasUsageAccess()) {
                            final PermissionDialog dialog = new PermissionDialog(getActivity());
                            dialog.showAtBottom();
                            dialog.setTexts("使用说明", "通过快捷键可打开上一个应用。使用该功能，需先打开查看应用的权限。", "去开启", "取消");
                            dialog.setButtonListeners(new OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    // Setting this to true is what separates this flow from the
                                    // tap flow, which shares the same handler messages.
                                    previewOnly = true;
                                    overlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                                    overlay.show();
                                    handler.sendEmptyMessageDelayed(1, 500);
                                    handler.sendEmptyMessageDelayed(2, 30000);
                                    dialog.dismiss();
                                }
                            }, new OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    dialog.dismiss();
                                }
                            });
                        } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
                            // 锁屏功能需要设备管理器权限
                            devicePolicyManager = (DevicePolicyManager)
                                    getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                            adminComponent = new ComponentName(getActivity(), AdminManageReceiver.class);
                            // Unlike the tap flow, saveLockOnAdmin stays false, so granting admin
                            // from here saves nothing. With admin already active, the lock
                            // function runs directly through handleShortcut.
                            adminActive = devicePolicyManager.isAdminActive(adminComponent);

                            final PermissionDialog dialog = new PermissionDialog(getActivity());
                            dialog.showAtBottom();
                            dialog.setTexts("使用说明", "一键锁屏可减少电源键的损耗。部分机型指纹解锁时需输入密码，关闭设置管理器后才能卸载魔屏。。", "开启功能", "暂不使用");
                            dialog.setButtonListeners(new OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    if (!adminActive) {
                                        requestDeviceAdmin();
                                    } else {
                                        ShortCutUtils.handleShortcut(getActivity(), item.getPack_name(), 0);
                                    }
                                    dialog.dismiss();
                                }
                            }, new OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    dialog.dismiss();
                                }
                            });
                        } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_common_use_app") && !ShortCutUtils.hasUsageAccess()) {
                            final PermissionDialog dialog = new PermissionDialog(getActivity());
                            dialog.showAtBottom();
                            dialog.setTexts("使用说明", "通过快捷键可打开常用应用或最近应用。使用该功能，需先打开查看应用的权限。", "去开启", "取消");
                            dialog.setButtonListeners(new OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    previewOnly = true;
                                    overlay = new AccessGuideWindow(MoApplication.getInstance(), 4);
                                    overlay.show();
                                    handler.sendEmptyMessageDelayed(3, 500);
                                    handler.sendEmptyMessageDelayed(4, 30000);
                                    dialog.dismiss();
                                }
                            }, new OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    dialog.dismiss();
                                }
                            });
                        } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_quick_file")) {
                            Intent intent = new Intent(MoApplication.getInstance(), QuickFileActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("number", ShortFragment.this.position);
                            MoApplication.getInstance().startActivity(intent);
                        } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_guide_buttom")) {
                            Intent intent = new Intent(MoApplication.getInstance(), GuideButtonActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("number", ShortFragment.this.position);
                            MoApplication.getInstance().startActivity(intent);
                        } else {
                            // Every other item is run once through handleShortcut, and nothing is
                            // stored.
                            ShortCutUtils.handleShortcut(getActivity(), item.getPack_name(), 0);
                        }
                    }
                }, 2)
                .setListener(new ShareActionSheet.ShareListener() {
                    @Override
                    public void onSelect() {
                        // For a desktop shortcut, only the lock entry needs admin first. With
                        // admin inactive, the install is requested from the confirm button right
                        // after the admin request starts, and the second button installs nothing.
                        if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
                            // 锁屏功能需要设备管理器权限
                            devicePolicyManager = (DevicePolicyManager)
                                    getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                            adminComponent = new ComponentName(getActivity(), AdminManageReceiver.class);
                            adminActive = devicePolicyManager.isAdminActive(adminComponent);
                            // Admin is checked fresh here, so the dialog appears only when admin
                            // is missing. Otherwise the install happens at once.
                            if (!adminActive) {
                                final PermissionDialog dialog = new PermissionDialog(getActivity());
                                dialog.showAtBottom();
                                dialog.setTexts("使用说明", "一键锁屏可减少电源键的损耗。部分机型指纹解锁时需输入密码，关闭设置管理器后才能卸载魔屏。。", "开启功能", "暂不使用");
                                dialog.setButtonListeners(new OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        if (!adminActive) {
                                            requestDeviceAdmin();
                                        }
                                        dialog.dismiss();
                                        ShortCutUtils.installShortcut(getActivity(), item);
                                    }
                                }, new OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                ShortCutUtils.installShortcut(getActivity(), item);
                            }
                        } else {
                            ShortCutUtils.installShortcut(getActivity(), item);
                        }
                    }
                }, 3)
                .setTexts("查看介绍", "预览", "在桌面生成快捷方式", "", "取消");

        // Two slots are always hidden. One more is removed for night mode and one for the quick
        // folder, so these checks depend on the exact display-name text.
        sheet.hideSystemTwo();
        sheet.hideSystem();

        if (name.equals("夜间模式")) {
            sheet.hideWechatTwo();
        }
        if (name.equals("快捷文件夹")) {
            sheet.hideQq();
        }

        sheet.show();
    }

    // 申请设备管理权限
    private void requestDeviceAdmin() {
        // Uses request code 0, which is the code onActivityResult matches. adminComponent must
        // already have been set by the lock flow that calls this method.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "------ 其他描述 ------");
        startActivityForResult(intent, 0);
    }

    /**
     * Builds packNames for keys 0 to 3 in order, so each add(i, …) appends at the end. A stored
     * binding whose package has a launchable activity becomes the package, a colon and the
     * launcher label. A built-in entry with a name becomes its bare package, and anything else
     * becomes a fallback. Because every non-empty form begins with the package, the adapters'
     * startsWith test can match it.
     */
    private void loadShortcutNames() {
        for (int i = 0; i < 4; i++) {
            ShortPackageInfo packageInfo = shortPackageStore.getShortPackageInfo(i, 0);
            if (packageInfo != null) {
                LogUtils.log("kpl", "packName = " + packageInfo.getPackageName());
                ResolveInfo info = CommonUtils.getLaunchInfo(packageInfo.getPackageName(), getActivity());
                if (info != null) {
                    String label = info.loadLabel(packageManager).toString();
                    packNames.add(i, packageInfo.getPackageName() + ":" + label);
                } else {
                    ShortCutBean bean = ShortCutUtils.getShortCutBean(getContext(), packageInfo.getPackageName());
                    if (bean != null) {
                        if (!TextUtils.isEmpty(bean.getName())) {
                            packNames.add(i, packageInfo.getPackageName());
                        } else {
                            // A stored package of "1" maps to an empty entry, and an empty entry
                            // marks no item with a non-empty package.
                            if (packageInfo.getPackageName().equals("1")) {
                                packNames.add(i, "");
                            } else {
                                // A resolved built-in entry whose name is empty is recorded under
                                // this sentinel.
                                packNames.add(i, "_I_think_none_will_use_this_packname__1024__:sc_see_day");
                            }
                        }
                    } else {
                        packNames.add(i, "");
                    }
                }
            } else {
                // With no stored binding, the feature key is used, and feature keys are numbered
                // from 1, so key index i reads record i + 1.
                FeatureKey key = FeatureKeyProvider.loadFeatureKey(i + 1);
                if (key != null) {
                    packNames.add(i, key.packname + ":" + key.name);
                } else {
                    packNames.add(i, "");
                }
            }
        }
    }

    // 奇数消息每 500ms 检查一次查看应用权限，偶数消息在超时后停止检查
    public Handler handler = new Handler() {
        // Messages come in pairs of a poll and its timeout: 1/2 for the previous-app entry, 3/4
        // for common apps and 5/6 for acceleration. A success removes both messages of its pair,
        // and so does a timeout.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Once access is granted, the overlay is hidden first so it does not stay above
                // the home screen. The shortcut is then saved (not after a preview), and both
                // messages of the pair are removed so neither the poll nor the timeout fires again.
                case 1:
                    if (ShortCutUtils.hasUsageAccess()) {
                        if (overlay != null) {
                            overlay.hide();
                            overlay = null;
                        }
                        if (!previewOnly) {
                            saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_back_app", "", "上一个应用",
                                    getResources().getDrawable(R.drawable.icon_back_app));
                        }
                        // HomeActivity is brought to the front with NEW_TASK and SINGLE_TOP after
                        // success, whether or not a save happened.
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                    } else {
                        // Access is still missing, so the next check is scheduled. The chain
                        // continues until access appears or message 2 removes it. For example,
                        // access granted after 10 s means about 20 checks.
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                // Fires 30 s after the button press. It cancels any pending check and removes the
                // guide window, and nothing is saved.
                case 2:
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    if (overlay != null) {
                        overlay.hide();
                        overlay = null;
                    }
                    break;
                case 3:
                    if (ShortCutUtils.hasUsageAccess()) {
                        if (overlay != null) {
                            overlay.hide();
                            overlay = null;
                        }
                        if (!previewOnly) {
                            saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_common_use_app", "", "常用应用",
                                    getResources().getDrawable(R.drawable.icon_common_app));
                        }
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        // After access is granted, this also reloads CommonUseAppDialog's recent
                        // apps, whether or not anything was saved.
                        CommonUseAppDialog.reloadRecentApps();
                        handler.removeMessages(3);
                        handler.removeMessages(4);
                    } else {
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                    break;
                case 4:
                    handler.removeMessages(3);
                    handler.removeMessages(4);
                    if (overlay != null) {
                        overlay.hide();
                        overlay = null;
                    }
                    break;
                case 5:
                    // Acceleration saves without reading previewOnly, because only the tap flow
                    // schedules this pair.
                    if (ShortCutUtils.hasUsageAccess()) {
                        if (overlay != null) {
                            overlay.hide();
                            overlay = null;
                        }
                        saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_acceleration", "", "手机加速",
                                getResources().getDrawable(R.drawable.acceleration));
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        CommonUseAppDialog.reloadRecentApps();
                        handler.removeMessages(5);
                        handler.removeMessages(6);
                    } else {
                        handler.sendEmptyMessageDelayed(5, 500);
                    }
                    break;
                // Same timeout handling as cases 2 and 4, but for the acceleration pair.
                case 6:
                    handler.removeMessages(5);
                    handler.removeMessages(6);
                    if (overlay != null) {
                        overlay.hide();
                        overlay = null;
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the device-admin request. The result code is ignored and the admin
        // state is read again, so cancelling the system screen just leaves adminActive false.
        if (requestCode == 0) {
            // 如果管理员权限成功地激活了，则保存该快捷键
            adminActive = devicePolicyManager.isAdminActive(adminComponent);
            if (adminActive && saveLockOnAdmin) {
                saveShortcut("_I_think_none_will_use_this_packname__1024__:sc_lock_screen", "", "一键锁屏",
                        getResources().getDrawable(R.drawable.icon_lock));
            }
            // Cleared after every admin result, so a later request from the preview or desktop
            // sheet items cannot save.
            saveLockOnAdmin = false;
        }
    }

    /**
     * Adapter for the utility and other grids, where a null list shows zero cells. Each cell shows
     * the item's icon and name, plus a mark with the key number when the item is already bound.
     */
    class ShortcutAdapter extends BaseAdapter {
        List<ShortCutBean> items;

        public ShortcutAdapter(List<ShortCutBean> items) {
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // Inflates a new cell and caches its views in a holder only when no recycled view is
            // given. A recycled view returns its holder from the tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_shortcuts_grid, null);
                holder = new ItemViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                holder.selectedMark = (TextView) convertView.findViewById(R.id.selected_icon);
                holder.label = (TextView) convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            ShortCutBean item = (ShortCutBean) getItem(position);
            holder.icon.setBackgroundResource(item.getIcon());
            holder.label.setText(item.getName());
            // Every cell is reset before the marks are checked again. Without this, a recycled
            // view would keep the previous item's mark.
            holder.icon.setImageDrawable(null);
            holder.selectedMark.setVisibility(View.GONE);

            // Checks keys 0 to 3, and the last matching key wins. For example, an item bound at
            // indices 1 and 3 shows "4号键".
            for (int i = 0; i < 4; i++) {
                String packName = packNames.get(i);
                if (packName != null && packName.startsWith(item.getPack_name())) {
                    holder.selectedMark.setText((i + 1) + "号键");
                    holder.selectedMark.setVisibility(View.VISIBLE);
                }
            }
            // The key being edited overrides the loop result. For example, with position 0 and a
            // match there, the mark reads "1号键" even if a later key also matched.
            if (packNames.get(ShortFragment.this.position) != null
                    && packNames.get(ShortFragment.this.position).startsWith(item.getPack_name())) {
                holder.selectedMark.setText((ShortFragment.this.position + 1) + "号键");
                holder.selectedMark.setVisibility(View.VISIBLE);
            }
            // Quick-file items never show a mark, whatever their bindings.
            if (item.getPack_name().contains("quick_file")) {
                holder.selectedMark.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ItemViewHolder {
            ImageView icon;
            TextView label;
            TextView selectedMark;
        }
    }

    /**
     * Same cell logic as ShortcutAdapter but backed by mainItems, where the scan entry, not quick
     * file, is never marked. getCount needs mainItems to be set, and loadData sets it before
     * attaching this adapter.
     */
    class MainAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mainItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mainItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MainViewHolder holder = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_shortcuts_grid, null);
                holder = new MainViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                holder.selectedMark = (TextView) convertView.findViewById(R.id.selected_icon);
                holder.label = (TextView) convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (MainViewHolder) convertView.getTag();
            }

            ShortCutBean item = (ShortCutBean) getItem(position);
            holder.icon.setBackgroundResource(item.getIcon());
            holder.label.setText(item.getName());
            holder.icon.setImageDrawable(null);
            holder.selectedMark.setVisibility(View.GONE);

            for (int i = 0; i < 4; i++) {
                String packName = packNames.get(i);
                if (packName != null && packName.startsWith(item.getPack_name())) {
                    holder.selectedMark.setText((i + 1) + "号键");
                    holder.selectedMark.setVisibility(View.VISIBLE);
                }
            }
            if (packNames.get(ShortFragment.this.position) != null
                    && packNames.get(ShortFragment.this.position).startsWith(item.getPack_name())) {
                holder.selectedMark.setText((ShortFragment.this.position + 1) + "号键");
                holder.selectedMark.setVisibility(View.VISIBLE);
            }
            // The scan entry is hidden by an exact match, while the quick-file check in
            // ShortcutAdapter uses a substring.
            if ("_I_think_none_will_use_this_packname__1024__:sc_scan_short".equals(item.getPack_name())) {
                holder.selectedMark.setVisibility(View.GONE);
            }

            return convertView;
        }

        class MainViewHolder {
            ImageView icon;
            TextView label;
            TextView selectedMark;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be found here before loadData and bindListeners run, because both use the
        // grids and the tip.
        View view = inflater.inflate(R.layout.fragment_short, null);
        mainGrid = (ScrollGridView) view.findViewById(R.id.gv_utility_func);
        shortcutGrid = (ScrollGridView) view.findViewById(R.id.gv_shortcut);
        otherGrid = (ScrollGridView) view.findViewById(R.id.gv_other);
        bottomTip = (TextView) view.findViewById(R.id.tv_buttom);

        // A transparent selector removes the grids' press highlight.
        mainGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        shortcutGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        otherGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The tip's first visibility comes from the stored guide flag, which any tap or long press
        // clears.
        if (SettingsUtils.getShowButtomGuide(getActivity())) {
            bottomTip.setVisibility(View.VISIBLE);
        } else {
            bottomTip.setVisibility(View.GONE);
        }

        loadData();
        bindListeners();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onDestroy() {
        // Removes every pending check and timeout, so no message runs saveShortcut or getResources
        // after the fragment is destroyed. Any guide window still showing is hidden too.
        handler.removeCallbacksAndMessages(null);
        if (overlay != null) {
            overlay.hide();
            overlay = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();

        // Returning to this screen, for example from system settings, hides the guide window. Any
        // pending check keeps running until success or timeout.
        if (overlay != null) {
            overlay.hide();
            overlay = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
