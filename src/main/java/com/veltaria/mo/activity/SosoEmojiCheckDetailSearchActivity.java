/*
 * Shows a grid of stickers returned by a keyword search, 21 per request, and lets a long press
 * share one sticker to another app. initListeners reads the "emoji_tag" extra and loads page 1
 * through loadStickers, and the pull-up listener in afterInit appends later pages. Each result URL
 * is added to imageUrls in grid order, so a grid position indexes that list. A share choice sets
 * shareTarget, queues a per-target message and calls getEmojiFile, which reuses or downloads a
 * cached .gif and then posts READY_MESSAGE. The handler ties these steps together, reading the
 * shared fields imageReady, imageFile and shareTarget; it also runs the retry loop used when the
 * first page comes back empty.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bqssbean.BQSSWebSticker;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.view.EmojiButtomLayout;
import com.veltaria.mo.view.LoadingDialog;
import com.veltaria.mo.view.ShareDialog2;
import com.veltaria.volley.api.ApiCallback;
import com.veltaria.volley.api.BQSSApiResponseObject;
import com.veltaria.volley.api.BqssApi;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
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
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;

public class SosoEmojiCheckDetailSearchActivity extends BaseActivity {
    /**
     * Handler message codes: seven are share requests, READY_MESSAGE signals a finished file, and
     * the last two drive the empty-result retry loop.
     */
    private static final int QQ_MESSAGE = 1;
    private static final int WECHAT_MESSAGE = 2;
    private static final int READY_MESSAGE = 3;
    private static final int SYSTEM_MESSAGE = 4;
    private static final int LINE_MESSAGE = 5;
    private static final int WEIBO_MESSAGE = 6;
    private static final int DING_MESSAGE = 7;
    private static final int MOMO_MESSAGE = 8;
    private static final int EMPTY_MESSAGE = 9;
    private static final int EMPTY_MESSAGE_CHECK = 10;
    /**
     * Backing list of the current adapter; loadStickers replaces it with a new response list, and
     * load-more appends to it in place.
     */
    private List<BQSSWebSticker> stickers;
    private CommonAdapter<BQSSWebSticker> adapter;
    private IWXAPI wxApi;
    /**
     * Set to false by getEmojiFile at the start of every share and to true only by READY_MESSAGE
     * for the current imageFile.
     */
    private boolean imageReady;
    /**
     * Holds the key of the last share option tapped; READY_MESSAGE reads it to pick the share
     * method.
     */
    private String shareTarget;
    /**
     * The file of the latest getEmojiFile call; READY_MESSAGE checks incoming files against this
     * exact object.
     */
    private File imageFile;
    private String emojiTag;
    private QqShareListener qqListener;
    /**
     * Next page for load-more; it starts at 2 because page 1 is fetched in initListeners.
     */
    private int page;
    /**
     * Holds one URL per loaded sticker, in the same order as the grid, so a click position maps
     * straight to a URL.
     */
    private ArrayList<String> imageUrls;
    private LoadingDialog loadingDialog;
    private ShareDialog2 sharePopup;
    private GridView gridView;
    private RelativeLayout emptyLayout;
    private LinearLayout emojiDotLayout;
    private TwinklingRefreshLayout refreshLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so
     * handleMessage and every handler.post below run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A share request that finds the image not ready only shows the loading dialog;
                // READY_MESSAGE later dismisses it and performs the share.
                case QQ_MESSAGE:
                    if (imageReady) {
                        shareToQQ(imageFile.getAbsolutePath());
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case WECHAT_MESSAGE:
                    if (imageReady) {
                        shareToWeChat(imageFile, "img");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                // The "wechat_line" target sends LINE_MESSAGE, and no case handles that code, so
                // that target is shared only from this branch.
                case READY_MESSAGE:
                    // A completion for a file that is no longer imageFile is ignored.
                    if (msg.obj != imageFile) {
                        break;
                    }
                    imageReady = true;
                    loadingDialog.dismiss();
                    // Only the target chosen last is shared; an unmatched shareTarget value just
                    // leaves imageReady set.
                    if (shareTarget.equals("wechat")) {
                        shareToWeChat(imageFile, "img");
                    } else if (shareTarget.equals("qq")) {
                        shareToQQ(imageFile.getAbsolutePath());
                    } else if (shareTarget.equals("system")) {
                        shareToSystem(imageFile);
                    } else if (shareTarget.equals("wechat_line")) {
                        shareToApp(imageFile, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    } else if (shareTarget.equals("weibo")) {
                        shareToApp(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else if (shareTarget.equals("momo")) {
                        shareToApp(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else if (shareTarget.equals("dingding")) {
                        shareToApp(imageFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    }
                    break;
                case SYSTEM_MESSAGE:
                    if (imageReady) {
                        shareToSystem(imageFile);
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case WEIBO_MESSAGE:
                    if (imageReady) {
                        shareToApp(imageFile, "com.sina.weibo.composerinde.ComposerDispatchActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case DING_MESSAGE:
                    if (imageReady) {
                        shareToApp(imageFile, "com.alibaba.android.rimet.biz.BokuiActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case MOMO_MESSAGE:
                    if (imageReady) {
                        shareToApp(imageFile, "com.immomo.momo.feed.activity.SharePublishFeedActivity");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                // Retries page 1 after an empty first result. On success it cancels both pending
                // loop messages and fills the grid.
                case EMPTY_MESSAGE:

                    BqssApi.searchStickers(emojiTag, 1, 21, new ApiCallback<BQSSWebSticker>() {
                        @Override
                        public void onSuccess(BQSSApiResponseObject<BQSSWebSticker> response) {
                            stickers = response.getDatas();

                            // Any result stops the loop; imageUrls was empty before, so appending
                            // here keeps it aligned with positions.
                            if (stickers.size() != 0) {
                                handler.removeMessages(EMPTY_MESSAGE_CHECK);
                                handler.removeMessages(EMPTY_MESSAGE);
                                for (BQSSWebSticker popularSticker : stickers) {
                                    imageUrls.add(popularSticker.getMain());
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        emptyLayout.setVisibility(View.GONE);
                                        adapter = new CommonAdapter<BQSSWebSticker>(SosoEmojiCheckDetailSearchActivity.this, R.layout.item_popular_emoji, stickers) {
                                            @Override
                                            protected void convert(ViewHolder holder, BQSSWebSticker sticker, int position) {
                                                ImageView iv = holder.getView(R.id.iv_item_popular_emoji);
                                                Glide.with(SosoEmojiCheckDetailSearchActivity.this).load(sticker.getMain()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(iv);
                                            }
                                        };
                                        gridView.setAdapter(adapter);
                                    }
                                });
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                // Clearing any queued retry before scheduling one keeps at most
                                // one retry pending. A retry is queued only while the 2000 ms
                                // check is still waiting, so retries every 300 ms (plus request
                                // time) stop once the check fires.
                                handler.removeMessages(EMPTY_MESSAGE);
                                if (handler.hasMessages(EMPTY_MESSAGE_CHECK)) {
                                    handler.sendEmptyMessageDelayed(EMPTY_MESSAGE, 300);
                                }
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {

                        }
                    });


                    break;
                // Fires 2000 ms after an empty first page if no retry found results; it shows the
                // final "nothing found" state and removes both messages to end the loop.
                case EMPTY_MESSAGE_CHECK:
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setBackgroundColor(Color.parseColor("#EFF0F2"));
                    emptyImage.setImageResource(R.drawable.pic_expression_search_empty);
                    emptyText.setText("没有找到表情");
                    handler.removeMessages(EMPTY_MESSAGE);
                    handler.removeMessages(EMPTY_MESSAGE_CHECK);
                    emojiDotLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Fetches one page of 21 stickers and replaces the grid's adapter with a new one over the
     * response list. An empty page starts the retry loop instead of showing the empty state at
     * once. A failure only shows a toast.
     */
    private void loadStickers(int page, String keyword) {

        BqssApi.searchStickers(keyword, page, 21, new ApiCallback<BQSSWebSticker>() {
            @Override
            public void onSuccess(BQSSApiResponseObject<BQSSWebSticker> response) {
                stickers = response.getDatas();

                if (stickers.size() != 0) {
                    for (BQSSWebSticker popularSticker : stickers) {
                        imageUrls.add(popularSticker.getMain());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            emptyLayout.setVisibility(View.GONE);
                            adapter = new CommonAdapter<BQSSWebSticker>(SosoEmojiCheckDetailSearchActivity.this, R.layout.item_popular_emoji, stickers) {
                                @Override
                                protected void convert(ViewHolder holder, BQSSWebSticker sticker, int position) {
                                    ImageView iv = holder.getView(R.id.iv_item_popular_emoji);
                                    Glide.with(SosoEmojiCheckDetailSearchActivity.this).load(sticker.getMain()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(iv);
                                }
                            };
                            gridView.setAdapter(adapter);
                        }
                    });
                } else {
                    // EMPTY_MESSAGE retries at once, and EMPTY_MESSAGE_CHECK, 2000 ms later, ends
                    // the retries and shows the empty view.
                    handler.sendEmptyMessage(EMPTY_MESSAGE);
                    handler.sendEmptyMessageDelayed(EMPTY_MESSAGE_CHECK, 2000);
                }
            }

            @Override
            public void onError(String errorMessage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SosoEmojiCheckDetailSearchActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    /**
     * Receives the QQ share result. Success and errors are logged; only an error whose text
     * contains the given low-version phrase also shows a toast.
     */
    class QqShareListener implements IUiListener {

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object o) {
            LogUtils.debug("ShareLog", "QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.debug("ShareLog", "QQ分享失败:" + uiError.errorMessage);
            // Matches a substring of the SDK's error text, so other errors show no toast.
            if (uiError.errorMessage.contains("低版本手Q不支持该项功能")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SosoEmojiCheckDetailSearchActivity.this, "QQ版本过低或尚未安装", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * 分享到系统
     *
     * @param file
     */
    private void shareToSystem(File file) {
        // Sends a plain ACTION_SEND with a file URI and leaves the choice of receiving app to the
        // system.
        Uri imageUri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        // The activity is started from the application context rather than this activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK for that.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication app = MoApplication.getInstance();
        app.startActivity(shareIntent);
    }

    /**
     * On KitKat and later, makes the status bar translucent and draws a view of the given color
     * behind it. Setting fitsSystemWindows on the content root pads the page below the bar, so the
     * page does not slide under it.
     */
    public void setStatusBarColor(Activity activity,
                                   int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = createStatusBarView(activity, statusColor);
            ViewGroup decorView = (ViewGroup) activity.getWindow()
                    .getDecorView();
            decorView.addView(statusBarView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity
                    .findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    private View createStatusBarView(Activity activity, int color) {
        // Reads the platform's status_bar_height dimension by name so the colored view matches the
        // real bar height.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /***
     * 显示底部的分享Popup
     */
    private void showSharePopup(final String emojiUrl) {
        // Slots 1 to 7 of the dialog each get a target. Each handler sets shareTarget first,
        // queues its message, then calls getEmojiFile. When onShare runs on the main thread, the
        // message is handled only after getEmojiFile has reset imageReady, so it shows the loading
        // dialog until READY_MESSAGE arrives.
        sharePopup.setShareListener(new ShareDialog2.ShareAction() {
            @Override
            public void onShare() {
                // Only the WeChat slot checks that the app is installed; without a launch entry it
                // stops before any download starts.
                if (CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance()) == null) {
                    Toast.makeText(MoApplication.getInstance(), "微信尚未安装", Toast.LENGTH_SHORT).show();
                    return;
                }
                shareTarget = "wechat";
                handler.sendEmptyMessage(WECHAT_MESSAGE);
                getEmojiFile(emojiUrl);
            }
        }, 1).setShareListener(new ShareDialog2.ShareAction() {
            @Override
            public void onShare() {
                shareTarget = "wechat_line";
                handler.sendEmptyMessage(LINE_MESSAGE);
                getEmojiFile(emojiUrl);
            }
        }, 2).setShareListener(new ShareDialog2.ShareAction() {
            @Override
            public void onShare() {
                shareTarget = "qq";
                handler.sendEmptyMessage(QQ_MESSAGE);
                getEmojiFile(emojiUrl);
            }
        }, 3).setShareListener(new ShareDialog2.ShareAction() {
            @Override
            public void onShare() {
                shareTarget = "weibo";
                handler.sendEmptyMessage(WEIBO_MESSAGE);
                getEmojiFile(emojiUrl);
            }
        }, 4).setShareListener(new ShareDialog2.ShareAction() {
            @Override
            public void onShare() {
                shareTarget = "momo";
                handler.sendEmptyMessage(MOMO_MESSAGE);
                getEmojiFile(emojiUrl);
            }
        }, 5).setShareListener(new ShareDialog2.ShareAction() {
            @Override
            public void onShare() {
                shareTarget = "dingding";
                handler.sendEmptyMessage(DING_MESSAGE);
                getEmojiFile(emojiUrl);
            }
        }, 6).setShareListener(new ShareDialog2.ShareAction() {
            @Override
            public void onShare() {
                shareTarget = "system";
                handler.sendEmptyMessage(SYSTEM_MESSAGE);
                getEmojiFile(emojiUrl);
            }
        }, 7).show();
    }

    /**
     * Builds a WeChat request transaction id as the type followed by the millisecond clock, for
     * example "img" and 12345 give "img12345". A null type gives the digits alone.
     */
    private static String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Passes a local file path rather than a URL, so the file must already be on disk. The
     * listener is kept in a field so the SDK callback has a live object.
     */
    private void shareToQQ(String url) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", url);
        params.putString("appName", "微Q快捷助手");
        // The image share type is passed to QQ with the local image path.
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        qqListener = new QqShareListener();
        MoApplication.getInstance().mTencent.shareToQQ(this, params, qqListener);
    }

    /**
     * Streams the URL into the given file with 5 s connect and read timeouts, then posts
     * READY_MESSAGE carrying that file object. Any Throwable is caught, and the catch posts a step
     * to the main thread that deletes the file, dismisses the dialog and shows a toast. The return
     * value is the response's Expires time, or -1 when no 200 response was read.
     */
    public long downloadImage(String url, final File file, String type) {
        long expiration = -1;
        FileOutputStream os = null;
        HttpURLConnection con = null;
        BufferedInputStream bis = null;
        try {
            URL u = new URL(url);
            // Opening the output stream first creates the file before any byte arrives; the catch
            // block deletes it so a failed download is not later taken as cached.
            os = new FileOutputStream(file);
            con = (HttpURLConnection) u.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
                bis = new BufferedInputStream(con.getInputStream());
                expiration = con.getExpiration();
                // A missing or past Expires header, which reads as 0 or an earlier time, becomes
                // now plus 40000 ms.
                if (expiration < System.currentTimeMillis()) {
                    expiration = System.currentTimeMillis() + 40000;
                }
                long httpSize = con.getContentLength();
            } else {
                expiration = -1;
            }

            long downloadSize = 0;
            byte data[] = new byte[4096];
            int count;
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(os);
            while ((count = bis.read(data)) != -1) {
                bufferedOutputStream.write(data, 0, count);
                downloadSize += count;
            }

            bufferedOutputStream.flush();
            bufferedOutputStream.close();

            // The message carries this file object, so READY_MESSAGE can tell whether it belongs
            // to the latest request.
            handler.obtainMessage(READY_MESSAGE, file).sendToTarget();

            return expiration;
        } catch (Throwable tr) {
            tr.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    file.delete();
                    loadingDialog.dismiss();
                    Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            CommonUtils.closeQuietly(bis);
            CommonUtils.closeQuietly(os);
            if (con != null) {
                con.disconnect();
            }
        }
        return expiration;
    }

    /**
     * Maps a sticker URL to a cache file and makes sure the file will be ready. The name is the
     * last path segment up to its first dot, always saved with ".gif": ".../stk/abc.def.png" gives
     * "abc.gif". A cached file posts READY_MESSAGE right away; otherwise a new thread downloads
     * it.
     */
    public File getEmojiFile(final String url) {

        imageReady = false;
        String id = " ";

        String[] name_arr = url.split("\\/");
        if (name_arr.length > 0) {
            id = name_arr[name_arr.length - 1].split("\\.")[0];
        }
        String[] type = url.split("\\.");
        String format = type[type.length - 1];

        // Creates the cache folder under external storage on first use so the file output stream
        // can open.
        File file = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji");
        if (!file.exists()) {
            file.mkdirs();
        }
        imageFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/emoji/" + id + ".gif");
        LogUtils.debug("ShowImageWebView", "图片目录:" + imageFile.getAbsolutePath());
        // A file already on disk counts as ready at once; the partly written file of a download
        // still running would also pass this check.
        final File targetFile = imageFile;
        if (imageFile.exists()) {
            handler.obtainMessage(READY_MESSAGE, imageFile).sendToTarget();
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    downloadImage(url, targetFile, "wechat");
                }
            }.start();
        }
        return imageFile;
    }

    @Override
    protected void initData() {
        // Styles the title bar and status bar, adds this page's layout to the base screen, and
        // looks up the views that the handler, loadStickers and afterInit use.
        titleBar.setBackgroundColor(Color.parseColor("#ffe11b"));
        titleView.setTextColor(Color.parseColor("#342600"));
        setStatusBarColor(this, Color.parseColor("#ffe11b"));
        backButton.setBackgroundResource(R.drawable.icon_title_back);
        backButton.setText("");
        addContentView(R.layout.activity_soso_detail_search_emoji);

        gridView = (GridView) findViewById(R.id.gv_detail_emoji);
        emptyLayout = (RelativeLayout) findViewById(R.id.tv_dont_moji);
        emptyImage = (ImageView) findViewById(R.id.iv_search_empty);
        emptyText = (TextView) findViewById(R.id.tv_search_empty);
        emojiDotLayout = (LinearLayout) findViewById(R.id.ll_emoji_dot);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_search_emoji);
    }

    @Override
    protected void initListeners() {
        // The dialogs and imageUrls must exist before loadStickers, because its callback appends
        // to imageUrls. Without an intent nothing is loaded.
        page = 2;
        loadingDialog = new LoadingDialog(this);
        sharePopup = new ShareDialog2(MoApplication.getInstance()).build();
        imageUrls = new ArrayList<>();

        Intent intent = getIntent();
        if (intent != null) {
            emojiTag = intent.getStringExtra("emoji_tag");
            setTitle2(emojiTag);
            loadStickers(1, emojiTag);
        }

        // Registers with the WeChat SDK; shareToWeChat sends through this wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

    }

    /**
     * 微信分享
     *
     * @param file
     */
    public void shareToWeChat(File file, String type) {
        // A missing file does nothing. A file that cannot be decoded as a bitmap is deleted, so
        // the next getEmojiFile call downloads it again instead of reusing it.
        if (file.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(file.toString());
            if (myBitmap == null) {
                Toast.makeText(this, "图片损坏", Toast.LENGTH_SHORT).show();
                file.delete();
                return;
            } else {
                // The sticker is sent as an emoji object that points to the local path, with a
                // 50x50 thumbnail scaled from the decoded bitmap, to a chat session.
                WXEmojiObject emojiObject = new WXEmojiObject();
                emojiObject.setEmojiPath(file.getAbsolutePath());

                WXMediaMessage msg = new WXMediaMessage(emojiObject);
                msg.mediaObject = emojiObject;
                msg.setThumbImage(Bitmap.createScaledBitmap(myBitmap, 50, 50, true));

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.transaction = buildTransactionId(type);
                boolean result = wxApi.sendReq(req);
                LogUtils.debug("ShowImageWebView", "分享结果:" + result);
            }
        }
    }

    public void shareToApp(File file, String moduleName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.setType("image/*");
        MoApplication app = MoApplication.getInstance();
        Uri imageUri = Uri.fromFile(file);

        PackageManager packageManager = app.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            boolean find = false;
            for (ResolveInfo info : resInfo) {
                LogUtils.debug("ShareLog", "测试分享:" + info.activityInfo.name);
                if (info.activityInfo.name.contains(moduleName)) {
                    // The stream extra and explicit component are set only on a match, so the
                    // intent is never sent without a target.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage(info.activityInfo.packageName);
                    shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    find = true;
                    break;
                }
            }
            if (!find) {
                return;
            }
        } else {
            return;
        }

        app.startActivity(shareIntent);
    }

    @Override
    protected void afterInit() {
        // Only pull-up load-more is used; pull-down refresh and overscroll are turned off.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        final EmojiButtomLayout layout = new EmojiButtomLayout(MoApplication.getInstance());
        refreshLayout.setBottomView(layout);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout twinklingLayout) {
                BqssApi.searchStickers(emojiTag, page, 21, new ApiCallback<BQSSWebSticker>() {
                    @Override
                    public void onSuccess(BQSSApiResponseObject<BQSSWebSticker> response) {
                        List<BQSSWebSticker> newStickers = response.getDatas();

                        // page advances only after a successful non-empty page, so a failed
                        // request retries the same page next time. An empty page turns load-more
                        // off for good.
                        if (newStickers.size() != 0) {
                            for (BQSSWebSticker popularSticker : newStickers) {
                                imageUrls.add(popularSticker.getMain());
                            }
                            // Appending to the list the adapter already holds, then
                            // notifyDataSetChanged, shows the new items without making a new
                            // adapter.
                            stickers.addAll(newStickers);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.finishLoadmore();
                                    adapter.notifyDataSetChanged();
                                    page++;
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SosoEmojiCheckDetailSearchActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                                refreshLayout.finishLoadmore();
                            }
                        });
                    }
                });
            }
        });

        // Opens the viewer with the whole URL list and the tapped index, relying on imageUrls
        // matching grid positions.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SosoEmojiCheckDetailSearchActivity.this, EmojiDetailShowAllActivity.class);
                intent.putStringArrayListExtra("show_url", imageUrls);
                intent.putExtra("show_url_position", position);
                intent.putExtra("show_url_title", emojiTag);
                startActivity(intent);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String emojiUrl = imageUrls.get(position);
                showSharePopup(emojiUrl);
                // Returning true consumes the long press, so the normal item click does not fire
                // as well.
                return true;
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Glide requests pause during a fling and resume when the grid stops, so
                    // images off screen are not loaded during fast scrolls; touch scrolling
                    // changes nothing.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        try {
                            if (AccessController.getContext() != null) {
                                Glide.with(SosoEmojiCheckDetailSearchActivity.this).pauseRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        try {
                            if (AccessController.getContext() != null) {
                                Glide.with(SosoEmojiCheckDetailSearchActivity.this).resumeRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        // Frees Glide's in-memory image cache when the page leaves the foreground; the disk cache
        // is kept.
        Glide.get(this).clearMemory();
        super.onPause();
    }
}
