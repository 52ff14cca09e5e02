/*
 * Lists large image files found under the QQ disk-cache directory, grouped into one row per
 * modification date, and lets the user check, inspect, share or delete them. A background scan in
 * scanCacheAsync writes the grouped list as JSON to qq_picCache.txt in the app cache directory.
 * loadData reads that file at once when the scan preference is set, and otherwise waits for a
 * local broadcast whose receiver reads it or takes a ready-made list. Check state lives in
 * MoApplication.allCheckMap as row position to (file index to path), and is shared with PicAdapter
 * and the parent QQCacheActivity. Changes arrive as EventBus RetryHolder codes, so loadData must
 * run first: it registers the fragment and creates the lists and dialog that the other methods
 * use.
 */
package com.veltaria.mo.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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

import com.veltaria.mo.R;
import com.veltaria.mo.activity.QQCacheActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.event.IndexedItemsHolder;
import com.veltaria.mo.event.RetryHolder;
import com.veltaria.mo.dto.bean.NinePicBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.FileCopier;
import com.veltaria.mo.utils.FileScanner;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.view.NineGridQQLayout;
import com.veltaria.mo.view.OptionPickerDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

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
 * Must be hosted by QQCacheActivity, because several methods cast getActivity() to it to update
 * the selection count, the check image and the allChecked flag.
 */
