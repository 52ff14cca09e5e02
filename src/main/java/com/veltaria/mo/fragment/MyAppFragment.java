/*
 * Shows the installed apps in two grids so the user can bind one of them to the numbered shortcut
 * key whose index arrives as the "number" intent extra. onCreateView binds the views, registers
 * for events and calls init. init reads the current key bindings into shortcutKeys, then either
 * requests recommendations (when the activation record's rec_app is 1) or goes straight to
 * loadInstalledApps. loadInstalledApps splits the shared application list on a background thread
 * and hands the result back through the handler, whose message 1 builds both adapters and reveals
 * the grids. Tapping an app saves the binding, posts an IconEntry event and finishes the activity;
 * tapping an uninstalled recommendation offers a download instead.
 */
package com.veltaria.mo.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.veltaria.mo.R;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.RecommendDTO;
import com.veltaria.mo.dto.bean.AppInfoBean;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.results.RecommendResult;
import com.veltaria.mo.event.AppListLoadedEvent;
import com.veltaria.mo.event.IconEntry;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.view.ScrollGridView;
import com.veltaria.mo.view.WarnDialog;
import com.veltaria.mo.volley.VolleyManager;
import com.veltaria.mo.volley.AppRequests;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@Instrumented
public class MyAppFragment extends Fragment {
    /**
     * Slot of the key being assigned, from the "number" extra (0 when absent); it is both the
     * database slot passed to shortcutStore and an index into shortcutKeys.
     */
    private int position;
    private ScrollGridView userAppGrid;
    /**
     * One entry per key slot 0 to 3, filled in slot order by loadShortcutKeys. An entry is
     * "package:label", a bare package, a fixed marker or "", and AppGridAdapter compares it with
     * "package:name" to badge bound apps.
     */
    private List<String> shortcutKeys = new ArrayList<>(4);
    /**
     * Recommended apps shown after the user apps in the user grid; loadInstalledApps replaces it
     * on the main thread with only the entries whose package is not launchable.
     */
    private List<RecommendDTO> recommendList = new ArrayList<>();
    /**
     * Both app lists are replaced as whole objects on the main thread, never filled in place, so
     * the adapters and click listeners read a complete list.
     */
    private ArrayList<AppInfoBean> userApps = new ArrayList<>();
    private ArrayList<AppInfoBean> systemApps = new ArrayList<>();
    private ProgressBar loadingBar;
    private ScrollGridView systemAppGrid;
    private TextView systemAppLabel;
    private TextView myAppLabel;
    private TextView guideText;
    private ActivateSerialDTO activateSerial;
    private AppGridAdapter userAdapter;
    private AppGridAdapter systemAdapter;
    private ShortCutDao shortcutStore;
    public WarnDialog downloadDialog;
    /**
     * Stores the parsed recommendations, or an empty list when parsing yields none, and only then
     * loads the apps, so the grid is built once with recommendations already known.
     */
    Response.Listener<JSONObject> recommendListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            RecommendResult result = new RecommendResult();
            result.parseJsonObject(response);

            if (result != null) {
                recommendList = result.getRecommendDTOs();
                if (recommendList == null) {
                    recommendList = new ArrayList<RecommendDTO>();
                }
            }

