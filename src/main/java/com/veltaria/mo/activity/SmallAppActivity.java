/*
 * Shows a paged launcher grid of web small apps, recommended apps to install and user-added apps,
 * with a search box and a scan button above it. initData binds the views. initListeners then
 * either requests recommendations or filters straight away. filterRecommendApps drops installed
 * recommendations on a worker thread and posts message 1 to the handler, which calls loadApps.
 * loadApps reads the cached default apps or fetches them, then buildPages slices all items into
 * 16-cell GridViews kept in gridPages and shown by SmallAppPagerAdapter. A long press turns on
 * editMode for every page, delete taps shift items forward across pages, and Back leaves edit mode
 * before closing.
 */
package com.veltaria.mo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.ApiUrls;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.dto.RecommendDTO;
import com.veltaria.mo.dto.bean.AddAppBean;
import com.veltaria.mo.dto.bean.SmallAppBean;
import com.veltaria.mo.results.RecommendResult;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.view.WarnDialog;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Covers deprecated calls used below, such as Display.getWidth and
 * ViewPager.setOnPageChangeListener.
 */
@SuppressWarnings("deprecation")
public class SmallAppActivity extends BaseActivity {

    private EditText searchInput;
    private ImageView scanButton;
    private ImageView searchButton;
    /**
     * Its rec_app field decides in initListeners whether recommendations are requested at all;
     * null means they are not.
     */
    private ActivateSerialDTO activateSerial;
    /**
     * Set by loadApps from the cache or the network, or to an empty list on failure; buildPages
     * reads its size, so it must be non-null before then.
     */
    private List<SmallAppBean.DataBean.DefaultBean> defaultApps;
    /**
     * Starts empty so buildPages can take its size when no request was made; filterRecommendApps
     * removes installed entries and delete taps remove single entries.
     */
    private List<RecommendDTO> recommendApps = new ArrayList<>();
    private List<ResolveInfo> installedApps;
    /**
     * Filled by the handler with at most four system apps.
     */
    private List<ResolveInfo> installedRecommendApps = new ArrayList<>();
    private ViewPager viewPager;
    private SmallAppPagerAdapter pagerAdapter;
    /**
     * Index into gridItems where the next page starts; buildPages resets it to 0 and advances it
     * 16 at a time.
     */
    private int gridOffset = 0;
    private AppGridAdapter gridAdapter;
    /**
     * One GridView per page, shared by the pager adapter, the page dots, edit-mode redraws and the
     * delete shifting. buildPages only appends, so callers clear it before a rebuild.
     */
    private List<View> gridPages = new ArrayList<>();
    /**
     * One dot per page, rebuilt by updatePageIndicator and recoloured by PageChangeListener.
     */
    private ImageView[] pointViews;
    private AtomicInteger currentPage = new AtomicInteger(0);
    /**
     * While true, every adapter shows delete icons and taps on cells do nothing.
     */
    private boolean editMode = false;
    /**
     * Intent extra that defaults to true; passed on to WebActivity and chooses between finish and
     * moveTaskToBack on Back.
     */
    private boolean isShow;
    /**
     * Each entry is a one-key map whose key names the category of its value; getView and the click
     * handlers pick a branch by which key is non-null.
     */
    private List<Map<String, Object>> gridItems;
    private LinearLayout pointContainer;
    private ImageView pointView;
    private RelativeLayout contentLayout;
    private WindowManager windowManager;
    /**
     * Created on first use and reused for later download prompts.
     */
    public WarnDialog downloadDialog;

    /**
     * 解析推荐应用数据
     */
    Response.Listener<JSONObject> recommendListener = new Response.Listener<JSONObject>() {

        // Parses the response into a RecommendResult, keeps its list as the recommendations, and
        // continues the load chain through filterRecommendApps.
        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(JSONObject response) {
            RecommendResult result = new RecommendResult();
            result.parseJsonObject(response);
            if (result != null) {
                recommendApps = result.getRecommendDTOs();
                // A missing list becomes an empty one, so later size checks and loops still work.
                if (recommendApps == null) {
                    recommendApps = new ArrayList<>();
                }
            }
            filterRecommendApps();
        }
    };

