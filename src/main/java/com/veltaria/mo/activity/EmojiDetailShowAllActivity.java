/*
 * Shows a pager of emoji image URLs passed in through the launching intent, and shares the current
 * one to a chat app, another installed app or the system chooser. A share click records the target
 * in shareType, queues a numbered message to the main-thread handler and calls prepareImage.
 * prepareImage either reuses a cached GIF under external storage or downloads it on a worker
 * thread. Both paths end in handler message 3, which marks the image ready, closes the loading
 * dialog and dispatches on shareType. The fields imageFile, imageReady and shareType are shared by
 * the click handler, prepareImage, the download thread and the handler.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.view.LoadingDialog;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 查看所有表情界面
 */
public class EmojiDetailShowAllActivity extends Activity implements View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores the pager's current item and onCreate
     * reads it back.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Kept in a field so the listener given to the QQ SDK stays referenced by the activity after
     * shareToQq returns.
     */
    private QqShareListener qqListener;

    /**
     * Runs on the worker thread started by prepareImage and streams the URL body into file in
     * 4096-byte chunks. It returns an expiry time in epoch milliseconds, or -1 when the response
     * code is not 200.
     */
    public long downloadImage(String path, final File file, String shareType) {
        long expiration = -1;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        BufferedInputStream inputStream = null;
        try {
            URL url = new URL(path);
            fos = new FileOutputStream(file);
            conn = (HttpURLConnection) url.openConnection();
            // Both the connect and the read wait at most 5000 ms before throwing, which lands in
            // the catch below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            int responseCode = conn.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = new BufferedInputStream(conn.getInputStream());
                expiration = conn.getExpiration();
                // getExpiration gives 0 when the Expires header is absent, so a missing or past
                // header becomes now plus 40000 ms; with now at 1000 the result is 41000.
                if (expiration < System.currentTimeMillis()) {
                    expiration = 40000;
                    expiration += System.currentTimeMillis();
                }
                long contentLength = conn.getContentLength();
            } else {
                expiration = -1;
            }

            byte[] buf = new byte[4096];
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            long total = 0;
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
                total += len;
            }
            bos.flush();
            bos.close();
            // The File object itself travels as msg.obj, so handler case 3 can tell whether this
            // download still matches imageFile.
            handler.obtainMessage(3, file).sendToTarget();
        } catch (Throwable t) {
            t.printStackTrace();
            // Any Throwable from the connection, stream or file ends here. The partial file is
            // deleted on the main thread so a later prepareImage does not find it and treat it as
            // complete, and the dialog opened by the handler is closed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    file.delete();
                    progressDialog.dismiss();
                    Toast.makeText(MoApplication.getInstance(),
                            "分享失败，网络不太给力~",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Each close sits in its own try, so a failure closing the file stream still lets the
            // input stream close and the connection disconnect.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
            if (conn != null) conn.disconnect();
        }
        return expiration;
    }

    /**
     * Created and registered in initData; shareToWechat sends its requests through it.
     */
    private IWXAPI wxApi;

    /**
     * Built with no Looper argument during construction, so it runs on the main thread; background
     * code reaches the UI only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cases 1, 2 and 4 to 8 are queued by onClick before prepareImage runs, and
                // prepareImage resets imageReady synchronously. By the time these cases run the
                // flag is false, so they only show the loading dialog, and the share itself
                // happens in case 3.
                case 1:
                    if (imageReady) {
                        shareToQq(imageFile.getAbsolutePath());
                    } else {
                        progressDialog.show();
                    }
                    break;
                case 2:
                    if (imageReady) {
                        shareToWechat(imageFile, "img");
                    } else {
                        progressDialog.show();
                    }
                    break;
                case 3:
                    // A download for a file that is no longer imageFile is ignored.
                    if (msg.obj != null && msg.obj != imageFile) {
                        break;
                    }
                    // Reached either from the worker thread's message carrying the file, or from
                    // prepareImage's empty message when the file was cached, where obj is null and
                    // so passes the check above.
                    imageReady = true;
                    progressDialog.dismiss();
                    // shareType was set by onClick to one of six strings; any other value, such as
                    // the empty string set in initData, only closes the dialog.
                    if (shareType.equals("wechat")) {
                        shareToWechat(imageFile, "img");
                    } else if (shareType.equals("qq")) {
                        shareToQq(imageFile.getAbsolutePath());
                    } else if(shareType.equals("system")) {
                        shareFile(imageFile);
                    }else if (shareType.equals("wechat_line")) {
                        shareToApp(imageFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    } else if (shareType.equals("weibo")) {
                        shareToApp(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else if (shareType.equals("momo")) {
                        shareToApp(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else if (shareType.equals("dingding")) {
                        shareToApp(imageFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    }
                    break;
                case 4:
                    if (imageReady) {
                        shareFile(imageFile);
                    } else {
                        progressDialog.show();
                    }
                    break;
                case 5:
                    if (imageReady) {
                        shareToApp(imageFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    } else {
                        progressDialog.show();
                    }
                    break;
                case 6:
                    if (imageReady) {
                        shareToApp(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else {
                        progressDialog.show();
                    }
                    break;
                case 7:
                    if (imageReady) {
                        shareToApp(imageFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    } else {
                        progressDialog.show();
                    }
                    break;
                case 8:
                    if (imageReady) {
                        shareToApp(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else {
                        progressDialog.show();
                    }
                    break;
            }
        }
    };

    private ViewPager pager;
    private ImageView shareWechat;
    private ImageView shareQq;
    private ImageView shareMore;

    private ImageView shareWechatLine;
    private ImageView shareWeibo;
    private ImageView shareMomo;
    private ImageView shareDingding;


    private ImageView backButton;
    /**
     * Index of the page shown. It is read by onClick to pick the URL, updated by onPageSelected
     * and restored from saved state.
     */
    private int position;
    private List<String> showUrls;
    private String title;
    private TextView titleView;

    /**
     * Set by onPageSelected: position 0 sets the first flag, size minus one sets the last, and any
     * other page clears both.
     */
    private boolean atFirstPage;
    private boolean atLastPage;

    /**
     * Must run right after setContentView, since initData and setListeners use every view looked
     * up here.
     */
    private void initViews() {
        // 用于改变StatusBar的颜色
        setStatusBarColor(this, Color.parseColor("#ffe11b"));

        pager = (ViewPager) findViewById(R.id.vp_emoji_show);
        shareWechat = (ImageView) findViewById(R.id.iv_share_wechat);
        shareQq = (ImageView) findViewById(R.id.iv_share_qq);
        shareMore = (ImageView) findViewById(R.id.iv_share_more);
        shareWechatLine = (ImageView)findViewById(R.id.iv_share_wechat_line);
        shareWeibo = (ImageView)findViewById(R.id.iv_share_weibo);
        shareMomo = (ImageView)findViewById(R.id.iv_share_momo);
        shareDingding = (ImageView)findViewById(R.id.iv_share_dingding);
        backButton = (ImageView) findViewById(R.id.img_back);
        titleView = (TextView) findViewById(R.id.tv_emoji_title);
    }

    /**
     * Hands the file to whatever app the system resolves for ACTION_SEND with an image type.
     */
    private void shareFile(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        // Needed because the intent is started from the application context rather than from this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(intent);
    }

    /**
     * 生成一个和状态栏大小相同的矩形条
     *
     * @param activity 需要设置的activity
     * @param color    状态栏颜色值
     * @return 状态栏矩形条
     */
    private View createStatusBarView(Activity activity, int color) {
        // 绘制一个和状态栏一样高的矩形
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's own status_bar_height dimension so the bar matches the real status
        // bar on each device.
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * Appends the current epoch millis to type, so "img" at millis 1234 gives "img1234"; a null
     * type gives only "1234".
     */
    private static String createTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }


    /**
     * False from the start of each prepareImage until handler case 3 runs for the current
     * imageFile.
     */
    private boolean imageReady;

    /**
     * Selects the target that handler case 3 shares to; empty until the first share click.
     */
    private String shareType;

    /**
     * Called from onCreate after initViews and before setListeners.
     */
    private void initData() {
        // Runs first so buttons for apps that are not installed are hidden before the user sees
        // them.
        updateShareButtons();
        Intent intent = getIntent();
        if (intent != null) {
            // Expected extras: the URL list under show_url, the starting index under
            // show_url_position (0 when absent) and an optional title under show_url_title.
            showUrls = intent.getStringArrayListExtra("show_url");
            position = intent.getIntExtra("show_url_position", 0);
            title = intent.getStringExtra("show_url_title");
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Created here so the handler, which shows and dismisses it, has a dialog once a share is
        // clicked.
        progressDialog = new LoadingDialog(this);
        imageReady = false;
        shareType = "";
        wxApi = WXAPIFactory.createWXAPI(this,
                "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The adapter reads showUrls directly, so the list must be set above before the pager asks
        // for its count.
        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        pager.setAdapter(adapter);
        // position comes from the intent here; onCreate applies any saved position after
        // initData, so the saved one wins.
        pager.setCurrentItem(position);
    }

    /**
     * Each button is hidden when CommonUtils.getLaunchInfo returns null for its package and shown
     * otherwise; both wechat buttons depend on the same package.
     */
    private void updateShareButtons() {

        // 检测微信是否安装？
        if (CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance()) == null) {
            shareWechat.setVisibility(View.GONE);
            shareWechatLine.setVisibility(View.GONE);
        } else {
            shareWechat.setVisibility(View.VISIBLE);
            shareWechatLine.setVisibility(View.VISIBLE);
        }

        // 检查QQ是否安装？
        if (CommonUtils.getLaunchInfo("com.tencent.mobileqq", MoApplication.getInstance()) == null) {
            shareQq.setVisibility(View.GONE);
        } else {
            shareQq.setVisibility(View.VISIBLE);
        }

        // 检查微博是否安装？
        if (CommonUtils.getLaunchInfo("com.sina.weibo", MoApplication.getInstance()) == null) {
            shareWeibo.setVisibility(View.GONE);
        } else {
            shareWeibo.setVisibility(View.VISIBLE);
        }

        // 检查陌陌是否安装？
        if (CommonUtils.getLaunchInfo("com.immomo.momo", MoApplication.getInstance()) == null) {
            shareMomo.setVisibility(View.GONE);
        } else {
            shareMomo.setVisibility(View.VISIBLE);
        }

        // 检查钉钉是否安装？
        if (CommonUtils.getLaunchInfo("com.alibaba.android.rimet", MoApplication.getInstance()) == null) {
            shareDingding.setVisibility(View.GONE);
        } else {
            shareDingding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the local file path to the QQ SDK as an image share; results come back to
     * QqShareListener.
     */
    private void shareToQq(String path) {
        Bundle bundle = new Bundle();
        //分享图片的本地路径
        bundle.putString("imageLocalUrl", path);
        //手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
        bundle.putString("appName", "微Q快捷助手");
        //分享的消息类型：5（图片分享）
        bundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);

        qqListener = new QqShareListener();
        MoApplication.getInstance().mTencent.shareToQQ(EmojiDetailShowAllActivity.this, bundle, qqListener);
    }

    /**
     * Page events keep position in step with the pager, so onClick shares the image on screen.
     */
    private void setListeners() {
        shareWechat.setOnClickListener(this);
        shareQq.setOnClickListener(this);
        shareMore.setOnClickListener(this);
        shareWechatLine.setOnClickListener(this);
        shareWeibo.setOnClickListener(this);
        shareMomo.setOnClickListener(this);
        shareDingding.setOnClickListener(this);
        backButton.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.info("hlb", "测试滑动:onPageScrollStateChanged:" + state);
                // Saved so onPageScrolled can tell a user drag from a settling scroll.
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.info("hlb", "测试滑动:onPageScrolled");
                // The parameter shadows the field, so the field is reached through the outer
                // instance. At either end, a drag that leaves the offset at 0 pixels means the
                // pager cannot move further, and a toast says so.
                if (EmojiDetailShowAllActivity.this.position == 0) {
                    if (positionOffsetPixels == 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                        CommonUtils.showToastOnUiThread("这已经是第一张表情了");
                    }
                } else if (EmojiDetailShowAllActivity.this.position == showUrls.size() - 1) {
                    if (positionOffsetPixels == 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                        CommonUtils.showToastOnUiThread("这已经是最后一张表情了");
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Stored before the end checks so onClick and the next onPageScrolled see the new
                // page.
                EmojiDetailShowAllActivity.this.position = position;
                if (position == 0) {
                    atFirstPage = true;
                    atLastPage = false;
                } else if (position == showUrls.size() - 1) {
                    atLastPage = true;
                    atFirstPage = false;
                } else {
                    atLastPage = false;
                    atFirstPage = false;
                }
            }
        });
    }

    private LoadingDialog progressDialog;
    private File imageFile;

    /**
     * Callback for shareToQq: success is only logged and a cancel does nothing.
     */
    class QqShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            LogUtils.debug("hlb", "QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.debug("hlb", "QQ分享失败:"+uiError.errorMessage);
            // Only an SDK error whose text contains this specific low-version message is shown to
            // the user; other errors are only logged.
            if (uiError.errorMessage.contains("低版本手Q不支持该项功能")) {
                // Posted to the handler so the toast is made on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EmojiDetailShowAllActivity.this,
                                "QQ版本过低或尚未安装",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 准备好图片，将图片写到对应的文件夹中
     */
    public File prepareImage(final String imageUrl) {
        // Cleared first so handler cases that run before the file is ready show the dialog instead
        // of sharing.
        imageReady = false;
        // The name is the last path segment up to its first dot, so ".../smile.v2.gif" gives
        // "smile"; different URLs ending in the same name share one cached file.
        String[] urlFileNames = imageUrl.split("\\/");
        String fileName = " ";
        if (urlFileNames.length > 0) {
            fileName = urlFileNames[urlFileNames.length - 1];
            String[] nameParts = fileName.split("\\.");
            fileName = nameParts[0];
        }
        String[] urlFileExtras = imageUrl.split("\\.");
        String fileExtras = urlFileExtras[urlFileExtras.length - 1];
        // mkdirs creates any missing parent folders of the cache directory on external storage.
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // The file always ends in ".gif" whatever the URL's extension. It replaces imageFile, so
        // handler case 3 ignores older downloads.
        imageFile = new File(Environment.getExternalStorageDirectory(),
                "/imageCache2/emoji/" + fileName + ".gif");
        LogUtils.debug("ShowImageWebView", "图片目录:" + imageFile.getAbsolutePath());
        // A file already present is treated as complete, so no download is made and case 3 runs
        // with a null obj.
        if (imageFile.exists()) {
            handler.sendEmptyMessage(3);
        } else {
            // Network work happens off the main thread; the downloaded file reaches the UI through
            // handler message 3.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    downloadImage(imageUrl, imageFile, "wechat");
                }
            }.start();
        }
        return imageFile;
    }

    /**
     * From KitKat on, makes the status bar translucent and paints a bar of the given color behind
     * it.
     */
    public void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View statusBarView = createStatusBarView(activity, color);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(statusBarView);
            // The first child of the content frame is the layout root; fitting system windows pads
            // it below the status bar so the colored bar is not covered.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * Sends the file to a WeChat chat as an emoji message through wxApi; the scene argument is
     * used only as the transaction id prefix.
     */
    public void shareToWechat(File file, String scene) {

        // A missing file makes this a no-op with no message to the user.
        if (file.exists()) {
            // Decoding checks that the file is a readable image; the bitmap also feeds the
            // thumbnail.
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
            if (bitmap == null)//判断文件是否损坏
            {
                Toast.makeText(EmojiDetailShowAllActivity.this, "图片损坏", Toast.LENGTH_SHORT).show();
                // Deleting the damaged file makes the next prepareImage download it again instead
                // of reusing it.
                file.delete();
                return;
            }
            WXEmojiObject imgObj = new WXEmojiObject();

            imgObj.setEmojiPath(file.getAbsolutePath());
            // The thumbnail is the image scaled to 50 by 50 pixels.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
            WXMediaMessage msg = new WXMediaMessage(imgObj);
            msg.mediaObject = imgObj;
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // The scene sends to a chat session rather than the timeline, which is shared through
            // shareToApp instead.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.transaction = createTransactionId(scene);
            boolean ret = wxApi.sendReq(req);
            LogUtils.debug("ShowImageWebView", "分享结果:" + ret);
        }
    }

    /**
     * 把本地图片分享到名称包含指定字符串的界面
     */
    public void shareToApp(final File file, String appName) {
        // ACTION_SEND with an image type is the query used to find candidate activities.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("image/*");
        final Uri uri = Uri.fromFile(file);
        PackageManager pManager = MoApplication.getInstance().getPackageManager();
        // MATCH_DEFAULT_ONLY limits the list to activities that accept the default category, which
        // are the ones startActivity can launch.
        List<ResolveInfo> appList = pManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean canShare = false;
        if (!appList.isEmpty()) {
            for (ResolveInfo resolve : appList) {
                LogUtils.debug("hlb", "测试分享:" + resolve.activityInfo.name);
                // The first activity whose class name contains appName wins. The intent becomes
                // explicit, so no chooser appears.
                if (resolve.activityInfo.name.contains(appName)) {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    canShare = true;
                    intent.setPackage(resolve.activityInfo.packageName);
                    intent.setClassName(resolve.activityInfo.packageName, resolve.activityInfo.name);
                    break;
                }
            }
        }
        // With no match nothing is started and the user gets no message.
        if (canShare) {
            MoApplication.getInstance().startActivity(intent);
        }

    }

    /**
     * The order matters: views, then data, then the saved page, then listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_one_show_all);
        initViews();
        initData();
        // Applied after initData so a restored page overrides the intent's starting index.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION);
            pager.setCurrentItem(position);
        }
        setListeners();
    }

    @Override
    protected void onPause() {
        // Clears Glide's memory cache while the screen is paused.
        Glide.get(this).clearMemory();
        super.onPause();
    }

    /**
     * Besides the view state, only the current page is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle oudState) {
        super.onSaveInstanceState(oudState);
        // Taken from the pager rather than from the position field.
        int currentItem = pager.getCurrentItem();
        oudState.putInt(STATE_POSITION, currentItem);
    }

    /**
     * Last ViewPager scroll state, written by onPageScrollStateChanged and read by onPageScrolled.
     */
    private int scrollState;

    /**
     * Each share button sets shareType, queues its handler message and then prepares the current
     * page's image; this message order is what lets handler case 3 do the actual share.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_share_wechat:
                // 是否安装微信？
                if (CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance()) == null) {
                    Toast.makeText(this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the wechat button checks that its app is installed before sharing.
                    shareType = "wechat";
                    handler.sendEmptyMessage(2);
                    // Called after the message is queued, yet it still runs before the handler
                    // does, since both are on the main thread.
                    prepareImage(showUrls.get(position)); // 准备好图片文件
                }
                break;
            case R.id.iv_share_qq:
                shareType = "qq";
                handler.sendEmptyMessage(1);
                prepareImage(showUrls.get(position));
                break;
            case R.id.iv_share_more:
                shareType = "system";
                handler.sendEmptyMessage(4);
                prepareImage(showUrls.get(position));
                break;
            case R.id.iv_share_wechat_line:
                shareType = "wechat_line";
                handler.sendEmptyMessage(5);
                prepareImage(showUrls.get(position));
                break;
            case R.id.iv_share_weibo:
                shareType = "weibo";
                handler.sendEmptyMessage(6);
                prepareImage(showUrls.get(position));
                break;
            case R.id.iv_share_momo:
                shareType = "momo";
                handler.sendEmptyMessage(8);
                prepareImage(showUrls.get(position));
                break;
            case R.id.iv_share_dingding:
                shareType = "dingding";
                handler.sendEmptyMessage(7);
                prepareImage(showUrls.get(position));
                break;
        }
    }

    /**
     * Builds one page per URL in showUrls and loads each image with Glide.
     */
    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return showUrls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page on a data change whenever
            // the list is non-empty.
            if (showUrls.size() > 0) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = View.inflate(EmojiDetailShowAllActivity.this, R.layout.pager_show_all_item, null);
            ImageView emojiShow = (ImageView) contentView.findViewById(R.id.iv_emoji_show);
            // SOURCE keeps the original downloaded bytes on disk rather than resized copies;
            // shape_banner shows until the image arrives.
            Glide.with(EmojiDetailShowAllActivity.this).load(showUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter()
                    .placeholder(R.drawable.shape_banner).into(emojiShow);

            container.addView(contentView);

            return contentView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }
    }
}
