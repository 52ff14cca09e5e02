/*
 * Lists the files under a fixed folder on external storage, grouped by formatted modification
 * date, and lets the user select, share, inspect and delete them. Each scan runs on the heavy
 * thread pool and builds date groups plus a path-to-type map, then posts to the handler, which
 * shows or hides the empty view and hands the groups to FileGroupAdapter. Every group row hosts
 * its own FileDetailAdapter, and both adapters read the shared selectedPaths, pathTypes and
 * editMode fields, so any change to them needs a notifyDataSetChanged to show. Edit mode starts on
 * a long press or a ScoreHolder event with score 6, and ends through clearSelection or score 2.
 * The host activity must be a FileCacheActivity, since several methods cast getActivity() to it.
 */
package com.veltaria.mo.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.FileCacheActivity;
import com.veltaria.mo.activity.ImagePagerActivity;
import com.veltaria.mo.activity.VideoPlayActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bean.NineFileBean;
import com.veltaria.mo.dto.bean.VideoItem;
import com.veltaria.mo.event.FilesDeletedEvent;
import com.veltaria.mo.event.ScoreHolder;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.FileIntentUtils;
import com.veltaria.mo.utils.FileScanner;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.view.CacheFileListView;
import com.veltaria.mo.view.OptionPickerDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ShareDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the list's pull-to-refresh listener and as the click listener for the three bottom-bar
 * buttons; the empty-state refresh layout gets its own anonymous listener instead.
 */