    /**
     * On a failed or timed-out request the recommendations stay as they were (empty at first), and
     * the chain still continues so default apps are loaded.
     */
    Response.ErrorListener recommendErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            filterRecommendApps();
        }

    };

    /**
     * Stretches the activity window to the full display width and pins it to the top of the
     * screen; the WindowManager is fetched once and cached.
     */
    private void initViews(){
        if (windowManager == null){
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = display.getWidth();
        window.setGravity(Gravity.TOP);
        window.setAttributes(layoutParams);
    }

    /**
     * 解析默认应用数据
     */
    private void loadApps() {
        // With a cached SmallAppBean no request is made. Otherwise the fixed request is sent:
        // success parses it with Gson, caches it and builds pages; failure builds pages from an
        // empty default list.
        if (ShortCutUtils.getSmallAppBean(this)==null) {
            JsonObjectRequest defaultRequest = AppRequests.getFixedRequest(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    SmallAppBean smallAppBean = gson.fromJson(response.toString(), SmallAppBean.class);
                    defaultApps = smallAppBean.getData().getDefaultX();
                    try {
                        // A failed cache write is only logged; the parsed apps are still shown.
                        ShortCutUtils.saveSmallAppBean(SmallAppActivity.this, smallAppBean);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    buildPages();

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // An empty list keeps buildPages working when the request fails.
                    defaultApps = new ArrayList<>();
                    buildPages();
                }
            });
            VolleyManager.getInstance(this).addToRequestQueue(defaultRequest);
        }
        else{
            defaultApps = ShortCutUtils.getSmallAppBean(this).getData().getDefaultX();
            buildPages();
        }
    }

    /**
     * Created while the activity is constructed, so messages run on the main thread's Looper. The
     * filter thread posts message 1 here so that page building happens on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PackageInfo pkgInfo;
                    if (installedApps != null) {
                        for (int i = 0; i < installedApps.size(); i++) {
                            ResolveInfo info = installedApps.get(i);
                            String pkgName = info.activityInfo.packageName;
                            pkgInfo = null;
                            try {
                                pkgInfo = getPackageManager().getPackageInfo(pkgName, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            boolean isSystem = pkgInfo != null && CommonUtils.isSystemApp(pkgInfo.applicationInfo);
                            if (isSystem) {
                                // Caps the collected system apps at four, in list order.
                                if (installedRecommendApps.size() < 4) {
                                    installedRecommendApps.add(installedApps.get(i));
                                }
                            }
                        }
                    }
                    // Runs whether or not any installed apps were examined, so the grid is always
                    // built.
                    loadApps();
                    break;
            }
        }
    };

    /**
     * Removes recommendations whose package already has a launch entry, on a new thread because
     * each check queries the package manager. The loop runs from the end so remove(i) never shifts
     * an index still to be visited. For example, with three entries where indexes 2 and 1 are
     * installed, index 2 goes first and index 1 still points at the right entry.
     */
    private void filterRecommendApps() {
        new Thread() {
            public void run() {
                super.run();
                if (recommendApps != null && recommendApps.size() > 0) {
                    for (int i = recommendApps.size() -1; i >= 0; --i) {
                        RecommendDTO dto = recommendApps.get(i);
                        String packname = dto.packname;
                        // A recommendation with exactly this name is checked against a fixed
                        // package name instead of its own packname.
                        if (dto.name.equals("乐视视频")) {
                            packname = "com.letv.android.client";
                        }
                        ResolveInfo info = CommonUtils.getLaunchInfo(packname, SmallAppActivity.this);
                        if (info != null) {
                            recommendApps.remove(i);
                        }
                    }
                }
                // Sent even when the list is empty, so loadApps always runs after filtering.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Flattens default, recommended and added apps into gridItems in that order, then slices them
     * into pages of 16 cells. The last page holds the leftover items plus an add-app tile. With 20
     * items, page 0 takes items 0–15 and page 1 takes items 16–19 plus the tile (5 cells). With 16
     * items the tile gets a page of its own, and with no items there is one page holding only the
     * tile.
     */
    private void buildPages() {
        gridOffset = 0;
        gridItems = new ArrayList<>();
        // 添加默认应用
        for (int i = 0; i < defaultApps.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("小应用", defaultApps.get(i));
            gridItems.add(item);
        }
        // 添加推荐应用
        if (recommendApps != null) {
            for (int i = 0; i < recommendApps.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("推荐应用", recommendApps.get(i));
                gridItems.add(item);
            }
        }
        // Added apps come from FeatureKeyProvider; the guard below skips both null and empty
        // results.
        List<AddAppBean> addApps = FeatureKeyProvider.getAddApps();
        //添加新增应用
        if (addApps != null && addApps.size() != 0) {
            for (int i = 0; i < addApps.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("新增应用", addApps.get(i));
                gridItems.add(item);
            }
        }
        // Used only as the loop flag; it is cleared once the last page is built.
        int pageSize = 1;
        // 构造viewpager
        while (pageSize != 0) {
            // Exclusive end index for a full page starting at gridOffset.
            int page = gridOffset + 16;
            // A full page is built only while at least 16 items remain from gridOffset. For
            // example, with offset 16 and 20 items, page is 32, which is not below 21, so the else
            // branch builds the last page.
            if (defaultApps.size() + recommendApps.size() + addApps.size() != 0
                    && page < (defaultApps.size() + recommendApps.size() + addApps.size() + 1)) {
                GridView grid = new GridView(this);
                grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                grid.setNumColumns(4);
                List<Map<String, Object>> items = new ArrayList<>();
                for (int i = gridOffset; i < page; i++) {
                    items.add(gridItems.get(i));
                }
                gridAdapter = new AppGridAdapter(items);
                grid.setAdapter(gridAdapter);
                gridOffset = page;
                gridPages.add(grid);
            } else {
                if (page - gridItems.size() <= 16) {
                    List<Map<String, Object>> items = new ArrayList<>();
                    for (int i = gridOffset; i < gridItems.size(); i++) {
                        items.add(gridItems.get(i));
                    }
                    Map<String, Object> item = new HashMap<>();
                    // A null value under this key makes every category lookup fail, so getView and
                    // the click handler treat the cell as the add-app tile.
                    item.put("添加应用", null);
                    items.add(item);
                    GridView grid = new GridView(this);
                    grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    grid.setNumColumns(4);
                    grid.setAdapter(new AppGridAdapter(items));
                    gridOffset = gridItems.size() - 1;
                    gridPages.add(grid);
                }
                pageSize = 0;
            }
        }

        pagerAdapter = new SmallAppPagerAdapter();
        // Drops the old page views from the pager before the new adapter attaches the rebuilt
        // pages.
        viewPager.removeAllViews();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        updatePageIndicator();

        // 设置点击监听
        for (int i = 0; i < gridPages.size(); i++) {
            GridView grid = (GridView) gridPages.get(i);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // In edit mode taps are ignored; a long press turns edit mode on and Back
                    // turns it off.
                    if (!editMode) {
                        Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
                        // 小应用
                        if (map.get("小应用") != null) {
                            SmallAppBean.DataBean.DefaultBean dto = ((SmallAppBean.DataBean.DefaultBean)map.get("小应用"));
                            Intent intent = new Intent(SmallAppActivity.this, WebActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            intent.putExtra("url", dto.getUrl());
                            intent.putExtra("isShow", isShow);
                            startActivity(intent);
                        // 推荐应用
                        } else if (map.get("推荐应用") != null) {
                            RecommendDTO dto = (RecommendDTO) map.get("推荐应用");
                            String downUrl = dto.url;
                            String pkg = dto.packname;
                            ResolveInfo info = CommonUtils.getLaunchInfo(pkg, SmallAppActivity.this);
                            // A recommendation that is not installed opens the download prompt; an
                            // installed one is launched directly.
                            if (info == null) {
                                showDownloadDialog(downUrl, dto.name, dto.name_en);
                            } else {
                                CommonUtils.launchApp(SmallAppActivity.this, info);
                            }
                        // 新增应用
                        } else if (map.get("新增应用") != null) {
                            AddAppBean dto = (AddAppBean) map.get("新增应用");
                            // Added apps without a URL open a fixed default address.
                            String downUrl = !TextUtils.isEmpty(dto.url) ? dto.url : "www.baidu.com";
                            Intent intent = new Intent(SmallAppActivity.this, WebActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            intent.putExtra("url", downUrl);
                            intent.putExtra("isShow", isShow);
                            startActivity(intent);
                        } else {  // 跳转到添加应用界面
                            Intent data = new Intent(SmallAppActivity.this, AddAppActivity.class);
                            // onActivityResult rebuilds the grid when the result code is 200,
                            // whatever the request code.
                            startActivityForResult(data, 200);
                        }
                    }
                }
            });
            grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Turns on edit mode for all pages and redraws each one so the delete icons
                    // appear. Returning true consumes the long press.
                    editMode = true;
                    // 全部更新
                    for (int j = 0; j < gridPages.size(); j++) {
                        GridView grid = (GridView) gridPages.get(j);
                        AppGridAdapter adapter = (AppGridAdapter) grid.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });
        }

    }



    /**
     * 更新点点个数
     */
    private void updatePageIndicator() {
        pointContainer.removeAllViews();

        if (gridPages.size() > 1) {
            pointViews = new ImageView[gridPages.size()];
            for(int i=0;i<gridPages.size();i++){
                pointView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Margins are in pixels.
                params.setMargins(10, 0, 10, 0);
                pointView.setLayoutParams(params);
                pointViews[i] = pointView;

                if (i == 0) {
                    pointViews[i].setBackgroundResource(R.drawable.point_focused);
                } else {
                    pointViews[i].setBackgroundResource(R.drawable.point_unfocused);
                }

                pointContainer.addView(pointViews[i]);
            }
        }

    }

    @Override
    protected void initData() {
        addContentView(R.layout.activity_small_app);
        initViews();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setTitle2("小应用");
        searchInput = (EditText) findViewById(R.id.et_search);
        scanButton = (ImageView) findViewById(R.id.iv_scan);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointContainer = (LinearLayout) findViewById(R.id.ll_viewgroup);
    }


    /**
     * 显示下载对话框
     */
    public void showDownloadDialog(final String downloadUrl, String appName, String appNameEn) {
        if (downloadDialog == null) {
            downloadDialog = new WarnDialog(this);
        }
        String content;
        if (ShortCutUtils.getLocale(this) == Locale.SIMPLIFIED_CHINESE) {
            content = appName;
        } else {
            content = appNameEn;
        }
        downloadDialog.show();
        downloadDialog.setContent(getResources().getString(R.string.dialog_downinfo) + content + ",\n"
                + getResources().getString(R.string.dialog_downinfo1), getResources().getString(R.string.dialog_cancel_nodown),
                getResources().getString(R.string.dialog_down), new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // An empty URL only shows a toast and closes the dialog.
                        if(TextUtils.isEmpty(downloadUrl)){
                            CommonUtils.showToast(SmallAppActivity.this, "暂无下载地址");
                            downloadDialog.dismiss();
                            return;
                        }
                        downloadDialog.dismiss();
                        try {
                            Intent intent = new Intent();
                            // Lets the viewer be started as a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.intent.action.VIEW");
                            Uri dowUrl = Uri.parse(downloadUrl);
                            intent.setData(dowUrl);
                            startActivity(intent);
                        } catch (Exception e) {
                            CommonUtils.showToast(SmallAppActivity.this, "下载地址错误");
                        }
                    }
                });
    }

    @Override
    protected void initListeners() {
        isShow = this.getIntent().getBooleanExtra("isShow", true);
        activateSerial = ShortCutUtils.getActivateSerial(this);
        if (activateSerial != null && activateSerial.rec_app == 1) {
            JsonObjectRequest recommendRequest = AppRequests.getRecAppGroupRequest(recommendListener, recommendErrorListener);
            // 2000 ms timeout, no retries, backoff multiplier 1.0, so a slow server delays the
            // grid by about two seconds at most.
            recommendRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0f));
            VolleyManager.getInstance(this).addToRequestQueue(recommendRequest);
        } else {
            filterRecommendApps();
        }
    }

    @Override
    protected void afterInit() {
        scanButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            if (gridPages != null) {
                // Required because buildPages appends to gridPages; without it the old pages would
                // stay in front of the new ones.
                gridPages.clear();
            }
            buildPages();
            if (gridPages != null && viewPager != null) {
                viewPager.setCurrentItem(gridPages.size() - 1);
           }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_scan:
                Intent scanIntent = new Intent();
                scanIntent.setClass(this, CaptureActivity.class);
                scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                scanIntent.putExtra("isShow", MoApplication.getInstance().ifAppShow());
                scanIntent.putExtra("type", 1);
                startActivity(scanIntent);
                break;
            case R.id.iv_search:
                String searchText = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(searchText)) {
                    CommonUtils.showToast(this, "请输入搜索内容");
                    return;
                }
                Intent intent = new Intent();
                String url = ApiUrls.searchUrl + searchText;
                intent.setClass(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                intent.putExtra("isShow", isShow);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                editMode = false;
                for (int j = 0; j < gridPages.size(); j++) {
                    GridView grid = (GridView) gridPages.get(j);
                    AppGridAdapter adapter = (AppGridAdapter) grid.getAdapter();
                    adapter.notifyDataSetChanged();
                }
                return true;
            } else {
                if (!isShow) {
                    moveTaskToBack(true);
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Adapter for one page. Its items list is changed in place by the delete handler, which also
     * reaches into the lists of later pages through gridPages.
     */
    class AppGridAdapter extends BaseAdapter {

        List<Map<String, Object>> items;

        private AppGridAdapter(List<Map<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Logs the size on every count query.
            LogUtils.debug("smallapp", "size = " + items.size());
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are always 0; callers use positions, not ids.
            return 0;
        }

        /**
         * Reuses item views through a tag holder. Delete-icon visibility follows editMode, and the
         * cell is filled from whichever category key is set. The recommended badge shows only
         * while that app has no launch entry, and the add tile never shows a delete icon, even in
         * edit mode.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GridItemViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_smallapp_grid, null);
                holder = new GridItemViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                holder.suggestView = (ImageView) convertView.findViewById(R.id.iv_suggest);
                holder.deleteView = (ImageView)convertView.findViewById(R.id.iv_delete);
                holder.titleView = (TextView) convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (GridItemViewHolder) convertView.getTag();
            }

            if (editMode) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }

            holder.suggestView.setVisibility(View.GONE);
            if (items.get(position).get("小应用") != null) {
                SmallAppBean.DataBean.DefaultBean smallApp = (SmallAppBean.DataBean.DefaultBean) items.get(position).get("小应用");
                Glide.with(SmallAppActivity.this).load(smallApp.getIcon()).into(holder.iconView);
                holder.titleView.setText(smallApp.getName());

            } else if (items.get(position).get("推荐应用") != null) {
                RecommendDTO recommend = (RecommendDTO) items.get(position).get("推荐应用");
                Glide.with(SmallAppActivity.this).load(recommend.icon).into(holder.iconView);
                holder.suggestView.setVisibility(View.VISIBLE);
                holder.titleView.setText(recommend.name);
                ResolveInfo info = CommonUtils.getLaunchInfo(recommend.packname, SmallAppActivity.this);
                if (info != null) {
                    holder.suggestView.setVisibility(View.GONE);
                }
            } else if (items.get(position).get("新增应用") != null) {
                AddAppBean addApp = (AddAppBean) items.get(position).get("新增应用");
                holder.titleView.setText(addApp.name);
                Glide.with(SmallAppActivity.this).load(addApp.icon).into(holder.iconView);
            } else {
                Glide.with(SmallAppActivity.this).load(R.drawable.choice_app).into(holder.iconView);
                holder.suggestView.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.GONE);
                holder.titleView.setText("添加应用");
            }

            //设置删除应用并使程序更新
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);

                    int currentPage = viewPager.getCurrentItem();

                    // Default and recommended entries are removed from the in-memory lists only;
                    // added apps are deleted through FeatureKeyProvider.
                    if (items.get(position).get("小应用") != null) {
                        SmallAppBean.DataBean.DefaultBean smallApp = (SmallAppBean.DataBean.DefaultBean) items.get(position).get("小应用");
                        defaultApps.remove(smallApp);
                    } else if (items.get(position).get("推荐应用") != null) {
                        RecommendDTO recommend = (RecommendDTO) items.get(position).get("推荐应用");
                        recommendApps.remove(recommend);
                    } else if (items.get(position).get("新增应用") != null) {
                        FeatureKeyProvider.deleteAddApp((AddAppBean) items.get(position).get("新增应用"));
                    }

                    //开始更新界面的位置
                    items.remove(position);

                    // Starting at the visible page, each page pulls the first item of the next
                    // page, so every page except the last stays full. For example, pages of 16 and
                    // 5: deleting on page 0 leaves 15, pulling one back fills it to 16 and leaves
                    // page 1 with 4.
                    for (int i=currentPage;i<gridPages.size();++i) {
                        AppGridAdapter adapter1 = (AppGridAdapter) ((GridView) gridPages.get(i)).getAdapter();
                        if (i + 1 < gridPages.size()) {
                            AppGridAdapter adapter2 = (AppGridAdapter) ((GridView) gridPages.get(i + 1)).getAdapter();
                            adapter1.items.add(adapter2.items.get(0));
                            adapter2.items.remove(0);
                            adapter2.notifyDataSetChanged();

                            // A next page that empties is removed, and a new pager adapter is set
                            // so the pager drops that page.
                            if(adapter2.items.size()==0){
                                gridPages.remove(i+1);
                                pagerAdapter = new SmallAppPagerAdapter();
                                viewPager.setAdapter(pagerAdapter);
                            }

                        }

                        // If this page itself is empty, it is removed and the pager steps back one
                        // page when there is one.
                        if (adapter1.items.size() == 0) {
                            gridPages.remove(i);
                            pagerAdapter = new SmallAppPagerAdapter();
                            viewPager.setAdapter(pagerAdapter);

                            if(currentPage-1 >= 0){
                                viewPager.setCurrentItem(currentPage-1);
                            }
                        }
                        // Rebuilds the dots after each step, so their count follows any removed
                        // page.
                        updatePageIndicator();
                        adapter1.notifyDataSetChanged();
                    }

                }
            });

            return convertView;
        }

        /**
         * Caches the four child views of a cell so reused views skip findViewById.
         */
        class GridItemViewHolder {
            ImageView iconView;
            TextView titleView;
            ImageView suggestView;
            ImageView deleteView;
        }
    }

    /**
     * Records the selected page and highlights its dot while greying the others; the scroll
     * callbacks do nothing.
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            currentPage.getAndSet(position);
            for (int i = 0; i < pointViews.length; i++) {
                pointViews[position].setBackgroundResource(R.drawable.point_focused);
                if (position != i) {
                    pointViews[i].setBackgroundResource(R.drawable.point_unfocused);
                }
            }
        }
    }

    /**
     * Pages are the GridViews stored in gridPages themselves, so isViewFromObject compares by
     * identity. destroyItem checks the bound because gridPages can shrink while deletions run.
     */
    private final class SmallAppPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return gridPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (position < gridPages.size()) {
                ((ViewPager) container).removeView(gridPages.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(gridPages.get(position), 0);
            return gridPages.get(position);
        }
    }

}