            loadInstalledApps();
        }
    };
    /**
     * On a failed request the recommendations stay as they were, and the app list still loads
     * without them.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadInstalledApps();
        }
    };
    /**
     * Message 0 comes from the 400 ms timer in init and shows the spinner only if the user grid is
     * still hidden, so a fast load never shows it. Message 1 is sent once the new lists are in
     * place; it builds fresh adapters and reveals the grids.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (userAppGrid.getVisibility() != View.VISIBLE) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 1) {

                // Only the user adapter appends recommendations (excludeRecommend false); the
                // system adapter shows its apps alone.
                userAdapter = new AppGridAdapter(userApps, false);
                systemAdapter = new AppGridAdapter(systemApps, true);

                userAppGrid.setAdapter(userAdapter);
                systemAppGrid.setAdapter(systemAdapter);

                loadingBar.setVisibility(View.INVISIBLE);
                userAppGrid.setVisibility(View.VISIBLE);
                systemAppGrid.setVisibility(View.VISIBLE);
                systemAppLabel.setVisibility(View.VISIBLE);
            }
        }
    };
    private PackageManager packageManager;

    private void setItemClickListeners() {
        userAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Positions past the user apps are recommendation cells, as in
                // AppGridAdapter.getCount. For example, with 10 user apps position 12 reads
                // recommendList index 2.
                if (position >= userApps.size()) {
                    RecommendDTO recommendDTO = recommendList.get(position - userApps.size());
                    String url = recommendDTO.url;
                    // An uninstalled recommendation opens the download dialog; an installed one is
                    // bound through its launcher activity's package, class, label and icon.
                    if (CommonUtils.getLaunchInfo(recommendDTO.packname, getActivity()) == null) {
                        showDownloadDialog(url, recommendDTO.name, recommendDTO.name_en);
                    } else {
                        ResolveInfo launchInfo = CommonUtils.getLaunchInfo(recommendDTO.packname, getActivity());
                        String packageName = launchInfo.activityInfo.packageName;
                        String className = launchInfo.activityInfo.name;
                        Drawable appIcon = launchInfo.loadIcon(packageManager);
                        String appName = launchInfo.loadLabel(packageManager).toString();
                        saveShortcut(packageName, className, appName, appIcon);
                    }

                } else {
                    AppInfoBean appInfo = userApps.get(position);
                    String packageName = appInfo.packageName;
                    LogUtils.log("wxy",packageName);
                    // For installed-app entries the package name also fills the class-name field
                    // of the binding.
                    String className = appInfo.packageName;
                    Drawable appIcon = appInfo.icon;
                    String appName = appInfo.name;
                    saveShortcut(packageName, className, appName, appIcon);
                }

            }
        });
        systemAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                AppInfoBean appInfo = systemApps.get(position);
                String packageName = appInfo.packageName;
                String className = appInfo.packageName;
                Drawable appIcon = appInfo.icon;
                String appName = appInfo.name;
                saveShortcut(packageName, className, appName, appIcon);
            }
        });
    }

    /**
     * Writes the binding for the current slot with state 0 and invoke type 0. It inserts when no
     * row exists for (position, 0) and updates otherwise. label and appIcon are used only for the
     * action record, the tracked event and the IconEntry event. The method ends by finishing the
     * host activity, so it is the last step of a click.
     */
    private void saveShortcut(String packName, String className, String label, Drawable appIcon) {
        ShortPackageInfo shortcut = new ShortPackageInfo();

        shortcut.setPackageName(packName);
        shortcut.setPosition(position);
        shortcut.setClassName(className);
        shortcut.setState(0);
        shortcut.setInvoke_type(0);

        if (shortcutStore.getShortPackageInfo(position, 0) == null) {
            shortcutStore.insertShortPackageInfo(shortcut);
        } else {
            shortcutStore.updateShortPackageInfo(shortcut);
        }

        FeatureKeyProvider.insertActionRecord("设置应用", label + "-设置");
        ShortCutUtils.trackEvent(getActivity(), "设置快捷键", label);

        SettingsUtils.setShowPoint(getContext(), false);
        // The guide counter moves only from 0 to 1, so init hides the guide text on later visits.
        if (SettingsUtils.getGuideNum(getContext()) == 0) {
            SettingsUtils.setGuideNum(getContext(), 1);
        }
        // 对应数字键发生改变
        EventBus.getDefault().post(new IconEntry(appIcon, position, label));

        // Closing the picker returns the user to the screen that receives the IconEntry event.
        getActivity().finish();
    }

    /**
     * Needs the views from onCreateView, since it touches guideText and later work shows the grids
     * through the handler.
     */
    private void init() {

        position = getActivity().getIntent().getIntExtra("number", 0);

        packageManager = getActivity().getPackageManager();
        shortcutStore = new ShortCutDao(getContext());

        // Runs after packageManager and shortcutStore are set, because loadShortcutKeys uses both.
        loadShortcutKeys();

        activateSerial = ShortCutUtils.getActivateSerial(getContext());
        if (activateSerial != null && activateSerial.rec_app == 1) {
            JsonObjectRequest recAppGroupRequest = AppRequests
                    .getRecAppGroupRequest(recommendListener, errorListener);
            // 2000 ms timeout with zero retries, so a slow or failed request falls back to the
            // plain app list through errorListener.
            recAppGroupRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0f));
            VolleyManager.getInstance(getContext()).addToRequestQueue(recAppGroupRequest);
        } else {
            loadInstalledApps();
        }

        // A daemon timer, so it does not keep the process alive; it only posts message 0 after 400
        // ms.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 400);

        // The guide text is shown for 6 seconds only while the guide counter is still 0.
        if (SettingsUtils.getGuideNum(getContext()) == 0) {
            guideText.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideText.setVisibility(View.INVISIBLE);
                }
            }, 6 * 1000);
        } else {
            guideText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Builds the lists on a new thread from the application-wide list in MoApplication and
     * publishes them through the handler. It can run more than once: after the recommendation
     * request, and again on each AppListLoadedEvent.
     */
    private void loadInstalledApps() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Filters a copy, so the list that adapters may still be reading is never changed
                // from this thread.
                final List<RecommendDTO> recommends = recommendList != null
                        ? new ArrayList<RecommendDTO>(recommendList) : new ArrayList<RecommendDTO>();
                if (recommends.size() > 0) {
                    // Walks backwards so remove(i) shifts only entries already visited.
                    for (int i = recommends.size() - 1; i >= 0; i--) {
                        RecommendDTO recommendDTO = recommends.get(i);
                        String packname = recommendDTO.packname;
                        // For this one recommendation name, the installed check uses a fixed
                        // package instead of its packname field.
                        if (recommendDTO.name.equals("乐视视频")) {
                            packname = "com.letv.android.client";
                        }
                        if (CommonUtils.getLaunchInfo(packname, getContext()) != null) {
                            recommends.remove(i);
                        }
                    }
                }
                //如果MoApplication单例中的list为空则不用更新
                if (MoApplication.getInstance().mInfoBeanList.size() == 0) {
                    // With an empty shared list nothing is posted, so the grids stay hidden until
                    // an AppListLoadedEvent triggers another load.
                    return;
                }
                final ArrayList<AppInfoBean> users = new ArrayList<>();
                final ArrayList<AppInfoBean> systems = new ArrayList<>();
                for (int i = 0; i < MoApplication.getInstance().mInfoBeanList.size(); i++) {
                    AppInfoBean appInfo = MoApplication.getInstance().mInfoBeanList.get(i);

                    PackageInfo packageInfo = null;
                    try {
                        // A package that is no longer found leaves packageInfo null, so the app
                        // joins neither list but is still checked against the preference names
                        // below.
                        packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (packageInfo != null) {
                        // isSystemApp is true for user apps and updated system apps; those fill
                        // userApps, and the other branch fills systemApps.
                        if (CommonUtils.isSystemApp(packageInfo.applicationInfo)) {
                            users.add(appInfo);
                        } else {
                            systems.add(appInfo);
                        }
                    }

                    // Apps whose label matches one of these fixed names have their package stored
                    // under the music, photograph or picture preference key; a later match in the
                    // list overwrites an earlier one.
                    if ("音乐".equals(appInfo.name)) {
                        SpUtils.putPref(MoApplication.getInstance(), "save_music_packagename", appInfo.packageName);
                    }

                    if ("相机".equals(appInfo.name)) {
                        SpUtils.putPref(MoApplication.getInstance(), "save_photograph_packagename", appInfo.packageName);
                    }

                    if ("相册".equals(appInfo.name) || "图库".equals(appInfo.name)) {
                        SpUtils.putPref(MoApplication.getInstance(), "save_pic_packagename", appInfo.packageName);
                    }

                }
                // The lists are swapped on the handler's thread before message 1 is sent, so the
                // new adapters are built from the new lists.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recommendList = recommends;
                        userApps = users;
                        systemApps = systems;
                        handler.sendEmptyMessage(1);
                    }
                });
            };
        }.start();
    }

    /**
     * Appends exactly one entry per slot 0 to 3 in order, so shortcutKeys.get(i) matches slot i. A
     * launchable stored package gives "package:label". An unlaunchable one gives a bare package,
     * "" or a marker that never equals "package:name". An empty slot falls back to the default
     * feature key.
     */
    private void loadShortcutKeys() {

        for (int i = 0; i < 4; i++) {
            ShortPackageInfo shorCut = shortcutStore.getShortPackageInfo(i, 0);
            if (shorCut != null) {
                LogUtils.log("wxy","packName = "+shorCut.getPackageName());
                ResolveInfo launchInfo = CommonUtils.getLaunchInfo(shorCut.getPackageName(), getActivity());
                if (launchInfo != null) {
                    String key = launchInfo.loadLabel(packageManager).toString();

                    // For example, slot 1 bound to package p whose launcher label is L yields
                    // "p:L", which the adapter matches against an app with that package and name.
                    shortcutKeys.add(i, shorCut.getPackageName() + ":" + key);
                } else {
                    ShortCutBean shortCutBean = ShortCutUtils.getShortCutBean(getContext(), shorCut.getPackageName());
                    if (shortCutBean != null) {
                        if (!TextUtils.isEmpty(shortCutBean.getName())) {
                            // A bare package has no ":label" suffix, so no grid item is badged for
                            // this slot.
                            shortcutKeys.add(i, shorCut.getPackageName());
                        } else if (shorCut.getPackageName().equals("1")) {
                            shortcutKeys.add(i, "");
                        } else {
                            // 给一个不可能用到的值
                            shortcutKeys.add(i, "_I_think_none_will_use_this_packname__1024__:sc_see_day");
                        }

                    } else {
                        shortcutKeys.add(i, "");
                    }
                }

            } else {
                // Default feature keys are numbered from 1, so slot 0 reads key 1.
                FeatureKey featureKey = FeatureKeyProvider.loadFeatureKey(i + 1);
                if (featureKey != null) {
                    shortcutKeys.add(i, featureKey.packname + ":" + featureKey.name);
                } else {
                    shortcutKeys.add(i, "");
                }
            }
        }
    }

    /**
     * Reuses one WarnDialog across calls. The English name is used whenever the locale object is
     * not Locale.SIMPLIFIED_CHINESE.
     */
    public void showDownloadDialog(final String url, String name, String name_en) {

        if (downloadDialog == null) {
            downloadDialog = new WarnDialog(getActivity());

        }
        String displayName = name;
        Locale locale = ShortCutUtils.getLocale(getActivity());
        if (locale != Locale.SIMPLIFIED_CHINESE) {
            displayName = name_en;
        }

        downloadDialog.show();
        downloadDialog.setContent(getResources().getString(R.string.dialog_downinfo) + displayName + ",\n"
                        + getResources().getString(R.string.dialog_downinfo1),
                getResources().getString(R.string.dialog_cancel_nodown), getResources()
                        .getString(R.string.dialog_down), new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // An empty url only shows a toast. Otherwise the url is opened with a VIEW
                        // intent in a new task, and any exception while starting it shows an error
                        // toast.
                        if (TextUtils.isEmpty(url)) {

                            CommonUtils.showToast(getActivity(), "暂无下载地址");
                            downloadDialog.dismiss();
                        } else {
                            downloadDialog.dismiss();
                            try {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            } catch (Exception e) {

                                CommonUtils.showToast(getActivity(), "下载地址错误");
                            }
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread; reloading here covers the case where the shared app list was
     * still empty during the first load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppInfoFinishEvent(AppListLoadedEvent event) {
        LogUtils.log("wxy","收到消息");
        loadInstalledApps();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myapp, null);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);

        myAppLabel = (TextView) view.findViewById(R.id.tv_my_app);
        // Gives the "my apps" label the initial focus rather than a grid cell.
        myAppLabel.setFocusable(true);
        myAppLabel.setFocusableInTouchMode(true);
        myAppLabel.requestFocus();
        systemAppLabel = (TextView) view.findViewById(R.id.tv_system_app);
        userAppGrid = (ScrollGridView) view.findViewById(R.id.gv_user_app);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        systemAppGrid = (ScrollGridView) view.findViewById(R.id.gv_system_app);
        guideText = (TextView) view.findViewById(R.id.tv_guide_buttom);

        userAppGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        systemAppGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // init runs before the listeners are set; the listeners read the app lists only when a
        // click happens, so they see whatever the handler last installed.
        init();
        setItemClickListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adapter shared by both grids. With excludeRecommend false it shows its apps followed by
     * recommendList, reading that field live so later swaps show after a refresh.
     */
    class AppGridAdapter extends BaseAdapter {

        List<AppInfoBean> apps;
        boolean excludeRecommend;

        public AppGridAdapter(List<AppInfoBean> apps, boolean excludeRecommend) {
            super();
            this.apps = apps;
            this.excludeRecommend = excludeRecommend;
        }

        @Override
        public int getCount() {
            // The system grid counts only its apps; the user grid adds one cell per
            // recommendation.
            if (excludeRecommend && apps != null) {
                return apps.size();
            }
            return apps.size() + recommendList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppGridHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_shortcuts_grid, null);
                holder = new AppGridHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                holder.selectedKey = (TextView) convertView.findViewById(R.id.selected_icon);
                holder.name = (TextView) convertView.findViewById(R.id.shortcut_tx);
                holder.suggestIcon = (ImageView) convertView.findViewById(R.id.iv_suggest);
                convertView.setTag(holder);
            } else {
                holder = (AppGridHolder) convertView.getTag();
            }

            if (position >= apps.size()) {
                RecommendDTO recommend = recommendList.get(position - apps.size());
                Glide.with(getActivity())
                        .load(recommend.icon).into(holder.icon);
                holder.suggestIcon.setVisibility(View.VISIBLE);
                holder.name.setText(recommend.name);
                // The "suggest" badge is hidden once the recommended package is launchable.
                if (CommonUtils.getLaunchInfo(recommend.packname, getActivity()) != null) {
                    holder.suggestIcon.setVisibility(View.GONE);
                }
            } else {
                AppInfoBean app = apps.get(position);
                holder.suggestIcon.setVisibility(View.GONE);
                holder.icon.setImageDrawable(app.icon);
                String name = app.name;
                holder.name.setText(name);

                holder.selectedKey.setVisibility(View.GONE);
                // Checks all four slots and keeps the label of the last match. For example, a
                // match at slot 2 shows "3号键".
                for (int i = 0; i < 4; i++) {
                    String sc = shortcutKeys.get(i);
                    if (sc != null && sc.equals(app.packageName + ":" + name)) {
                        holder.selectedKey.setText(i + 1 + "号键");
                        holder.selectedKey.setVisibility(View.VISIBLE);
                    }
                }

                // The slot being edited is checked last, so its label wins when the app is also
                // bound elsewhere.
                if (shortcutKeys.get(MyAppFragment.this.position) != null
                        && shortcutKeys.get(MyAppFragment.this.position).equals(app.packageName + ":" + name)) {
                    holder.selectedKey.setText(MyAppFragment.this.position + 1 + "号键");
                    holder.selectedKey.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        class AppGridHolder {
            ImageView icon;
            TextView name;
            TextView selectedKey;
            ImageView suggestIcon;
        }

    }

    /**
     * These overrides only forward lifecycle and visibility changes to VdsAgent after the
     * framework call.
     */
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
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
