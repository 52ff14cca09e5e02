/*
 * Shows a tool page with a grid of shortcuts and fixed entries that open cleanup, emoji,
 * red-packet and file-recording screens. createView finds the views, and loadData then fills the
 * grid and attaches listeners, so loadData relies on the fields createView sets. A grid tap is
 * routed by the shortcut's package-name key, and some keys first show a permission dialog or a
 * guide screen. The two usage-access dialogs open system settings, show a shared guide overlay and
 * start a 500 ms poll with a 30 s timeout on the fragment's handler. onDestroy clears that handler
 * and the overlay.
 */
package com.veltaria.mo.fragment;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.DeleteCacheActivity;
import com.veltaria.mo.activity.DeleteQQCacheActivity;
import com.veltaria.mo.activity.FileCacheActivity;
import com.veltaria.mo.activity.FloatBallActivity;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.activity.NewGuideActivity;
import com.veltaria.mo.activity.QQCacheActivity;
import com.veltaria.mo.activity.RedPackageActivity;
import com.veltaria.mo.activity.SmallAppActivity;
import com.veltaria.mo.activity.SosoCheckAllActivity;
import com.veltaria.mo.activity.WeChatCacheActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.receiver.AdminManageReceiver;
import com.veltaria.mo.utils.RecordUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.view.AccessGuideWindow;
import com.veltaria.mo.view.CommonUseAppDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

/**
 * One onClick method serves all the fixed entry layouts, while the grid gets its own item listener
 * in initListeners.
 */
public class ToolFragment extends BaseFragment implements View.OnClickListener {

    private GridView homeUseGrid;
    private LinearLayout wechatCacheClearLayout, wechatPicCacheLayout, qqCacheClearLayout, qqPicCacheLayout,
            emojiLayout, redPackageLayout, fileRecordingLayout;
    /**
     * Guide window shown over the settings screen while the fragment waits for usage access. Both
     * usage-access flows, the handler cases and onDestroy use it, and each of them sets it to null
     * after hiding it, except the dialog buttons, which replace it.
     */
    private AccessGuideWindow overlayView;
    /**
     * Set only when the lock-screen shortcut is tapped, so it stays null until then;
     * requestDeviceAdmin reads it.
     */
    private ComponentName adminComponent;
    /**
     * Snapshot taken when the lock-screen dialog opens, not when its button is pressed.
     */
    private boolean isAdminActive;
    private DevicePolicyManager devicePolicyManager;

    @Override
    public View createView() {
        // Inflated with no parent; the returned view becomes the fragment's content.
        View view = View.inflate(activity, R.layout.fragment_tool, null);
        homeUseGrid = (GridView) view.findViewById(R.id.gv_home_use);

        wechatCacheClearLayout = (LinearLayout) view.findViewById(R.id.ll_wechat_cache_clear);
        wechatPicCacheLayout = (LinearLayout) view.findViewById(R.id.home_wechat_pic_cache);

        qqCacheClearLayout = (LinearLayout) view.findViewById(R.id.ll_qq_cache_clear);
        qqPicCacheLayout = (LinearLayout) view.findViewById(R.id.home_qq_pic_cache);

        emojiLayout = (LinearLayout) view.findViewById(R.id.ll_home_emoji_go);

        redPackageLayout = (LinearLayout) view.findViewById(R.id.ll_red_package);

        fileRecordingLayout = (LinearLayout) view.findViewById(R.id.home_file_recording);

        return view;
    }

    @Override
    public void loadData() {
        List<ShortCutBean> shortCuts = ShortCutUtils.getFloatToolShortCuts();

        // Binds each ShortCutBean to one item_home_grid cell through the convert callback.
        CommonAdapter<ShortCutBean> gridAdapter = new CommonAdapter<ShortCutBean>(activity, R.layout
                .item_home_grid, shortCuts) {
            @Override
            protected void convert(ViewHolder helper, ShortCutBean item, int position) {
                ImageView shortCutIcon = helper.getView(R.id.shortcut_icon);
                TextView shortCutTx = helper.getView(R.id.shortcut_tx);
                // The icon goes in as the background and the image drawable is cleared, so the
                // cell shows only this item's background icon even when the view is reused.
                shortCutIcon.setBackgroundResource(item.getIcon());
                shortCutTx.setText(item.getName());
                shortCutIcon.setImageDrawable(null);
            }


        };
        homeUseGrid.setAdapter(gridAdapter);

        // Listeners are attached after the adapter is set and use the layouts found in createView.
        initListeners();
    }

