/*
 * Shows cached video files as a list of date-grouped grid rows and supports checking, deleting,
 * sharing and viewing details of them. loadData either reads a JSON list of NineVideoBean from
 * "videoCache.txt" in the cache dir, when a saved preference flag says a scan already ran, or
 * waits for a local broadcast that triggers the same read. scanVideos rebuilds that file on a pool
 * thread and posts the result back. Check state lives in MoApplication's allCheckMap (row index to
 * url index to path) and grideVideoItemList (rows already emptied by deletion), both shared across
 * reloads. PriorityHolder events from EventBus switch modes and refresh the bottom bar. loadData
 * must run before scanning or events, because it creates gson and selectedPositions and registers
 * the subscriber.
 */
package com.veltaria.mo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.WeChatCacheActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.PriorityHolder;
import com.veltaria.mo.dto.bean.NineVideoBean;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.MediaFileFinder;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.view.NineGridTestLayout;
import com.veltaria.mo.view.ShareDialog;
import com.veltaria.mo.view.OptionPickerDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the refresh listener for the list's SwipeRefreshLayout and as the click listener for
 * the three bottom bar buttons.
 */
public class VideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;
    private ListView listView;
    private ProgressBar loadingBar;
    private RelativeLayout noCacheLayout;
    /**
     * Set to true only when loadData parses the cache file directly. While it stays false,
     * CacheLoadReceiver rebuilds the list on each broadcast it receives.
     */
    private boolean dataLoaded;
    private CacheLoadReceiver cacheReceiver;
    private IntentFilter receiverFilter;
    private VideoAdapter adapter;
    /**
     * Rows currently shown. Each bean's urlList holds the absolute paths for one date key, and
     * list indexes here are the row positions used as keys in allCheckMap.
     */
    private List<NineVideoBean> videoBeans;

    private Gson gson;

    /**
     * Recomputed on every scroll, so pull-to-refresh is possible only while the list sits at its
     * top offset.
     */
    private boolean refreshEnabled;

    private int mode;               //0 未设置 1选择模式 2普通模式

    private LinearLayout bottomBar;
    private TextView deleteButton;
    private TextView shareButton;
    private TextView selectAllButton;
    /**
     * Row indexes whose every url is checked. The adapter uses it to pick the pressed or normal
     * check icon.
     */
    List<Integer> selectedPositions;

    private ShareDialog shareSheet;

    /**
     * Number of checked files, counted across all rows rather than per row.
     */
    private int checkedCount;

    /**
     * Created with the fragment, so runnables posted from scanVideos' pool thread run on that
     * thread's looper, where the views may be changed.
     */
    private Handler handler = new Handler();

    @Override
    public View createView() {
        // Only looks up the views here. Listeners, adapter and data are set up later in loadData.
        View v = View.inflate(activity, R.layout.fragment_cache_video, null);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_pic);
        listView = (ListView) v.findViewById(R.id.lv_cache_video);
        loadingBar = (ProgressBar) v.findViewById(R.id.pic_loading);
        noCacheLayout = (RelativeLayout) v.findViewById(R.id.rl_no_cache);
        emptyRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_pic_two);
        bottomBar = (LinearLayout) v.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteButton = (TextView) v.findViewById(R.id.tv_cache_pic_delete);
        shareButton = (TextView) v.findViewById(R.id.tv_cache_pic_share);
        selectAllButton = (TextView) v.findViewById(R.id.tv_cache_pic_all);
        return v;
    }

    @Override
    public void loadData() {
        // These objects must exist before the EventBus registration below, because any delivered
        // event reads selectedPositions and the buttons.
        selectedPositions = new ArrayList<>();
        shareSheet = new ShareDialog(getActivity()).build();
        gson = new Gson();
        initRefresh();
        mode = 0;
        // Subscribes onChangeEvent to PriorityHolder events. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        listView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        dataLoaded = false;
        // The flag comes from SharedPreferences with a default of false, so on a first run the
        // list waits for the broadcast branch below.
        boolean dataScanned = (boolean) SpUtils.getPref(getActivity(), "scan_cache_video", false);
        if (dataScanned) {
            listView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            File cacheFile = new File(activity.getCacheDir(), "videoCache.txt");
            BufferedInputStream in = null;
            // The file is copied byte by byte into memory. If it fails to open or read, the
            // exception is logged and only the bytes read so far are parsed.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                in = new BufferedInputStream(new FileInputStream(cacheFile));
                int data;
                while ((data = in.read()) != -1) {
                    out.write(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            String data = out.toString();
            // Gson returns null for empty input, for example when the file was missing and nothing
            // was read, which is why the next check falls back to an empty list.
            videoBeans = new Gson().fromJson(data, new TypeToken<List<NineVideoBean>>() {
            }.getType());
            if (videoBeans == null) {
                videoBeans = new ArrayList<>();
            }
            // A missing or unreadable file parses to an empty list, so an adapter is still set.
            if (videoBeans != null) {
                // Walks from the end so that removing index i does not shift indexes still to be
                // checked. With five rows and stored positions [1, 3], row 3 is removed and then
                // row 1, leaving the original rows 0, 2 and 4.
                List<Integer> positions = MoApplication.getInstance().grideVideoItemList;
                for (int i = videoBeans.size() - 1; i >= 0; i--) {
                    if (positions.contains(i)) {
                        videoBeans.remove(i);
                    }
                }

                if (videoBeans.size() == 0) {
                    noCacheLayout.setVisibility(View.VISIBLE);
                } else {
                    noCacheLayout.setVisibility(View.GONE);
                }

                adapter = new VideoAdapter(activity);
                adapter.setVideos(videoBeans);
                listView.setAdapter(adapter);
                dataLoaded = true;
            }

        } else {
            // No saved scan yet, so the list is filled when "local_broadcast_video" arrives
            // through LocalBroadcastManager.
            cacheReceiver = new CacheLoadReceiver();
            receiverFilter = new IntentFilter();
            receiverFilter.addAction("local_broadcast_video");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cacheReceiver, receiverFilter);
        }
        // Adds a blank, disabled footer at least 200dp tall below the last row. Both load branches
        // reach this step.
        int height = DensityUtils.dpToPxSize(activity, 200.0F);
        View footer = new View(activity);
        footer.setEnabled(false);
        footer.setMinimumWidth(1);
        footer.setMinimumHeight(height);
        listView.addFooterView(footer);
        initListeners();
    }

    private void initListeners() {
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // All three buttons start disabled and greyed. onChangeEvent and refreshSelectState enable
        // them once something is checked.
        deleteButton.setEnabled(false);
        shareButton.setEnabled(false);
        selectAllButton.setEnabled(false);
        selectAllButton.setTextColor(Color.parseColor("#55333333"));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean isFirstItemAtTop = false;
                boolean isFirstItemAtMaxTop = false;
                // Resets to false first, so an empty list (no children) also disables
                // pull-to-refresh.
                refreshEnabled = false;
                if (listView != null && listView.getChildCount() > 0) {
                    View firstItemView = listView.getChildAt(0);
                    isFirstItemAtTop = listView.getFirstVisiblePosition() == 0;
                    // The first child's top must exactly equal the value DensityUtils.dpToPx
                    // returns for 10dp. Any smaller offset, such as when partly scrolled, keeps
                    // refresh disabled.
                    isFirstItemAtMaxTop = firstItemView.getTop() == DensityUtils.dpToPx(getActivity(), 10.0F);
                    if (isFirstItemAtTop && isFirstItemAtMaxTop) {
                        refreshEnabled = true;
                    } else {
                        refreshEnabled = false;
                    }
                }
                refreshLayout.setEnabled(refreshEnabled);
            }
        });
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The empty-state layout has its own refresh handler, so pulling on the "no cache" view
        // also starts a scan and turns on its own spinner.
        emptyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.debug("video_cache", "empty图片的下拉刷新");
                emptyRefreshLayout.setRefreshing(true);
                scanVideos();
            }
        });
        emptyRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cache_pic_delete:
                showDeleteConfirm();
                break;
            case R.id.tv_cache_pic_share:
                // Sharing works on one file at a time. With two or more checked files, a dialog
                // shows the count and asks the user to pick again instead of opening the share
                // sheet.
                checkedCount = getCheckedFiles().size();
                if (checkedCount > 1) {
                    OptionPickerDialog dialog = new OptionPickerDialog(activity, R.layout.dialog_wechat_cache, new int[]{R.id.btn_imag_detail});
                    dialog.show();
                    TextView textView = (TextView) dialog.findViewById(R.id.tv_wechat_check_pic);
                    textView.setText("最多可同时分享1个视频，当前已选了" + checkedCount + "个视频，请重新选择。");
                } else {
                    initShareSheet();
                }
                break;
            case R.id.tv_cache_pic_all:
                // Despite its field name, this button opens the detail dialog for the first
                // checked file.
                showDetail();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // If loadData took the cached-file branch, cacheReceiver was never created, and this call
        // passes null.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cacheReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initShareSheet() {
        // Registers one callback per share-sheet slot, 1 through 5, and then shows the sheet.
        // Slots 1 and 2 pass the same activity-name fragment. Every callback shares only the first
        // checked file and then returns to normal mode.
        shareSheet.setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                List<File> videos = getCheckedFiles();
                shareFile(videos.get(0).getAbsolutePath(), "com.tencent.mm.ui.tools.ShareImgUI");
                resetSelection();
            }
        }, 1).setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                List<File> videos = getCheckedFiles();
                shareFile(videos.get(0).getAbsolutePath(), "com.tencent.mm.ui.tools.ShareImgUI");
                resetSelection();
            }
        }, 2).setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                List<File> videos = getCheckedFiles();
                shareFile(videos.get(0).getAbsolutePath(), "com.tencent.mobileqq.activity.JumpActivity");
                resetSelection();
            }
        }, 3).setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                List<File> videos = getCheckedFiles();
                shareFile(videos.get(0).getAbsolutePath(), "com.alibaba.android.rimet.biz.BokuiActivity");
                resetSelection();
            }
        }, 4).setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                List<File> videos = getCheckedFiles();
                shareFile(videos.get(0).getAbsolutePath(), "qita");
                resetSelection();
            }
        }, 5).show();
        shareSheet.hideWechat();
    }

    /**
     * 根据全选状态更新选中
     */
    private void refreshSelectState() {
        // Runs on a priority 4 event and follows the host activity's checkAllSelected flag,
        // rebuilding allCheckMap from scratch either way.
        WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
        if (!activity.checkAllSelected) {
            activity.checkNumberText.setText("已选择0项");
            MoApplication.getInstance().allCheckMap.clear();
            selectedPositions.clear();
            // Each row gets an empty map instead of no entry. getCheckedFiles skips empty maps, so
            // the count becomes 0 while every row stays keyed.
            for (int i = 0; i < videoBeans.size(); i++) {
                Map<Integer, String> positions = new HashMap<>();
                MoApplication.getInstance().allCheckMap.put(i, positions);
            }
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            adapter.notifyDataSetChanged();
        } else {
            selectedPositions.clear();
            MoApplication.getInstance().allCheckMap.clear();
            // Select all: every row goes into selectedPositions and every url is stored under its
            // list index. Rows with urls [a, b, c] and [d] give {0:{0:a,1:b,2:c}, 1:{0:d}}.
            for (int i = 0; i < videoBeans.size(); i++) {
                selectedPositions.add(i);
                List<String> paths = videoBeans.get(i).urlList;
                Map<Integer, String> map = new HashMap<Integer, String>();
                for (int j = 0; j < paths.size(); j++) {
                    map.put(j, paths.get(j));
                }
                MoApplication.getInstance().allCheckMap.put(i, map);
            }
            // For the two-row example above, this is 4, so share and delete are enabled and the
            // label shows 4 items.
            int number = getCheckedFiles().size();
            if (number == 0) {
                shareButton.setTextColor(Color.parseColor("#55333333"));
                shareButton.setEnabled(false);
                deleteButton.setTextColor(Color.parseColor("#55333333"));
                deleteButton.setEnabled(false);
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
                selectAllButton.setEnabled(false);
            } else {
                shareButton.setTextColor(Color.parseColor("#333333"));
                shareButton.setEnabled(true);
                deleteButton.setTextColor(Color.parseColor("#333333"));
                deleteButton.setEnabled(true);
                // The detail button stays disabled in both branches. Only the priority 3 path
                // enables it, and only when exactly one file is checked.
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
                selectAllButton.setEnabled(false);
            }
            activity.checkNumberText.setText("已选择" + number + "项");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除选中视频
     */
    private void deleteSelected() {
        // Removes checked paths from the beans, drops rows left with no urls, and deletes the
        // files on a separate thread. It does not notify the adapter; showDeleteConfirm follows it
        // with resetSelection, which does.
        List<String> paths = new ArrayList<>();
        List<NineVideoBean> data = videoBeans;
        LogUtils.debug("video_cache", "删除数据position:" + "原数据集合:" + videoBeans.size());
        List<Integer> noDataItems = new ArrayList<>();
        // Snapshot taken before the loop, so each conversion through CommonUtils.toCachedPosition
        // sees only the positions removed before this call, not ones added during it.
        List<Integer> removedBefore = new ArrayList<>(MoApplication.getInstance().grideVideoItemList);
        Set<Integer> positions = MoApplication.getInstance().allCheckMap.keySet();
        for (Integer key : positions) {
            Map<Integer, String> map = MoApplication.getInstance().allCheckMap.get(key);
            Set<Integer> keySet = map.keySet();
            // Rows keyed with an empty map, as left by unchecking or by refreshSelectState, have
            // nothing to delete.
            if (keySet.size() == 0) {
                continue;
            }
            NineVideoBean bean = data.get(key);
            List<String> urls = bean.urlList;
            String time = bean.time;
            for (Integer i : keySet) {
                String url = map.get(i);
                paths.add(url);
                // Removes by value from the bean's own urlList, so the list held by videoBeans is
                // changed in place.
                urls.remove(url);
            }

            // A row with no urls left is recorded in grideVideoItemList, so the next load from the
            // cache file also hides it. It is also queued for removal from videoBeans below.
            if (urls.size() == 0) {
                MoApplication.getInstance().grideVideoItemList.add(CommonUtils.toCachedPosition(removedBefore, key));
                LogUtils.debug("video_cache", "删除数据position:" + "保存的删除条目:" + key + "集合大小:" + MoApplication.getInstance().grideVideoItemList.size());
                noDataItems.add(key);
            } else {
                // A partly emptied row is replaced with a new bean that keeps its date key and the
                // remaining urls.
                NineVideoBean videoBean = new NineVideoBean(time, urls, "微信接收到的视频");
                videoBeans.set(key, videoBean);
            }
        }
        // File deletion runs off the calling thread and nothing waits for it, so the list updates
        // before the files are actually gone.
        DeleteThread thread = new DeleteThread(paths);
        thread.start();
        Collections.sort(MoApplication.getInstance().grideVideoItemList);
        // Backward walk for the same reason as in loadData. The indexes in noDataItems still refer
        // to positions before any removal.
        for (int i = videoBeans.size() - 1; i >= 0; i--) {
            if (noDataItems.contains(i)) {
                videoBeans.remove(i);
            }
        }
        if (videoBeans.size() == 0) {
            noCacheLayout.setVisibility(View.VISIBLE);
        } else {
            noCacheLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重置状态，清除选择模式，恢复正常模式
     */
    private void resetSelection() {
        // setMode(1) clears the shared checks and hides the bar. The field mode is then set to 2
        // so the adapter hides the check icons on redraw.
        setMode(1);
        adapter.setVideos(videoBeans);
        mode = 2;
        selectedPositions.clear();
        MoApplication.getInstance().allCheckMap.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示确认对话框
     */
    public void showDeleteConfirm() {
        // The confirm button deletes first and only then resets, because deleteSelected reads
        // allCheckMap, which resetSelection clears.
        final PermissionDialog dialog = new PermissionDialog(activity);
        dialog.showAtBottom();
        dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
                resetSelection();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示选中视频的详细信息
     */
    private void showDetail() {

        // Shows name, path, size, modification time and duration for the first file returned by
        // getCheckedFiles. With nothing checked it returns without a dialog.
        List<File> checkedPics = getCheckedFiles();
        if (checkedPics.size() == 0) {
            return;
        }
        String path = checkedPics.get(0).getAbsolutePath();
        // The name is the last segment after splitting on "/". For "/a/b/v.mp4" the result is
        // "v.mp4".
        String[] strings = path.split("\\/");
        String name = strings[strings.length - 1];
        File file = new File(path);
        String size = CommonUtils.formatFileSize(file.length());
        long modifiedTime = file.lastModified();
        String time = DateUtils.formatSlashDateTime(modifiedTime);
        OptionPickerDialog dialog = new OptionPickerDialog(activity, R.layout.dialog_detail_file_2, new int[]{R.id.btn_imag_detail});
        dialog.show();
        dialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onSelected(OptionPickerDialog pickerDialog, View view) {
                resetSelection();
            }
        });
        TextView tv_img_title = (TextView) dialog.findViewById(R.id.tv_img_title);
        TextView tv_img_location = (TextView) dialog.findViewById(R.id.tv_img_location);
        TextView tv_img_size = (TextView) dialog.findViewById(R.id.tv_img_size);
        TextView tv_img_time = (TextView) dialog.findViewById(R.id.tv_img_time);
        TextView tv_img_ratio = (TextView) dialog.findViewById(R.id.tv_img_ratio);
        TextView tv_change_detail = (TextView) dialog.findViewById(R.id.tv_change_ditail);
        tv_img_title.setText("" + name);
        tv_img_location.setText("" + path);
        tv_img_size.setText("" + size);
        tv_img_time.setText("" + time);
        tv_change_detail.setText("播放时长:");

        // Reads the duration in milliseconds from the file's metadata. A bad source throws, and a
        // missing key gives null, which Long.valueOf rejects with a NumberFormatException.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            tv_img_ratio.setText(DateUtils.formatMillisDuration(Long.valueOf(duration)));
        } catch (Exception e) {
            // Any failure in reading or formatting shows the fixed text "00:10" instead of a
            // measured duration.
            tv_img_ratio.setText("00:10");
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置编辑模式
     *
     * @param mode 1是普通模式 2是选择模式
     */
    public void setMode(int mode) {
        // This branch clears allCheckMap and selectedPositions and hides the bottom bar. The field
        // mode is not changed here, so callers set it themselves.
        if (mode == 1) {        //正常模式
            MoApplication.getInstance().allCheckMap.clear();
            selectedPositions.clear();
            bottomBar.setVisibility(View.GONE);
            ((WeChatCacheActivity) getActivity()).setSelectionMode(1, 0);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
        } else if (mode == 2) {   //选择模式
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            selectedPositions.clear();
            // Clears selectedPositions but leaves allCheckMap as it is, so files checked earlier
            // still count toward the totals.
            bottomBar.setVisibility(View.VISIBLE);
            ((WeChatCacheActivity) getActivity()).setSelectionMode(2, 0);
        }
    }

    @Override
    public void onRefresh() {
        // A pull on the filled list starts a full rescan. scanVideos turns the spinner off when it
        // finishes.
        refreshLayout.setRefreshing(true);
        scanVideos();
    }

    /**
     * Reads the cache file once the broadcast signals a finished scan, applying the same
     * empty-list fallback and removed-row filter as loadData.
     */
    class CacheLoadReceiver extends BroadcastReceiver {

        private VideoAdapter adapter;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The guard checks only the fragment's dataLoaded flag, which this receiver does not
            // set.
            if (!dataLoaded) {
                listView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                File cacheFile = new File(activity.getCacheDir(), "videoCache.txt");
                BufferedInputStream in = null;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    in = new BufferedInputStream(new FileInputStream(cacheFile));
                    int data = 0;
                    while ((data = in.read()) != -1) {
                        out.write(data);
                    }
                } catch (Exception e) {

                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String data = out.toString();//组装videobean集合并且去除已删除过的条目
                videoBeans = new Gson().fromJson(data, new TypeToken<List<NineVideoBean>>() {
                }.getType());
                if (videoBeans == null) {
                    videoBeans = new ArrayList<>();
                }
                // Drops rows recorded as deleted in earlier sessions, walking backwards so that
                // the indexes stay valid.
                List<Integer> positions = MoApplication.getInstance().grideVideoItemList;
                for (int i = videoBeans.size() - 1; i >= 0; i--) {
                    if (positions.contains(i)) {
                        videoBeans.remove(i);
                    }
                }

                if (videoBeans.size() == 0) {
                    noCacheLayout.setVisibility(View.VISIBLE);
                } else {
                    noCacheLayout.setVisibility(View.GONE);
                }

                // The new adapter is also handed to the fragment, so later events use the list
                // shown here.
                adapter = new VideoAdapter(activity);
                VideoFragment.this.adapter = adapter;
                adapter.setVideos(videoBeans);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * 更新选中
     */
    public void updateCheckStatus() {
        // Recomputes selectedPositions from allCheckMap and sets the host's select-all flag and
        // icon. Rows with no entry in the map keep their current state in selectedPositions.
        WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
        for (int i = 0; i < videoBeans.size(); i++) {
            if (MoApplication.getInstance().allCheckMap.containsKey(i)) {
                List<String> keys = videoBeans.get(i).urlList;
                Map<Integer, String> checkedMap = MoApplication.getInstance().allCheckMap.get(i);
                // A row counts as selected only when every url is checked. With urls [a, b] and
                // map {0:a}, the sizes 2 and 1 differ, so the row is dropped and select-all is
                // cleared.
                if (keys.size() == checkedMap.size()) {
                    if (!selectedPositions.contains(i)) {
                        selectedPositions.add(i);
                    }
                } else {
                    if (selectedPositions.contains(i)) {
                        selectedPositions.remove(Integer.valueOf(i));
                    }
                    activity.checkAllSelected = false;
                    activity.checkAllIcon.setImageResource(R.drawable.select_check_normal);
                }

            }
        }
        // Select-all is on only when the checked file count equals the total url count. Rows of 2
        // and 3 urls with 3 checked give 3 against 5, so it is off.
        if (getCheckedFiles().size() == getTotalCount()) {
            activity.checkAllSelected = true;
            activity.checkAllIcon.setImageResource(R.drawable.select_check_press);
        } else {
            activity.checkAllSelected = false;
            activity.checkAllIcon.setImageResource(R.drawable.select_check_normal);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取所有接收到的视频数量
     */
    public int getTotalCount() {
        // Sums every row's urlList size, so it counts files rather than rows.
        int number = 0;
        for (NineVideoBean bean : videoBeans) {
            number += bean.urlList.size();
        }
        return number;
    }

    /**
     * 获得选中的文件
     */
    public List<File> getCheckedFiles() {
        // Flattens every stored path in allCheckMap into a File. The files are not checked for
        // existence, and rows with empty maps add nothing.
        List<File> files = new ArrayList<>();
        Set<Integer> positions = MoApplication.getInstance().allCheckMap.keySet();
        for (Integer key : positions) {
            Map<Integer, String> map = MoApplication.getInstance().allCheckMap.get(key);
            Set<Integer> keySet = map.keySet();
            if (keySet.size() == 0) {
                continue;
            }
            for (Integer i : keySet) {
                String url = map.get(i);
                File file = new File(url);
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Shows one row per NineVideoBean: a grid of its urls, a relative day label and a check icon
     * whose visibility follows the fragment's mode field.
     */
    public class VideoAdapter extends BaseAdapter {

        protected LayoutInflater inflater;
        List<NineVideoBean> videos;

        public VideoAdapter(Context context) {
            // Assigns the given context to the enclosing fragment's activity field, not to a field
            // of the adapter.
            activity = context;
            inflater = LayoutInflater.from(context);
        }

        private int countOf(List<NineVideoBean> d) {
            // Returns 0 for both a null and an empty list, so the adapter can exist before
            // setVideos is called.
            return d != null && d.size() != 0 ? d.size() : 0;
        }

        public void setVideos(List<NineVideoBean> videos) {
            this.videos = videos;
        }

        @Override
        public int getCount() {
            return countOf(videos);
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view without a ViewHolder tag is inflated fresh, which keeps the cast below from
            // being applied to an untagged view.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_nine_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.gridLayout.setIsShowAll(true);
            holder.gridLayout.setFileType("video");
            holder.gridLayout.setPosition(position);
            holder.gridLayout.setUrlList(videos.get(position).urlList);
            holder.timeText.setText(DateUtils.getRelativeDay(videos.get(position).time));
            LogUtils.debug("video_cache", "测试集合:" + selectedPositions.size());
            // Mode 1 shows the icon with the state from selectedPositions. Mode 2 hides it. Mode 0
            // sets neither, leaving whatever visibility the inflated or recycled view already had.
            if (mode == 1) {
                holder.gridLayout.setDevelop("open");
                holder.checkIcon.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position)) {
                    holder.checkIcon.setImageResource(R.drawable.select_check_press);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.select_check_normal);
                }
            } else if (mode == 2) {
                holder.gridLayout.setDevelop("close");
                holder.checkIcon.setVisibility(View.GONE);
            }

            final ViewHolder finalHolder = holder;
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking a row replaces its entry with an empty map instead of removing
                    // the key, matching how refreshSelectState marks unchecked rows.
                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove(Integer.valueOf(position));
                        finalHolder.checkIcon.setImageResource(R.drawable.select_check_normal);
                        Map<Integer, String> positions = new HashMap<>();
                        MoApplication.getInstance().allCheckMap.put(position, positions);
                        EventBus.getDefault().post(new PriorityHolder(3));
                        adapter.notifyDataSetChanged();
                    } else {
                        // Checking stores every url of the row under its list index. The data
                        // comes from the fragment's videoBeans, not the adapter's list, so both
                        // must refer to the same rows.
                        selectedPositions.add(position);
                        finalHolder.checkIcon.setImageResource(R.drawable.select_check_press);
                        List<String> data = videoBeans.get(position).urlList;
                        Map<Integer, String> map = new HashMap<Integer, String>();
                        for (int i = 0; i < data.size(); i++) {
                            map.put(i, data.get(i));
                        }
                        MoApplication.getInstance().allCheckMap.put(position, map);
                        // Posting priority 3 makes onChangeEvent recount the files, refresh the
                        // buttons and call updateCheckStatus.
                        EventBus.getDefault().post(new PriorityHolder(3));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView timeText;
            NineGridTestLayout gridLayout;
            ImageView checkIcon;

            public ViewHolder(View convertView) {
                gridLayout = (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);
                timeText = (TextView) convertView.findViewById(R.id.tv_time);
                checkIcon = (ImageView) convertView.findViewById(R.id.iv_check_all);
            }
        }

    }

    /**
     * 扫描设备上的视频
     */
    public void scanVideos() {
        // Runs the whole scan on the heavy pool. Only the final runnable touches views, and it is
        // posted through handler.
        ThreadPools.getHeavyPool().execute(new Runnable() {
            @Override
            public void run() {

                File weChatCache = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
                List<NineVideoBean> videoBeans = new ArrayList<>();
                /*先找到有视频的文件夹*/
                List<File> videoDirs = MediaFileFinder.findVideoDirs(weChatCache);
                List<File> videoFiles = new ArrayList<>();
                // Collects the video files from every folder that MediaFileFinder reports under
                // the fixed external-storage folder.
                for (File f : videoDirs) {
                    List<File> files = MediaFileFinder.listVideoFiles(f.getAbsolutePath());
                    videoFiles.addAll(files);
                }
                /*根据时间归档数据*/
                Map<String, List<String>> timeMap = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String first, String second) {
                        // Reverses natural String order, so the map iterates keys from greatest to
                        // least. Given keys "X1" and "X2", "X2" comes first.
                        return second.compareTo(first);
                    }
                });
                // Files whose modification times format to the same date string share one list, so
                // each date key becomes one row.
                for (File f : videoFiles) {
                    String time = DateUtils.formatChineseDate(f.lastModified());
                    if (timeMap.containsKey(time)) {
                        List<String> urlList = timeMap.get(time);
                        urlList.add(f.getAbsolutePath());
                        timeMap.put(time, urlList);
                    } else {
                        List<String> urlList = new ArrayList<String>();
                        urlList.add(f.getAbsolutePath());
                        timeMap.put(time, urlList);
                    }
                }

                Set<String> times = timeMap.keySet();
                // One bean per date key, in the map's reversed key order.
                for (String time : times) {
                    NineVideoBean videoBean = new NineVideoBean(time, timeMap.get(time), "微信接收到的视屏");
                    videoBeans.add(videoBean);
                }
                // Uses the gson field, which loadData creates, so scanning before loadData fails
                // here.
                String data = gson.toJson(videoBeans);
                File outFile = new File(MoApplication.getInstance().getCacheDir(), "videoCache.txt");
                // Deletes any old file before writing, so the new JSON fully replaces it rather
                // than being appended.
                if (outFile.exists()) {
                    outFile.delete();
                }
                try {
                    outFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Writes with the platform default charset, which is also the one the readers use
                // when they call toString on the byte stream.
                byte[] bytes = data.getBytes();
                try {
                    FileOutputStream out = new FileOutputStream(outFile);
                    try {
                        out.write(bytes, 0, bytes.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Applies the scan on the handler's looper: both spinners stop, and the fragment's
                // list is replaced by the fresh one.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        emptyRefreshLayout.setRefreshing(false);
                        // The adapter and the fragment's videoBeans field both take the fresh
                        // scan.
                        VideoFragment.this.videoBeans = videoBeans;
                        // Stored deleted positions refer to the old list, so they are cleared once
                        // a fresh scan is shown.
                        MoApplication.getInstance().grideVideoItemList.clear();
                        // Creates an adapter only when neither loadData nor the receiver made one,
                        // for example when the broadcast never arrived.
                        if (adapter == null) {
                            adapter = new VideoAdapter(activity);
                            listView.setAdapter(adapter);
                        }
                        adapter.setVideos(videoBeans);
                        if (videoBeans.size() == 0) {
                            noCacheLayout.setVisibility(View.VISIBLE);
                        } else {
                            noCacheLayout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Deletes each path in order. Paths that no longer exist are skipped, and failed deletions are
     * ignored.
     */
    private class DeleteThread extends Thread {

        List<String> paths;

        public DeleteThread(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public void run() {
            super.run();
            for (String s : paths) {
                File file = new File(s);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 分享视频到各个应用
     */
    public void shareFile(String filePath, String pkg) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // "qita" starts the intent without a target component, so the system picks the receiving
        // app.
        if ("qita".equals(pkg)) {
            Uri uri = Uri.fromFile(new File(filePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(shareIntent);
        } else {
            // Lists the activities that can handle the intent with the default category, and
            // targets the first one whose class name contains pkg.
            List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean hasMatch = false;
            if (!resInfos.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfos) {
                    LogUtils.debug("video_cache", "测试分享:" + resolveInfo.activityInfo.name);
                    if (resolveInfo.activityInfo.name.contains(pkg)) {
                        Uri uri = Uri.fromFile(new File(filePath));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                        shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        hasMatch = true;
                        break;
                    }
                }
                // If no activity matched, nothing is started and no message is shown.
                if (hasMatch) {
                    activity.startActivity(shareIntent);
                }
            }
        }
    }

    /**
     * EventBus calls this for every PriorityHolder posted while the fragment is registered,
     * including the priority 3 events posted by this fragment's own adapter.
     */
    @Subscribe
    public void onChangeEvent(PriorityHolder holder) {
        // Priority 1 enters selection: field mode 1 shows the check icons, setMode(2) shows the
        // bar, and all three buttons are enabled before the check state is recomputed.
        if (holder.priority == 1) {
            LogUtils.debug("video_cache", "测试事件总线");
            mode = 1;
            setMode(2);
            shareButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setEnabled(true);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            deleteButton.setEnabled(true);
            selectAllButton.setTextColor(Color.parseColor("#333333"));
            selectAllButton.setEnabled(true);
            updateCheckStatus();
        } else if (holder.priority == 2) {
            mode = 2;
            bottomBar.setVisibility(View.GONE);
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            MoApplication.getInstance().allCheckMap.clear();
            adapter.notifyDataSetChanged();
        } else if (holder.priority == 3) {
            List<File> files = getCheckedFiles();
            checkedCount = files.size();
            WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
            activity.checkNumberText.setText("已选择" + checkedCount + "项");
            if (files.size() > 0) {
                shareButton.setTextColor(Color.parseColor("#333333"));
                shareButton.setEnabled(true);
                deleteButton.setTextColor(Color.parseColor("#333333"));
                deleteButton.setEnabled(true);
            } else {
                shareButton.setTextColor(Color.parseColor("#55333333"));
                shareButton.setEnabled(false);
                deleteButton.setTextColor(Color.parseColor("#55333333"));
                deleteButton.setEnabled(false);
            }
            LogUtils.debug("video_cache", "测试选中的图片:" + files.size());
            // The detail button needs exactly one checked file. Checking a row of three urls gives
            // 3, which keeps it disabled.
            if (files.size() == 1) {
                selectAllButton.setEnabled(true);
                selectAllButton.setTextColor(Color.parseColor("#333333"));
            } else {
                selectAllButton.setEnabled(false);
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
            }
            updateCheckStatus();
        } else if (holder.priority == 4) {
            refreshSelectState();
        } else if (holder.priority == 6) {
            mode = 1;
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
}
