/*
 * Shows the emoji images parsed from a page URL passed in the launching Intent as a grid, shows a
 * row of other emoji sets to jump to, and lets a long press share one image through several
 * channels. initData binds the views, initListeners reads the extras and parses the page on a pool
 * thread, then posts initViews back to the main thread, and afterInit wires the grid's click,
 * long-click and scroll handling. To share, a dialog action records shareChannel, queues a handler
 * message and calls prepareImageFile, which either reuses a cached file or downloads it on a new
 * thread. Either way, handler message 3 carrying the file dispatches the share for the recorded
 * channel, so the handler, imageFile, imageReady and shareChannel are state shared across these
 * steps.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bean.SosoEmojiBean;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.utils.SosoEmojiParser;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.view.ShareDialog2;
import com.veltaria.mo.view.LoadingDialog;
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
import java.util.ArrayList;
import java.util.List;

public class SosoEmojiCheckDetailActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    private GridView emojiGrid;
    private IWXAPI wxApi;
    private ArrayList<String> imageUrls;
    private CommonAdapter<String> adapter;
    private QQShareListener qqListener;
    private ShareDialog2 shareDialog;
    /**
     * Channel key chosen in the share dialog, such as "wechat" or "qq"; message 3 reads it to pick
     * the share method, and it is always set before prepareImageFile runs.
     */
    private String shareChannel;
    /**
     * File most recently chosen by prepareImageFile; message 3 is acted on only when its payload
     * is this same File object.
     */
    private File imageFile;
    /**
     * Set false by each prepareImageFile call and true once message 3 for the current file
     * arrives; the per-channel messages use it to choose between showing the loading dialog and
     * sharing at once.
     */
    private boolean imageReady;
    private LinearLayout moreContainer;
    private String url;
    private String title;
    private int sceneType;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private ScrollView scrollView;
    /**
     * Emoji sets received through the "soso_emoji_more" extra; initViews lists them, and each tap
     * passes the whole list on to the next screen.
     */
    private ArrayList<SosoEmojiBean> moreEmojis;
    private LinearLayout hotTitle;
    private LinearLayout dotLayout;

    /**
     * Hands the file to any app that accepts ACTION_SEND of an image, as a file Uri; because it
     * starts from the application context rather than an Activity, FLAG_ACTIVITY_NEW_TASK is
     * required.
     */
    private void shareToSystem(File imageFile) {
        Uri uri = Uri.fromFile(imageFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(intent);
    }

    /**
     * Used by setStatusBarColor to paint behind a translucent status bar; the height comes from
     * the platform's own status_bar_height dimension, so the filler matches the real bar.
     */
    private View createStatusBarView(Activity activity, int color) {
        // 获得状态栏高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        // 绘制一个和状态栏一样高的矩形
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);

        return statusBarView;
    }

    /**
     * 贴图分享弹窗
     */
    private void showShareDialog(final String imagePath) {
        // Each listener is registered under a slot index from 1 to 7, and each sets shareChannel
        // and queues a handler message before preparing the file. Because the message is queued,
        // it runs after prepareImageFile has reset imageReady to false, so the loading dialog
        // shows first and message 3 then dismisses it and shares.
        shareDialog
                .setShareListener(new ShareDialog2.ShareAction() {
                    @Override
                    public void onShare() {
                        // When no launch info is found for the "com.tencent.mm" package, only the
                        // toast is shown and no file is prepared.
                        if (CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance()) == null) {
                            Toast toast = Toast.makeText(MoApplication.getInstance(), "微信尚未安装", Toast.LENGTH_SHORT);
                            if (!(toast instanceof Toast)) {
                                toast.show();
                            } else {
                                VdsAgent.showToast(toast);
                            }
                        }else {
                            shareChannel = "wechat";
                            handler.sendEmptyMessage(2);
                            prepareImageFile(imagePath);
                        }
                    }
                }, 1)
                .setShareListener(new ShareDialog2.ShareAction() {
                    @Override
                    public void onShare() {
                        shareChannel = "wechat_line";
                        // The handler has no case for message 5, so for this channel no loading
                        // dialog is shown and the share starts only when message 3 arrives.
                        handler.sendEmptyMessage(5);
                        prepareImageFile(imagePath);
                    }
                }, 2)
                .setShareListener(new ShareDialog2.ShareAction() {
                    @Override
                    public void onShare() {
                        shareChannel = "qq";
                        handler.sendEmptyMessage(1);
                        prepareImageFile(imagePath);
                    }
                }, 3)
                .setShareListener(new ShareDialog2.ShareAction() {
                    @Override
                    public void onShare() {
                        shareChannel = "weibo";
                        handler.sendEmptyMessage(6);
                        prepareImageFile(imagePath);
                    }
                }, 4)
                .setShareListener(new ShareDialog2.ShareAction() {
                    @Override
                    public void onShare() {
                        shareChannel = "momo";
                        handler.sendEmptyMessage(8);
                        prepareImageFile(imagePath);
                    }
                }, 5)
                .setShareListener(new ShareDialog2.ShareAction() {
                    @Override
                    public void onShare() {
                        shareChannel = "dingding";
                        handler.sendEmptyMessage(7);
                        prepareImageFile(imagePath);
                    }
                }, 6)
                .setShareListener(new ShareDialog2.ShareAction() {
                    @Override
                    public void onShare() {
                        shareChannel = "system";
                        handler.sendEmptyMessage(4);
                        prepareImageFile(imagePath);
                    }
                }, 7)
                .show();
    }

    /**
     * Makes a request id for the WeChat SDK from a prefix plus the current millis; for example,
     * type "img" at time 123456 gives "img123456", and a null type gives just "123456".
     */
    private static String buildTransactionId(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Runs on the main thread after the page parse has filled imageUrls, which must be non-null
     * here. An empty list hides the scroll view and shows the empty state instead, but the adapter
     * is attached in both cases.
     */
    private void initViews() {
        if (imageUrls.size() > 0){
            emptyLayout.setVisibility(View.GONE);
        }else {
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setBackgroundColor(Color.parseColor("#EFF0F2"));
            emptyImage.setImageResource(R.drawable.pic_expression_search_empty);
            emptyText.setText("没有找到表情");
            dotLayout.setVisibility(View.GONE);
        }

        // Each grid cell loads its URL with Glide, keeping the original download in the disk cache
        // so it can be reloaded after onPause clears memory.
        adapter = new CommonAdapter<String>(this, R.layout.item_popular_emoji, imageUrls) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                ImageView imageView = (ImageView) viewHolder.getView(R.id.iv_item_popular_emoji);
                Glide.with(SosoEmojiCheckDetailActivity.this).load(item)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade().into(imageView);
            }
        };
        emojiGrid.setAdapter(adapter);

        // Builds one row item for every other emoji set; the entry whose title equals this
        // screen's title is skipped, so title must be non-null.
        hotTitle.setVisibility(View.VISIBLE);
        for (int i = 0; i < moreEmojis.size(); i++) {
            final SosoEmojiBean bean = moreEmojis.get(i);
            if (!title.equals(bean.getTitle())) {
                View view = View.inflate(this, R.layout.item_hot_emoji, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_hot_emoji);
                TextView textView = (TextView) view.findViewById(R.id.tv_item_hot_emoji);
                Glide.with(MoApplication.getInstance()).load(bean.getImage1())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade().priority(Priority.NORMAL)
                        .into(imageView);
                textView.setText(bean.getTitle());
                // Tapping a set opens a new instance of this same screen with that set's title and
                // URL and the same moreEmojis list, then finishes this one so the back stack does
                // not grow with each jump.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = new Intent(SosoEmojiCheckDetailActivity.this, SosoEmojiCheckDetailActivity.class);
                        intent.putExtra("soso_emoji_title", bean.getTitle());
                        intent.putExtra("soso_emoji_url", bean.getUrl());
                        intent.putParcelableArrayListExtra("soso_emoji_more", moreEmojis);
                        startActivity(intent);
                        finish();
                    }
                });
                moreContainer.addView(view);
            }
        }
        // A blank view at least 48dp tall and 5dp wide is appended after the set items as trailing
        // space in the row.
        View view = new View(this);
        view.setMinimumHeight(DensityUtils.dip2px(this, 48.0F));
        view.setMinimumWidth(DensityUtils.dip2px(this, 5.0F));
        moreContainer.addView(view);
    }

    /**
     * Shares a local image path through the QQ SDK as an image-type share; the listener is kept in
     * a field so it remains referenced while the share runs.
     */
    private void shareToQQ(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", imageUrl);
        bundle.putString("appName", "微Q快捷助手");
        bundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        qqListener = new QQShareListener();
        MoApplication.getInstance().mTencent.shareToQQ(this, bundle, qqListener);
    }

    /**
     * Runs on the worker thread started by prepareImageFile. It streams the HTTP body into the
     * file in 4096-byte chunks and then sends message 3 with the file, so the handler can match it
     * against imageFile. The returned expiry is the server's Expiration value, or now plus 40
     * seconds when that value is earlier than now, including when it is 0 because the header is
     * absent.
     */
    public long downloadImage(String imageUrl, final File file, String type) {
        long expriesTimeInMills = -1L;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        try {
            URL url = new URL(imageUrl);
            // Opening the output stream creates or truncates the file before any bytes arrive,
            // which is why the failure path deletes it: otherwise prepareImageFile's exists check
            // would later reuse an empty or partial file.
            fileOutputStream = new FileOutputStream(file);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Both the connect and read timeouts are 5000 ms, so a stalled server ends in the
            // catch branch instead of hanging the worker thread.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                expriesTimeInMills = urlConnection.getExpiration();
                if (expriesTimeInMills < System.currentTimeMillis()) {
                    expriesTimeInMills = System.currentTimeMillis() + 1000 * 40;
                }

                long contentLength = urlConnection.getContentLength();
            }
            int count = -1;
            byte data[] = new byte[4096];
            long total = 0;
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            while ((count = in.read(data)) != -1) {
                total += count;
                bufferedOutputStream.write(data, 0, count);
            }
            bufferedOutputStream.flush();
            bufferedOutputStream.close();

            // The payload is the File object passed in, so a completion arriving after a newer
            // prepareImageFile call fails the identity check in the handler and is ignored.
            handler.obtainMessage(3, file).sendToTarget();
            return expriesTimeInMills;
        } catch (Throwable e) {
            e.printStackTrace();
            // This catch runs on the worker thread, so deleting the file, dismissing the dialog
            // and showing the network-failure toast are posted to the main-thread handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    file.delete();
                    loadingDialog.dismiss();
                    Toast toast = Toast.makeText(SosoEmojiCheckDetailActivity.this, "分享失败，网络不太给力~", Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            });
        } finally {
            // Each close sits in its own try so that a failure closing one stream still lets the
            // other close and the connection disconnect.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return expriesTimeInMills;
    }

    public File prepareImageFile(final String imageUrl) {
        imageReady = false;
        String[] sp = imageUrl.split("\\/");
        String filename = " ";
        if (sp.length > 0) {
            String[] s = sp[sp.length - 1].split("\\.");
            filename = s[0];
        }

        String[] split = imageUrl.split("\\.");
        String ext = split[split.length - 1];
        File dir = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        imageFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji/" + filename + ".gif");
        LogUtils.d("ShowImageWebView", "图片目录:" + imageFile.getAbsolutePath());
        // The worker thread captures this local copy, because the imageFile field may be replaced
        // by a later call before the download ends.
        final File targetFile = imageFile;
        // An existing cached file is treated as ready and reported at once through message 3, with
        // no network request.
        if (imageFile.exists()) {
            handler.obtainMessage(3, imageFile).sendToTarget();
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    downloadImage(imageUrl, targetFile, "wechat");
                }
            }.start();
        }
        return imageFile;
    }

    /**
     * The content layout must be added through addContentView before any findViewById call below,
     * since these views live in that layout.
     */
    @Override
    protected void initData() {
        titleBar.setBackgroundColor(Color.parseColor("#ffe11b"));
        titleView.setTextColor(Color.parseColor("#342600"));
        setStatusBarColor(this, Color.parseColor("#ffe11b"));
        backButton.setBackgroundResource(R.drawable.icon_title_back);
        backButton.setText("");
        addContentView(R.layout.activity_soso_detail_emoji);
        emojiGrid = (GridView) findViewById(R.id.gv_detail_emoji);
        emptyLayout = (RelativeLayout) findViewById(R.id.tv_dont_moji);
        moreContainer = (LinearLayout) findViewById(R.id.ll_emoji_more);
        hotTitle = (LinearLayout) findViewById(R.id.ll_hot_title);
        emptyImage = (ImageView) findViewById(R.id.iv_search_empty);
        emptyText = (TextView) findViewById(R.id.tv_search_empty);
        scrollView = (ScrollView) findViewById(R.id.scroll_emoji);
        dotLayout = (LinearLayout) findViewById(R.id.ll_emoji_dot);

    }

    @Override
    protected void initListeners() {
        // The share dialog is built on the application context, and its listeners are attached per
        // image in showShareDialog.
        sceneType = 2;
        loadingDialog = new LoadingDialog(this);
        shareDialog = new ShareDialog2(MoApplication.getInstance()).build();
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("soso_emoji_url");
            title = intent.getStringExtra("soso_emoji_title");
            moreEmojis = intent.getParcelableArrayListExtra("soso_emoji_more");
            setTitle2(title);
            // Parsing runs on the light thread pool, off the main thread, and the result is handed
            // back through handler.post so initViews touches views only on the main thread.
            // Without an Intent, no parse happens and imageUrls stays null.
            ThreadPools.getLightPool().execute(new Runnable() {
                @Override
                public void run() {
                    SosoEmojiParser parser = new SosoEmojiParser();
                    parser.setHtml(url);
                    imageUrls = parser.getLayerImageUrls();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initViews();

                        }
                    });
                }
            });
        }
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Decoding the whole file first confirms that it is a readable image; an undecodable file is
     * deleted so the next share attempt downloads it again. A valid file is sent by path as a
     * WeChat emoji object to a chat session, with a 50x50 thumbnail. A missing file does nothing.
     */
    public void shareImageToWeChat(File file, String type) {
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
            if (bitmap == null) {
                Toast toast = Toast.makeText(SosoEmojiCheckDetailActivity.this, "图片损坏", Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
                file.delete();
                return;
            }

            WXEmojiObject emoji = new WXEmojiObject();
            emoji.setEmojiPath(file.getAbsolutePath());
            WXMediaMessage msg = new WXMediaMessage(emoji);
            msg.mediaObject = emoji;
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.transaction = buildTransactionId(type);
            LogUtils.d("ShowImageWebView", "分享结果:" + wxApi.sendReq(req));
        }
    }

    /**
     * A tap opens EmojiDetailShowAllActivity with the full URL list, the tapped position and the
     * title. A long press opens the share dialog for that image and returns true to consume the
     * event, so the tap handler does not also fire.
     */
    @Override
    protected void afterInit() {
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent(SosoEmojiCheckDetailActivity.this, EmojiDetailShowAllActivity.class);
                intent.putStringArrayListExtra("show_url", imageUrls);
                intent.putExtra("show_url_position", position);
                intent.putExtra("show_url_title", title);
                startActivity(intent);
            }
        });
        emojiGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String image = imageUrls.get(position);
                showShareDialog(image);
                return true;
            }
        });
        // Glide requests are paused while the grid flings and resumed when it stops. The
        // touch-scroll state falls through to default and leaves them as they are.
        emojiGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        try {
                            if (AccessController.getContext() != null)
                                Glide.with(SosoEmojiCheckDetailActivity.this).pauseRequests();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case SCROLL_STATE_IDLE:
                        try {
                            if (AccessController.getContext() != null)
                                Glide.with(SosoEmojiCheckDetailActivity.this).resumeRequests();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
    }

    // 1: QQ, 2: WeChat, 3: image file ready, 4: system share, 6: Weibo, 7: DingTalk, 8: Momo
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages 1, 2, 4, 6, 7 and 8 come from the share dialog, and each shows the loading
            // dialog until the file is ready, or shares at once if imageReady is already true.
            // Message 3 comes from prepareImageFile or downloadImage with the file as payload.
            switch (msg.what) {
                case 1:
                    if (!imageReady) {
                        loadingDialog.show();
                    } else {
                        shareToQQ(imageFile.getAbsolutePath());
                    }
                    break;
                case 2:
                    if (!imageReady) {
                        loadingDialog.show();
                    } else {
                        shareImageToWeChat(imageFile, "img");
                    }
                    break;
                case 3:
                    // A completion for a file that is no longer imageFile is ignored.
                    if (msg.obj != imageFile) {
                        break;
                    }
                    // The file is ready only after the identity check above, so the dialog is
                    // dismissed and the share method is picked from shareChannel. Channels not
                    // listed here fall through with no share.
                    imageReady = true;
                    loadingDialog.dismiss();
                    if (shareChannel.equals("wechat")) {
                        shareImageToWeChat(imageFile, "img");
                    } else if (shareChannel.equals("qq")) {
                        shareToQQ(imageFile.getAbsolutePath());
                    } else if (shareChannel.equals("system")) {
                        shareToSystem(imageFile);
                    } else if (shareChannel.equals("wechat_line")) {
                        shareToApp(imageFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    } else if (shareChannel.equals("weibo")) {
                        shareToApp(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    }else if (shareChannel.equals("momo")){
                        shareToApp(imageFile,"com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    }else if (shareChannel.equals("dingding")){
                        shareToApp(imageFile,"com.alibaba.android.rimet.biz.BokuiActivity");
                    }
                    break;
                case 4:
                    if (!imageReady) {
                        loadingDialog.show();
                    } else {
                        shareToSystem(imageFile);
                    }
                    break;
                case 6:
                    if (!imageReady){
                        loadingDialog.show();
                    }else {
                        shareToApp(imageFile,"com.sina.weibo.composerinde.ComposerDispatchActivity");
                    }
                    break;
                case 7:
                    //钉钉
                    if (!imageReady){
                        loadingDialog.show();
                    }else {
                        shareToApp(imageFile,"com.alibaba.android.rimet.biz.BokuiActivity");
                    }
                    break;
                case 8:
                    //陌陌
                    if (!imageReady){
                        loadingDialog.show();
                    }else {
                        shareToApp(imageFile,"com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Asks the package manager for every activity that accepts an image ACTION_SEND and targets
     * the first one whose class name contains shareMark. If no activity matches, which happens
     * when that app is absent, it returns without starting anything.
     */
    public void shareToApp(File imageFile, String shareMark) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.setType("image/*");
        final Uri uri = Uri.fromFile(imageFile);
        final PackageManager packageManager = MoApplication.getInstance().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
        if (!list.isEmpty()) {
            boolean shareSuccess = false;
            for (ResolveInfo resolveInfo : list) {
                LogUtils.d("hlb","测试分享:"+resolveInfo.activityInfo.name);
                if (resolveInfo.activityInfo.name.contains(shareMark)) {
                    it.putExtra(Intent.EXTRA_STREAM, uri);
                    it.setPackage(resolveInfo.activityInfo.packageName);
                    it.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    shareSuccess = true;
                    break;
                }
            }
            if (!shareSuccess){
                return;
            }
            MoApplication.getInstance().startActivity(it);
        }
    }

    /**
     * Takes effect only on KitKat and later. It makes the status bar translucent, lays a colored
     * view of status-bar height over the decor view, and sets fitsSystemWindows on the content
     * root so the layout is padded below the bar rather than drawn under it.
     */
    public void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = createStatusBarView(activity, color);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(statusBarView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * Callbacks from the QQ SDK share: success is only logged, cancel is ignored, and an error
     * whose message contains the low-version text shows a toast posted to the main-thread handler.
     */
    class QQShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            LogUtils.d("hlb", "QQ分享成功");
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError error) {
            LogUtils.d("hlb", "QQ分享失败:" + error.errorMessage);
            if (error.errorMessage.contains("低版本手Q不支持该项功能")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(SosoEmojiCheckDetailActivity.this, "QQ版本过低或尚未安装", Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                    }
                });
            }
        }
    }

    /**
     * Glide's memory cache is cleared on every pause, so images are read back from the disk cache
     * when the screen returns.
     */
    @Override
    protected void onPause() {
        Glide.get(this).clearMemory();
        super.onPause();
    }
}
