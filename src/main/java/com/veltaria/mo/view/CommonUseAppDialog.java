/*
 * Top-anchored grid dialog of launchable apps, shared as one lazily created instance through
 * getInstance. Two lists drive it. The static recentApps snapshot is loaded by
 * ShortCutUtils.getRecentApps, either on the caller's thread or in the background by
 * reloadRecentApps. appList is the adapter's own backing list, which refreshList and the switch
 * button refill from that snapshot. The preference key "change_common_recent_app" holds mode 1 or
 * 2 and decides whether refreshList uses the cached snapshot or fetches a new one. The intended
 * order is refreshList to fill the grid, then showSized to show it and size it by app count;
 * tapping a cell launches that app through launchApp and closes the dialog.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bean.NewRecentBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** 最近启动的应用的dialog */
public class CommonUseAppDialog extends Dialog {

    private final GridView appGrid;
    private final List<NewRecentBean> appList;
    private final CommonAdapter<NewRecentBean> appAdapter;
    private final Context context;
    private final ImageView changeButton;
    /**
     * getInstance creates a dialog only while this is null, so later calls get the one built with
     * the first Context passed.
     */
    public static CommonUseAppDialog instance;
    private WindowManager windowManager;
    /**
     * Static snapshot of the app list, written by refreshList, the switch button and the
     * background reload in reloadRecentApps.
     */
    public static List<NewRecentBean> recentApps;
    private final LinearLayout mainLayout;
    private final TextView titleView;

    public CommonUseAppDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
        setContentView(getLayoutInflater().inflate(R.layout.dialog_common_use_app, null));
        configureWindow();
        mainLayout = (LinearLayout) this.findViewById(R.id.ll_share_bike_main);
        appGrid = (GridView) findViewById(R.id.gv_common_use_app);
        changeButton = (ImageView) findViewById(R.id.iv_change_use);
        titleView = (TextView) findViewById(R.id.tv_common_use_title);
        appList = new ArrayList<>();
        // CommonAdapter is handed appList itself, so notifyDataSetChanged after clear/addAll is what makes
        // the grid show new rows.
        appAdapter = new CommonAdapter<NewRecentBean>(context, R.layout.item_common_use_app, appList) {
            @Override
            protected void convert(ViewHolder holder, NewRecentBean bean, int position) {
                LogUtils.log("hlb", "测试集合长度:" + position);
                ImageView iconView = (ImageView) holder.getView(R.id.iv_common_use);
                TextView labelView = (TextView) holder.getView(R.id.tv_common_use);
                ResolveInfo launchInfo = CommonUtils.getLaunchInfo(bean.getPackageName(),
                        MoApplication.getInstance());
                if (launchInfo != null) {
                    PackageManager pm = MoApplication.getInstance().getPackageManager();
                    iconView.setImageDrawable(launchInfo.loadIcon(pm));
                    labelView.setText(launchInfo.loadLabel(pm));
                }
            }
        };
        appGrid.setAdapter(appAdapter);

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position is read from appList, the list the grid is showing.
                if (appList.size() > 0) {
                    ResolveInfo launchInfo = CommonUtils.getLaunchInfo(
                            appList.get(position).getPackageName(), context);
                    CommonUseAppDialog.launchApp(context, launchInfo);
                    // Dismissed only after a launch attempt; with an empty appList a tap does
                    // nothing and the dialog stays open.
                    dismiss();
                }
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 1为常用应用，2为最近应用
                int changeCommon = (int) SpUtils.getPref(context, "change_common_recent_app", 1);
                // Flips between mode 1 and mode 2 and sets the title to match. It then reloads the
                // snapshot on the calling thread and refills the grid right away.
                if (changeCommon == 1) {
                    SpUtils.putPref(context, "change_common_recent_app", 2);
                    titleView.setText("最近应用");
                } else {
                    SpUtils.putPref(context, "change_common_recent_app", 1);
                    titleView.setText("常用应用");
                }
                appList.clear();
                recentApps = ShortCutUtils.getRecentApps();
                appList.addAll(recentApps);
                appAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Synchronized so two threads cannot both see null and build two dialogs; the context argument
     * matters only on the first call.
     */
    public static synchronized CommonUseAppDialog getInstance(Context context) {
        if (instance == null) {
            instance = new CommonUseAppDialog(context);
        }
        return instance;
    }

    /**
     * Starts the resolved activity the way a launcher would, wrapped in a PendingIntent with
     * request code 13 and sent from the application context. Any failure is caught and ignored,
     * including the NullPointerException a null info raises, so the caller gets no signal when
     * nothing opens.
     */
    public static void launchApp(Context context, ResolveInfo info) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            ComponentName componentName = new ComponentName(
                    info.activityInfo.packageName,
                    info.activityInfo.name);
            intent.setComponent(componentName);
            // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent and
            // overwrites its intent with this component on each launch.
            PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 13, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (Exception e) {
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the static snapshot from the light thread pool without touching appList, so the
     * grid changes only on the next refreshList or switch tap.
     */
    public static void reloadRecentApps() {
        ThreadPools.getLightPool().execute(new Runnable() {
            @Override
            public void run() {
                recentApps = ShortCutUtils.getRecentApps();
            }
        });
    }

    /**
     * Called from the constructor after the content view is set: the window spans the display
     * width, wraps its height and hangs from the top.
     */
    private void configureWindow() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.TOP);
        window.setAttributes(lp);
    }

    /**
     * Shows the dialog only when the snapshot has apps; otherwise it shows a toast and the dialog
     * stays hidden. The height then follows the count. For example, 5 apps gives 266 dp and 3 apps
     * gives 180 dp, while an empty or null snapshot leaves the layout unchanged.
     */
    public void showSized() {
        if (recentApps != null && recentApps.size() != 0) {
            this.show();
        } else {
            CommonUtils.showToastOnUiThread("暂时没有应用");
        }

        if (recentApps == null) {
            return;
        }
        if (recentApps.size() > 4) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            int height = DensityUtils.dpToPx(context, 266f);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = height;
            mainLayout.setLayoutParams(params);
        } else if (recentApps.size() <= 4 && recentApps.size() != 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            int height = DensityUtils.dpToPx(context, 180f);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = height;
            mainLayout.setLayoutParams(params);
        }
    }

    /**
     * In mode 1 with a non-empty snapshot, copies the cached apps and then reloads the snapshot in
     * the background for the next call. Mode 2, or an empty or null snapshot in either mode,
     * fetches on this thread first. Example: mode 1 with 6 cached apps shows those 6 at once while
     * the reload runs.
     */
    public void refreshList() {
        appList.clear();
        int changeCommon = (int) SpUtils.getPref(context, "change_common_recent_app", 1);
        if (recentApps == null || recentApps.size() == 0) {
            recentApps = ShortCutUtils.getRecentApps();
            appList.addAll(recentApps);
        } else {
            if (changeCommon == 1) {
                appList.addAll(recentApps);
            } else {
                recentApps = ShortCutUtils.getRecentApps();
                appList.addAll(recentApps);
            }
        }

        appAdapter.notifyDataSetChanged();
        if (changeCommon == 1) {
            reloadRecentApps();
        }
    }

}
