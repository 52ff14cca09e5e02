/*
 * Shows image files found in a fixed directory under external storage as day-grouped nine-image
 * grids, and lets the user check groups or single images and then share, inspect or delete the
 * checked files. The groups come from a JSON list of NinePicBean written to picCache.txt in the
 * app cache dir. loadData reads that file at once when a saved preference says a scan already ran;
 * otherwise a local broadcast delivers it, and refreshPics rescans storage and rewrites the file.
 * Check state lives in the application-wide allCheckMap, which maps a group position to a map of
 * inner index to path, and in checkedPositions for fully checked groups. EventBus TimeoutHolder
 * codes from the activity and from the adapter's check icons drive the mode and the button states.
 * Groups emptied by a delete are recorded in grideItemList, so their indexes are dropped each time
 * the cache file is read again.
 */
package com.veltaria.mo.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.Toast;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.WeChatCacheActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.event.IndexedItemsHolder;
import com.veltaria.mo.event.TimeoutHolder;
import com.veltaria.mo.dto.bean.NinePicBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.FileCopier;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.MediaFileFinder;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.view.NineGridTestLayout;
import com.veltaria.mo.view.OptionPickerDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the pull-to-refresh listener of the main swipe layout and as the click listener of the
 * three bottom buttons. loadData uses the views found in createView, so it must run after it.
 */
