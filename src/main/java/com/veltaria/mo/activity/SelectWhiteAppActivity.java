/*
 * Builds a grid of launcher apps, lets the user tick several, and on confirm stores each ticked
 * package through ShortCutDao.insertRecentWhite before closing. onCreate sets up the views, then
 * initData loads the app list on a pool thread and posts back through a Handler to attach
 * WhiteAppAdapter on the main thread. Packages already returned by getRecentWhitePackages are left
 * out of the list. Ticks are kept in checkedMap, keyed by grid position, and in selectedPackages.
 * The tap listener keeps both in step, the adapter reads checkedMap for the tick icon, and
 * selectedPackages drives the badge and the confirm button.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.bean.AppInfoBean;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.view.ScrollGridView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：选择白名单应用界面
 *
 */
public class SelectWhiteAppActivity extends Activity {
    private TextView settingButton;
    private TextView backButton;

    /**
     * Written only by loadInstalledApps on the pool thread before the adapter is created; list
     * index equals grid position.
     */
    private List<AppInfoBean> appList;

    private ScrollGridView appGrid;
    /**
     * Ticked package names in tap order; an empty list keeps the confirm button disabled.
     */
    private List<String> selectedPackages;
    /**
     * Packages from getRecentWhitePackages, excluded when building appList.
     */
    private List<String> excludedPackages;
    /**
     * Position to ticked flag; positions never tapped have no key and count as unticked.
     */
    private Map<Integer, Boolean> checkedMap;

    /**
     * Built with the activity, so posts run on the main thread.
     */
    private Handler handler = new Handler();

    private ProgressBar loadingBar;
    /**
     * Same instance handed to the pool in initData and to removeTask in onDestroy.
     */
    private Runnable loadTask;

    private WhiteAppAdapter adapter;