public class QQPicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Bound to the looper of the thread that builds the fragment; scanCacheAsync posts its result
     * through it, so picBeans and the views change only on that thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Bound the same way as uiHandler; CacheReceiver uses it to hand the list it parsed on a pool
     * thread back for display.
     */
    private Handler adapterHandler = new Handler();
    /**
     * Created and registered only when the scan preference is false; it stays null on the other
     * path.
     */
    private CacheReceiver receiver;
    private IntentFilter filter;
    /**
     * Set true only when loadData has read the cache file itself; while it is false, either
     * broadcast may replace the list.
     */
    private boolean dataLoaded;
    private ListView listView;
    private ProgressBar loadingBar;
    /**
     * Recomputed on every scroll callback and used only to enable or disable the pull-to-refresh
     * on the list.
     */
    private boolean atTop;
    private SwipeRefreshLayout refreshLayout, emptyRefreshLayout;
    private RelativeLayout noCacheLayout;
    private PicAdapter adapter;
    /**
     * One NinePicBean per date, each holding a time key and the paths for that date. The adapter
     * is given this same instance, so in-place edits show after notifyDataSetChanged, while a new
     * list needs setData again.
     */
    private List<NinePicBean> picBeans;
    private Gson gson;
    /**
     * Row positions whose every file is checked; getView uses it to pick the pressed or normal
     * check icon.
     */
    private List<Integer> selectedPositions;
    private TextView shareButton, deleteButton, selectAllButton;
    /**
     * Read by getView: 1 shows the check icons and sets the grid to "open", 2 hides them and sets
     * it to "close", and 0, as loadData sets, matches neither. It is separate from the argument of
     * setMode, and callers set both.
     */
    private int mode;
    private LinearLayout bottomBar;
    private ShareDialog sharePopup;
    /**
     * Total of checked files, recomputed only when event code 3 arrives.
     */
    private int selectedCount;

    @Override
    public View createView() {
        // Only finds the views; all listeners and data are set up later in loadData, which needs
        // these fields to be non-null.
        View view = View.inflate(activity, R.layout.fragment_cache_pic, null);
        listView = (ListView) view.findViewById(R.id.lv_cache_pic);
        loadingBar = (ProgressBar) view.findViewById(R.id.pic_loading);
        noCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
        emptyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
        deleteButton = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
        shareButton = (TextView) view.findViewById(R.id.tv_cache_pic_share);
        selectAllButton = (TextView) view.findViewById(R.id.tv_cache_pic_all);
        return view;
    }

    @Override
    public void loadData() {
        // Selection list, share dialog and Gson are created before anything else so that events
        // and later scans find them; the EventBus registration made here is undone in onDestroy.
        selectedPositions = new ArrayList<>();
        sharePopup = new ShareDialog(getActivity()).build();
        gson = new Gson();
        setupSwipeRefresh();
        mode = 0;
        EventBus.getDefault().register(this);
        loadingBar.setVisibility(View.VISIBLE);
        dataLoaded = false;
        // With the preference set, the cached scan file is read synchronously on the calling
        // thread; without it, the fragment registers for the two broadcasts and waits.
        boolean QQPicCache = (boolean) SpUtils.getPref(getActivity(), "scan_QQ_cache_pic", false);
        if (QQPicCache) {
            listView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            File picFile = new File(activity.getCacheDir(), "qq_picCache.txt");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(picFile));
                int len = 0;
                // Copies the file into memory one byte at a time; the buffered stream keeps each
                // read from going to the file, but the whole file must fit in memory.
                while (-1 != (len = in.read())) {
                    baos.write(len);
                }
            } catch (Exception e) {
                // 读取失败时使用已读取的内容
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            String data;
            // toString decodes with the platform default charset, which matches json.getBytes() in
            // scanCacheAsync, the call that writes this file.
            data = baos.toString();
            Gson gson = new Gson();
            try {
                picBeans = gson.fromJson(data, new TypeToken<List<NinePicBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                // Unreadable or malformed JSON leaves picBeans null, as a missing file does. Both
                // are taken as an empty list, so the empty view and its pull-to-refresh show.
                picBeans = null;
            }
            if (picBeans == null) {
                picBeans = new ArrayList<>();
            }
            if (picBeans != null) {
                // Rows emptied earlier are recorded by their index in the cached file. Walking
                // from the end keeps an earlier removal from shifting indexes not yet tested: with
                // rows 0 to 4 and recorded [1, 3], rows 3 and 1 go and rows 0, 2 and 4 remain.
                List<Integer> gridItemPositions = MoApplication.getInstance().grideQQPicItemList;
                for (int i = picBeans.size() - 1; i >= 0; i--) {
                    if (gridItemPositions.contains(i)) {
                        picBeans.remove(i);
                    }
                }
                if (picBeans.size() == 0) {
                    noCacheLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noCacheLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                dataLoaded = true;
                // On this path the adapter is created here; on the broadcast path CacheReceiver
                // creates it on first use.
                adapter = new PicAdapter(activity);
                adapter.setData(picBeans);
                listView.setAdapter(adapter);
            }
        } else {
            receiver = new CacheReceiver();
            filter = new IntentFilter();
            filter.addAction("local_broadcast_qq_pic");
            filter.addAction("local_broadcast_qq_quick_pic");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
        // Adds 30dp of blank, non-clickable space below the last row. ListView keeps it outside
        // PicAdapter, so getCount and the positions PicAdapter sees are unaffected.
        int footHeight = DensityUtils.dpToPx(activity, 30.0F);
        View footerView = new View(activity);
        footerView.setEnabled(false);
        footerView.setMinimumWidth(1);
        footerView.setMinimumHeight(footHeight);
        listView.addFooterView(footerView);
        setupListeners();
    }

    /**
     * Wires the bottom buttons to onClick and ties the list's pull-to-refresh to its scroll
     * position.
     */
    private void setupListeners() {
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // All three bottom buttons start disabled and pale; the RetryHolder handlers enable them
        // according to how many files are checked.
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
                atTop = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean isListViewFirstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // The first child's top must equal exactly 10dp in pixels, so the pull gesture
                    // is enabled only while the list rests at that offset with row 0 showing.
                    boolean isListViewStartAtTop = listView.getChildAt(0).getTop() == DensityUtils.dpToPx(getActivity(), 10.0F);
                    atTop = isListViewFirstItemVisible && isListViewStartAtTop;
                }
                // Disabling the layout away from the top lets upward scrolling move the list
                // instead of starting a refresh.
                refreshLayout.setEnabled(atTop);
            }
        });

    }

    /**
     * Both refresh layouts end in scanCacheAsync; the list's layout goes through onRefresh, the
     * second through the inline listener, and the scan stops both spinners when it posts its
     * result.
     */
    private void setupSwipeRefresh() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        emptyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.d("cache", "empty图片的下拉刷新");
                emptyRefreshLayout.setRefreshing(true);
                scanCacheAsync();
            }
        });
        emptyRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Registers one callback per share target, keyed 1 to 5 in ShareDialog. Each callback shares
     * first and then calls refreshAfterChange, because the share methods read allCheckMap and
     * refreshAfterChange clears it.
     */
    private void showShareMenu() {
        sharePopup.setCallback(new ShareDialog.ShareCallback() {
                                   @Override
                                   public void onShare() {
                                       shareToWeChatMoments();
                                       refreshAfterChange();
                                   }
                               }
                , 1).setCallback(new ShareDialog.ShareCallback() {
                                     @Override
                                     public void onShare() {
                                         shareToWeChatFriends();
                                         refreshAfterChange();
                                     }
                                 }
                , 2).setCallback(new ShareDialog.ShareCallback() {
                                     @Override
                                     public void onShare() {
                                         shareToQQ();
                                         refreshAfterChange();
                                     }
                                 }
                , 3).setCallback(new ShareDialog.ShareCallback() {
                                     @Override
                                     public void onShare() {
                                         shareToDingTalk();
                                         refreshAfterChange();
                                     }
                                 }
                , 4).setCallback(new ShareDialog.ShareCallback() {
                                     @Override
                                     public void onShare() {
                                         shareToOthers();
                                         refreshAfterChange();
                                     }
                                 }
                , 5).
                show();
        // The moments row is enabled or disabled after show(), on the dialog already on screen:
        // more than nine checked files disable it, nine or fewer enable it.
        List<File> selectedFiles = getCheckedFiles();
        if (selectedFiles.size() > 9) {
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
     * Removes every checked file from its row, records rows left with no files, starts the file
     * deletion, and drops those rows from picBeans.
     */
    private void deleteSelected() {
        List<String> deleteList = new ArrayList<>();
        // beans and picBeans are the same list, so reads through one see writes through the other.
        List<NinePicBean> beans = picBeans;
        LogUtils.d("cache", "删除数据position:原数据集合:" + picBeans.size());
        List<Integer> deletedItemPositions = new ArrayList<>();
        // A copy taken before this loop adds anything, so every key is converted against the same
        // earlier state, unaffected by entries added during the loop.
        List<Integer> removedBefore = new ArrayList<>(MoApplication.getInstance().grideQQPicItemList);
        for (Integer key : MoApplication.getInstance().allCheckMap.keySet()) {
            Map<Integer, String> fileMap = MoApplication.getInstance().allCheckMap.get(key);
            Set<Integer> fileKeys = fileMap.keySet();
            // Rows whose map is empty, as left by unchecking a row or clearing the selection, are
            // skipped.
            if (fileKeys.size() != 0) {
                NinePicBean pic = beans.get(key);
                // urlList is the bean's own list, so the removals edit it in place before a new
                // bean with the same time and the shortened list replaces the row.
                List<String> urlList = pic.urlList;
                String time = pic.time;
                // Example: row 2 holds [a, b, c] with {0: a, 2: c} checked; a and c go to
                // deleteList, the row becomes [b], and it stays. Had all three been checked, the
                // row would be recorded as deleted.
                for (Integer fileKey : fileKeys) {
                    String url = fileMap.get(fileKey);
                    deleteList.add(url);
                    urlList.remove(url);
                }
                if (urlList.size() != 0) {
                    NinePicBean qqPic = new NinePicBean(time, urlList);
                    picBeans.set(key, qqPic);
                } else {
                    // The emptied row is stored in cached-file terms via
                    // CommonUtils.toCachedPosition, so later reads of the file filter it out.
                    MoApplication.getInstance().grideQQPicItemList.add(CommonUtils.toCachedPosition(removedBefore, key));
                    LogUtils.d("cache", "删除数据position:保存的删除条目:" + key + "集合大小:" + MoApplication.getInstance().grideQQPicItemList.size());
                    deletedItemPositions.add(key);
                }
            }
        }
        //启动删除线程
        DeleteThread deleteThread = new DeleteThread(deleteList);
        // Files are deleted on their own thread; the rows below are updated at once without
        // waiting for it.
        deleteThread.start();
        // Keeps the recorded indexes in ascending order after this delete has appended to them.
        Collections.sort(MoApplication.getInstance().grideQQPicItemList);
        // Removed from the highest index down so that each removal leaves the lower indexes still
        // to test in place.
        for (int i = picBeans.size() - 1; i >= 0; i--) {
            if (deletedItemPositions.contains(i)) {
                picBeans.remove(i);
            }
        }
        // Only the empty view is toggled here; listView visibility is left as it is.
        if (picBeans.size() == 0) {
            noCacheLayout.setVisibility(View.VISIBLE);
        } else {
            noCacheLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setMode(1) clears the selection, hides the bottom bar and reports mode 1 with count 0 to the
     * activity; the field is then set to 2 so getView hides the check icons on the redraw.
     */
    private void refreshAfterChange() {
        setMode(1);
        adapter.setData(picBeans);
        mode = 2;
        MoApplication.getInstance().allCheckMap.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows name, path, size, time and pixel size of the first checked file only. Event code 3
     * enables the button that opens this only when exactly one file is checked.
     */
    private void showImageDetail() {
        List<File> selectedFiles = getCheckedFiles();
        if (selectedFiles.size() != 0) {
            String filePath = selectedFiles.get(0).getAbsolutePath();
            // The last segment after "/" is the file name, the same text as File.getName for an
            // absolute path.
            String[] splitFile = filePath.split("\\/");
            String fileName = splitFile[splitFile.length - 1];
            File selectFile = new File(filePath);
            String fileSize = CommonUtils.formatFileSize(selectFile.length());
            String fileTime = DateUtils.formatSlashDateTime(selectFile.lastModified());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            //只读取图片尺寸
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            // If the file cannot be decoded, BitmapFactory leaves outWidth and outHeight at -1,
            // and the dialog shows "-1 × -1".
            int height = opts.outHeight;
            int width = opts.outWidth;
            OptionPickerDialog selectDialog = new OptionPickerDialog(activity, R.layout.dialog_detail_file, new int[]{R.id.btn_imag_detail});
            selectDialog.show();
            // Confirming the dialog resets the selection and leaves check mode through
            // refreshAfterChange.
            selectDialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
                @Override
                public void onSelected(OptionPickerDialog optionDialog, View optionView) {
                    refreshAfterChange();
                }
            });
            TextView imageTitle = (TextView) selectDialog.findViewById(R.id.tv_img_title);
            TextView imagePath = (TextView) selectDialog.findViewById(R.id.tv_img_location);
            TextView imageSize = (TextView) selectDialog.findViewById(R.id.tv_img_size);
            TextView imageTime = (TextView) selectDialog.findViewById(R.id.tv_img_time);
            TextView imageRatio = (TextView) selectDialog.findViewById(R.id.tv_img_ratio);
            imageTitle.setText("" + fileName);
            imagePath.setText("" + filePath);
            imageSize.setText("" + fileSize);
            imageTime.setText("" + fileTime);
            imageRatio.setText("" + width + " × " + height);
        }

    }

    /**
     * Acts on the activity's allChecked flag as it stands when event code 4 arrives: false clears
     * every check, true checks every file of every row.
     */
    private void toggleSelectAll() {
        QQCacheActivity parentActivity = (QQCacheActivity) getActivity();
        boolean isAllChecked = parentActivity.allChecked;
        //未全选时,清空所有选择
        if (!isAllChecked) {
            // Each row keeps a key with an empty map, so the rows stay known to syncCheckState
            // while getCheckedFiles returns nothing.
            parentActivity.checkNumberText.setText("已选择0项");
            MoApplication.getInstance().allCheckMap.clear();
            selectedPositions.clear();
            for (int i = 0; i < picBeans.size(); i++) {
                Map<Integer, String> checkMap = new HashMap<>();
                MoApplication.getInstance().allCheckMap.put(i, checkMap);
            }
            //设置按钮的禁用样式(淡色)
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            adapter.notifyDataSetChanged();
        } else {
            //全选时,选中所有条目
            selectedPositions.clear();
            MoApplication.getInstance().allCheckMap.clear();
            //把所有条目的position保存起来
            for (int i = 0; i < picBeans.size(); i++) {
                selectedPositions.add(i);
                // Maps each file index in the row to its path, marking the whole row checked.
                List<String> urlList = picBeans.get(i).urlList;
                Map<Integer, String> noMap = new HashMap<>();
                for (int j = 0; j < urlList.size(); j++) {
                    noMap.put(j, urlList.get(j));
                }
                MoApplication.getInstance().allCheckMap.put(i, noMap);
            }
            //检查选择的计数
            int selectedCount = getCheckedFiles().size();
            // The count is zero only when every row has no files, since every file of every row
            // was just added.
            if (selectedCount == 0) {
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
                // The detail button stays disabled while everything is checked, even with files
                // present.
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
                selectAllButton.setEnabled(false);
            }
            adapter.notifyDataSetChanged();
            parentActivity.checkNumberText.setText("已选择" + selectedCount + "项");
        }
    }

    /**
     * Argument 1 leaves check mode: clears the selection, hides the bottom bar and reports (1, 0)
     * to the activity. Argument 2 enters it: shows the bar and reports (2, 1). Other values do
     * nothing, and the field mode is not touched here.
     */
    public void setMode(int newMode) {
        if (newMode == 1) {
            MoApplication.getInstance().allCheckMap.clear();
            selectedPositions.clear();
            bottomBar.setVisibility(View.GONE);
            QQCacheActivity parentActivity = (QQCacheActivity) getActivity();
            parentActivity.updateSelectionMode(1, 0);
            //设置按钮的禁用样式(淡色)
            shareButton.setTextColor(Color.parseColor("#55333333"));
            shareButton.setEnabled(false);
            deleteButton.setTextColor(Color.parseColor("#55333333"));
            deleteButton.setEnabled(false);
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
        } else if (newMode == 2) {
            //设置全选按钮的禁用状态
            selectAllButton.setTextColor(Color.parseColor("#55333333"));
            selectAllButton.setEnabled(false);
            selectedPositions.clear();
            bottomBar.setVisibility(View.VISIBLE);
            QQCacheActivity parentActivity = (QQCacheActivity) getActivity();
            parentActivity.updateSelectionMode(2, 1);
        }
    }

    /**
     * Sends a single image to a WeChat chat through the SDK as an emoji object, with a 50x50
     * thumbnail. A file that does not decode is not sent; it stays, as it is QQ's own cache.
     */
    public void shareEmojiToWeChat(File file, String fileName) {
        // A missing file produces no message and no request.
        if (file.exists()) {
            Bitmap bit = BitmapFactory.decodeFile(file.toString());
            if (bit == null) {
                CommonUtils.showToast(getActivity(), "图片损坏");
                return;
            }
            WXEmojiObject emoji = new WXEmojiObject();
            emoji.setEmojiPath(file.getAbsolutePath());
            WXMediaMessage msg = new WXMediaMessage(emoji);
            msg.mediaObject = emoji;
            // 设置缩略图
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bit, 50, 50, true);
            msg.setThumbImage(thumbBitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // WXSceneSession sends to a chat rather than to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // With "img" the transaction is "img" followed by the current time in milliseconds.
            req.transaction = generateTransaction(fileName);
            // wxApi belongs to the parent activity; the returned flag is only logged.
            boolean send_flag = ((QQCacheActivity) getActivity()).wxApi.sendReq(req);
            LogUtils.d("ShowImageWebView", "分享结果:" + send_flag);
        }
    }

    /**
     * Prefixes the current time in milliseconds with the given text; null gives the digits alone.
     */
    private static String generateTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Sends every checked file that still exists as file URIs with a multiple-image send intent
     * and lets the system resolve the target; missing files are skipped.
     */
    public void shareToOthers() {
        List<File> fileList = getCheckedFiles();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (File file : fileList) {
            if (file.exists()) {
                Uri imgUri = Uri.fromFile(file);
                imageUris.add(imgUri);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Sends the checked files only to an installed activity whose class name contains the
     * hard-coded entry name; missing files are left out.
     */
    public void shareToDingTalk() {
        List<File> fileList = getCheckedFiles();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (File file : fileList) {
            if (file.exists()) {
                Uri imgUri = Uri.fromFile(file);
                imageUris.add(imgUri);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // Lists every activity that accepts a multiple-image send; the stream extra is added only
        // once a match is found.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            boolean hasSupport = false;
            for (ResolveInfo resolveInfo : resInfo) {
                LogUtils.d("cache", "测试分享:" + resolveInfo.activityInfo.name);
                // The first matching activity wins; setting package and class makes the intent
                // explicit, so only that activity receives it.
                if (resolveInfo.activityInfo.name.contains("com.alibaba.android.rimet.biz.BokuiActivity")) {   // 钉钉的特定入口
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    hasSupport = true;
                    break;
                }
            }
            // With no match, or with no activity at all, the method returns without any message.
            if (!hasSupport) {
                return;
            }
            startActivity(intent);
        }
    }

    /**
     * The OK button deletes, dismisses and resets; the cancel button only dismisses.
     * deleteSelected must run before refreshAfterChange, which clears the allCheckMap it reads.
     */
    public void confirmDelete() {
        final PermissionDialog dialog = new PermissionDialog(activity);
        dialog.showAtBottom();
        dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Passes the click to VdsAgent first, as every click handler here does, then
                // deletes.
                deleteSelected();
                dialog.dismiss();
                refreshAfterChange();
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

    /**
     * A single checked file goes through the WeChat SDK as an emoji message; any other count uses
     * an explicit intent to a fixed activity.
     */
    public void shareToWeChatFriends() {
        List<File> fileList = getCheckedFiles();
        if (fileList.size() == 1) {
            File file = fileList.get(0);
            shareEmojiToWeChat(file, "img");
        } else {
            Intent intentImage = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intentImage.setComponent(comp);
            intentImage.setAction(Intent.ACTION_SEND_MULTIPLE);
            intentImage.setType("image/*");
            intentImage.putExtra("Kdescription", "");
            ArrayList<Uri> imageUris = new ArrayList<>();
            for (File file : fileList) {
                String[] splitFile = file.getAbsolutePath().split("\\/");
                String fileName = splitFile[splitFile.length - 1];
                String[] splitImage = fileName.split("\\.");
                // Keeps the text before the first dot plus a hash of the path and modified time,
                // and copies the file to /imageCache2/<name>.jpg on external storage. An existing
                // copy with that name is reused.
                String simpleName = splitImage[0] + "_" + Integer.toHexString((file.getAbsolutePath() + file.lastModified()).hashCode());
                File newFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + simpleName + ".jpg");
                if (newFile.exists()) {
                    Uri imgUri = Uri.fromFile(newFile);
                    imageUris.add(imgUri);
                } else {
                    // The copy is made synchronously on the calling thread before the intent is
                    // sent, so many or large files delay the share.
                    FileCopier.copyFile(file.getAbsolutePath(), newFile.getAbsolutePath(), false);
                    Uri imgUri = Uri.fromFile(newFile);
                    imageUris.add(imgUri);
                }
            }
            intentImage.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(intentImage);
        }
    }

    /**
     * Always sends copies in imageCache2, with no single-file case; the nine-image limit is
     * enforced only by showShareMenu disabling this row.
     */
    public void shareToWeChatMoments() {
        List<File> fileList = getCheckedFiles();
        Intent intentImage = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intentImage.setComponent(comp);
        intentImage.setAction(Intent.ACTION_SEND_MULTIPLE);
        intentImage.setType("image/*");
        intentImage.putExtra("Kdescription", "");
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (File file : fileList) {
            String[] splitFile = file.getAbsolutePath().split("\\/");
            String fileName = splitFile[splitFile.length - 1];
            String[] splitImage = fileName.split("\\.");
            // Example: "/x/IMG.a.png" splits to "IMG.a.png" and then "IMG", so the copy is
            // imageCache2/IMG_ followed by the hex hash and ".jpg". A newer modified time gives a
            // new hash and so a new copy.
            String simpleName = splitImage[0] + "_" + Integer.toHexString((file.getAbsolutePath() + file.lastModified()).hashCode());
            File newFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + simpleName + ".jpg");
            if (newFile.exists()) {
                Uri imgUri = Uri.fromFile(newFile);
                imageUris.add(imgUri);
            } else {
                FileCopier.copyFile(file.getAbsolutePath(), newFile.getAbsolutePath(), false);
                Uri imgUri = Uri.fromFile(newFile);
                imageUris.add(imgUri);
            }
        }
        intentImage.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(intentImage);
    }

    /**
     * Unlike the WeChat paths, this sends the original files' URIs, with no copy and no existence
     * check.
     */
    public void shareToQQ() {
        List<File> fileList = getCheckedFiles();
        Intent intentImage = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intentImage.setComponent(comp);
        intentImage.setAction(Intent.ACTION_SEND_MULTIPLE);
        intentImage.setType("image/*");
        intentImage.putExtra("Kdescription", "一键分享到QQ");
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (File file : fileList) {
            Uri imgUri = Uri.fromFile(file);
            imageUris.add(imgUri);
        }
        intentImage.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(intentImage);
    }

    /**
     * Flattens every row's inner map into files; rows with empty maps add nothing, so the size
     * equals the number of checked files.
     */
    public List<File> getCheckedFiles() {
        List<File> fileList = new ArrayList<>();
        for (Integer key : MoApplication.getInstance().allCheckMap.keySet()) {
            Map<Integer, String> url = MoApplication.getInstance().allCheckMap.get(key);
            Set<Integer> set = url.keySet();
            if (set.size() != 0) {
                for (Integer k : set) {
                    fileList.add(new File(url.get(k)));
                }
            }
        }
        return fileList;
    }

    /**
     * Reconciles the per-row icons with allCheckMap after a change, then sets the activity's
     * all-checked flag and image. Rows with no key in allCheckMap are not examined.
     */
    public void syncCheckState() {
        QQCacheActivity parentActivity = (QQCacheActivity) getActivity();
        int total = 0;
        for (int i = 0; i < picBeans.size(); i++) {
            if (MoApplication.getInstance().allCheckMap.containsKey(i)) {
                List<String> allFiles = picBeans.get(i).urlList;
                Map<Integer, String> selectedFiles = MoApplication.getInstance().allCheckMap.get(i);
                total = total + allFiles.size();
                //条目里的文件数和选中数相等,则该条目选中
                if (allFiles.size() == selectedFiles.size()) {
                    if (!selectedPositions.contains(i)) {
                        selectedPositions.add(i);
                    }
                    LogUtils.i("cache", "测试条目-选定了整个条目:" + selectedPositions.size());
                } else {
                    //不全等则去除该条目
                    if (selectedPositions.contains(i)) {
                        selectedPositions.remove(Integer.valueOf(i));
                    }
                    // Any partly checked row clears the flag at once; the total check below sets
                    // the final value either way.
                    parentActivity.allChecked = false;
                    parentActivity.checkImage.setImageResource(R.drawable.select_check_normal);
                }
            }
        }
        //全选
        if (getCheckedFiles().size() == countAllUrls()) {
            parentActivity.allChecked = true;
            parentActivity.checkImage.setImageResource(R.drawable.select_check_press);
            LogUtils.i("cache", "测试条目-选定了全部:" + total);
        } else {
            parentActivity.allChecked = false;
            parentActivity.checkImage.setImageResource(R.drawable.select_check_normal);
        }
        LogUtils.i("cache", "测试条目-刷新数据:" + total);
        // total is only logged; the redraw picks up the new selectedPositions.
        adapter.notifyDataSetChanged();
    }

    /**
     * Total of files across all rows, used as the target count for the all-checked test.
     */
    public int countAllUrls() {
        int sum = 0;
        for (NinePicBean bean : picBeans) {
            sum = sum + bean.urlList.size();
        }
        return sum;
    }

    public void scanCacheAsync() {
        // Runs on the heavy pool so the disk walk and file write stay off the main thread; the
        // result comes back through uiHandler.
        ThreadPools.getHeavyPool().execute(new Runnable() {
            @Override
            public void run() {
                //扫描前清理被删除的条目
                MoApplication.getInstance().grideQQPicItemList.clear();
                String qqPath = new File(Environment.getExternalStorageDirectory() + "/Tencent/MobileQQ/diskcache").getAbsolutePath();
                List<File> bigImage = FileScanner.listLargeFiles(qqPath);
                // Compares the formatted date-time strings in reverse, so later strings come
                // first. Collections.sort is stable, so files with equal strings keep the
                // scanner's order.
                Collections.sort(bigImage, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        String left = DateUtils.formatChineseDateTime(lhs.lastModified());
                        String right = DateUtils.formatChineseDateTime(rhs.lastModified());
                        return right.compareTo(left);
                    }
                });
                // The reversed comparator makes the map iterate date keys in descending string
                // order; each key's paths stay in the order of the sorted file list.
                Map<String, List<String>> fileMap = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o2.compareTo(o1);
                    }
                });
                for (File file : bigImage) {
                    String date = DateUtils.formatChineseDate(file.lastModified());
                    // Example: two files on one date and one on another give two keys, with lists
                    // of two paths and one path.
                    if (fileMap.containsKey(date)) {
                        List<String> paths = fileMap.get(date);
                        paths.add(file.getAbsolutePath());
                        fileMap.put(date, paths);
                    } else {
                        List<String> paths = new ArrayList<>();
                        paths.add(file.getAbsolutePath());
                        fileMap.put(date, paths);
                    }
                }
                final List<NinePicBean> picList = new ArrayList<>();
                Set<String> keys = fileMap.keySet();
                // This iterator only logs the keys; the rows are built by the loop below.
                Iterator<String> test = keys.iterator();
                while (test.hasNext()) {
                    LogUtils.d("cache", "时间集合:" + test.next());
                }
                for (String key : keys) {
                    NinePicBean picBean = new NinePicBean(key, fileMap.get(key));
                    picList.add(picBean);
                }
                // Uses the gson field created in loadData, so a scan needs loadData to have run.
                String json = gson.toJson(picList);
                File picFile = new File(MoApplication.getInstance().getCacheDir(), "qq_picCache.txt");
                // The old file is deleted and recreated before writing. An empty file parses to
                // null in Gson, which both readers turn into an empty list.
                if (picFile.exists()) {
                    picFile.delete();
                }
                try {
                    picFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Encodes with the platform default charset, the same one baos.toString uses when
                // the file is read.
                byte[] buffer = json.getBytes();
                FileOutputStream out;
                try {
                    out = new FileOutputStream(picFile);
                    try {
                        out.write(buffer, 0, buffer.length);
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
                // Back on uiHandler's thread: stops both spinners and replaces picBeans' contents
                // in place, so the adapter keeps the same list instance.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        emptyRefreshLayout.setRefreshing(false);
                        picBeans.clear();
                        picBeans.addAll(picList);
                        if (picList.size() == 0) {
                            noCacheLayout.setVisibility(View.VISIBLE);
                        } else {
                            noCacheLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        adapter.setData(picBeans);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * RetryHolder codes: 1 enters check mode with the buttons enabled, 2 leaves it, 3 follows a
     * check change, 4 toggles select-all, 6 enters check mode with the buttons disabled. Other
     * codes are ignored.
     */
    @Subscribe
    public void onChangeEvent(RetryHolder holder) {
        if (holder.retries == 1) {
            LogUtils.d("cache", "测试事件总线");
            // Field mode 1 shows the check icons while setMode(2) shows the bottom bar; both are
            // needed to enter check mode.
            mode = 1;
            setMode(2);
            shareButton.setTextColor(Color.parseColor("#333333"));
            shareButton.setEnabled(true);
            deleteButton.setTextColor(Color.parseColor("#333333"));
            deleteButton.setEnabled(true);
            selectAllButton.setTextColor(Color.parseColor("#333333"));
            selectAllButton.setEnabled(true);
            syncCheckState();
        } else if (holder.retries == 2) {
            // Leaves check mode without calling setMode, so the activity is not told of the change
            // here.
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
        } else if (holder.retries == 3) {
            // Example: one checked file enables share, delete and detail; two enable share and
            // delete but disable detail, which shows one file only.
            List<File> selected = getCheckedFiles();
            selectedCount = selected.size();
            ((QQCacheActivity) getActivity()).checkNumberText.setText("已选择" + selectedCount + "项");
            if (selected.size() > 0) {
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
            LogUtils.d("cache", "测试选中的图片:" + selected.size());
            if (selected.size() == 1) {
                selectAllButton.setEnabled(true);
                selectAllButton.setTextColor(Color.parseColor("#333333"));
            } else {
                selectAllButton.setEnabled(false);
                selectAllButton.setTextColor(Color.parseColor("#55333333"));
            }
            syncCheckState();
        } else if (holder.retries == 4) {
            toggleSelectAll();
        } else if (holder.retries == 6) {
            // Same entry as code 1, but with all three buttons disabled because nothing is checked
            // yet.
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

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The "all" button id opens the detail dialog, not a select-all action.
        switch (v.getId()) {
            case R.id.tv_cache_pic_all:
                showImageDetail();
                break;
            case R.id.tv_cache_pic_delete:
                confirmDelete();
                break;
            case R.id.tv_cache_pic_share:
                showShareMenu();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registrations in loadData; the receiver was registered only on the
        // broadcast path.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * An inner class, so getView reads the fragment's mode, selectedPositions and picBeans
     * directly.
     */
    public class PicAdapter extends BaseAdapter {
        List<NinePicBean> data;
        protected LayoutInflater inflater;
        private Context context;

        public PicAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Null gives 0; otherwise the size, as both arms of the conditional return it.
         */
        private int safeSize(List<? extends Object> objects) {
            if (objects != null) {
                return (objects.size() == 0) ? 0 : objects.size();
            } else {
                return 0;
            }
        }

        /**
         * Stores the reference without copying, so later edits to the passed list are what the
         * adapter shows.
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
            // The id is the position, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses a recycled row only if it carries a ViewHolder tag; otherwise inflates a new
            // one.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_nine_qq_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is set on each bind, because a recycled row still holds another row's
            // grid, time and icon.
            holder.gridLayout.setIsShowAll(true);
            holder.gridLayout.setFileType("QQpic");
            holder.gridLayout.setPosition(position);
            holder.gridLayout.setUrlList(data.get(position).urlList);
            holder.timeText.setText(DateUtils.getRelativeDay(data.get(position).time));
            if (mode == 1) {
                holder.gridLayout.setDevelop("open");
                holder.checkIcon.setVisibility(View.VISIBLE);
                if (!selectedPositions.contains(position)) {
                    holder.checkIcon.setImageResource(R.drawable.select_check_normal);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.select_check_press);
                }
            } else if (mode == 2) {
                holder.gridLayout.setDevelop("close");
                holder.checkIcon.setVisibility(View.GONE);
            }
            final ViewHolder boundHolder = holder;
            // A new listener per bind captures this row's position, so a recycled icon never acts
            // on its old row.
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (selectedPositions.contains(position)) {
                        //若包含position则去掉
                        selectedPositions.remove(Integer.valueOf(position));
                        boundHolder.checkIcon.setImageResource(R.drawable.select_check_normal);
                        Map<Integer, String> insideMap = new HashMap<>();
                        MoApplication.getInstance().allCheckMap.put(position, insideMap);
                        // Code 3 makes the fragment recount the checked files and update its
                        // buttons and the activity's count.
                        EventBus.getDefault().post(new RetryHolder(3));
                        adapter.notifyDataSetChanged();
                    } else {
                        // Checking maps every file index in the row to its path, marking the whole
                        // row checked.
                        selectedPositions.add(position);
                        boundHolder.checkIcon.setImageResource(R.drawable.select_check_press);
                        List<String> urls = picBeans.get(position).urlList;
                        Map<Integer, String> insideMap = new HashMap<>();
                        for (int i = 0; i < urls.size(); i++) {
                            insideMap.put(i, urls.get(i));
                        }
                        MoApplication.getInstance().allCheckMap.put(position, insideMap);
                        EventBus.getDefault().post(new RetryHolder(3));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView timeText;
            ImageView checkIcon;
            NineGridQQLayout gridLayout;

            public ViewHolder(View view) {
                gridLayout = (NineGridQQLayout) view.findViewById(R.id.layout_nine_grid);
                timeText = (TextView) view.findViewById(R.id.tv_time);
                checkIcon = (ImageView) view.findViewById(R.id.iv_check_all);
            }
        }
    }


    /**
     * Handles two local broadcasts; both are ignored once dataLoaded is true.
     */
    class CacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("cache", "接收到广播");
            String action = intent.getAction();
            if ("local_broadcast_qq_pic".equals(action)) {
                if (!dataLoaded) {
                    listView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    // Reads and parses the cached scan file on the heavy pool, then posts the
                    // result through adapterHandler.
                    ThreadPools.getHeavyPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            File picFile = new File(MoApplication.getInstance().getCacheDir(), "qq_picCache.txt");
                            BufferedInputStream in = null;
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            try {
                                in = new BufferedInputStream(new FileInputStream(picFile));
                                baos = new ByteArrayOutputStream();
                                int len;
                                while (-1 != (len = in.read())) {
                                    baos.write(len);
                                }
                            } catch (Exception e) {
                                // 读取失败时使用已读取的内容
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            String data = baos.toString();
                            Gson gson = new Gson();
                            List<NinePicBean> parsed = gson.fromJson(data, new TypeToken<List<NinePicBean>>() {
                            }.getType());
                            // A missing or empty file parses to null here, which becomes an empty
                            // list.
                            final List<NinePicBean> scanned = parsed != null ? parsed : new ArrayList<NinePicBean>();
                            // 视图只能在主线程更新
                            final boolean noData = scanned.size() == 0;
                            // Drops rows recorded as emptied, walking from the end as loadData
                            // does.
                            List<Integer> gridItemPositions = MoApplication.getInstance().grideQQPicItemList;
                            for (int i = scanned.size() - 1; i >= 0; i--) {
                                if (gridItemPositions.contains(i)) {
                                    scanned.remove(i);
                                }
                            }
                            adapterHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // picBeans gets a new list reference here, so the adapter
                                    // needs setData again; it is created on first use.
                                    picBeans = scanned;
                                    if (noData) {
                                        noCacheLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        noCacheLayout.setVisibility(View.GONE);
                                    }
                                    if (adapter == null) {
                                        adapter = new PicAdapter(activity);
                                        adapter.setData(picBeans);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.setData(picBeans);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }
                    });
                }
            } else if ("local_broadcast_qq_quick_pic".equals(action)) {
                if (!dataLoaded) {
                    // 先复制再清空共享列表
                    picBeans = new ArrayList<>(AppConstants.QQ_QUICK_PIC_LIST);
                    // Because picBeans is now its own copy, clearing the shared constant list does
                    // not empty it.
                    AppConstants.QQ_QUICK_PIC_LIST.clear();
                    if (adapter == null) {
                        adapter = new PicAdapter(activity);
                        adapter.setData(picBeans);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(picBeans);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * One thread per delete call; it holds the path list built in deleteSelected, which is not
     * touched after start.
     */
    private class DeleteThread extends Thread {
        List<String> deleteList;

        public DeleteThread(List<String> deleteList) {
            this.deleteList = deleteList;
        }

        @Override
        public void run() {
            super.run();
            // Paths already gone are skipped; the result of delete is not checked.
            for (String url : deleteList) {
                File file = new File(url);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Removes single files from one row: getIndex is the row and getItems the file indexes within
     * it. A row left empty is recorded in cached-file terms and removed.
     */
    @Subscribe
    public void onMessagEvent(IndexedItemsHolder indexed) {
        LogUtils.d("cache", "删除图片:" + indexed.getItems().size());
        List<Integer> imgPositions = indexed.getItems();
        if (imgPositions.size() != 0) {
            NinePicBean pic = picBeans.get(indexed.getIndex());
            List<String> urlList = pic.urlList;
            String time = pic.time;
            for (Integer position : imgPositions) {
                // Indexes are removed one at a time in the given order, each against the list as
                // left by the one before. Example: [a, b, c] with items [0, 1] leaves [b].
                urlList.remove(position.intValue());
            }
            if (urlList.size() != 0) {
                NinePicBean qqPic = new NinePicBean(time, urlList);
                picBeans.set(indexed.getIndex(), qqPic);
                adapter.setData(picBeans);
                adapter.notifyDataSetChanged();
            } else {
                // Converted against the live recorded list, which already holds any rows deleted
                // earlier.
                MoApplication.getInstance().grideQQPicItemList.add(CommonUtils.toCachedPosition(MoApplication.getInstance().grideQQPicItemList, indexed.getIndex()));
                picBeans.remove(indexed.getIndex());
                adapter.setData(picBeans);
                adapter.notifyDataSetChanged();
            }
            // Shows the empty view when the last row is gone; it is never hidden here.
            if (picBeans.size() == 0) {
                noCacheLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Called by the list's refresh layout; scanCacheAsync stops the spinner when its result is
        // posted.
        refreshLayout.setRefreshing(true);
        scanCacheAsync();
    }
}
