/*
 * Shows a list of image paths from the launching intent as swipeable, zoomable pages, and lets the
 * user share, delete or inspect the page shown. onCreate looks up the views, reads the intent
 * extras, builds the inner adapter over imageUrls itself and binds the bottom buttons. onClick
 * copies the pager's current item into currentPosition and currentPath, and the dialogs and share
 * methods then read those fields, so they must be set first. Deletions shrink imageUrls, are
 * recorded in deletedPositions and are reported through EventBus: once for each delete, and once
 * more in onDestroy depending on the image type extra.
 */
package com.veltaria.mo.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.FilesDeletedEvent;
import com.veltaria.mo.event.IndexedItemsHolder;
import com.veltaria.mo.event.IndexedItemsOnlyHolder;
import com.veltaria.mo.event.LevelHolder;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.FileCopier;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.view.OptionPickerDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ShareSheetDialog;
import com.veltaria.mo.view.photoview.PhotoView;
import com.veltaria.mo.view.photoview.PhotoViewAttacher;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager pager;

    private ImagePagerAdapter pagerAdapter;
    private View bottomBar;
    /**
     * Paths of the images, one per page. The adapter reads this list directly, so removing an
     * entry and then calling notifyDataSetChanged is how a page disappears.
     */
    private ArrayList<String> imageUrls;
    /**
     * Page to open at, taken from the intent or the saved state, default 0.
     */
    private int currentIndex;
    private String currentPath;
    /**
     * Index into imageUrls of the page the next action applies to; set by onClick or by a tap on a
     * page.
     */
    private int currentPosition;
    /**
     * Each delete appends the index it removed at, measured against the list as it was then.
     * Deleting index 2 of five images and then index 2 again gives 2, 2.
     */
    private List<Integer> deletedPositions;
    /**
     * Defaults to -1, and at -1 onDestroy posts no event.
     */
    private int gridPosition;
    private TextView shareView, deleteView, detailView;
    private IWXAPI wxApi;
    /**
     * Picks the event onDestroy posts: 1, 2 and 3 each have their own, and any other value posts
     * nothing.
     */
    private int imageType;


    /**
     * 隐藏和显示状态栏
     *
     * @param enable true 时全屏显示
     */
    private void setFullScreen(boolean enable) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (enable) {
            // Only the full screen flags are changed, so flags added to the window earlier, such
            // as the translucent bars from onCreate, are kept.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it has to be cleared for
            // full screen to take effect.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    private void bindClickListeners() {
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        detailView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Translucent navigation bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // initViews must come before initData, which hands the adapter to the pager found here;
        // the listeners are bound last, once the views exist.
        initViews();
        initData();
        bindClickListeners();
        if (savedInstanceState != null) {
            // This runs after initData has already positioned the pager, so the pager is moved
            // to the restored index here.
            currentIndex = savedInstanceState.getInt("STATE_POSITION");
            pager.setCurrentItem(currentIndex);
        }
    }

    private void initData() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        if (getIntent() != null) {
            currentIndex = getIntent().getIntExtra("image_index", 0);
            imageUrls = getIntent().getStringArrayListExtra("image_urls");
            gridPosition = getIntent().getIntExtra("gride_postion", -1);
            imageType = getIntent().getIntExtra("image_type", 0);
        }

        deletedPositions = new ArrayList<Integer>();
        pagerAdapter = new ImagePagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentIndex);
        // Opens in full screen; a tap on a page then switches the bottom bar and full screen
        // together.
        setFullScreen(true);
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        bottomBar = findViewById(R.id.ll_buttom_select);
        shareView = (TextView) findViewById(R.id.tv_share);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        detailView = (TextView) findViewById(R.id.tv_detail);
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and both
        // need API 21, the first level above KITKAT_WATCH.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
        }
    }

    /**
     * Builds one page view for each path straight from imageUrls and keeps no copy, so its count
     * changes as soon as the list does.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            //判断刷新的关键哦，
            if (imageUrls.size() > 0) {
                return PagerAdapter.POSITION_NONE;//表示需要刷新
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, final int position) {
            // Inflated without a parent; addView below attaches it and destroyItem removes it.
            View ll = View.inflate(ImagePagerActivity.this, R.layout.pager_image_item, null);
            final PhotoView iv_pager = (PhotoView) ll.findViewById(R.id.iv_pager);
            // Loading through the application context ties the request to the application's
            // lifecycle, not to this activity's; DiskCacheStrategy.SOURCE keeps the undecoded
            // source on disk.
            Glide.with(MoApplication.getInstance()).load(imageUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().into(iv_pager);

            // The attacher adds zoom and tap handling to the view; a tap on it reaches the
            // listener below.
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv_pager);
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v1) {
                    // Share, delete and detail act on the page shown when their button is
                    // pressed; onClick refreshes these fields from the pager.
                    currentPath = imageUrls.get(position);
                    currentPosition = position;
                    // Showing the bar leaves full screen so that the status bar appears with it;
                    // hiding the bar goes back to full screen.
                    if (bottomBar.getVisibility() == View.VISIBLE) {
                        bottomBar.setVisibility(View.GONE);
                        setFullScreen(true);
                    } else {
                        bottomBar.setVisibility(View.VISIBLE);
                        setFullScreen(false);
                    }
                }
            });

            viewGroup.addView(ll);
            return ll;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Reads every value from currentPath, so onClick must have set it first. For "/a/b/c.jpg" the
     * split gives "", "a", "b", "c.jpg" and the name is "c.jpg"; a path with no slash is used
     * whole.
     */
    private void showDetailDialog() {
        String[] strs = currentPath.split("\\/");
        String fileName = strs[strs.length - 1];
        File file = new File(currentPath);
        // File.length and lastModified return 0 for a missing file instead of throwing.
        long length = file.length();
        String fileSize = CommonUtils.formatFileSize(length);
        long lastModified = file.lastModified();
        String time = DateUtils.formatSlashDateTime(lastModified);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight, which are -1 if the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPath, options); // 只读取图片尺寸
        int height = options.outHeight;
        int width = options.outWidth;
        final OptionPickerDialog dialog = new OptionPickerDialog(ImagePagerActivity.this, R.layout.dialog_detail_file, new int[]{R.id.btn_imag_detail});
        dialog.show();
        TextView tv_img_title = (TextView) dialog.findViewById(R.id.tv_img_title);
        TextView tv_img_location = (TextView) dialog.findViewById(R.id.tv_img_location);
        TextView tv_img_size = (TextView) dialog.findViewById(R.id.tv_img_size);
        TextView tv_img_time = (TextView) dialog.findViewById(R.id.tv_img_time);
        TextView tv_img_ratio = (TextView) dialog.findViewById(R.id.tv_img_ratio);
        tv_img_title.setText(fileName + "");
        tv_img_location.setText(currentPath + "");
        tv_img_size.setText(fileSize + "");
        tv_img_time.setText(time + "");
        // Shown as width × height in pixels, e.g. 1080 × 1920.
        tv_img_ratio.setText(width + " × " + height);
    }

    private void showDeleteDialog() {
        // Asks before deleting. Only the first listener deletes; the second just closes the
        // dialog.
        final PermissionDialog dialog = new PermissionDialog(this);
        dialog.showAtBottom();
        dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("删除提示", "确定要删除该图片?", "删除", "取消");
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomBar.setVisibility(View.GONE);
                // The file is removed first, while currentPath is still the page shown, so the
                // screens told by the event below list the folder without it.
                new File(currentPath).delete();
                // With more than one image the entry is removed and the pager rebuilt. From [a, b,
                // c], deleting index 1 leaves [a, c], and index 1 now shows c.
                if (imageUrls.size() > 1) {
                    deletedPositions.add(currentPosition);
                    imageUrls.remove(currentPosition);
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    deletedPositions.add(currentPosition);
                    finish();
                }

                // This is posted even after finish, since finish only schedules the close.
                // Receivers get the index in the list as it was before this removal.
                EventBus.getDefault().post(new LevelHolder(currentPosition));
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Wires four sheet entries by slot number. Slots 1 and 4 first check that the com.tencent.mm
     * package has launch info and show a toast if not, slot 2 starts a send to another package,
     * and slot 3 hands the file to any app that accepts images. Each handler reads currentPath
     * when its entry is picked.
     */
    public void showShareDialog() {
        new ShareSheetDialog(this)
                .setupShareSheet()
                .setCancelable(true)
                .setCancelOnOutside(true)
                .showWechatTwo()
                .setShareListener(new ShareSheetDialog.ShareActionListener() {
                    @Override
                    public void onAction() {
                        if (CommonUtils.getLaunchInfo("com.tencent.mm", ImagePagerActivity.this) == null) {
                            Toast.makeText(ImagePagerActivity.this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                        } else {
                            shareToTimeline();
                        }
                    }
                }, 1)
                .setShareListener(new ShareSheetDialog.ShareActionListener() {
                    @Override
                    public void onAction() {
                        shareToQQ();
                    }
                }, 2)
                .setShareListener(new ShareSheetDialog.ShareActionListener() {
                    @Override
                    public void onAction() {
                        shareImageViaSystem(currentPath);
                    }
                }, 3)
                .setShareListener(new ShareSheetDialog.ShareActionListener() {
                    @Override
                    public void onAction() {
                        if (CommonUtils.getLaunchInfo("com.tencent.mm", ImagePagerActivity.this) == null) {
                            Toast.makeText(ImagePagerActivity.this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                        } else {
                            shareImageToWeChat(new File(currentPath), "img");
                        }
                    }
                }, 4).setShareTexts("微信朋友圈", "微信好友", "QQ好友", "其他").showSheet();
    }

    /**
     * Sends the file straight to a named activity of another package, skipping the chooser. A
     * missing file does nothing and shows no message.
     */
    public void shareImageToWeChat(File file, String title) {
        if (file.exists()) {
            // 创建Intent，用于跳转到微信
            Intent intent = new Intent();
            // 设置要跳转的微信界面以及其他参数
            ComponentName comp =
                    new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");//com.tencent.mm.ui.tools.ShareToTimeLineUI为朋友圈
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra("Kdescription", "");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(intent);
        }
    }


    public void shareImageViaSystem(String path) {
        File file = new File(path);
        try {
            String[] strs = path.split("\\/");
            String fileNameOfUrl = strs[strs.length - 1];
            // The cache name is the text before the first dot plus a code of the full path,
            // always saved with ".jpg". An existing copy with that name is reused without being
            // compared.
            String[] strs2 = fileNameOfUrl.split("\\.");
            String name = strs2[0] + "_" + Integer.toHexString(path.hashCode());
            LogUtils.log("hlb", "微信分享:" + name);
            // The imageCache2 folder isn't created here. If it's missing, FileOutputStream throws
            // and the catch block shares the original file instead.
            File cacheFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + name + ".jpg");
            LogUtils.log("hlb", "微信分享:" + cacheFile.getAbsolutePath());
            if (!cacheFile.exists()) {
                //读取输入流中的数据写入输出流
                InputStream in = new FileInputStream(file);
                // The nested try/finally closes the output before the input, each one even if a
                // read or write throws.
                try {
                    FileOutputStream out = new FileOutputStream(cacheFile);
                    try {
                        byte[] buffer = new byte[8096];
                        // sum only feeds the print below; the copy itself uses len.
                        int len = 0, sum = 0;
                        while ((len = in.read(buffer)) != -1) {
                            sum += len;
                            System.out.println(sum);
                            //写入文件
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
            Uri uri = Uri.fromFile(cacheFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            // NEW_TASK is needed because the start goes through the application context rather
            // than this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MoApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MoApplication.getInstance().startActivity(intent);
        }

    }

    /**
     * Sends currentPath to a named activity of another package as a multi-image send, using a
     * cache copy under imageCache2.
     */
    public void shareToTimeline() {
        List<File> files = new ArrayList<>();
        files.add(new File(currentPath));
        if (files.size() > 9) {
            Toast.makeText(this, "分享的图片数量不能大于9", Toast.LENGTH_SHORT).show();
        } else if (files.size() == 0) {
            Toast.makeText(this, "请选择要分享的图片", Toast.LENGTH_SHORT).show();
        } else {
            //创建Intent，用于跳转到微信
            Intent intent = new Intent();
            //设置要跳转的微信界面以及其他参数
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");//com.tencent.mm.ui.tools.ShareToTimeLineUI为朋友圈
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra("Kdescription", "");

            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File file : files) {
                // This cache name keeps the full file name plus a code of the full path and
                // appends ".jpg". For example, "c.png" gives imageCache2/c.png_<code>.jpg, a
                // different file from the one shareImageViaSystem writes.
                File cacheFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + file.getName() + "_" + Integer.toHexString(file.getAbsolutePath().hashCode()) + ".jpg");
                if (cacheFile.exists()) {
                    imageUris.add(Uri.fromFile(cacheFile)); //添加所有图片的URI之list集合里面

                } else {
                    FileCopier.copyFile(file.getAbsolutePath(), cacheFile.getAbsolutePath(), false);
                    imageUris.add(Uri.fromFile(cacheFile)); //添加所有图片的URI之list集合里面
                }
            }
            // ACTION_SEND_MULTIPLE expects EXTRA_STREAM to hold an ArrayList of URIs.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(intent);
        }
    }

    /**
     * Built the same way as shareToTimeline but aimed at another package's activity, and it sends
     * the original file URI with no cache copy.
     */
    public void shareToQQ() {
        List<File> files = new ArrayList<>();
        files.add(new File(currentPath));
        if (files.size() > 9) {
            Toast.makeText(this, "分享的图片数量不能大于9", Toast.LENGTH_SHORT).show();
        } else if (files.size() == 0) {
            Toast.makeText(this, "请选择要分享的图片", Toast.LENGTH_SHORT).show();
        } else {
            //创建Intent，用于跳转到QQ
            Intent intent = new Intent();
            //设置要跳转的QQ界面以及其他参数
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra("Kdescription", "一键分享到QQ");

            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File file : files) {
                imageUris.add(Uri.fromFile(file)); //添加所有图片的URI之list集合里面
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Read from the pager at click time, so the buttons act on the visible image even when no
        // page was tapped after a swipe.
        currentPosition = pager.getCurrentItem();
        currentPath = imageUrls.get(currentPosition);
        // Ids not listed here match no case and do nothing.
        switch (view.getId()) {
            case R.id.tv_share:
                showShareDialog();
                break;
            case R.id.tv_delete:
                showDeleteDialog();
                break;
            case R.id.tv_detail:
                showDetailDialog();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Besides the view state, only the visible page index is saved. Deletions and the
        // tapped path are not saved.
        super.onSaveInstanceState(bundle);
        bundle.putInt("STATE_POSITION", pager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including one for a configuration change, and then the list holds
        // only the deletions since the last creation. Types 1 and 2 send the index list with the
        // grid position, and 3 sends an event with no data.
        if (gridPosition != -1) {
            if (imageType == 1) {
                EventBus.getDefault().post(new IndexedItemsHolder(deletedPositions, gridPosition));
            } else if (imageType == 2) {
                LogUtils.log("hlb","删除图片事件传递");
                EventBus.getDefault().post(new IndexedItemsOnlyHolder(deletedPositions, gridPosition));
            } else if (imageType == 3) {
                EventBus.getDefault().post(new FilesDeletedEvent());
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clears Glide's memory cache whenever the viewer leaves the foreground; pages shown again
        // reload from the disk cache.
        Glide.get(this).clearMemory();
        super.onPause();
    }

}
