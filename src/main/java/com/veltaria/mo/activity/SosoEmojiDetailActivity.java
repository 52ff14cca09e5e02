/*
 * Shows a grid of emoji images parsed from the page given in the launching intent. Tapping a cell
 * opens a preview, and a long press opens a share sheet while the image downloads in the
 * background. The download goes to a local cache file and is then sent to WeChat, QQ or the system
 * share chooser. The share sheet listeners, the download thread and messageHandler coordinate
 * through imageFile, imageReady and shareChannel. Messages 1, 2 and 4 request a QQ, WeChat or
 * system share, and message 3 announces that a file is ready. If the file is not ready yet, a
 * share request only shows the loading dialog, and message 3 completes the share later using the
 * remembered channel.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.SosoEmojiParser;
import com.veltaria.mo.view.LoadingDialog;
import com.veltaria.mo.view.ShareActionSheet;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.util.List;

public class SosoEmojiDetailActivity extends BaseActivity {
    /**
     * Read from the intent extra "soso_emoji_title" and shown as the title bar text.
     */
    private String emojiTitle;
    /**
     * Read from the intent extra "soso_emoji_url" and handed to SosoEmojiParser.setHtml on a
     * background thread.
     */
    private String emojiUrl;
    private GridView emojiGrid;
    private RelativeLayout emptyView;

    private CommonAdapter<String> emojiAdapter;

    /**
     * Set to 2 in initListeners.
     */
    private int gridColumns;
    private IWXAPI wxApi;
    /**
     * Local cache file for the emoji currently being shared. Each prepareImageFile call replaces
     * it, and message 3 is only honoured when its payload is this same File object.
     */
    private File imageFile;

    /**
     * Assigned by the parser thread in initListeners. The adapter and both click listeners index
     * it by grid position, so initViews must not run before it is set.
     */
    private List<String> emojiUrls;
    private LoadingDialog loadingDialog;
    /**
     * Becomes true only when message 3 arrives for the current imageFile. showShareDialog sets it
     * back to false, so a new long press never reuses an earlier readiness.
     */
    private boolean imageReady;
    /**
     * Holds "wechat", "qq", "system" or "" (reset in showShareDialog). Message 3 reads it to
     * decide which share to finish once the file is ready.
     */
    private String shareChannel;
    private QqShareListener qqShareListener;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so every
     * case below runs on the UI thread. That is why the background threads route their UI work
     * through it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //分享QQ
                    if (imageReady) {
                        shareToQq(imageFile.getAbsolutePath());
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 2:
                    //分享微信
                    if (imageReady) {
                        shareToWeChat(imageFile, "img");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 3:
                    // Identity check that drops stale downloads. For example, the user
                    // long-presses emoji A and then B before A finishes. A's message carries A's
                    // File object, which is no longer imageFile (now B's), so A's completion
                    // neither marks B ready nor triggers a share.
                    if (msg.obj != imageFile) {
                        break;
                    }
                    imageReady = true;
                    loadingDialog.dismiss();
                    // When prepareImageFile finds the file already cached, shareChannel is still
                    // "" here. In that case no branch matches, and only readiness is recorded and
                    // the dialog dismissed.
                    if (shareChannel.equals("wechat")) {
                        shareToWeChat(imageFile, "img");
                    } else if (shareChannel.equals("qq")) {
                        shareToQq(imageFile.getAbsolutePath());
                    } else if (shareChannel.equals("system")) {
                        shareToSystem(imageFile);
                    }
                    break;
                case 4:
                    if (imageReady) {
                        shareToSystem(imageFile);
                    } else {
                        loadingDialog.show();
                    }
                    break;
            }
        }
    };

    /*QQ分享结果*/
    class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            LogUtils.debug("hlb", "QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.debug("hlb", "QQ分享失败:" + uiError.errorMessage);
            if (uiError.errorMessage.contains("低版本手Q不支持该项功能")) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast t = Toast.makeText(SosoEmojiDetailActivity.this, "QQ版本过低或尚未安装", Toast.LENGTH_SHORT);
                        if (!(t instanceof Toast)){
                            t.show();
                        }else {
                            VdsAgent.showToast(t);
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel() {

        }
    }

    //系统分享
    private void shareToSystem(File imageFile) {
        Uri imageUri = Uri.fromFile(imageFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        // NEW_TASK is needed because the chooser is started from the application context rather
        // than from this activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(shareIntent);
    }

    /**
     * Reads the platform "status_bar_height" dimension by name and returns a plain view of that
     * height, filled with the given colour. setStatusBarColor uses it to paint behind a
     * translucent status bar.
     */
    private View createStatusBarView(Activity activity, int color) {
        // 绘制一个和状态栏一样高的矩形
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * Builds the share sheet with WeChat, QQ and system options, each registered with its own
     * numeric argument. Each listener records the channel and sends the matching request message.
     * Only the WeChat option checks first that the app is installed and stops with a toast if it
     * is not.
     */
    private void showShareDialog(final String imageUrl) {
        new ShareActionSheet(this)
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setListener(new ShareActionSheet.ShareListener() {
                    @Override
                    public void onSelect() {
                        LogUtils.debug("hlb", "微信分享:" + imageUrl);
                        if (CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance()) == null) {
                            Toast t= Toast.makeText(SosoEmojiDetailActivity.this, "微信尚未安装", Toast.LENGTH_SHORT);
                            if (!(t instanceof Toast)){
                                t.show();
                            }else {
                                VdsAgent.showToast(t);
                            }
                            return;
                        } else {
                            shareChannel = "wechat";
                            messageHandler.sendEmptyMessage(2);

                        }
                    }
                }, 1)
                .setListener(new ShareActionSheet.ShareListener() {
                    @Override
                    public void onSelect() {
                        shareChannel = "qq";
                        messageHandler.sendEmptyMessage(1);
                    }
                }, 3)
                .setListener(new ShareActionSheet.ShareListener() {
                    @Override
                    public void onSelect() {
                        shareChannel = "system";
                        messageHandler.sendEmptyMessage(4);
                    }
                }, 4)
                .hideWechatTwo()
                .hideSystemTwo()
                .show();
        // Listener callbacks run later on the UI thread, so this reset takes effect before any
        // option can be chosen. The download for this URL then starts at once.
        imageReady = false;
        shareChannel = "";
        prepareImageFile(imageUrl);
    }

    /**
     * Builds a WeChat request id from the type plus the current millis. For example, "img" at
     * 12345 ms gives "img12345", and a null type gives only "12345".
     */
    private static String createTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * Runs on the UI thread after parsing, posted from initListeners. An empty result list shows
     * emptyView instead of an empty grid. Each cell's adapter item is an image URL from emojiUrls.
     */
    private void initViews() {
        if (emojiUrls.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        emojiAdapter = new CommonAdapter<String>(this, R.layout.item_popular_emoji, emojiUrls) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {

                // Each cell loads its image through Glide with DiskCacheStrategy.SOURCE, so the
                // fetched source data goes into the disk cache.
                ImageView emojiImage = (ImageView) viewHolder.getView(R.id.iv_item_popular_emoji);
                Glide.with(SosoEmojiDetailActivity.this)
                        .load(item)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(emojiImage);
            }
        };
        emojiGrid.setAdapter(emojiAdapter);
    }

    /**
     * Hands the local image path to the QQ SDK through the application's shared Tencent instance,
     * together with the fixed app name. A new listener is created on every call and kept in
     * qqShareListener.
     */
    private void shareToQq(String imageUrl) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imageUrl);
        params.putString("appName", "微Q快捷助手");
        // The image share type and imageLocalUrl together make this an image-only QQ share
        // from a local path.
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);

        qqShareListener = new QqShareListener();
        MoApplication.getInstance().mTencent.shareToQQ(this, params, qqShareListener);
    }


    /**
     * Runs on a worker thread and streams the URL body into imageFile in 4 KB chunks. On success
     * it sends message 3 carrying that File. It returns the server's suggested expiry, or now plus
     * 40 s when that lies in the past. For example, with no Expires header getExpiration gives 0,
     * so the result becomes now + 40000. The thread in prepareImageFile discards the return value.
     */
    public long downloadEmoji(String imageUrl, File imageFile, String type) {
        long expiration = -1;
        FileOutputStream fileOutputStream = null;
        BufferedInputStream in = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            // The output file is created before the connection is opened, so a failed request
            // still leaves a file behind. The catch block deletes it, so the next attempt does not
            // mistake a partial file for a cached one.
            fileOutputStream = new FileOutputStream(imageFile);

            connection = (HttpURLConnection) url.openConnection();
            // Connect and read each give up after 5 seconds, and the resulting exception lands in
            // the catch block.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            long contentLength;
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                in = new BufferedInputStream(connection.getInputStream());
                expiration = connection.getExpiration(); // 服务器建议缓存的截止时间
                if (expiration < System.currentTimeMillis()) {
                    expiration = System.currentTimeMillis() + 40000; // 设置40秒缓存时间
                }
                contentLength = connection.getContentLength();// 文件大小
            }

            byte[] buf = new byte[4096];
            long readCount = 0;
            int len = 0;
            BufferedOutputStream bout = new BufferedOutputStream(fileOutputStream);
            while (true) {
                len = in.read(buf);
                if (len == -1) {
                    break;
                }
                bout.write(buf, 0, len);
                readCount = readCount + len;
            }
            bout.flush();
            bout.close();
            // Sends the exact File object, not imageFile, so the handler can recognise and drop
            // completions that belong to an older request.
            messageHandler.obtainMessage(3, imageFile).sendToTarget();
        } catch (Throwable e) {
            e.printStackTrace();
            final File failedFile = imageFile;
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This deletes the file this download was writing, even if a newer
                    // prepareImageFile call has replaced the field.
                    failedFile.delete();
                    loadingDialog.dismiss();
                    Toast t = Toast.makeText(SosoEmojiDetailActivity.this, "分享失败，网络不太给力~", Toast.LENGTH_SHORT);
                    if (!(t instanceof Toast)){
                        t.show();
                    }else {
                        VdsAgent.showToast(t);
                    }
                }
            });
        } finally {
            // These run on both the success and failure paths. connection can still be null here
            // if the URL or the file could not be opened.
            CommonUtils.closeQuietly(fileOutputStream);
            CommonUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return expiration;
    }

    public File prepareImageFile(final String url) {
        String[] splitResult = url.split("\\/");
        String emojiName = " ";
        if (splitResult.length > 0) {
            emojiName = splitResult[splitResult.length - 1].split("\\.")[0];
        }

        String extension;
        String[] fileType = url.split("\\.");
        extension = fileType[fileType.length - 1];

        // mkdirs creates the whole imageCache2/emoji chain under external storage when it is
        // missing.
        File imageCacheDir = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
        if (!imageCacheDir.exists()) {//如果目录不存在就创建
            imageCacheDir.mkdirs();
        }

        imageFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji/" + emojiName + ".gif");
        LogUtils.debug("ShowImageWebView", "图片目录:" + imageFile.getAbsolutePath());
        // Captured so the worker writes to the file chosen by this call, even if a later long
        // press replaces the imageFile field meanwhile.
        final File targetFile = imageFile;
        if (imageFile.exists()) {
            // Already cached: readiness is signalled through the handler, not set directly, so it
            // is processed after the current UI event finishes.
            messageHandler.obtainMessage(3, imageFile).sendToTarget();
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    downloadEmoji(url, targetFile, "wechat");
                }
            }.start();
        }
        return imageFile;
    }


    @Override
    protected void initData() {
        // Styles the shared title bar from BaseActivity with the same yellow used for the status
        // bar.
        titleBar.setBackgroundColor(Color.parseColor("#ffe11b"));
        titleView.setTextColor(Color.parseColor("#342600"));
        setStatusBarColor(this, Color.parseColor("#ffe11b"));
        backButton.setBackgroundResource(R.drawable.icon_title_back);
        backButton.setText("");
        // The content layout must be added before the findViewById calls below, or they would find
        // nothing.
        addContentView(R.layout.activity_soso_detail_emoji);

        emojiGrid = (GridView) findViewById(R.id.gv_detail_emoji);
        emptyView = (RelativeLayout) findViewById(R.id.tv_dont_moji);
    }

    /**
     * 状态栏透明化
     */
    public void setStatusBarColor(Activity activity, int color) {
        // Takes effect only on KitKat and later; on earlier versions this method changes nothing.
        // The status bar is made translucent and a coloured view of its height is added to the
        // decor view. The content root is then set to fit system windows, so it is padded below
        // the status bar instead of drawn under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // 透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 生成一个状态栏大小的矩形
            View statusView = createStatusBarView(activity, color);
            // 添加 statusView 到布局中
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(statusView);
            // 设置根布局的参数
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * Does nothing when the file is missing. Decoding the file is used as a validity check: a null
     * bitmap means the image is unreadable, so the file is deleted and the next prepareImageFile
     * downloads it again. A valid file is sent as a WeChat emoji message to a chat session, with a
     * 50×50 thumbnail.
     */
    public void shareToWeChat(File file, String type) {
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.toString());
            if (bmp == null) {
                Toast t = Toast.makeText(SosoEmojiDetailActivity.this, "图片损坏", Toast.LENGTH_SHORT);
                if (!(t instanceof Toast)){
                    t.show();
                }else {
                    VdsAgent.showToast(t);
                }
                file.delete();
            } else {

                WXEmojiObject emoji = new WXEmojiObject();
                // 设置emoji图片的本地路径
                emoji.setEmojiPath(file.getAbsolutePath());
                final WXMediaMessage msg = new WXMediaMessage(emoji);
                msg.mediaObject = emoji;


                Bitmap bmpThumb = Bitmap.createScaledBitmap(bmp, 50, 50, true);
                // 设置消息的缩略图
                msg.setThumbImage(bmpThumb);
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.transaction = createTransactionId(type);
                boolean result = wxApi.sendReq(req);
                LogUtils.debug("ShowImageWebView", "分享结果:" + result);
            }

        }
    }


    @Override
    protected void initListeners() {
        // The loading dialog is created here because the share messages show and dismiss it.
        gridColumns = 2;
        loadingDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        if (intent != null) {
            emojiUrl = intent.getStringExtra("soso_emoji_url");
            emojiTitle = intent.getStringExtra("soso_emoji_title");
            setTitle2(emojiTitle);
            // Parsing runs off the UI thread. emojiUrls is assigned on this worker thread, and
            // initViews is posted back to the handler so the grid is built on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SosoEmojiParser sosoEmojiParser = new SosoEmojiParser();
                    sosoEmojiParser.setHtml(emojiUrl);
                    emojiUrls = sosoEmojiParser.getLayerImageUrls();

                    //主线程更新ui
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initViews();
                        }
                    });
                }
            }).start();

        }

        // The WeChat API object created and registered here is the one shareToWeChat later sends
        // requests through.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void afterInit() {
        // A tap opens EmojiDetailShowActivity with the cell's URL in "show_url", and a long press
        // opens the share sheet for that URL.
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                //预览emoji大图
                String imageUrl = emojiUrls.get(position);
                Intent intent = new Intent(SosoEmojiDetailActivity.this, EmojiDetailShowActivity.class);
                intent.putExtra("show_url", imageUrl);
                startActivity(intent);
            }
        });
        emojiGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //长按分享emoji
                String imageUrl = emojiUrls.get(position);
                showShareDialog(imageUrl);
                // Returning true consumes the long press, so the tap listener does not also open
                // the preview.
                return true;
            }
        });
        //控制下载队列
        emojiGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state decides which Glide call runs: idle and fling each trigger a
                // different one, and touch scroll triggers none. Any failure is only printed.
                switch (scrollState) {
                    // Idle resumes Glide loads and fling pauses them, so images are only fetched
                    // once the grid stops moving quickly.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        try {
                            if (AccessController.getContext() != null) {
                                Glide.with(SosoEmojiDetailActivity.this)
                                        .resumeRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        try {
                            if (AccessController.getContext() != null) {
                                Glide.with(SosoEmojiDetailActivity.this)
                                        .pauseRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    protected void onPause() {
        // This Glide call is made before super.onPause.
        Glide.get(this)
                .clearMemory();
        super.onPause();
    }
}