    private TextView countBadge;
    private ShortCutDao filterStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selet_app_black_two);
        initViews();
        initData();
        // initListeners refers to adapter, which stays null until the load finishes; the grid has
        // no items before then, so no item click can reach it earlier.
        initListeners();
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.tv_back);
        settingButton = (TextView) findViewById(R.id.tv_setting);
        appGrid = (ScrollGridView) findViewById(R.id.gv_utility_func);
        countBadge = (TextView) findViewById(R.id.tv_dot);
        loadingBar = (ProgressBar) findViewById(R.id.black_white_add_loading);
    }

    private void initData() {
        appList = new ArrayList<AppInfoBean>();
        checkedMap = new HashMap<Integer, Boolean>();
        selectedPackages = new ArrayList<String>();
        filterStore = new ShortCutDao(this);

        // Hidden again only by the runnable posted after loading.
        loadingBar.setVisibility(View.VISIBLE);
        loadTask = new Runnable() {
            @Override
            public void run() {

                // Off the main thread: the launcher query, the stored list lookup and the icon and
                // label loading all happen here.
                loadInstalledApps();
                // Switches back to the main thread for the view updates below.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        // Shares the appList reference instead of copying it.
                        adapter = new WhiteAppAdapter(appList);
                        appGrid.setAdapter(adapter);

                        // The button stays disabled until the first tick.
                        settingButton.setEnabled(false);
                        settingButton.setTextColor(Color.parseColor("#95B6F9"));
                    }
                });

            }
        };

        ThreadPools.getLightPool().execute(loadTask);
    }

    private void initListeners() {
        // 点击条目切换选中状态
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // 切换选中状态
                if (checkedMap.containsKey(position)) {
                    if (checkedMap.get(position)) {
                        // Removes the first matching name; the alternation means a package appears
                        // at most once.
                        selectedPackages.remove(appList.get(position).packageName);
                        checkedMap.put(position, false);
                    } else {
                        selectedPackages.add(appList.get(position).packageName);
                        checkedMap.put(position, true);
                    }
                } else {
                    LogUtils.log("appsel", "选择的应用" + appList.get(position).packageName);
                    selectedPackages.add(appList.get(position).packageName);
                    checkedMap.put(position, true);
                }

                // 设置设置的可用状态
                if (selectedPackages.size() != 0) {
                    settingButton.setEnabled(true);
                    settingButton.setTextColor(Color.parseColor("#ffffff"));
                    countBadge.setVisibility(View.VISIBLE);
                    countBadge.setText(selectedPackages.size() + "");
                } else {
                    settingButton.setEnabled(false);
                    settingButton.setTextColor(Color.parseColor("#95B6F9"));
                    countBadge.setVisibility(View.GONE);
                }

                // Forces getView to run again so the check icons match checkedMap.
                adapter.notifyDataSetChanged();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // 设置
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Each ticked package is written with insertRecentWhite, and the screen closes
                // afterwards.
                for (String selectPack : selectedPackages) {
                    LogUtils.log("appsel", "测试包名:" + selectPack);
                    filterStore.insertRecentWhite(selectPack);
                }
                finish();
            }
        });

    }

    /**
     * 更新应用列表
     */
    private void loadInstalledApps() {

        PackageManager myPackManager = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // One entry per launcher activity, so a package with several launcher activities repeats.
        List<ResolveInfo> resolveInfos = myPackManager.queryIntentActivities(mainIntent, 0);

        excludedPackages = filterStore.getRecentWhitePackages();

        // Reverse iteration, so the grid order is the reverse of the query result.
        for (int i = resolveInfos.size() - 1; i >= 0; --i) {
            ResolveInfo resolveInfo = resolveInfos.get(i);
            if (excludedPackages.contains(resolveInfo.activityInfo.packageName)) {// 已被设定为安全应用，不再显示
                continue;
            }

            // Contacts never appears in this grid.
            if ("com.android.contacts".equals(resolveInfo.activityInfo.packageName)) {
                continue;
            }

            // A package with several launcher activities is shown only once.
            if (containsPackage(resolveInfo.activityInfo.packageName)) {
                continue;
            }

            AppInfoBean bean = new AppInfoBean();
            bean.setIcon(resolveInfo.loadIcon(getPackageManager()));
            bean.setName(resolveInfo.loadLabel(getPackageManager()).toString());
            bean.setPackageName(resolveInfo.activityInfo.packageName);

            appList.add(bean);
        }
    }

    /**
     * Linear scan of appList; called once for each candidate while the list is being built.
     */
    private boolean containsPackage(String packageName) {
        for (AppInfoBean bean : appList) {
            if (packageName.equals(bean.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row view cache kept in the view tag so recycled rows skip the lookups.
     */
    class WhiteAppHolder {
        public TextView labelView;
        public ImageView iconView;
        public ImageView checkView;
    }

    class WhiteAppAdapter extends BaseAdapter {

        List<AppInfoBean> apps;

        public WhiteAppAdapter(List<AppInfoBean> apps) {
            super();
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return (apps != null) ? apps.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Unused by the click path, which indexes appList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WhiteAppHolder holder = null;
            // Inflates and tags only when no recycled view is supplied.
            if (convertView == null) {
                holder = new WhiteAppHolder();

                convertView = View.inflate(SelectWhiteAppActivity.this, R.layout.item_black_app,
                        null);

                holder.iconView = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.labelView = (TextView) convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (WhiteAppHolder) convertView.getTag();
            }

            // Label and icon are rebound on every call for the current position.
            if (apps != null) {
                AppInfoBean app = apps.get(position);
                holder.labelView.setText(app.getName());
                holder.iconView.setImageDrawable(app.getIcon());
            }

            // Positions never tapped show the unchecked icon, so a recycled row never keeps
            // the previous row's icon.
            if (checkedMap.containsKey(position)) {
                // 切换选中图标
                if (checkedMap.get(position)) {
                    holder.checkView.setImageResource(R.drawable.select_app_sure);
                } else {
                    holder.checkView.setImageResource(R.drawable.select_app_null);
                }
            } else {
                holder.checkView.setImageResource(R.drawable.select_app_null);
            }

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Null only if initData never ran.
        if (null != loadTask) {
            ThreadPools.getLightPool().removeTask(loadTask);
        }
        super.onDestroy();
    }
}
