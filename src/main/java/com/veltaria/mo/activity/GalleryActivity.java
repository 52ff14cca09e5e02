/*
 * Shows the PNG files found directly under the external storage Pictures folder in a three-column
 * grid, and lets the user select several of them to share or delete. loadImages scans the folder
 * on a background thread and posts the list to handler, which binds a new GalleryAdapter and puts
 * the screen back in browse mode. The manage button or a long press enters select mode. In select
 * mode selectedMap (grid position to flag) and selectedFiles (the chosen File objects) hold the
 * selection, and every exit path clears both and calls updateTopBar(0). Deleting snapshots the
 * selection into a DeleteThread, whose result message on deleteHandler triggers another
 * loadImages, while an EventBus event rescans the folder on the thread that posts it.
 */
package com.veltaria.mo.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.event.LevelHolder;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ShareDialog;
import com.veltaria.mo.view.SquaredImageView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GalleryActivity extends BaseActivity {

    private GridView gridView;
    private LinearLayout emptyView;
    /**
     * Current grid contents. A position in this list is the key used in selectedMap, so the two
     * must describe the same ordering; message 1 replaces the reference and onMessagEvent refills
     * it in place.
     */
    private List<File> imageFiles = new ArrayList<File>();
    private GalleryAdapter adapter;
    private AbsListView.LayoutParams gridLayoutParams;
    /**
     * One third of the screen width in pixels, set in initListeners; gridLayoutParams is a square
     * of this size.
     */
    private int itemWidth;
    private LinearLayout bottomBar;
    private TextView selectAllButton;
    private TextView shareButton;
    private TextView deleteButton;
    private ShareDialog shareDialog;
    /**
     * True while the check boxes are shown; the adapter, both item listeners, onClick and
     * onBackPressed all branch on it.
     */
    private boolean selectMode = false;
    private boolean allSelected = false;
    /**
     * Created with the activity, so this Handler binds to the looper of the thread that constructs
     * the activity, and delete results are handled there.
     */
    private DeleteHandler deleteHandler = new DeleteHandler(this);
    /**
     * Files in the order they were tapped or selected; the share methods read this list, and the
     * share button is enabled only while it is non-empty.
     */
    private List<File> selectedFiles = new ArrayList<File>();
    /**
     * Keys are grid positions, and a present key holding true marks a selected item; deselecting
     * removes the key. It stays null until select mode is first entered.
     */
    private HashMap<Integer, Boolean> selectedMap;

    /**
     * Receives the scan result from loadImages as message 1, with the List<File> in obj, and
     * applies it on the looper of the thread that created the activity.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The adapter reads imageFiles through the outer field on every call, so
                    // swapping this reference is what any adapter sees from here on.
                    imageFiles = (List<File>) msg.obj;
                    // Empty list: the empty view is shown, and the code below the if/else shows the
                    // setting button only when there are images.
                    if (imageFiles.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        settingButton.setVisibility(View.GONE);
                        selectMode = false;
                        updateTopBar(0);
                    } else {
                        adapter = new GalleryAdapter();
                        gridView.setAdapter(adapter);
                        // The item listeners are set only in this branch, so a grid that has never
                        // held images has no click handlers.
                        gridView.setOnItemClickListener(new ItemClickListener());
                        gridView.setOnItemLongClickListener(new ItemLongClickListener());
                        emptyView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    }
                    // Every load, empty or not, ends in browse mode with the bottom bar hidden;
                    // selectedMap and selectedFiles are left as they are here.
                    selectMode = false;
                    settingButton.setVisibility(imageFiles.size() == 0 ? View.GONE : View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    updateTopBar(0);
                    break;
            }

        }

    };

    /**
     * Status 0 is browse mode: the back button shows its drawable, gets a 7 dp right margin and
     * finishes the activity. Any other status is select mode: a text label, no background, a 15 dp
     * margin, and a tap leaves select mode. Each call installs a new listener that replaces the
     * previous one.
     */
    private void updateTopBar(int status) {
        if (status == 0) {
            backButton.setText("");
            backButton.setBackgroundResource(R.drawable.selector_back_button);
            // The cast requires the back button's parent to be a RelativeLayout; any other parent
            // makes this throw ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            layoutParams.rightMargin = DensityUtils.dpToPx(this, 7.0f);
            backButton.setLayoutParams(layoutParams);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    finish();
                }
            });

        } else {
            backButton.setText("取消");
            backButton.setBackground(null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            layoutParams.rightMargin = DensityUtils.dpToPx(this, 15.0f);
            backButton.setLayoutParams(layoutParams);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Cancel gives selectedMap a new empty map and empties selectedFiles, so both
                    // collections drop the selection together before the bar returns to browse
                    // mode.
                    selectMode = false;
                    settingButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    selectedMap = new HashMap<Integer, Boolean>();
                    selectedFiles.clear();
                    updateTopBar(0);
                }
            });

        }
    }

    /**
     * Slots 1 to 5 of the dialog are bound to the five callbacks below before it is shown.
     */
    private void showShareDialog() {

        // The callbacks are created again on every open. Each one reads selectedFiles when its row
        // is tapped, not when the dialog opens.
        shareDialog.setCallback(new WeChatTimeLineShareCallback(), 1);
        shareDialog.setCallback(new WeChatShareCallback(), 2);
        shareDialog.setCallback(new QQShareCallback(), 3);
        shareDialog.setCallback(new MoDingTalkShareCallback(), 4);
        shareDialog.setCallback(new MoShareCallback(), 5);

        shareDialog.show();
        // When more than 9 images are selected, the WeChat Moments row is disabled and
        // its label says so, since it accepts at most 9 images.
        if (selectedFiles.size() > 9) {
            shareDialog.wechatMomentsLayout.setEnabled(false);
            shareDialog.wechatMomentsLabel.setText("微信朋友圈(最多支持9张图片)");
            shareDialog.wechatMomentsLabel.setTextColor(Color.parseColor("#AAAAAA"));
        } else {
            shareDialog.wechatMomentsLayout.setEnabled(true);
            shareDialog.wechatMomentsLabel.setText("微信朋友圈");
            shareDialog.wechatMomentsLabel.setTextColor(Color.parseColor("#333333"));

        }
    }

    /**
     * Each share callback hands the selection to its share method first and only then clears
     * selectedFiles and selectedMap. Clearing in the other order would share nothing. All of them
     * end in browse mode.
     */
    private class WeChatTimeLineShareCallback implements ShareDialog.ShareCallback {
        @Override
        public void onShare() {
            shareToWeChatTimeline(selectedFiles);
            selectedFiles.clear();
            selectMode = false;
            settingButton.setVisibility(View.VISIBLE);
            selectedMap.clear();
            bottomBar.setVisibility(View.GONE);
            updateTopBar(0);
        }
    }

    /**
     * Slot 2 runs the same sequence as slot 1, aimed at shareToWeChat.
     */
    private class WeChatShareCallback implements ShareDialog.ShareCallback {
        @Override
        public void onShare() {
            shareToWeChat(selectedFiles);
            selectedFiles.clear();
            selectMode = false;
            settingButton.setVisibility(View.VISIBLE);
            selectedMap.clear();
            bottomBar.setVisibility(View.GONE);
            updateTopBar(0);
        }
    }

    /**
     * Slot 3 runs the same sequence, aimed at shareToQQ.
     */
    private class QQShareCallback implements ShareDialog.ShareCallback {
        @Override
        public void onShare() {
            shareToQQ(selectedFiles);
            selectedFiles.clear();
            selectMode = false;
            settingButton.setVisibility(View.VISIBLE);
            selectedMap.clear();
            bottomBar.setVisibility(View.GONE);
            updateTopBar(0);
        }
    }


    /**
     * Slot 5 opens the system share sheet through shareToSystem, not a fixed target app.
     */
    private class MoShareCallback implements ShareDialog.ShareCallback {
        @Override
        public void onShare() {
            // shareToSystem reads selectedFiles itself rather than taking a parameter, so it must
            // run before the clear below.
            shareToSystem();
            selectedFiles.clear();
            selectMode = false;
            settingButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            selectedMap.clear();
            updateTopBar(0);
        }
    }


    /**
     * Slot 4 passes a fixed activity class name to shareToApp, which matches it as a substring of
     * resolved activity names.
     */
    private class MoDingTalkShareCallback implements ShareDialog.ShareCallback {
        @Override
        public void onShare() {
            // shareToApp reads files.get(0), so this needs at least one selected file when the row
            // is tapped.
            shareToApp(selectedFiles, "com.alibaba.android.rimet.biz.BokuiActivity");
            selectedFiles.clear();
            selectMode = false;
            settingButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            selectedMap.clear();
            updateTopBar(0);
        }
    }


    /**
     * Deletes the files DeleteThread took from the selection. An exception for one file skips
     * that file without a message, and the loop goes on.
     */
    private void deleteSelectedFiles(List<File> targets) {
        try {
            for (File target : targets) {
                try {
                    // The boolean result of delete is not read, so DeleteThread sends its message
                    // whatever happened to each file.
                    target.delete();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the grid, empty view and bottom-bar views. The handler, listeners and adapter all
     * dereference these fields, so they stay null until this runs.
     */
    @Override
    protected void initData() {
        addContentView(R.layout.activity_gallery);
        setTitle2("截屏相册");
        gridView = (GridView) findViewById(R.id.gv_gallery);
        emptyView = (LinearLayout) findViewById(R.id.ll_captuer_null);
        bottomBar = (LinearLayout) findViewById(R.id.ll_buttom_select);
        selectAllButton = (TextView) findViewById(R.id.tv_select_all);
        shareButton = (TextView) findViewById(R.id.tv_share);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
    }


    /**
     * Sends straight to a fixed WeChat component with no chooser. If that component is not
     * installed, nothing is shared.
     */
    public void shareToWeChatTimeline(List<File> files) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra("Kdescription", "");
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File f : files) {
            imageUris.add(Uri.fromFile(f));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug("zyx", "分享失败:" + e.getMessage());
        }
    }

    /**
     * Like the fixed-component methods, this one does nothing when no resolved activity matches
     * appName. The debug log reads files.get(0), so an empty list throws before any lookup.
     */
    public void shareToApp(List<File> files, String appName) {
        // When queried, the intent carries only the action and MIME type, so every activity that
        // takes multiple images of any type is listed.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        LogUtils.debug("zyx", "测试分享:" + files.get(0).getAbsolutePath());
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        boolean canShare = false;
        for (File f : files) {
            imageUris.add(Uri.fromFile(f));
        }
        final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!activities.isEmpty()) {
            for (final ResolveInfo info : activities) {
                LogUtils.debug("zyx", "测试分享:" + info.activityInfo.name);
                // The test uses contains, not equals. The first listed activity whose class name
                // includes appName wins, and later matches are ignored.
                if (!info.activityInfo.name.contains(appName)) {
                    continue;
                }
                // The extras, package and class are set only on a match, so a miss leaves the
                // intent unused and the method returns.
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                shareIntent.setPackage(info.activityInfo.packageName);
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                canShare = true;
                break;
            }
        }
        if (!canShare) {
            return;
        }
        startActivity(shareIntent);
    }


    @Override
    protected void initListeners() {
        // Subscribes onMessagEvent from here on; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // 初始化弹出框
        shareDialog = new ShareDialog(GalleryActivity.this).build();

        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // 适配不同版本宽度
        int screenWidth = 0;
        // Display.getSize exists from API 13 (HONEYCOMB_MR2); older releases fall back to the
        // deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            manager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = manager.getDefaultDisplay().getWidth();
        }
        // Integer division: a 1080-pixel-wide screen gives 360-pixel cells, and on a 1081-pixel
        // screen the leftover pixel is dropped.
        itemWidth = screenWidth / 3;
        gridLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);

        // The scan is asynchronous, so the lines below run first; message 1 later sets the manage
        // button's visibility again from the result.
        loadImages();

        settingButton.setText("管理");
        settingButton.setVisibility(View.VISIBLE);
        // The activity itself handles this button, and onClick dispatches on its id.
        settingButton.setOnClickListener(this);
        updateTopBar(0);
    }

    /**
     * Built the same way as shareToWeChatTimeline, but with a different fixed component and a
     * non-empty description extra.
     */
    public void shareToQQ(List<File> files) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra("Kdescription", "一键分享到QQ");
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File f : files) {
            imageUris.add(Uri.fromFile(f));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug("zyx", "分享失败:" + e.getMessage());
        }
    }

    @Override
    protected void afterInit() {
        // The three bottom-bar buttons share onClick, which switches on the view id.
        selectAllButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Differs from shareToWeChatTimeline only in the target activity; the 9-image limit is applied
     * only to the timeline row of the dialog.
     */
    public void shareToWeChat(List<File> files) {
        Intent intent = new Intent();
        // 越过intent chooser选择微信分享
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra("Kdescription", "");
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File f : files) {
            imageUris.add(Uri.fromFile(f));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug("zyx", "分享失败:" + e.getMessage());
        }
    }

    public void shareToSystem() {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        // Files that no longer exist are skipped. If none remain, the intent is still sent with an
        // empty list.
        for (File file : selectedFiles) {
            if (file.exists()) {
                imageUris.add(Uri.fromFile(file));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setType("image/*");
        // FLAG_ACTIVITY_NEW_TASK starts the receiving activity in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 加载图片
     */
    public void loadImages() {

        // Each call starts a new thread. Two calls close together post two message-1 results, and
        // whichever arrives last sets the grid.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Only the top level of this folder is listed; subfolders are not walked.
                String path = Environment.getExternalStorageDirectory().getPath() + "/Pictures/";
                File dir = new File(path);
                // mkdir creates only the last path segment, and its result is not checked. If the
                // directory still does not exist, listFiles returns null and an empty listing is
                // used instead.
                if (!dir.isDirectory()) {
                    dir.mkdir();
                }

                File[] allFiles = dir.listFiles();
                if (allFiles == null) {
                    allFiles = new File[0];
                }
                // A new list is filled here and handed over with message 1, so the adapter keeps
                // its previous list until message 1 binds a new adapter.
                List<File> files = new ArrayList<File>();
                // Walks the array from the end, so the grid shows files in reverse of the order
                // listFiles returned, and listFiles promises no order itself.
                for (int i = allFiles.length - 1; i >= 0; i--) {
                    // The suffix test is case-sensitive, so a file named a.PNG is left out.
                    if (allFiles[i].getName().endsWith(".png")) {
                        files.add(allFiles[i]);
                    }
                }
                // obtainMessage(1, files) puts the list in obj, which handleMessage casts back to
                // List<File>.
                handler.obtainMessage(1, files).sendToTarget();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // In select mode, back leaves select mode the same way the cancel button does and keeps
        // the activity open; otherwise the activity closes as usual.
        if (selectMode) {
            selectMode = false;
            settingButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            selectedMap = new HashMap<Integer, Boolean>();
            updateTopBar(0);
            selectedFiles.clear();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_setting:
                // 点击之后进入编辑,处于选中状态
                if (!selectMode) {
                    updateTopBar(1);
                    bottomBar.setVisibility(View.VISIBLE);
                    selectMode = true;

                    selectedMap = new HashMap<Integer, Boolean>();

                    settingButton.setVisibility(View.GONE);
                }
                // Share is enabled only when selectedFiles is non-empty, and setClickable(false)
                // blocks the tap that would open the share dialog.
                if (selectedFiles.size() > 0) {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_open));
                    shareButton.setClickable(true);
                } else {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_close));
                    shareButton.setClickable(false);
                }
                // The redraw lets getView show the check boxes now that selectMode is true;
                // adapter is null until the first non-empty load.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_share:
                showShareDialog();
                break;
            case R.id.tv_delete:
                final PermissionDialog dialog = new PermissionDialog(GalleryActivity.this);
                dialog.showAtBottom();
                dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
                dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
                // The first listener confirms and starts the delete, and the second only dismisses
                // the dialog.
                dialog.setButtonListeners(
                        new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                // DeleteThread's constructor runs here on the UI thread and
                                // snapshots the selection before the worker starts.
                                new DeleteThread().start();
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                dialog.dismiss();
                            }
                        }
                );
                break;
            case R.id.tv_select_all:
                // Selects every file, or clears the selection when every file is already
                // selected. Deselect-all clears both collections so they stay in step.
                allSelected = selectedFiles.size() != imageFiles.size();
                if (allSelected) {
                    selectedFiles.clear();
                    // Example: with 5 images and 2 selected, the sizes differ, so positions 0 to 4
                    // are all put as true and selectedFiles becomes the full list in grid order.
                    for (int i = 0; i < imageFiles.size(); i++) {
                        selectedMap.put(i, true);
                        selectedFiles.add(imageFiles.get(i));
                    }
                } else {
                    selectedMap.clear();
                    selectedFiles.clear();
                }
                // Share enablement follows the new selection: enabled after select-all, disabled
                // after deselect-all, unless the list is empty.
                if (selectedFiles.size() > 0) {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_open));
                    shareButton.setClickable(true);
                } else {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_close));
                    shareButton.setClickable(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击图片预览，长按进入编辑模式
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
            VdsAgent.onItemClick(this, parent, view, pos, id);
            // In select mode a tap toggles that position. The row's check box and cover are
            // updated directly rather than through notifyDataSetChanged.
            if (selectMode) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_select);
                ImageView cover = (ImageView) view.findViewById(R.id.iv_cover);
                // No key means not selected, so the tap adds both the map entry and the File.
                if (selectedMap.get(pos) == null) {
                    selectedMap.put(pos, true);
                    selectedFiles.add(imageFiles.get(pos));
                    cb.setChecked(true);
                    cover.setVisibility(View.VISIBLE);
                } else {
                    Boolean isSelected = selectedMap.get(pos);
                    if (!isSelected) {
                        selectedMap.put(pos, !isSelected);
                    } else {
                        cb.setChecked(false);
                        cover.setVisibility(View.GONE);
                        selectedMap.remove(pos);
                        // remove(Object) drops the first equal File from selectedFiles, which is
                        // the one added for this position.
                        selectedFiles.remove(imageFiles.get(pos));
                    }
                }
                // allSelected is set here and reset when not every file is selected.
                if (imageFiles.size() == selectedFiles.size()) {
                    allSelected = true;
                } else {
                    allSelected = false;
                }
                // Share enablement is recomputed after every toggle, so removing the last selected
                // item disables it at once.
                if (selectedFiles.size() > 0) {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_open));
                    shareButton.setClickable(true);
                } else {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_close));
                    shareButton.setClickable(false);
                }
            } else {
                // Outside select mode the tap starts ImagePagerActivity with every absolute path
                // as image_urls and the tapped position as image_index.
                Intent intent = new Intent();
                intent.setClass(GalleryActivity.this, ImagePagerActivity.class);
                ArrayList<String> imageUrls = new ArrayList<>();
                for (File file : imageFiles) {
                    imageUrls.add(file.getAbsolutePath());
                }
                intent.putExtra("image_urls",
                        imageUrls);
                intent.putExtra("image_index", pos);
                startActivity(intent);
            }
        }
    }

    /**
     * A long press only enters select mode and refreshes the grid; it does not select the pressed
     * item.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!selectMode) {
                updateTopBar(1);
                bottomBar.setVisibility(View.VISIBLE);
                selectMode = true;
                selectedMap = new HashMap<Integer, Boolean>();
                settingButton.setVisibility(View.GONE);
            }
            // 更新GridView
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }

    }

    private class DeleteThread extends Thread {
        /**
         * Filled once in the constructor and afterwards only read by run.
         */
        private final List<File> targets = new ArrayList<File>();

        DeleteThread() {
            // Built on the UI thread, so later taps do not change what this thread deletes. The
            // map is cleared because its positions will not match once the list reloads.
            for (Integer key : selectedMap.keySet()) {
                // Keys are grid positions, so imageFiles must still be the list they were taken
                // from when the constructor runs.
                targets.add(imageFiles.get(key));
            }
            selectedFiles.removeAll(targets);
            selectedMap.clear();
        }

        @Override
        public void run() {
            super.run();
            // An empty selection sends no message, so there is no toast and no reload.
            if (targets.size() == 0) {
                return;
            }
            deleteSelectedFiles(targets);
            // The result goes back through deleteHandler, so the toast and reload run on its
            // looper rather than on this worker thread.
            Message msg = deleteHandler.obtainMessage();
            msg.what = 1;
            deleteHandler.sendMessage(msg);
        }
    }

    /**
     * Holds the activity weakly. If the activity has been collected, the message is dropped
     * without any UI work.
     */
    private class DeleteHandler extends Handler {
        WeakReference<GalleryActivity> activityRef;

        public DeleteHandler(GalleryActivity activity) {
            activityRef = new WeakReference<GalleryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GalleryActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        // 删除之后置为初始状态
                        CommonUtils.showToastById(GalleryActivity.this, R.string.toast_file_delete_sucess);
                        // The share button is refreshed from what remains in selectedFiles, which
                        // DeleteThread has already trimmed.
                        if (selectedFiles.size() > 0) {
                            shareButton.setTextColor(getResources().getColor(R.color.float_model_open));
                            shareButton.setClickable(true);
                        } else {
                            shareButton.setTextColor(getResources().getColor(R.color.float_model_close));
                            shareButton.setClickable(false);
                        }
                        // Reloads from disk; the resulting message 1 also returns the screen to
                        // browse mode.
                        loadImages();
                        break;
                }
            }
        }
    }


    /**
     * Reads imageFiles, selectMode and selectedMap from the activity on every call, so changing
     * them and calling notifyDataSetChanged is enough to redraw the grid.
     */
    class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageFiles.size();
        }

        /**
         * getItem and getItemId return placeholders; the item listeners work from the position
         * instead.
         */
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
            ViewHolder holder;
            // A new row is inflated only when the grid offers none to recycle, and the holder
            // caches its three children in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_gallery, null);
                // 每一项的布局
                holder.picture = (SquaredImageView) convertView.findViewById(R.id.iv_picture);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                holder.cover = (SquaredImageView) convertView.findViewById(R.id.iv_cover);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (selectMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            String path = imageFiles.get(position).getAbsolutePath();
            // Clearing the picture first keeps a recycled row from showing its previous image
            // until Glide finishes loading.
            holder.picture.setImageDrawable(null);
            // Every branch sets both the check box and the cover, so a recycled row never keeps
            // the previous position's state.
            if (selectedMap != null && selectedMap.get(position) != null) {
                if (selectedMap.get(position)) {
                    holder.checkBox.setChecked(true);
                    holder.cover.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.cover.setVisibility(View.GONE);
                }
            } else {
                holder.checkBox.setChecked(false);
                holder.cover.setVisibility(View.GONE);
            }
            //加载本地图片
            Glide.with(GalleryActivity.this)
                    .load("file://" + path)
                    .into(holder.picture);
            return convertView;
        }

        class ViewHolder {
            CheckBox checkBox;
            SquaredImageView picture;
            SquaredImageView cover;
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters before the base class tears down, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Rescans Pictures on the posting thread and refills imageFiles in place, so the bound adapter
     * picks up the change through notifyDataSetChanged without a new adapter being created.
     */
    @Subscribe
    public void onMessagEvent(LevelHolder levelHolder) {
        LogUtils.debug("zyx", "触发删除回调");
        String path = Environment.getExternalStorageDirectory().getPath() + "/Pictures/";
        File dir = new File(path);
        // Unlike loadImages, this does not create the folder; if it is missing, nothing changes.
        if (dir.exists()) {
            File[] allFiles = dir.listFiles();
            imageFiles.clear();
            // Same reverse walk and .png filter as loadImages, so both paths give the same
            // ordering.
            for (int i = allFiles.length - 1; i >= 0; i--) {
                if (allFiles[i].getName().endsWith(".png")) {
                    imageFiles.add(allFiles[i]);
                }
            }
            adapter.notifyDataSetChanged();
            // Only the empty result updates visibility and mode; a non-empty result leaves the
            // current mode and selection as they were.
            if (imageFiles.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                settingButton.setVisibility(View.GONE);
                selectMode = false;
                updateTopBar(0);
            }
        }
    }
}