    private void initListeners() {
        wechatCacheClearLayout.setOnClickListener(this);
        wechatPicCacheLayout.setOnClickListener(this);

        qqCacheClearLayout.setOnClickListener(this);
        qqPicCacheLayout.setOnClickListener(this);

        emojiLayout.setOnClickListener(this);

        redPackageLayout.setOnClickListener(this);

        fileRecordingLayout.setOnClickListener(this);

        homeUseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ShortCutBean item = (ShortCutBean) parent.getAdapter().getItem(position);
                String name = item.getName();

                // The branches are tested in order and the first match wins. The light, record,
                // float-ball and scan keys open the guide screen only when
                // checkAppOpsPermission(activity, 24) fails. When it passes they fall through:
                // float ball reaches the FloatBallActivity branch, take-record reaches the
                // recording toggle, and light and scan reach the final handleShortcut.
                if ((item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_light")
                        || item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_take_record")
                        || item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_floatball")
                        || item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_scan_short"))
                        && !ShortCutUtils.checkAppOpsPermission(activity, 24)) {
                    // 部分快捷键需要权限检查
                    Intent intent = new Intent(activity, NewGuideActivity.class);
                    startActivity(intent);
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_back_app")
                        && !ShortCutUtils.hasUsageAccess()) {
                    // The back-app key reaches this branch only without usage access. With access
                    // it falls through to the final handleShortcut.
                    final PermissionDialog usageDialog = new PermissionDialog(activity);
                    usageDialog.showAtBottom();
                    usageDialog.setTexts("使用说明", "通过快捷键可打开上一个应用。使用该功能，需先打开查看应用的权限。",
                            "去开启", "取消");
                    usageDialog.setButtonListeners(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            // NEW_TASK is set so the settings screen opens in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            MoApplication app = MoApplication.getInstance();
                            // Any earlier overlay is hidden and pending messages 1 and 2 are
                            // removed, so a second tap does not start a second poll chain.
                            if (overlayView != null) {
                                overlayView.hide();
                            }
                            handler.removeMessages(1);
                            handler.removeMessages(2);
                            // The guide window is built on the application object rather than the
                            // activity.
                            overlayView = new AccessGuideWindow(app, 4);
                            overlayView.show();
                            // The first check runs after 500 ms and the timeout after 30 s. Case 1
                            // reschedules itself every 500 ms until access is on or case 2 fires,
                            // which gives about 60 checks.
                            handler.sendEmptyMessageDelayed(1, 500L);
                            handler.sendEmptyMessageDelayed(2, 30 * 1000L);

                            usageDialog.dismiss();


                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            usageDialog.dismiss();
                        }
                    });
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_lock_screen")) {
                    // The service and component are looked up again on every tap of this key.
                    devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context
                            .DEVICE_POLICY_SERVICE);
                    adminComponent = new ComponentName(activity, AdminManageReceiver.class);
                    // 判断该组件是否有系统管理员的权限
                    isAdminActive = devicePolicyManager.isAdminActive(adminComponent);