public class QQFile2Fragment  extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    // view
    private ListView listView;
    private ProgressBar loadingView;
    private RelativeLayout emptyView;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;
    /**
     * Recomputed on every scroll callback and true only when the first row rests at its top
     * offset; it gates the list's pull-to-refresh.
     */
    private boolean  atTop;
    /**
     * One entry per distinct formatted date, in descending key order; the adapter holds this same
     * list object, so in-place edits here show up after notifyDataSetChanged.
     */
    private List<NineFileBean> fileGroups;
    private FileGroupAdapter adapter;
    private LinearLayout bottomBar;
    private TextView shareButton;
    private TextView deleteButton;
    private TextView selectAllButton;
    /**
     * Maps each listed absolute path to the result of CommonUtils.getFileType. Besides driving the
     * play icon for files without an extension, its size serves as the total file count when
     * deciding whether everything is selected.
     */
    private Map<String, String> pathTypes;
    /**
     * Absolute paths picked in edit mode; setMode clears it, so anything added before a setMode
     * call is lost.
     */
    private List<String> selectedPaths;
    private boolean editMode; // 是否编辑模式
    private ShareDialog shareMenu; // 分享面板
    private Handler handler = new Handler(); // 主线程消息循环
    /**
     * Only inflates and binds views; listeners, the adapter and EventBus registration wait for
     * loadData, which expects these fields to be set.
     */
    @Override
    public View createView(){
        View view = View.inflate(activity, R.layout.fragment_cache_file,null);
        listView = (ListView) view.findViewById(R.id.lv_cache_file);
        loadingView = (ProgressBar) view.findViewById(R.id.pic_loading);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
        emptyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteButton = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
        shareButton = (TextView) view.findViewById(R.id.tv_cache_pic_share);
        selectAllButton = (TextView) view.findViewById(R.id.tv_cache_pic_all);
        return view;
    }
    /**
     * Sets up shared state, starts the first scan and wires listeners. The listeners are attached
     * while the scan may still be running, and the adapter exists only once the scan's posted
     * block has run.
     */
    @Override
    public void loadData(){
        selectedPaths = new ArrayList<>();
        pathTypes = new HashMap<>();
        shareMenu = new ShareDialog(getActivity()).build();
        initRefresh();
        // Paired with the unregister in onDestroy; from here on, posted ScoreHolder and
        // FilesDeletedEvent objects reach ChangeEvent and changeData.
        EventBus.getDefault().register(this);
        loadingView.setVisibility(View.VISIBLE);
        int height = DensityUtils.dip2px(activity, 30);
        // A blank 30dp footer leaves space below the last group.
        View footView = new View(activity);
        footView.setEnabled(false);
        footView.setMinimumWidth(1);
        footView.setMinimumHeight(height);
        listView.addFooterView(footView);
        ThreadPools.getHeavyPool().execute(new Runnable() {
            @Override
            public void run() {
                // Fixed folder under external storage; FileScanner decides which files beneath it
                // come back.
                File file = new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv");
                fileGroups = new ArrayList<>();
                List<File> files = FileScanner.listQqFiles(file.getAbsolutePath());
                // The reversed comparator keeps date keys in descending string order, so keys "b"
                // and "a" iterate as "b" then "a", and groups are built in that order below.
                Map<String, List<String>> times = new TreeMap<>(new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        // 降序排序
                        return obj2.compareTo(obj1);
                    }
                });
                for(File aFile : files){
                    String fileType = CommonUtils.getFileType(aFile.getAbsolutePath());
                    // Image files, by a type of jpg or gif or by a name containing either, are
                    // left out unless their type is mp4.
                    if (file.getName().contains(".")||"jpg".equals(fileType)||"gif".equals(fileType)||aFile.getName().contains("jpg")||aFile.getName().contains("gif")){
                        if (!"mp4".equals(fileType)){
                            continue;
                        }
                    }
                    // Names ending in _t are skipped as well.
                    if (aFile.getName().endsWith("_t")){
                        continue;
                    }
                    // Every file that passes the filters gets a type entry, so pathTypes ends up
                    // with one entry per listed file.
                    pathTypes.put(aFile.getAbsolutePath(),fileType);
                    // Files whose modification times format to the same date string share one
                    // group; an existing list is extended, otherwise a new one starts.
                    String time = DateUtils.formatChineseDate(aFile.lastModified());
                    if (times.containsKey(time)){
                        List<String > paths = times.get(time);
                        paths.add(aFile.getAbsolutePath());
                        times.put(time,paths);
                    }else {
                        List<String> paths = new ArrayList<>();
                        paths.add(aFile.getAbsolutePath());
                        times.put(time,paths);
                    }
                }
                // Each key becomes one NineFileBean holding its path list, in the map's descending
                // key order.
                for(String time : times.keySet()){
                    NineFileBean bean = new NineFileBean(time,times.get(time));
                    fileGroups.add(bean);
                }
                // View updates must happen on the main thread, so the result is handed to the
                // handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty scan shows the empty view, whose own refresh layout lets the
                        // user scan again.
                        if (fileGroups.size()==0){
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        listView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        // The adapter is created only here; loadFiles and changeData call it and
                        // rely on this having run.
                        adapter = new FileGroupAdapter(activity);
                        adapter.setFileGroups(fileGroups);
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
        initListeners();
    }
    /**
     * All three buttons start disabled with the dim colour; updateButtons later enables them by
     * selection count.
     */
    private void initListeners() {
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        selectAllButton.setEnabled(false);
        deleteButton.setEnabled(false);
        shareButton.setEnabled(false);
        // #55333333 is #333333 with an alpha byte, the dim look this file gives every disabled
        // button.
        selectAllButton.setTextColor(Color.parseColor("#55333333"));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh on the list is enabled only while adapter position 0 is visible
                // and its top edge sits exactly 10dp from the list top. Any other offset, or a
                // list with no children, disables it, so a downward swipe scrolls instead.
                atTop = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == DensityUtils.dip2px(getActivity(), 10f);
                    atTop = (firstItemVisible && topOfFirstItemVisible);
                }
                refreshLayout.setEnabled(atTop);
            }
        });
    }


    /**
     * Two refresh layouts exist. The list's uses the fragment as listener and the empty state's
     * uses an anonymous one; both end in loadFiles, whose posted block stops both spinners.
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        emptyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.info("jdoe","empty图片的下拉刷新");
                emptyRefreshLayout.setRefreshing(true);
                loadFiles();
            }
        });
        emptyRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }
    /**
     * Turns the spinner on before the rescan; loadFiles turns it off once its results are posted.
     */
    @Override
    public void onRefresh() {
        LogUtils.info("jdoe","empty图片的下拉刷新");
        refreshLayout.setRefreshing(true);
        loadFiles();
    }
    /**
     * Rescans the same folder with the same filters as loadData, but builds the groups and the
     * type map in local variables. It then copies them into the existing fileGroups list and
     * pathTypes map on the main thread, so the adapter's list reference stays valid. It needs the
     * adapter made by the first load.
     */
    private void loadFiles() {
        ThreadPools.getHeavyPool().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv");
                // Kept local so the shared fileGroups is untouched until the posted block runs.
                List<NineFileBean> fg = new ArrayList<>();
                List<File> files = FileScanner.listQqFiles(file.getAbsolutePath());
                Map<String, List<String>> times = new TreeMap<>(new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        return obj2.compareTo(obj1);
                    }
                });
                // Filled fresh and swapped in on the main thread, so files that no longer exist
                // drop out of the total used for select-all.
                final Map<String, String> types = new HashMap<>();
                for (File aFile : files) {
                    String fileType = CommonUtils.getFileType(aFile.getAbsolutePath());
                    if (file.getName().contains(".") || "jpg".equals(fileType) || "gif".equals(fileType) || aFile.getName().contains("jpg") || aFile.getName().contains("gif")) {
                        if (!"mp4".equals(fileType)) {
                            continue;
                        }
                    }
                    if (aFile.getName().endsWith("_t")) {
                        continue;
                    } else {
                        types.put(aFile.getAbsolutePath(), fileType);
                        String time = DateUtils.formatChineseDate(aFile.lastModified());
                        if (times.containsKey(time)) {
                            List<String> paths = times.get(time);
                            paths.add(aFile.getAbsolutePath());
                            times.put(time, paths);
                        } else {
                            List<String> paths = new ArrayList<>();
                            paths.add(aFile.getAbsolutePath());
                            times.put(time, paths);
                        }
                    }
                }
                for (String time : times.keySet()) {
                    NineFileBean bean = new NineFileBean(time, times.get(time));
                    fg.add(bean);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both spinners are stopped because either layout may have started this
                        // scan.
                        refreshLayout.setRefreshing(false);
                        emptyRefreshLayout.setRefreshing(false);
                        if (fg.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);
                        // Contents are replaced in place rather than reassigned, so the adapter
                        // keeps pointing at the same fileGroups object.
                        pathTypes.clear();
                        pathTypes.putAll(types);
                        fileGroups.clear();
                        fileGroups.addAll(fg);
                        adapter.setFileGroups(fileGroups);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
    /**
     * Routes bottom-bar clicks by view id. tv_cache_pic_all opens the detail dialog for the first
     * selected file, not a select-all.
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.tv_cache_pic_delete:
                showDeleteConfirm();
                break;
            case R.id.tv_cache_pic_share:
                showShareDialog();
                break;
            case R.id.tv_cache_pic_all:
                showFileDetail();
                break;
            default:
                break;
        }
    }
    /**
     * Sets button state from the selection count. None disables all three; exactly one enables
     * share, delete and the detail button; more than one keeps share and delete but disables the
     * detail button. With 3 paths selected, for example, detail is dimmed and disabled. The count
     * then goes into the activity's counter text; every group getView also calls this method.
     */
    public void updateButtons() {
        if (selectedPaths.size() > 1) {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
            selectAllButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setTextColor(Color.parseColor("#333333"));
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
        } else if (selectedPaths.size() == 1) {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
            selectAllButton.setEnabled(true);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setTextColor(Color.parseColor("#333333"));
            selectAllButton.setTextColor(Color.parseColor("#333333"));
        } else if (selectedPaths.size() == 0) {
            selectAllButton.setEnabled(false);
            deleteButton.setEnabled(false);
            shareButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setTextColor(Color.parseColor("#55333333"));
        }
        FileCacheActivity activity = (FileCacheActivity) getActivity();
        activity.checkCountText.setText("已选择" + selectedPaths.size() + "项");
    }
    /**
     * Registers one callback per share slot, 1 to 5, and each one shares the current selection and
     * then leaves edit mode through clearSelection. The callbacks read selectedPaths when they
     * fire, so the selection must still hold the paths at that point.
     */
    private void showShareDialog() {
        shareMenu
                .setCallback(new ShareDialog.ShareCallback() {
                    @Override
                    public void onShare() {
                        shareToWeChatTimeline(selectedPaths);
                        clearSelection();
                    }
                }, 1)
                .setCallback(new ShareDialog.ShareCallback() {
                    @Override
                    public void onShare() {
                        shareImageToWeChat(selectedPaths);
                        clearSelection();
                    }
                }, 2)
                .setCallback(new ShareDialog.ShareCallback() {
                    @Override
                    public void onShare() {
                        shareToQQ(selectedPaths);
                        clearSelection();
                    }
                }, 3)
                .setCallback(new ShareDialog.ShareCallback() {
                    @Override
                    public void onShare() {
                        shareToDingTalk(selectedPaths);
                        clearSelection();
                    }
                }, 4)
                .setCallback(new ShareDialog.ShareCallback() {
                    @Override
                    public void onShare() {
                        shareMultiple(selectedPaths);
                        clearSelection();
                    }
                }, 5)
                .show();
        // More than one selected path disables wechatLayout and relabels it as single-file only;
        // exactly one re-enables it and restores the label. With zero paths neither branch runs.
        if (selectedPaths.size() > 1) {
            shareMenu.wechatLayout.setEnabled(false);
            shareMenu.wechatLabel.setText("微信好友 (仅支持单个文件)");
            shareMenu.wechatLabel.setTextColor(Color.parseColor("#AAAAAA"));
        } else if (selectedPaths.size() == 1) {
            shareMenu.wechatLayout.setEnabled(true);
            shareMenu.wechatLabel.setText("微信好友");
            shareMenu.wechatLabel.setTextColor(Color.parseColor("#333333"));
        }
        shareMenu.hideWechat();
    }
    /**
     * Shows the name, full path, size and modification time of the first selected path, and
     * returns at once on an empty selection. The name is the text after the last slash, so
     * /x/y/report.pdf gives report.pdf. Choosing the dialog's detail button clears the selection
     * and leaves edit mode.
     */
    private void showFileDetail() {
        if (selectedPaths.size() == 0) return;
        String path = selectedPaths.get(0);
        String p[] = path.split("\\/");
        String name = p[p.length - 1];
        File file = new File(path);
        String size = CommonUtils.formatFileSize(file.length());
        String time = DateUtils.formatSlashDateTime(file.lastModified());
        // The dialog is shown before its views are looked up and filled in; the ratio row is
        // hidden here.
        final OptionPickerDialog dialog = new OptionPickerDialog(activity,
                R.layout.dialog_detail_file_2, new int[] { R.id.btn_imag_detail });
        dialog.show();
        dialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onSelected(OptionPickerDialog dialog, View view) {
                clearSelection();
            }
        });
        TextView nameTV = (TextView) dialog.findViewById(R.id.tv_img_title);
        TextView labelTV = (TextView) dialog.findViewById(R.id.permission_title);
        TextView pathTV = (TextView) dialog.findViewById(R.id.tv_img_location);
        TextView sizeTV = (TextView) dialog.findViewById(R.id.tv_img_size);
        TextView timeTX = (TextView) dialog.findViewById(R.id.tv_img_time);
        LinearLayout ratioLayout = (LinearLayout) dialog.findViewById(R.id.ll_dialog_detail_ratio);
        labelTV.setText("文件详情");
        nameTV.setText(name + "");
        pathTV.setText(path + "");
        sizeTV.setText(size + "");
        timeTX.setText(time + "");
        ratioLayout.setVisibility(View.GONE);
    }
    /**
     * Deletes the selected files on the heavy pool and, without waiting for that task, strips the
     * same paths from the in-memory groups. It then drops groups left empty and rebuilds pathTypes
     * from what remains. It does not notify the adapter; showDeleteConfirm calls clearSelection
     * right after, which does.
     */
    private void deleteSelected() {
        // 创建删除任务
        List<String> paths = new ArrayList<>();
        // Copied because clearSelection empties selectedPaths while the delete task may still be
        // iterating its list.
        paths.addAll(selectedPaths);
        List<Integer> positionDelete = new ArrayList<>();
        ThreadPools.getHeavyPool().execute(new DeleteTask(paths));
        LogUtils.debug("jdoe", "删除条目:" + fileGroups.size());
        for (int i = 0; i < fileGroups.size(); i++) {
            NineFileBean bean = fileGroups.get(i);
            List<String> groupPaths = bean.urlList;
            // Walks backwards so removals do not shift entries that are still to be checked.
            for (int j = groupPaths.size() - 1; j >= 0; j--) {
                String src = groupPaths.get(j);
                if (paths.contains(src)) {
                    groupPaths.remove(src);
                }
            }
            LogUtils.debug("jdoe", "删除条目:" + groupPaths.size());
            bean.urlList = groupPaths;
            // Removing and re-adding at the same index leaves the bean in place; the bean already
            // holds the trimmed list.
            fileGroups.remove(i);
            fileGroups.add(i, bean);
            // Indices of emptied groups are collected now and removed in a second pass.
            if (groupPaths.size() == 0) {
                positionDelete.add(i);
            }
        }
        //刷新所有文件
        pathTypes.clear();
        // Runs from the end so earlier removals don't shift indices still to be removed. With
        // empty groups at 0 and 2 of [A,B,C], index 2 goes first, then 0, leaving [B].
        for (int i = fileGroups.size() - 1; i >= 0; i--) {
            if (positionDelete.contains(i)) {
                fileGroups.remove(i);
            }
        }
        // Rebuilt from the remaining paths so its size again equals the file count used by the
        // all-selected checks.
        for (NineFileBean bean : fileGroups) {
            List<String> urls = bean.urlList;
            for (String url : urls) {
                String fileType = CommonUtils.getFileType(url);
                pathTypes.put(url,fileType);
            }
        }
    }
    /**
     * Leaves edit mode. setMode(1) hides the bottom bar, dims the buttons and informs the
     * activity, then the redraw hides every check icon.
     */
    private void clearSelection() {
        setMode(1);
        editMode = false;
        selectedPaths.clear();
        adapter.notifyDataSetChanged();
    }
    /**
     * Handles commands posted over EventBus. Score 2 leaves edit mode without the activity call
     * that setMode(1) would make, 4 toggles select-all, and 6 enters edit mode with an empty
     * selection; other values are ignored. These branches touch views, so the events must be
     * posted from the main thread.
     */
    @Subscribe
    public void ChangeEvent(ScoreHolder holder) {
        int score = holder.score;
        if (score == 2) {
            selectedPaths.clear();
            bottomBar.setVisibility(View.GONE);
            editMode = false;
            adapter.notifyDataSetChanged();
        } else if (score == 4) {
            // Compares against the total path count across groups. If every path is already
            // selected it clears the selection, otherwise it selects all. For example, with 5
            // files and 5 selected it clears, and with 3 selected all 5 become selected.
            List<String> allPaths = new ArrayList<>();
            for (int i = 0; i < fileGroups.size(); i++) {
                NineFileBean bean = fileGroups.get(i);
                allPaths.addAll(bean.urlList);
            }
            if (selectedPaths.size() == allPaths.size()) {
                selectedPaths.clear();
            } else {
                selectedPaths.clear();
                selectedPaths.addAll(allPaths);
            }
            LogUtils.debug("jdoe", "测试全选:" + selectedPaths.size());
            adapter.notifyDataSetChanged();
        } else if (holder.score == 6) {
            // setMode(2) clears selectedPaths, so edit mode always starts with nothing selected
            // and all buttons dimmed.
            editMode = true;
            setMode(2);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Mode 1 is browsing and mode 2 is selecting; any other value only clears the selection. Both
     * modes empty selectedPaths first, which is why callers add a path only after calling this.
     */
    public void setMode(int mode) {
        selectedPaths.clear();
        if (mode == 1) {
            bottomBar.setVisibility(View.GONE);
            FileCacheActivity activity = (FileCacheActivity) getActivity();
            activity.updateSelectionMode(1, 0);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
        } else if (mode == 2) {
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            bottomBar.setVisibility(View.VISIBLE);
            FileCacheActivity activity = (FileCacheActivity) getActivity();
            activity.updateSelectionMode(2, 1);
        }
    }
    /**
     * Unregisters from EventBus to match the register call in loadData.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * On a FilesDeletedEvent, rescans the folder with the same filters. Unlike loadFiles, it
     * replaces the fileGroups reference and hands the new list to the adapter; it also hides the
     * loading view and shows the list.
     */
    @Subscribe
    public void changeData(FilesDeletedEvent event) {
        ThreadPools.getHeavyPool().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(Environment.getExternalStorageDirectory() + "/Tencent/QQfile_recv");
                // Builds the new list on the worker thread. fileGroups and the adapter get it
                // only in the posted block, and until then they still hold the old one.
                final List<NineFileBean> fg = new ArrayList<>();
                List<File> files = FileScanner.listQqFiles(file.getAbsolutePath());
                Map<String, List<String>> times = new TreeMap<>(new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        // 降序排序
                        return obj2.compareTo(obj1);
                    }
                });
                // Built alongside fg and copied into pathTypes in the posted block, so the file
                // count stays in step with the new groups.
                final Map<String, String> types = new HashMap<>();
                for(File aFile : files){
                    String fileType = CommonUtils.getFileType(aFile.getAbsolutePath());
                    if (file.getName().contains(".")||"jpg".equals(fileType)||"gif".equals(fileType)||aFile.getName().contains("jpg")||aFile.getName().contains("gif")){
                        if (!"mp4".equals(fileType)){
                            continue;
                        }
                    }
                    if (aFile.getName().endsWith("_t")){
                        continue;
                    }else {
                        types.put(aFile.getAbsolutePath(),fileType);
                        String time = DateUtils.formatChineseDate(aFile.lastModified());
                        if (times.containsKey(time)){
                            List<String > paths = times.get(time);
                            paths.add(aFile.getAbsolutePath());
                            times.put(time,paths);
                        }else {
                            List<String> paths = new ArrayList<>();
                            paths.add(aFile.getAbsolutePath());
                            times.put(time,paths);
                        }
                    }
                }
                for(String time : times.keySet()){
                    NineFileBean bean = new NineFileBean(time,times.get(time));
                    fg.add(bean);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reassigning the field before setFileGroups keeps the adapter's list and
                        // the fragment's list the same object, and getView relies on that.
                        fileGroups = fg;
                        pathTypes.clear();
                        pathTypes.putAll(types);
                        if (fileGroups.size()==0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else {
                            emptyView.setVisibility(View.GONE);
                        }
                        listView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        adapter.setFileGroups(fileGroups);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
    /**
     * Starts the fixed component with ACTION_SEND and only paths.get(0) as EXTRA_STREAM, so the
     * list must not be empty. The share button is enabled only when something is selected.
     */
    public void shareImageToWeChat(List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists())
                uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra("Kdescription", "");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(0))));
        startActivity(intent);
    }
    /**
     * Sends every selected file that still exists with ACTION_SEND_MULTIPLE and a wildcard type.
     * No component is set, so the system picks or offers the target.
     */
    public void shareMultiple(List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()){
                    uris.add(Uri.fromFile(file));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Same pattern as shareMultiple, but addressed to a fixed component and with a description
     * extra; only files that still exist are included.
     */
    public void shareToQQ(List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists())
                uris.add(Uri.fromFile(file));
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra("Kdescription", "一键分享到QQ");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(intent);
    }
    /**
     * Same pattern as shareToQQ, with another fixed component and an empty description.
     */
    public void shareToWeChatTimeline(List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists())
                uris.add(Uri.fromFile(file));
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra("Kdescription", "");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(intent);
    }
    public void shareToDingTalk(List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists())
                uris.add(Uri.fromFile(file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        PackageManager packagemanager = getActivity().getPackageManager();
        List<ResolveInfo> resinfos = packagemanager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resinfos.isEmpty()) {
            Boolean flag = false;
            for (ResolveInfo ri : resinfos) {
                LogUtils.info("jdoe", "测试分享:"+ ri.activityInfo.name);
                if (ri.activityInfo.name.contains("com.alibaba.android.rimet.biz.BokuiActivity")) {
                    flag = true;
                    // The stream list is attached only once a target is found, and setClassName
                    // pins that exact activity.
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    intent.setPackage(ri.activityInfo.packageName);
                    intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    break;
                }
            }
            if (!flag) {
                return;
            }
            startActivity(intent);
        }
    }
    /**
     * One row per date group; each row holds a CacheFileListView with its own FileDetailAdapter
     * for that group's files.
     */
    public class FileGroupAdapter extends BaseAdapter {
        /**
         * Set through setFileGroups; every caller passes the fragment's fileGroups, so this is the
         * same list getView also reads through QQFile2Fragment.this.
         */
        List<NineFileBean> fileGroups;
        private Context context;
        protected LayoutInflater inflater;
        public FileGroupAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }
        /**
         * A null list counts as empty, giving 0 rows.
         */
        private int countItems(List<NineFileBean> fileGroups) {
            if (fileGroups == null || fileGroups.size() == 0)
                return 0;
            return fileGroups.size();
        }
        public void setFileGroups(List<NineFileBean> fileGroups) {
            this.fileGroups = fileGroups;
        }
        @Override
        public int getCount() {
            return countItems(fileGroups);
        }
        @Override
        public Object getItem(int position) {
            return this.fileGroups.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * A new GroupHolder is built on every call, recycled view or not, so the nested adapter
         * and all listeners capture the current position and its paths; the tag only marks the
         * view as already inflated. Each call also runs updateButtons, so any redraw refreshes the
         * bottom bar and the activity's counter.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            GroupHolder holder;
            if (view == null || view.getTag() == null) {
                view = this.inflater.inflate(R.layout.item_file_list, parent, false);
                holder = new GroupHolder(view, position);
                view.setTag(holder);
            }else{
                holder = new GroupHolder(view, position);
            }
            // getRelativeDay turns the stored date key into the displayed label.
            holder.timeView.setText(DateUtils.getRelativeDay(fileGroups.get(position).time));
            if (!editMode){
                holder.checkAllIcon.setVisibility(View.INVISIBLE);
            }else {
                holder.checkAllIcon.setVisibility(View.VISIBLE);
            }
            // Rebinds the nested list and may override the group check icon set in the
            // constructor; see updateSelection.
            holder.updateSelection(QQFile2Fragment.this.fileGroups.get(position).urlList);
            updateButtons();
            return view;
        }
        /**
         * Binds one group row. Its paths field is the group's own urlList, so removals made by
         * deleteSelected show up here on the next redraw.
         */
        private class GroupHolder {
            CacheFileListView listView;
            TextView timeView;
            ImageView checkAllIcon;
            int position;
            private FileDetailAdapter pathAdapter;
            private List<String> paths;
            public GroupHolder(View view, final int index) {
                this.listView = (CacheFileListView) view.findViewById(R.id.layout_file_list);
                this.timeView = (TextView) view.findViewById(R.id.tv_time);
                this.checkAllIcon = (ImageView) view.findViewById(R.id.iv_file_check_all);
                this.position = index;
                this.paths = QQFile2Fragment.this.fileGroups.get(index).urlList;
                pathAdapter = new FileDetailAdapter();
                pathAdapter.setPaths(paths);
                this.listView.setAdapter(pathAdapter);
                // The group check icon starts pressed only if every path in the group is selected;
                // a group with no paths would count as fully selected.
                boolean isAllSelect = true;
                for (String item : paths) {
                    if (!selectedPaths.contains(item)) {
                        isAllSelect = false;
                        break;
                    }
                }
                if (isAllSelect) {
                    this.checkAllIcon.setImageResource(R.drawable.select_check_press);
                } else {
                    this.checkAllIcon.setImageResource(R.drawable.select_check_normal);
                }
                this.checkAllIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // Toggles the whole group. If all its paths are selected they are removed;
                        // otherwise only the missing ones are added, so no path is listed twice.
                        boolean isAllSelect = true;
                        for (String path : paths) {
                            if (!selectedPaths.contains(path)) {
                                isAllSelect = false;
                                break;
                            }
                        }
                        if (isAllSelect) {
                            checkAllIcon.setImageResource(R.drawable.select_check_normal);
                            selectedPaths.removeAll(paths);
                        } else {
                            for (String path : paths) {
                                if (!selectedPaths.contains(path)) {
                                    selectedPaths.add(path);
                                }
                            }
                            checkAllIcon.setImageResource(R.drawable.select_check_press);
                        }
                        // Brings the buttons, the nested checks and the activity's all-checked
                        // flag in line. The flag is true when the selection size equals the
                        // pathTypes size, that is, every listed file.
                        updateButtons();
                        pathAdapter.setPaths(paths);
                        pathAdapter.notifyDataSetChanged();
                        FileCacheActivity activity = (FileCacheActivity) getActivity();
                        if (selectedPaths.size()==pathTypes.size()){
                            activity.allChecked = true;
                            activity.checkImage.setImageResource(R.drawable.select_check_press);
                        }else {
                            activity.allChecked = false;
                            activity.checkImage.setImageResource(R.drawable.select_check_normal);
                        }
                    }
                });
                // A long press enters edit mode only from browse mode. In edit mode it does
                // nothing but still returns true, which consumes the event so no click follows.
                this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        if (!editMode) {
                            editMode = true;
                            String path = fileGroups.get(index).urlList.get(pos);
                            // A one-file group becomes fully selected by this press, so its group
                            // icon is pressed at once.
                            if (fileGroups.get(index).urlList.size() == 1) {
                                checkAllIcon.setImageResource(R.drawable.select_check_press);
                            }
                            // setMode(2) empties selectedPaths, so the pressed path must be added
                            // after it; swapping these lines would lose it.
                            setMode(2);
                            selectedPaths.add(path);
                            // Rebuilds every group row, which shows the check icons now that
                            // editMode is true.
                            adapter.notifyDataSetChanged();
                            FileCacheActivity activity = (FileCacheActivity) getActivity();
                            if (selectedPaths.size()==pathTypes.size()){
                                activity.allChecked = true;
                                activity.checkImage.setImageResource(R.drawable.select_check_press);
                            }else {
                                activity.allChecked = false;
                                activity.checkImage.setImageResource(R.drawable.select_check_normal);
                            }
                        }
                        return true;
                    }
                });
                this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        VdsAgent.onItemClick(this, parent, view, pos, id);
                        LogUtils.debug("jdoe","测试qqqq");
                        String path = paths.get(pos);
                        String p[] = path.split("\\/");
                        String name = p[p.length - 1];
                        // In edit mode a tap toggles that path, recomputes the group icon and the
                        // activity's all-checked flag, and returns without opening anything.
                        if (editMode) {
                            if (selectedPaths.contains(path)) {
                                selectedPaths.remove(path);
                            } else {
                                selectedPaths.add(path);
                            }
                            pathAdapter.setPaths(paths);
                            boolean isAllSelected = true;
                            for (String item : paths) {
                                if (!selectedPaths.contains(item)) {
                                    isAllSelected = false;
                                    break;
                                }
                            }
                            if (isAllSelected) {
                                checkAllIcon.setImageResource(R.drawable.select_check_press);
                            } else {
                                checkAllIcon.setImageResource(R.drawable.select_check_normal);
                            }
                            pathAdapter.notifyDataSetChanged();
                            FileCacheActivity activity = (FileCacheActivity) getActivity();
                            if (selectedPaths.size()==pathTypes.size()){
                                activity.allChecked = true;
                                activity.checkImage.setImageResource(R.drawable.select_check_press);
                            }else {
                                activity.allChecked = false;
                                activity.checkImage.setImageResource(R.drawable.select_check_normal);
                            }
                            updateButtons();
                            return;
                        }else {
                            // Outside edit mode the file is opened. Images go to
                            // ImagePagerActivity with a one-element list, mp4 files go to
                            // VideoPlayActivity, and everything else gets the intent that
                            // FileIntentUtils builds.
                            String fileType = CommonUtils.getFileType(path);
                            // Matches jpg and gif by substring anywhere in the path, so a folder
                            // name containing "jpg" also routes to the image viewer.
                            if ("jpg".equals(fileType)||"gif".equals(fileType)||path.contains("jpg")||path.contains("gif")||path.toLowerCase().endsWith(".png")||path.toLowerCase().endsWith(".jpeg")||path.toLowerCase().endsWith(".bmp")){
                                Intent intent = new Intent(context, ImagePagerActivity.class);
                                List<String> urls = new ArrayList<>();
                                urls.add(path);
                                intent.putExtra("image_type", 3);
                                // Passes the group index held by this holder, not the tapped
                                // position within the group.
                                intent.putExtra("gride_postion", position);
                                intent.putExtra("image_urls", (ArrayList<String>) urls);
                                intent.putExtra("image_index", 0);
                                context.startActivity(intent);
                            }else if ("mp4".equals(fileType)||path.endsWith(".mp4")){
                                ArrayList<VideoItem> videos =  new ArrayList<>();
                                VideoItem item = new VideoItem();
                                item.setPath(path);
                                videos.add(item);
                                Intent intent = new Intent(context, VideoPlayActivity.class);
                                intent.putExtra("videoItems", videos);
                                intent.putExtra("position", 0);
                                context.startActivity(intent);
                            }else {
                                // A null intent means the type can't be opened, and a toast says
                                // so. If building or starting the intent throws, the default open
                                // intent from FileIntentUtils is started instead.
                                try{
                                    Intent intent = FileIntentUtils.getOpenFileIntent(path);
                                    if (intent==null){
                                        CommonUtils.showToastOnUiThread(" 该文件类型暂不支持打开");
                                    }else {
                                        MoApplication.getInstance().startActivity(intent);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Intent intent = FileIntentUtils.getDefaultOpenIntent(path);
                                    MoApplication.getInstance().startActivity(intent);
                                }
                            }
                        }
                    }
                });
            }
            /**
             * Rebinds the nested list to the given paths, then sets the group icon only at the
             * extremes. It is pressed when the selection size equals the pathTypes size and normal
             * when nothing is selected; in between, the constructor's per-group result stays.
             */
            public void updateSelection(List<String> paths) {
                this.paths = paths;
                pathAdapter.setPaths(paths);
                pathAdapter.notifyDataSetChanged();
                if (selectedPaths.size() == pathTypes.size()) {
                    this.checkAllIcon.setImageResource(R.drawable.select_check_press);
                } else if (selectedPaths.size()==0) {
                    this.checkAllIcon.setImageResource(R.drawable.select_check_normal);
                }
            }
        }
    }
    /**
     * Lists the paths of one group; setPaths must run before the list asks for a count, since
     * getCount reads paths.size() directly.
     */
    class FileDetailAdapter extends BaseAdapter {
        private List<String> paths;
        public String getPath(int position) {
            return paths.get(position);
        }
        public void setPaths(List<String> paths) {
            this.paths = paths;
        }
        @Override
        public int getCount() {
            return paths.size();
        }
        @Override
        public Object getItem(int position) {
            return getPath(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FileItemHolder holder;
            if (view == null) {
                holder = new FileItemHolder();
                view = View.inflate(activity, R.layout.item_file_detail, null);
                holder.typeIcon = (ImageView) view.findViewById(R.id.iv_file_type);
                holder.playIcon = (ImageView) view.findViewById(R.id.file_video_play);
                holder.nameView = (TextView) view.findViewById(R.id.tv_file_name);
                holder.sizeView = (TextView) view.findViewById(R.id.tv_file_size);
                holder.checkIcon = (ImageView) view.findViewById(R.id.iv_file_check);
                view.setTag(holder);
            } else {
                holder = (FileItemHolder) view.getTag();
            }
            String path = paths.get(position);
            String p[] = path.split("\\/");
            String name = p[p.length - 1];
            LogUtils.info("jdoe","detail名字:"+name);
            String size = "0KB";
            File file = new File(path);
            if (file.exists()) {
                size = CommonUtils.formatFileSize(file.length());
                // The suffix is the lower-cased text after the last dot. With no dot, lastIndexOf
                // gives -1 and the whole name is used, so IMG.JPG gives jpg and recv123 gives
                // recv123.
                String suffix = "" + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
                // The play overlay is hidden first and shown again only for video suffixes or for
                // a file without an extension whose type is mp4.
                holder.playIcon.setVisibility(View.INVISIBLE);
                if (suffix.equals("m4a") || suffix.equals("mp3") || suffix.equals("mid") || suffix.equals("xmf") || suffix.equals("ogg") || suffix.equals("wav")) {
                    //音频文件
                    holder.typeIcon.setImageResource(R.drawable.filesystem_grid_icon_music);
                } else if (suffix.equals("3gp") || suffix.equals("mp4")) {
                    //视频
                    Glide.with(MoApplication.getInstance()).load(file).centerCrop().crossFade().into(holder.typeIcon);
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else if (suffix.equals("jpg") || suffix.equals("gif") || suffix.equals("png") || suffix.equals("jpeg") || suffix.equals("bmp")) {
                    Glide.with(MoApplication.getInstance()).load(file).centerCrop().crossFade().into(holder.typeIcon);
                } else {
                    // The apk test looks at the whole name rather than the suffix, and runs before
                    // the other document types.
                    if (file.getName().contains("apk")) {
                        holder.typeIcon.setImageResource(R.drawable.filesystem_grid_icon_apk);
                    } else if (suffix.equals("ppt")) {
                        holder.typeIcon.setImageResource(R.drawable.filesystem_icon_ppt);
                    } else if (suffix.equals("xls")||suffix.equals("xlsx")) {
                        holder.typeIcon.setImageResource(R.drawable.filesystem_icon_excel);
                    } else if (suffix.equals("doc")||suffix.equals("docx")) {
                        holder.typeIcon.setImageResource(R.drawable.filesystem_icon_word);
                    } else if (suffix.equals("pdf")) {
                        holder.typeIcon.setImageResource(R.drawable.filesystem_icon_pdf);
                    } else if (suffix.equals("chm")) {
                        holder.typeIcon.setImageResource(R.drawable.filesystem_icon_chm);
                    } else if (suffix.equals("txt")) {
                        holder.typeIcon.setImageResource(R.drawable.filesystem_icon_text);
                    } else if (suffix.equals("zip")||suffix.equals("rar")) {
                        holder.typeIcon.setImageResource(R.drawable.filesystem_grid_icon_zip);
                    } else if (suffix.equals("html")) {
                        holder.typeIcon.setImageResource(R.drawable.filesystem_icon_web);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.shape_banner);
                    }
                }
                // Files without an extension are loaded through Glide anyway, with the source kept
                // in the disk cache, and pathTypes decides whether the play overlay appears.
                if (!file.getName().contains(".")) {
                    LogUtils.info("jdoe","文件名字:"+file.getName());
                    Glide.with(MoApplication.getInstance()).load(file).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.typeIcon);
                    String fileType = pathTypes.get(path);
                    if ("mp4".equals(fileType)){
                        holder.playIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder.sizeView.setText(size);
            holder.nameView.setText(name);
            LogUtils.debug("jdoe","测试长按"+editMode);
            // Check icons show only in edit mode; their image reflects whether selectedPaths holds
            // this exact path.
            if (editMode) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            if (selectedPaths.contains(path)) {
                holder.checkIcon.setImageResource(R.drawable.select_check_press);
            } else {
                holder.checkIcon.setImageResource(R.drawable.select_check_normal);
            }
            return view;
        }
    }
    /**
     * View references cached in each row's tag by FileDetailAdapter.
     */
    class FileItemHolder {
        public ImageView playIcon;
        public ImageView typeIcon;
        public TextView nameView;
        public TextView sizeView;
        public ImageView checkIcon;
    }
    /**
     * Deletes each path that still exists on whatever thread runs it, here the heavy pool, working
     * from its own copy of the paths.
     */
    private class DeleteTask implements Runnable {
        List<String> paths;
        public DeleteTask(List<String> paths) {
            this.paths = paths;
        }
        @Override
        public void run() {
            for (String path : paths) {
                File file = new File(path);
                if (file.exists())
                    file.delete();
            }
        }
    }
    /**
     * Confirming deletes the selection, closes the dialog and leaves edit mode, in that order.
     * deleteSelected must run before clearSelection because it copies selectedPaths, which
     * clearSelection empties. Cancelling only closes the dialog and keeps the selection.
     */
    public void showDeleteConfirm() {
        final PermissionDialog dialog = new PermissionDialog(activity);
        dialog.showAtBottom();
        dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                deleteSelected();
                dialog.dismiss();
                clearSelection();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
            }
        });
    }
}