public class PicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * The adapter is handed this same list object, so edits made in place appear after
     * notifyDataSetChanged. Its indexes are the group positions used as keys in allCheckMap and
     * checkedPositions. The receiver can replace the reference entirely.
     */
    private List<NinePicBean> picList;
    private ListView listView;
    /**
     * Both handlers bind to the looper of the thread that constructs the fragment, and results
     * from pool threads are posted back through them.
     */
    private Handler mainHandler = new Handler();
    private Handler uiHandler = new Handler();
    private CacheReceiver receiver;
    private IntentFilter filter;
    private PicAdapter adapter;
    private ProgressBar loadingBar;
    private RelativeLayout noCacheLayout;
    /**
     * Set true once loadData has read the cache file; after that the receiver ignores both
     * broadcasts.
     */
    private boolean loaded;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Recomputed on every scroll event and written straight into the main swipe layout's enabled
     * state.
     */
    private boolean refreshEnabled;
    private SwipeRefreshLayout swipeLayoutTwo;
    /**
     * 1 means selection mode, where rows show check icons and expanded grids; 2 means normal mode.
     * It starts at 0, for which getView leaves the icon as it was. setMode does not change this
     * field; each caller sets it.
     */
    private int selectMode;
    private LinearLayout bottomLayout;
    private TextView deleteView;
    private TextView shareView;
    private TextView selectAllView;
    /**
     * Number of checked files counted by the last code-3 event.
     */
    private int selectedCount;
    /**
     * Group positions whose every image is checked; getView draws each row's group check icon from
     * this list.
     */
    private List<Integer> checkedPositions;
    /**
     * Built once in loadData; showShareMenu re-registers its callbacks every time it opens.
     */
    private ShareDialog sharePopup;

    /**
     * All three bottom buttons start disabled, and only TimeoutHolder events or refreshSelectState
     * enable them.
     */
    private void setupListeners() {
        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        deleteView.setEnabled(false);
        shareView.setEnabled(false);
        selectAllView.setEnabled(false);
        selectAllView.setTextColor(Color.parseColor("#55333333"));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is allowed only when row 0 is visible and its top sits exactly 10dp
                // below the list top. For example, scrolling down by even one pixel moves that top
                // below 10dp and disables it. With no child rows it stays false.
                refreshEnabled = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == DensityUtils.dp2px(getActivity(), 10f);
                    refreshEnabled = firstItemVisible && topOfFirstItemVisible ? true : false;
                }
                swipeLayout.setEnabled(refreshEnabled);
            }
        });
    }

    /**
     * The second layout's listener starts its own spinner and the same rescan. refreshPics stops
     * both spinners when it finishes, whichever one started it.
     */
    private void setupRefresh() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeLayoutTwo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.log("hlb", "empty图片的下拉刷新");
                swipeLayoutTwo.setRefreshing(true);
                refreshPics();
            }
        });
        swipeLayoutTwo.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Describes only the first checked file and does nothing when none is checked. The detail
     * button is enabled only while exactly one file is checked.
     */
    private void showFileDetail() {
        List<File> files = getCheckedFiles();

        if (files.size() == 0) {
            return;
        }
        String path = files.get(0).getAbsolutePath();
        // The title is the last "/" segment of the absolute path.
        String[] name = path.split("\\/");
        String title = name[name.length - 1];
        File file = new File(path);
        String size = CommonUtils.formatFileSize(file.length());
        long times = file.lastModified();
        String time = DateUtils.formatSlashDateTime(times);
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels. For a file that cannot be decoded both stay -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        final OptionPickerDialog dialog = new OptionPickerDialog(activity, R.layout.dialog_detail_file, new int[]{R.id.btn_imag_detail});
        dialog.show();
        // Pressing the dialog's button ends selection mode through resetSelection.
        dialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onSelected(OptionPickerDialog dialog, View view) {
                resetSelection();
            }
        });

        TextView titleView = (TextView) dialog.findViewById(R.id.tv_img_title);
        TextView locationView = (TextView) dialog.findViewById(R.id.tv_img_location);
        TextView sizeView = (TextView) dialog.findViewById(R.id.tv_img_size);
        TextView timeView = (TextView) dialog.findViewById(R.id.tv_img_time);
        TextView ratioView = (TextView) dialog.findViewById(R.id.tv_img_ratio);

        titleView.setText(title + "");
        locationView.setText(path + "");
        sizeView.setText(size + "");
        timeView.setText(time + "");
        ratioView.setText(width + " × " + height);
    }

    /**
     * Runs on event code 4 and applies the activity's check-all flag to every group. The count
     * label is set to the number of files, not groups.
     */
    private void refreshSelectState() {
        final WeChatCacheActivity activity = ((WeChatCacheActivity) getActivity());

        // Clears or selects every item depending on the activity's check-all state
        if (!activity.checkAllSelected) {
            activity.checkNumberText.setText("已选择0项");
            MoApplication.getInstance().allCheckMap.clear();
            checkedPositions.clear();
            for (int i = 0; i < picList.size(); i++) {
                Map<Integer, String> data = new HashMap<>();
                MoApplication.getInstance().allCheckMap.put(i, data);
            }
            shareView.setTextColor(Color.parseColor("#55333333"));
            shareView.setEnabled(false);
            deleteView.setTextColor(Color.parseColor("#55333333"));
            deleteView.setEnabled(false);
            selectAllView.setTextColor(Color.parseColor("#55333333"));
            selectAllView.setEnabled(false);
            adapter.notifyDataSetChanged();
        } else {
            MoApplication.getInstance().allCheckMap.clear();
            checkedPositions.clear();
            // Every group goes into checkedPositions, and its inner map gets every url keyed by
            // its index. For example, a group with urls [a, b] becomes {0:a, 1:b}.
            for (int i = 0; i < picList.size(); i++) {
                checkedPositions.add(i);
                List<String> list = picList.get(i).urlList;
                Map<Integer, String> mapPos = new HashMap<>();
                for (int j = 0; j < list.size(); j++) {
                    mapPos.put(j, list.get(j));
                }
                MoApplication.getInstance().allCheckMap.put(i, mapPos);
            }

            int size = getCheckedFiles().size();

            // The total is zero when there are no groups or every group is empty. In both branches
            // the detail button stays disabled, because the detail view needs exactly one file.
            if (size == 0) {
                shareView.setTextColor(Color.parseColor("#55333333"));
                shareView.setEnabled(false);
                deleteView.setTextColor(Color.parseColor("#55333333"));
                deleteView.setEnabled(false);
                selectAllView.setTextColor(Color.parseColor("#55333333"));
                selectAllView.setEnabled(false);
            } else {
                shareView.setTextColor(Color.parseColor("#333333"));
                shareView.setEnabled(true);
                deleteView.setTextColor(Color.parseColor("#333333"));
                deleteView.setEnabled(true);
                selectAllView.setTextColor(Color.parseColor("#55333333"));
                selectAllView.setEnabled(false);
            }
            adapter.notifyDataSetChanged();
            activity.checkNumberText.setText("已选择" + size + "项");
        }
    }

    /**
     * Callback slots 1 to 5 map to shareToTimeline, shareToWeChat, shareToQQ, shareToDingTalk and
     * shareToSystem. Each slot leaves selection mode after its share call.
     */
    private void showShareMenu() {
        sharePopup.setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                shareToTimeline();
                resetSelection();
            }
        }, 1).setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                shareToWeChat();
                resetSelection();
            }
        }, 2).setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                shareToQQ();
                resetSelection();
            }
        }, 3).setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                shareToDingTalk();
                resetSelection();
            }
        }, 4).setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare() {
                shareToSystem();
                resetSelection();
            }
        }, 5).show();

        // With ten or more checked files, the moments row is disabled and its label shows the
        // nine-image limit. Otherwise the row is re-enabled and its plain label restored, because
        // the same dialog object is reused.
        if (getCheckedFiles().size() > 9) {
            sharePopup.wechatMomentsLayout.setEnabled(false);
            sharePopup.wechatMomentsLabel.setText("微信朋友圈(最多支持9张图片)");
            sharePopup.wechatMomentsLabel.setTextColor(Color.parseColor("#AAAAAA"));
        } else {
            sharePopup.wechatMomentsLayout.setEnabled(true);
            sharePopup.wechatMomentsLabel.setText("微信朋友圈");
            sharePopup.wechatMomentsLabel.setTextColor(Color.parseColor("#333333"));

        }
    }

    /**
     * Removes the checked paths from their groups in memory and hands the paths to a background
     * thread that deletes them. Groups left empty are dropped from picList and recorded in
     * grideItemList. The caller must run this before resetSelection, which clears allCheckMap.
     */
    private void deleteSelected() {
        List<String> paths = new ArrayList<String>();
        List<NinePicBean> adaData = picList;
        LogUtils.log("hlb", "删除数据position:原数据集合:" + picList.size());
        List<Integer> positions = new ArrayList<>();
        // A snapshot taken before the loop, so every toCachedPosition call in this loop sees the
        // list as it was before any group from this delete was added.
        List<Integer> removedBefore = new ArrayList<>(MoApplication.getInstance().grideItemList);

        for (Integer pos : MoApplication.getInstance().allCheckMap.keySet()) {
            Map<Integer, String> picMaps = MoApplication.getInstance().allCheckMap.get(pos);
            Set<Integer> innerKey = picMaps.keySet();

            // Groups that are present but unchecked have empty maps and are skipped.
            if (innerKey.size() == 0) {
                continue;
            }
            NinePicBean pic = adaData.get(pos);
            List<String> urlList = pic.urlList;
            String day = pic.time;

            // remove(Object) removes by value, directly from the bean's own list held in picList.
            // Unchecked paths stay in their original order.
            for (Integer index : innerKey) {
                String path = picMaps.get(index);
                paths.add(path);
                urlList.remove(path);
            }

            // A group that still has urls is re-wrapped with the same day and the shrunken list.
            // An emptied group is left in place until the reverse pass below.
            if (urlList.size() != 0) {
                NinePicBean picBean = new NinePicBean(day, urlList);
                picList.set(pos, picBean);
            } else {
                // The emptied position is translated through CommonUtils.toCachedPosition against
                // the pre-delete snapshot before being stored. Stored values are matched against
                // indexes of freshly parsed cache lists.
                MoApplication.getInstance().grideItemList.add(CommonUtils.toCachedPosition(removedBefore, pos));
                LogUtils.log("hlb", "删除数据position:保存的删除条目:" + pos + "集合大小:" + MoApplication.getInstance().grideItemList.size());
                positions.add(pos);
            }
        }

        // File deletion runs alongside the list update below, and nothing waits for it to finish.
        DeleteThread thread = new DeleteThread(paths);
        thread.start();

        // Kept in ascending order after each delete.
        Collections.sort(MoApplication.getInstance().grideItemList);

        // Removing from the highest index down keeps the lower indexes valid. For example, with 5
        // groups and positions [1, 3], index 3 goes first and then 1, which leaves the original
        // groups 0, 2 and 4.
        for (int i = picList.size() - 1; i >= 0; i--) {
            if (positions.contains(i)) {
                picList.remove(i);
            }
        }

        if (picList.size() == 0) {
            noCacheLayout.setVisibility(View.VISIBLE);
        } else {
            noCacheLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves selection mode after a share, delete or detail action. setMode(1) clears the check
     * state and hides the bar, then selectMode 2 makes every row hide its check icon on the next
     * bind.
     */
    private void resetSelection() {
        setMode(1);
        adapter.setData(picList);
        selectMode = 2;
        MoApplication.getInstance().allCheckMap.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Mode 1 exits selection and mode 2 enters it; any other value does nothing. The activity is
     * told the new mode through setSelectionMode.
     */
    public void setMode(int mode) {
        if (mode == 1) {
            MoApplication.getInstance().allCheckMap.clear();
            checkedPositions.clear();
            bottomLayout.setVisibility(View.GONE);
            ((WeChatCacheActivity) getActivity()).setSelectionMode(1, 0);
            shareView.setTextColor(Color.parseColor("#55333333"));
            shareView.setEnabled(false);
            deleteView.setTextColor(Color.parseColor("#55333333"));
            deleteView.setEnabled(false);
            selectAllView.setTextColor(Color.parseColor("#55333333"));
            selectAllView.setEnabled(false);
        } else if (mode == 2) {
            selectAllView.setTextColor(Color.parseColor("#55333333"));
            selectAllView.setEnabled(false);
            checkedPositions.clear();
            bottomLayout.setVisibility(View.VISIBLE);
            ((WeChatCacheActivity) getActivity()).setSelectionMode(2, 1);
        }
    }

    /**
     * Only inflates and finds views. Lists, listeners and the adapter are set up later in
     * loadData.
     */
    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.fragment_cache_pic, null);
        listView = (ListView) view.findViewById(R.id.lv_cache_pic);
        loadingBar = (ProgressBar) view.findViewById(R.id.pic_loading);
        noCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
        swipeLayoutTwo = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteView = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
        shareView = (TextView) view.findViewById(R.id.tv_cache_pic_share);
        selectAllView = (TextView) view.findViewById(R.id.tv_cache_pic_all);
        return view;
    }

    /**
     * checkedPositions and the share dialog are created first, because event handlers and getView
     * read them. Registering on EventBus here means onDestroy must unregister.
     */
    @Override
    public void loadData() {
        checkedPositions = new ArrayList<>();
        sharePopup = new ShareDialog(getActivity()).build();
        setupRefresh();
        selectMode = 0;
        EventBus.getDefault().register(this);
        loadingBar.setVisibility(View.VISIBLE);
        loaded = false;

        // The preference defaults to false, so on a first run the fragment waits for a broadcast
        // instead of reading the file.
        Boolean scanBefore = (Boolean) SpUtils.getPref(getActivity(), "scan_cache_pic", false);
        if (scanBefore) {
            loadingBar.setVisibility(View.GONE);
            File file = new File(MoApplication.getInstance().getCacheDir(), "picCache.txt");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            BufferedInputStream bis = null;

            // The file is read byte by byte on the calling thread. A missing or unreadable file
            // throws, the exception is swallowed, and only the bytes read so far remain in bos.
            try {
                FileInputStream fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis);
                int c;

                while ((c = bis.read()) != -1) {
                    bos.write(c);
                }

            } catch (Exception e) {

            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // toString uses the platform default charset, the same one refreshPics uses with
            // getBytes when it writes the file.
            String result = bos.toString();
            Gson gson = new Gson();
            loaded = true;
            try {
                picList = gson.fromJson(result, new TypeToken<List<NinePicBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                // Unparsable JSON leaves picList null, as a missing file does; both are taken as an
                // empty list, so the empty view and its pull-to-refresh show.
                picList = null;
            }
            if (picList == null) {
                picList = new ArrayList<>();
            }

            // Drops every index recorded in grideItemList, from the highest index down. For
            // example, a parsed list of 4 groups with [0, 2] recorded keeps the original groups 1
            // and 3.
            if (picList != null) {
                List<Integer> pos = MoApplication.getInstance().grideItemList;

                for (int i = picList.size() - 1; i >= 0; i--) {
                    if (pos.contains(i)) {
                        picList.remove(i);
                    }
                }

                if (picList.size() == 0) {
                    noCacheLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noCacheLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                // In this branch the adapter is created here. In the broadcast branch it is
                // created when the first broadcast arrives.
                adapter = new PicAdapter(activity);
                adapter.setData(picList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        } else {
            // The receiver is registered only when no earlier scan is flagged, so in the
            // cache-file branch receiver stays null.
            receiver = new CacheReceiver();
            filter = new IntentFilter();
            filter.addAction("local_broadcast_pic");
            filter.addAction("local_broadcast_quick_pic");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }

        // Adds a blank, disabled 30dp view after the last row.
        int footerHeight = DensityUtils.dp2px(activity, 30);
        View view = new View(activity);
        view.setEnabled(false);
        view.setMinimumWidth(1);
        view.setMinimumHeight(footerHeight);
        listView.addFooterView(view);

        setupListeners();
    }

    /**
     * The confirm button deletes first and then resets selection, because resetSelection clears
     * allCheckMap, which deleteSelected reads. Cancel only dismisses the dialog.
     */
    public void showDeleteDialog() {
        final PermissionDialog dialog = new PermissionDialog(activity);
        dialog.showAtBottom();
        dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
        // The first listener is for the confirm button and the second for cancel.
        dialog.setButtonListeners(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        deleteSelected();
                        resetSelection();
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Brings checkedPositions and the activity's check-all icon in line with allCheckMap. A group
     * counts as fully checked when its inner map holds as many entries as the group has urls.
     * Positions missing from allCheckMap keep their current state.
     */
    public void syncSelection() {
        WeChatCacheActivity activity = (WeChatCacheActivity) getActivity();
        for (int position = 0; position < picList.size(); position++) {
            if (MoApplication.getInstance().allCheckMap.containsKey(position)) {
                List<String> urlList = picList.get(position).urlList;
                Map<Integer, String> mapForPosition = MoApplication.getInstance().allCheckMap.get(position);
                if (urlList.size() == mapForPosition.size()) {
                    if (!checkedPositions.contains(position)) checkedPositions.add(position);
                } else {
                    if (checkedPositions.contains(position)) {
                        checkedPositions.remove((Integer) position);
                    }
                }
            }
        }
        int checked = getCheckedFiles().size();
        // For example, groups of 3 and 2 urls with inner maps of 3 and 1 entries: group 0 is
        // added, group 1 is removed, and 4 of 5 leaves check-all off. With no groups, 0 equals 0
        // and check-all turns on.
        if (checked == countUrls()) {
            activity.checkAllSelected = true;
            activity.checkAllIcon.setImageResource(R.drawable.select_check_press);
        } else {
            activity.checkAllSelected = false;
            activity.checkAllIcon.setImageResource(R.drawable.select_check_normal);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Total urls over all groups; syncSelection compares the checked count against it.
     */
    public int countUrls() {
        int urlCount = 0;
        for (NinePicBean ninePicBean : picList) {
            urlCount += ninePicBean.urlList.size();
        }

        return urlCount;
    }

    /**
     * Hands the checked files to any app that accepts several images. Files that no longer exist
     * are skipped, and the intent is sent even when nothing is left.
     */
    public void shareToSystem() {
        List<File> files = getCheckedFiles();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (File file : files) {
            if (file.exists()) {
                imageUris.add(Uri.fromFile(file));
            }
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Sends the files only to an installed activity whose class name contains the fixed string. If
     * none matches, nothing happens and no message is shown.
     */
    public void shareToDingTalk() {
        List<File> files = getCheckedFiles();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (File file : files) {
            if (file.exists()) {
                imageUris.add(Uri.fromFile(file));
            }
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        // The query is made before any stream extra is attached. Only the resolved activity's
        // package and class are used from its result.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            boolean hasMatched = false;
            for (ResolveInfo info : resInfo) {
                LogUtils.log("hlb", "测试分享:" + info.activityInfo.name);
                // The first matching entry wins, and the file URIs are attached only at that
                // point.
                if (info.activityInfo.name.contains("com.alibaba.android.rimet.biz.BokuiActivity")) {
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    shareIntent.setPackage(info.activityInfo.packageName);
                    shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    hasMatched = true;
                    break;
                }
            }

            if (hasMatched) {
                startActivity(shareIntent);
            }
        }
    }

    /**
     * Sends copies of the checked files to a fixed component. With no checked files, only a toast
     * is shown.
     */
    public void shareToWeChat() {
        List<File> checkedFiles = getCheckedFiles();
        if (checkedFiles.size() > 10000) {
            Toast toast = Toast.makeText(activity, "分享的图片数量不能大于9", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else if (checkedFiles.size() == 0) {
            Toast toast = Toast.makeText(activity, "请选择要分享的图片", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            // The description extra is sent as an empty string.
            intent.putExtra("Kdescription", "");
            ArrayList<Uri> imageUris = new ArrayList<>();

            // Each file is shared from a copy under external storage "/imageCache2/" named by the
            // text before the first dot, a hash of the path and modified time, plus ".jpg". For
            // example "abc.thumb.png" becomes "abc_<hash>.jpg". An existing copy with that name is
            // reused and not overwritten.
            for (File check : checkedFiles) {
                String path = check.getAbsolutePath();
                String[] pathParts = path.split("\\/");
                String name = pathParts[pathParts.length - 1];
                String[] nameParts = name.split("\\.");
                name = nameParts[0] + "_" + Integer.toHexString((path + check.lastModified()).hashCode());

                File shareFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + name + ".jpg");

                if (shareFile.exists()) {
                    Uri uri = Uri.fromFile(shareFile);
                    imageUris.add(uri);
                } else {
                    // The copy is made before the URI is added, so the target reads the copy and
                    // not the original.
                    FileCopier.copyFile(check.getAbsolutePath(), shareFile.getAbsolutePath(), false);
                    Uri uri = Uri.fromFile(shareFile);
                    imageUris.add(uri);
                }
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(intent);
        }
    }

    /**
     * Works like shareToWeChat but targets a different component. It uses the same copy name, so a
     * file shared both ways reuses one copy.
     */
    public void shareToTimeline() {
        List<File> checkedFiles = getCheckedFiles();
        if (checkedFiles.size() > 10000) {
            Toast toast = Toast.makeText(activity, "分享的图片数量不能大于9", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else if (checkedFiles.size() == 0) {
            Toast toast = Toast.makeText(activity, "请选择要分享的图片", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra("Kdescription", "");

            ArrayList<Uri> imageUris = new ArrayList<>();
            for (File check : checkedFiles) {
                String path = check.getAbsolutePath();
                String[] pathParts = path.split("\\/");
                String name = pathParts[pathParts.length - 1];
                String[] nameParts = name.split("\\.");
                name = nameParts[0] + "_" + Integer.toHexString((path + check.lastModified()).hashCode());

                File shareFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + name + ".jpg");
                if (shareFile.exists()) {
                    Uri uri = Uri.fromFile(shareFile);
                    imageUris.add(uri);
                } else {
                    FileCopier.copyFile(check.getAbsolutePath(), shareFile.getAbsolutePath(), false);
                    Uri uri = Uri.fromFile(shareFile);
                    imageUris.add(uri);
                }
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(intent);
        }
    }

    /**
     * Unlike the other two fixed targets, this shares the original file URIs without copying them
     * and without checking that the files exist.
     */
    public void shareToQQ() {
        List<File> checkedFiles = getCheckedFiles();
        if (checkedFiles.size() > 10000) {
            Toast toast = Toast.makeText(activity, "分享的图片数量不能大于9", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else if (checkedFiles.size() == 0) {
            Toast toast = Toast.makeText(activity, "请选择要分享的图片", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra("Kdescription", "一键分享到QQ");

            ArrayList<Uri> imageUris = new ArrayList<>();
            for (File check : checkedFiles) {
                Uri uri = Uri.fromFile(check);
                imageUris.add(uri);
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(intent);
        }
    }

    /**
     * Flattens allCheckMap into File objects, skipping groups with empty inner maps. The order
     * follows the key sets of allCheckMap and of each inner map, and existence is not checked.
     */
    public List<File> getCheckedFiles() {
        List<File> checkedFiles = new ArrayList<>();
        for (Integer pos : MoApplication.getInstance().allCheckMap.keySet()) {
            Map<Integer, String> picMaps = MoApplication.getInstance().allCheckMap.get(pos);
            Set<Integer> innerKey = picMaps.keySet();

            if (innerKey.size() == 0) {
                continue;
            }

            for (Integer index : innerKey) {
                String path = picMaps.get(index);
                checkedFiles.add(new File(path));
            }
        }

        return checkedFiles;
    }

    /**
     * Handles two local broadcasts: one for the full scan result stored in the cache file, and one
     * for a quick preview list held in AppConstants.
     */
    class CacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The full-scan result is read from the cache file on a pool thread. The list and view
            // updates are posted back to the UI thread.
            if ("local_broadcast_pic".equals(action)) {
                // The views switch to the list at once, before the file has been read.
                if (!loaded) {
                    listView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    ThreadPools.getHeavyPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            File file = new File(MoApplication.getInstance().getCacheDir(), "picCache.txt");
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            BufferedInputStream bis = null;

                            try {
                                FileInputStream fis = new FileInputStream(file);
                                bis = new BufferedInputStream(fis);
                                bos = new ByteArrayOutputStream();
                                int c;

                                while ((c = bis.read()) != -1) {
                                    bos.write(c);
                                }

                            } catch (Exception e) {

                            } finally {
                                if (bis != null) {
                                    try {
                                        bis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            String result = bos.toString();
                            Gson gson = new Gson();
                            List<NinePicBean> parsed = gson.fromJson(result, new TypeToken<List<NinePicBean>>() {
                            }.getType());
                            // Gson returns null for an empty or missing file, which becomes an
                            // empty list here so the empty view shows.
                            final List<NinePicBean> scanned = parsed != null ? parsed : new ArrayList<NinePicBean>();

                            // Recorded indexes are removed from the highest down, exactly as in
                            // loadData.
                            List<Integer> pos = MoApplication.getInstance().grideItemList;

                            for (int i = scanned.size() - 1; i >= 0; i--) {
                                if (pos.contains(i)) {
                                    scanned.remove(i);
                                }
                            }

                            // picList and the adapter are touched only inside this posted
                            // runnable, on the handler's thread.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // This replaces the reference instead of copying into it, so
                                    // adapter.setData must follow.
                                    picList = scanned;

                                    if (picList.size() == 0) {
                                        noCacheLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        noCacheLayout.setVisibility(View.GONE);
                                    }
                                    // On a first run, no adapter exists until a broadcast arrives.
                                    if (adapter == null) {
                                        adapter = new PicAdapter(activity);
                                        adapter.setData(picList);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.setData(picList);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                }
            } else if ("local_broadcast_quick_pic".equals(action)) {
                if (!loaded) {
                    // Copy before clearing the shared list, otherwise the shown list is emptied too
                    picList = new ArrayList<>(AppConstants.QUICK_PIC_LIST);
                    AppConstants.QUICK_PIC_LIST.clear();

                    if (adapter == null) {
                        adapter = new PicAdapter(activity);
                        adapter.setData(picList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(picList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Deletes each path that still exists. The boolean returned by delete is ignored, so a failed
     * delete leaves the file without any report.
     */
    private class DeleteThread extends Thread {
        List<String> paths;

        public DeleteThread(List<String> path) {
            this.paths = path;
        }

        @Override
        public void run() {
            // Thread.run with no Runnable does nothing here; the loop below does the work.
            super.run();

            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Rescans storage on a pool thread and groups the image files by day, newest day first. The
     * groups are written as JSON to picCache.txt, and the shown list is replaced on the main
     * thread.
     */
    public void refreshPics() {
        ThreadPools.getHeavyPool().execute(new Runnable() {
            @Override
            public void run() {
                // The cache file is about to be rewritten from a fresh scan, so indexes recorded
                // against the old file are cleared.
                MoApplication.getInstance().grideItemList.clear();
                // 获取微信图片目录列表
                File picPath = new File(Environment.getExternalStorageDirectory() + "/Tencent/MicroMsg");
                List<File> picDirs = MediaFileFinder.findImageDirs(picPath);

                // 保存搜到的图片文件列表
                List<File> picItems = new ArrayList<>();
                for (File dir : picDirs) {
                    picItems.addAll(MediaFileFinder.listImageFiles(dir.getAbsolutePath()));
                }

                // Files are ordered by comparing their formatted date-time strings, largest string
                // first.
                Collections.sort(picItems, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        File file1 = (File) o1;
                        File file2 = (File) o2;
                        String f1 = DateUtils.formatChineseDateTime(file1.lastModified());
                        String f2 = DateUtils.formatChineseDateTime(file2.lastModified());

                        return f2.compareTo(f1);
                    }
                });

                // Reversed string order makes the day keys iterate from the largest string down.
                Map<String, List<String>> map = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o2.compareTo(o1);
                    }
                });

                // For example, two files from day A and one from day B produce A → [p1, p2] and B
                // → [p3]. The paths inside a day keep the order of the sort above.
                for (File file : picItems) {
                    long time = file.lastModified();
                    String day = DateUtils.formatChineseDate(time);
                    if (map.containsKey(day)) {
                        List<String> path = map.get(day);
                        path.add(file.getAbsolutePath());
                        map.put(day, path);
                    } else {
                        List<String> path = new ArrayList<>();
                        path.add(file.getAbsolutePath());
                        map.put(day, path);
                    }
                }

                final List<NinePicBean> mapSet = new ArrayList<>();
                Set<String> set = map.keySet();

                // This loop only logs the keys; the set is iterated again below.
                for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                    LogUtils.log("hlb", "时间集合:" + it.next());
                }

                // Each day keeps at most 756 paths. A day with 800 files keeps its first 756 after
                // the sort, so its last 44 are dropped. subList returns a view backed by the map's
                // list.
                for (String date : set) {
                    if (map.get(date).size() > 756) {
                        List<String> urls = map.get(date).subList(0, 756);
                        mapSet.add(new NinePicBean(date, urls));
                    } else {
                        mapSet.add(new NinePicBean(date, map.get(date)));
                    }
                }

                Gson gson = new Gson();
                final String result = gson.toJson(mapSet);
                // Any old file is deleted and recreated, then the JSON is written in the default
                // charset. A write failure is only printed, and the UI update below still runs.
                File file = new File(MoApplication.getInstance().getCacheDir(), "picCache.txt");
                if (file.exists()) {
                    file.delete();
                }

                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                byte[] data = result.getBytes();
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(file);
                    try {
                        fos.write(data, 0, data.length);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Both spinners stop whichever one started the refresh.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        swipeLayoutTwo.setRefreshing(false);
                        // picList is refilled in place, so the adapter's reference stays valid
                        // even before setData.
                        picList.clear();
                        picList.addAll(mapSet);

                        if (mapSet.size() == 0) {
                            noCacheLayout.setVisibility(View.VISIBLE);
                        } else {
                            noCacheLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }

                        adapter.setData(picList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Handles TimeoutHolder codes 1, 2, 3, 4 and 6; any other code is ignored.
     */
    @Subscribe
    public void onChangeEvent(TimeoutHolder holder) {
        // Code 1 enters selection mode with all three buttons enabled, then re-derives group and
        // check-all state from allCheckMap.
        if (holder.timeout == 1) {
            LogUtils.log("hlb", "测试事件总线");
            selectMode = 1;
            setMode(2);
            shareView.setTextColor(Color.parseColor("#333333"));
            shareView.setEnabled(true);
            deleteView.setTextColor(Color.parseColor("#333333"));
            deleteView.setEnabled(true);
            selectAllView.setTextColor(Color.parseColor("#333333"));
            selectAllView.setEnabled(true);
            syncSelection();
        } else if (holder.timeout == 2) {
            selectMode = 2;
            bottomLayout.setVisibility(View.GONE);
            shareView.setTextColor(Color.parseColor("#55333333"));
            shareView.setEnabled(false);
            deleteView.setTextColor(Color.parseColor("#55333333"));
            deleteView.setEnabled(false);
            selectAllView.setTextColor(Color.parseColor("#55333333"));
            selectAllView.setEnabled(false);
            MoApplication.getInstance().allCheckMap.clear();
            adapter.notifyDataSetChanged();
        } else if (holder.timeout == 3) {
            List<File> files = getCheckedFiles();
            selectedCount = files.size();
            ((WeChatCacheActivity) getActivity()).checkNumberText.setText("已选择" + selectedCount + "项");
            if (files.size() > 0) {
                shareView.setTextColor(Color.parseColor("#333333"));
                shareView.setEnabled(true);
                deleteView.setTextColor(Color.parseColor("#333333"));
                deleteView.setEnabled(true);
            } else {
                shareView.setTextColor(Color.parseColor("#55333333"));
                shareView.setEnabled(false);
                deleteView.setTextColor(Color.parseColor("#55333333"));
                deleteView.setEnabled(false);
            }
            LogUtils.log("hlb", "测试选中的图片:" + files.size());

            // The detail button is enabled only for exactly one checked file, because
            // showFileDetail shows just the first checked file.
            if (files.size() == 1) {
                selectAllView.setEnabled(true);
                selectAllView.setTextColor(Color.parseColor("#333333"));
            } else {
                selectAllView.setEnabled(false);
                selectAllView.setTextColor(Color.parseColor("#55333333"));
            }
            syncSelection();
        } else if (holder.timeout == 4) {
            refreshSelectState();
        } else if (holder.timeout == 6) {
            selectMode = 1;
            setMode(2);
            shareView.setTextColor(Color.parseColor("#55333333"));
            shareView.setEnabled(false);
            deleteView.setTextColor(Color.parseColor("#55333333"));
            deleteView.setEnabled(false);
            selectAllView.setTextColor(Color.parseColor("#55333333"));
            selectAllView.setEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * VdsAgent.onClick runs first for every click. The tv_cache_pic_all button opens the file
     * detail dialog.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_cache_pic_all:// 文件详情
                showFileDetail();
                break;

            case R.id.tv_cache_pic_share:
                showShareMenu();
                break;

            case R.id.tv_cache_pic_delete:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Binds each NinePicBean group to a nine-grid row with a day label and a group check icon. Its
     * check clicks write to allCheckMap and post code 3 so the fragment recounts.
     */
    public class PicAdapter extends BaseAdapter {
        List<NinePicBean> data;
        protected LayoutInflater inflater;
        private Context context;

        public PicAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Treats a null list as empty, so the adapter can be attached before any data is set.
         */
        private int safeSize(List list) {
            if (list == null || list.size() == 0) {
                return 0;
            }

            return list.size();
        }

        /**
         * Keeps the reference it is given without copying it; callers pass picList.
         */
        public void setData(List<NinePicBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return safeSize(data);
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ItemHolder stored in each view's tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;

            if (convertView != null && convertView.getTag() != null) {
                holder = (ItemHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_nine_grid, parent, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            }

            // The grid receives its row position and url list on every bind, because recycled rows
            // may have shown another group.
            holder.gridLayout.setIsShowAll(true);
            holder.gridLayout.setFileType("pic");
            holder.gridLayout.setPosition(position);
            holder.gridLayout.setUrlList(data.get(position).urlList);
            // The stored day string is converted to a relative-day label for display.
            holder.timeView.setText(DateUtils.getRelativeDay(data.get(position).time));
            LogUtils.log("hlb", "测试集合:" + checkedPositions.size());
            // Mode 1 expands the grid and shows the icon, pressed only when the group is in
            // checkedPositions. Mode 2 collapses the grid and hides the icon.
            if (selectMode == 1) {
                holder.gridLayout.setDevelop("open");
                holder.checkView.setVisibility(View.VISIBLE);
                if (checkedPositions.contains(position)) {
                    holder.checkView.setImageResource(R.drawable.select_check_press);
                } else {
                    holder.checkView.setImageResource(R.drawable.select_check_normal);
                }
            } else if (selectMode == 2) {
                holder.gridLayout.setDevelop("close");
                holder.checkView.setVisibility(View.GONE);
            }
            final ItemHolder itemHolder = holder;
            // The listener is set again on every bind so that it uses this bind's position and not
            // a recycled row's.
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Unchecking stores an empty inner map instead of removing the key, which is
                    // the form getCheckedFiles and syncSelection treat as unchecked.
                    if (checkedPositions.contains(position)) {
                        checkedPositions.remove((Integer) position);
                        itemHolder.checkView.setImageResource(R.drawable.select_check_normal);
                        Map<Integer, String> mapPos = new HashMap<>();
                        MoApplication.getInstance().allCheckMap.put(position, mapPos);
                        EventBus.getDefault().post(new TimeoutHolder(3));
                        adapter.notifyDataSetChanged();
                    } else {
                        // Checking stores every url of the group keyed by its index, the same form
                        // refreshSelectState builds for check-all.
                        checkedPositions.add(position);
                        itemHolder.checkView.setImageResource(R.drawable.select_check_press);
                        List<String> list = picList.get(position).urlList;
                        Map<Integer, String> mapPos = new HashMap<>();
                        for (int j = 0; j < list.size(); j++) {
                            mapPos.put(j, list.get(j));
                        }
                        MoApplication.getInstance().allCheckMap.put(position, mapPos);
                        EventBus.getDefault().post(new TimeoutHolder(3));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the three child views of a row so that recycled rows skip findViewById.
         */
        private class ItemHolder {
            NineGridTestLayout gridLayout;
            TextView timeView;
            ImageView checkView;

            public ItemHolder(View view) {
                gridLayout = (NineGridTestLayout) view.findViewById(R.id.layout_nine_grid);
                timeView = (TextView) view.findViewById(R.id.tv_time);
                checkView = (ImageView) view.findViewById(R.id.iv_check_all);
            }
        }
    }

    /**
     * Unregisters the broadcast receiver and the EventBus subscription before the superclass
     * teardown.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Removes images from one group in response to IndexedItemsHolder. Only the in-memory list and
     * grideItemList change; no file is touched here.
     */
    @Subscribe
    public void onMessagEvent(IndexedItemsHolder holder) {
        LogUtils.log("hlb", "删除图片:" + holder.getItems().size());
        List<Integer> items = holder.getItems();

        // An empty item list leaves everything unchanged.
        if (items.size() == 0) {
            return;
        }

        NinePicBean oldBean = picList.get(holder.getIndex());
        List<String> oldList = oldBean.urlList;
        String day = oldBean.time;

        // Each item is used as an index through remove(int), not as a value, and the removals run
        // in the order the items are given.
        for (Integer p : items) {
            oldList.remove(p.intValue());
        }

        if (oldList.size() != 0) {
            NinePicBean newBean = new NinePicBean(day, oldList);
            picList.set(holder.getIndex(), newBean);
            adapter.setData(picList);
            adapter.notifyDataSetChanged();
        } else {
            // Unlike deleteSelected, the live grideItemList is passed to toCachedPosition, and the
            // group is then removed from picList immediately.
            MoApplication.getInstance().grideItemList.add(CommonUtils.toCachedPosition(MoApplication.getInstance().grideItemList, holder.getIndex()));
            picList.remove(holder.getIndex());
            adapter.setData(picList);
            adapter.notifyDataSetChanged();
        }

        // The empty view shows only when the last group is gone.
        if (picList.size() == 0) {
            noCacheLayout.setVisibility(View.VISIBLE);
        } else {
            noCacheLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The main layout's spinner is started here, and refreshPics stops it when the rescan
     * finishes.
     */
    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(true);
        refreshPics();
    }
}