                    final PermissionDialog lockDialog = new PermissionDialog(activity);
                    lockDialog.showAtBottom();
                    lockDialog.setTexts("使用说明", "一键锁屏可减少电源键的损耗。" +
                            "部分机型指纹解锁时需输入密码，关闭设置管理器后才能卸载魔屏。。", "开启功能", "暂不使用");
                    lockDialog.setButtonListeners(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without admin rights the system activation screen is requested. With
                            // them, the lock shortcut runs through handleShortcut with the same
                            // key.
                            if (!isAdminActive) {
                                // 没有权限
                                requestDeviceAdmin();

                            } else {
                                ShortCutUtils.handleShortcut(MoApplication.getInstance(), item
                                        .getPack_name(), 0);

                            }
                            // The dialog is dismissed in both cases.
                            lockDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lockDialog.dismiss();
                        }
                    });
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_common_use_app")
                        && !ShortCutUtils.hasUsageAccess()) {
                    // Same flow as the back-app dialog, but it uses messages 3 and 4, and its
                    // success case also reloads the recent-app list.
                    final PermissionDialog usageDialog = new PermissionDialog(activity);
                    usageDialog.showAtBottom();
                    usageDialog.setTexts("使用说明", "通过快捷键可打开常用应用或最近应用。使用该功能，需先打开查看应用的权限。",
                            "去开启", "取消");
                    usageDialog.setButtonListeners(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            MoApplication app = MoApplication.getInstance();
                            if (overlayView != null) {
                                overlayView.hide();
                            }
                            // Only 3 and 4 are cleared here, so a back-app poll that is already
                            // running keeps going.
                            handler.removeMessages(3);
                            handler.removeMessages(4);
                            overlayView = new AccessGuideWindow(app, 4);
                            overlayView.show();
                            handler.sendEmptyMessageDelayed(3, 500L);
                            handler.sendEmptyMessageDelayed(4, 30 * 1000L);

                            usageDialog.dismiss();

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            usageDialog.dismiss();
                        }
                    });
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_camouflag_phone")) {
                    // 模拟来电

                    // The call is scheduled on the handler whose message the countdown
                    // notification's cancel removes. The countdown is cancelled before it is
                    // started again, so only one countdown follows the new schedule.
                    ShortCutUtils.cancelCamouflageCountdown(activity);
                    ShortCutUtils.scheduleFakeCall();

                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_floatball")) {
                    Intent intent = new Intent(activity, FloatBallActivity.class);
                    startActivity(intent);
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_small_app")) {
                    //跳到小程序
                    Intent intent = new Intent(activity, SmallAppActivity.class);
                    // isShow carries the current ifAppShow value to SmallAppActivity.
                    intent.putExtra("isShow", MoApplication.getInstance().ifAppShow());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // With FLAG_UPDATE_CURRENT, an existing PendingIntent that matches request
                    // code 6 and this intent keeps its identity but takes the new extras, so
                    // isShow is up to date.
                    PendingIntent pendingIntent = PendingIntent.getActivity
                            (MoApplication.getInstance(), 6,
                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        // send can throw PendingIntent.CanceledException, and the catch takes any
                        // exception.
                        pendingIntent.send();
                    } catch (Exception e) {
                        //处理pendingIntent发送异常
                        activity.startActivity(intent);
                        if (ShortCutUtils.getRemainingCooldown(activity) != 0) {
                            ShortCutUtils.showDelayedDialog(activity, ShortCutUtils.getRemainingCooldown(activity));
                        }
                    }
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_take_record")) {
                    // Starts or stops recording, passing 0.
                    RecordUtils.toggleRecording(activity, 0);
                } else if (item.getPack_name().equals("_I_think_none_will_use_this_packname__1024__:sc_protect_eyes")) {
                    //护眼
                    ShortCutUtils.toggleProtectEyes(MoApplication.getInstance());
                    // The click is recorded after the toggle under the night-mode label.
                    ShortCutUtils.trackQuickKeyClick(activity, "夜间模式", 0);
                } else {
                    // Every other key ends here, including back-app and common-app when usage
                    // access is already granted.
                    ShortCutUtils.handleShortcut(MoApplication.getInstance(), item.getPack_name(), 0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each case opens one screen, and an id not listed does nothing.
        switch (v.getId()) {
            case R.id.ll_wechat_cache_clear:
                Intent intentWechatCache = new Intent(activity, DeleteCacheActivity.class);
                startActivity(intentWechatCache);
                break;
            case R.id.home_wechat_pic_cache:
                Intent intentWechatPic = new Intent(activity, WeChatCacheActivity.class);
                startActivity(intentWechatPic);
                break;
            case R.id.ll_qq_cache_clear:
                Intent intentQqCache = new Intent(activity, DeleteQQCacheActivity.class);
                startActivity(intentQqCache);
                break;
            case R.id.home_qq_pic_cache:
                Intent intentQqPic = new Intent(activity, QQCacheActivity.class);
                startActivity(intentQqPic);
                break;
            case R.id.ll_red_package:
                // The red-packet entry is gated by the same check as the grid keys: it opens the
                // guide screen until the check passes.
                if (!ShortCutUtils.checkAppOpsPermission(activity, 24)) {
                    Intent intentGuide = new Intent(activity, NewGuideActivity.class);
                    startActivity(intentGuide);
                } else {
                    Intent intentRedPackage = new Intent(activity, RedPackageActivity.class);
                    startActivity(intentRedPackage);
                }
                break;
            case R.id.ll_home_emoji_go:
                // Setting the class on an empty intent targets the same way as the constructor
                // form.
                Intent intent = new Intent();
                intent.setClass(activity, SosoCheckAllActivity.class);
                startActivity(intent);
                break;
            case R.id.home_file_recording:
                Intent intentRecording = new Intent(activity, FileCacheActivity.class);
                startActivity(intentRecording);
                break;
        }
    }

    // 请求设备管理权限
    private void requestDeviceAdmin() {
        // 隐式意图
        Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
        // The only caller is the lock-screen dialog button, which is reachable only after that
        // branch has set adminComponent.
        intent.putExtra("android.app.extra.DEVICE_ADMIN", adminComponent);
        intent.putExtra("android.app.extra.ADD_EXPLANATION", "------ 其他描述 ------");
        // Request code 0 identifies the result of the activation screen.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending message of every code, so no poll or timeout runs
        // against this fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        // The overlay is hidden here, otherwise it would stay on screen after the fragment is
        // gone.
        if (overlayView != null) {
            overlayView.hide();
            overlayView = null;
        }
        // The base class teardown runs last, after the handler and overlay are cleared.
        super.onDestroy();
    }

    /**
     * This handler is owned by the fragment and runs on the main looper. The message codes are 1/2
     * for the back-app permission poll and 3/4 for the common-app permission poll.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 1 and 3 poll, while 2 and 4 are their timeouts. Each poll stops its own
            // timeout on success.
            switch (msg.what) {
                case 1:
                    // 每隔半秒查询一次是否已开启查看应用的权限, 如果已经开启. 移除handler的消息并隐藏引导窗口
                    if (ShortCutUtils.hasUsageAccess()) {
                        if (overlayView != null) {
                            overlayView.hide();
                            overlayView = null;
                        }
                        Intent intent = new Intent(activity, HomeActivity.class);
                        // NEW_TASK lets the intent leave the settings task, and SINGLE_TOP reuses
                        // HomeActivity if it is already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        Toast.makeText(activity, "权限已开启,可以使用功能了", Toast.LENGTH_SHORT).show();

                        // Removing message 2 also cancels the pending 30 s timeout.
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                    } else {
                        // Access is not on yet, so the same code is checked again in 500 ms.
                        handler.sendEmptyMessageDelayed(1, 500L);
                    }
                    break;
                case 2:
                    // 超时, 移除handler的消息
                    if (overlayView != null) {
                        overlayView.hide();
                        overlayView = null;
                    }
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    break;
                case 3:
                    // 每隔半秒查询一次是否已开启查看应用的权限, 如果已经开启. 移除handler的消息并隐藏引导窗口
                    if (ShortCutUtils.hasUsageAccess()) {
                        if (overlayView != null) {
                            overlayView.hide();
                            overlayView = null;
                        }
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        Toast.makeText(activity, "权限已开启,可以使用功能了", Toast.LENGTH_SHORT).show();

                        // The recent-app list is reloaded now that usage access allows it to be
                        // read.
                        CommonUseAppDialog.reloadRecentApps();
                        handler.removeMessages(3);
                        handler.removeMessages(4);
                    } else {
                        handler.sendEmptyMessageDelayed(3, 500L);
                    }
                    break;
                case 4:
                    // 超时, 移除handler的消息
                    if (overlayView != null) {
                        overlayView.hide();
                        overlayView = null;
                    }
                    handler.removeMessages(3);
                    handler.removeMessages(4);
                    break;
            }
        }
    };
}
