/*
 * Shows a grid of stickers found for the tag passed in the starting intent, and lets a long press
 * share one sticker to WeChat, QQ or the system share sheet. The first page is fetched by
 * loadStickers; an empty result starts a retry loop on the handler (message 5 every 300 ms) that
 * ends at results or when message 6 fires 2 s later and shows the empty state. Sharing also goes
 * through the handler: showShareDialog resets the share state and calls getCachedFile, which
 * downloads the image on a background thread or reports it cached at once with message 3. The
 * option the user picks (messages 1, 2, 4) either shares right away or waits behind the loading
 * dialog until message 3 arrives. The fields imageFile, shareReady and shareType are shared by all
 * of these steps, and message 3 checks imageFile so that an older download cannot trigger a share.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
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
import com.veltaria.mo.view.ShareSheetDialog;
import com.veltaria.mo.view.LoadingDialog;
import com.veltaria.mo.view.refreshGridView.PullToRefreshLayout;
import com.veltaria.mo.view.refreshGridView.PullableGridView;
import com.veltaria.volley.api.ApiCallback;
import com.veltaria.volley.api.BQSSApiResponseObject;
import com.veltaria.volley.api.BqssApi;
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
import java.util.List;

public class EmojiDetailActivity extends BaseActivity {

    private PullableGridView gridView;
    private PullToRefreshLayout refreshLayout;
    /**
     * Rebuilt each time a first page of results arrives; load-more only notifies it after
     * appending to stickers.
     */
    private CommonAdapter<BQSSWebSticker> adapter;
    /**
     * Search query taken from the "emoji_tag" intent extra; used for the first page, the retry
     * loop and load-more.
     */
    private String tag;

    /**
     * Backs the grid. Click and long-click positions index into this list, so it must stay in step
     * with what the adapter shows.
     */
    private List<BQSSWebSticker> stickers;
    /**
     * Next page number for load-more. Page 1 comes from loadStickers, so this starts at 2.
     */
    private int page;
    /**
     * Shown on an empty first page. Message 6 later swaps in the "not found" image and text.
     */
    private RelativeLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyText;

     /** 分享到微信的API */
     private IWXAPI wxApi;

    /** 分享到QQ的监听回调 */
    private QqShareListener qqListener;
    /**
     * Logs QQ share results. Only one error message leads to a user-visible toast.
     */
    class QqShareListener implements IUiListener
    {

        @Override
        public void onComplete(Object response) {
            LogUtils.log("hlb", "QQ分享成功");
        }

        @Override
        public void onError(UiError error) {
            LogUtils.log("hlb", "QQ分享失败:" + error.errorMessage);
            // Other errors are only logged. The toast is posted to the handler so it is shown on
            // the handler's thread whatever thread calls this back.
            if (error.errorMessage.contains("低版本手Q不支持该项功能"))
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EmojiDetailActivity.this, "QQ版本过低或尚未安装", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }

        @Override
        public void onCancel() {

        }
    }


    /**
     * Bound to the thread that creates the activity. Message codes: 1 QQ, 2 WeChat and 4 system
     * share taps, 3 image ready, 5 search retry, 6 search deadline.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // A share tap before the download finishes only shows the dialog. The share then
                // happens in case 3, which reads the shareType set just before this message was
                // sent.
                case 1:
                    if (shareReady)
                    {
                        //开始分享
                        shareToQq(imageFile.getAbsolutePath());
                    }
                    else
                    {
                        //提示图片正在下载
                        loadingDialog.show();
                    }

                    break;
                case 2:
                    if (shareReady)
                    {
                        //开始分享
                        shareToWechat(imageFile, "img");
                    }
                    else
                    {
                        //提示图片正在下载
                        loadingDialog.show();
                    }
                    break;

                // Sent with the file as obj when a download ends, or with a null obj when
                // getCachedFile finds the file already cached.
                case 3:
                    // A download for a file that is no longer imageFile is ignored.
                    if (msg.obj != null && msg.obj != imageFile) {
                        break;
                    }
                    //图片下载完毕
                    shareReady = true;
                    loadingDialog.dismiss();
                    // If shareType is still empty, no option has been picked yet. The file is only
                    // marked ready, and the later tap shares it at once through case 1, 2 or 4.
                    if (shareType.equals("wechat"))
                    {
                        //开始分享
                        shareToWechat(imageFile, "img");
                    }
                    else
                    {
                        if (shareType.equals("qq"))
                        {
                            shareToQq(imageFile.getAbsolutePath());

                        }
                        else
                        if (shareType.equals("system"))
                        {
                            shareToSystem(imageFile);
                        }
                    }
                    break;

                // System share, with the same wait-or-share rule as cases 1 and 2.
                case 4:
                    if (shareReady)
                    {
                        //开始分享
                        shareToSystem(imageFile);
                    }
                    else
                    {
                        //提示图片正在下载
                        loadingDialog.show();
                    }
                    break;

                case 5:
                    // Repeats the first-page search, page 1 with 21 items, while loadStickers'
                    // empty result is being retried.
                    BqssApi.searchStickers(tag, 1, 21, new ApiCallback<BQSSWebSticker>() {
                        @Override
                        public void onSuccess(BQSSApiResponseObject<BQSSWebSticker> descObj) {
                            stickers = descObj.getDatas();
                            // On results, both the retry and the deadline are removed so the empty
                            // state cannot appear over the grid.
                            if (stickers.size() != 0){
                                handler.removeMessages(6);
                                handler.removeMessages(5);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        emptyView.setVisibility(View.GONE);
                                        // The grid is built on the handler thread because this
                                        // callback may run elsewhere.
                                        adapter = new CommonAdapter<BQSSWebSticker>(EmojiDetailActivity.this, R.layout.item_popular_emoji, stickers) {
                                            @Override
                                            protected void convert(ViewHolder holder, BQSSWebSticker sticker, int position) {
                                                ImageView image = (ImageView) holder.getView(R.id.iv_item_popular_emoji);
                                                Glide.with(EmojiDetailActivity.this).load(sticker.getMain())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(image);
                                            }
                                        };
                                        gridView.setAdapter(adapter);
                                    }
                                });
                            }else {
                                emptyView.setVisibility(View.VISIBLE);
                                // On an empty result, any queued retry is dropped and, while the
                                // deadline (6) is still pending, one new retry is queued 300 ms
                                // later. The polling runs until results appear, message 6 fires,
                                // or onPause removes both codes.
                                handler.removeMessages(5);
                                if (handler.hasMessages(6)) {
                                    handler.sendEmptyMessageDelayed(5,300);
                                }
                            }
                        }

                        @Override
                        public void onError(String message) {

                        }
                    });
                    break;

                // Deadline reached with no results: shows the empty image and text and stops the
                // retry loop.
                case 6:
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.pic_expression_search_empty);
                    emptyText.setText("没有找到表情");
                    handler.removeMessages(5);
                    handler.removeMessages(6);
                    break;


                default:
                    break;
            }

        }
    };

    /**
     * Fetches one page of 21 stickers and replaces stickers with it. Only the first page is loaded
     * here; later pages come from onLoadMore.
     */
    private void loadStickers(int page, String query) {
        BqssApi.searchStickers(query, page, 21, new ApiCallback<BQSSWebSticker>() {
            @Override
            public void onSuccess(BQSSApiResponseObject<BQSSWebSticker> descObj) {
                stickers = descObj.getDatas();
                if (stickers.size() != 0){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.GONE);
                            adapter = new CommonAdapter<BQSSWebSticker>(EmojiDetailActivity.this, R.layout.item_popular_emoji, stickers) {
                                @Override
                                protected void convert(ViewHolder holder, BQSSWebSticker sticker, int position) {
                                    ImageView image = (ImageView) holder.getView(R.id.iv_item_popular_emoji);
                                    Glide.with(EmojiDetailActivity.this).load(sticker.getMain())
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(image);
                                }
                            };
                            gridView.setAdapter(adapter);
                        }
                    });
                }else {
                    // Empty result: one retry now and a deadline in 2 s. For example, if every
                    // retry comes back empty, retries keep running about every 300 ms until
                    // message 6 fires.
                    handler.sendEmptyMessage(5);
                    handler.sendEmptyMessageDelayed(6,2000);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private File imageFile;

    /**
     * Hands the file to any app that accepts an image through ACTION_SEND, using a file Uri.
     */
    private void shareToSystem(File file) {
        Uri uri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        // Required because the share intent is started from the application context, not from an
        // Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(shareIntent);
    }

    @Override
    protected void onPause() {
        // Clears Glide's memory cache on pause, and removes the search retry and deadline so
        // they cannot run after pause.
        Glide.get(this).clearMemory();
        handler.removeMessages(5);
        handler.removeMessages(6);
        super.onPause();
    }
    /**
     * Shown when a share option is tapped before the image is on disk. It is dismissed by message
     * 3 or by a failed download of the current imageFile.
     */
    private LoadingDialog loadingDialog;

    /**
     * 根据颜色创建状态栏的View
     */
    private View createStatusBarView(Activity activity, int color) {
        // 绘制一个和状态栏一样高的矩形
        int resourceid = activity.getResources().
                getIdentifier("status_bar_height", "dimen", "android");
        // Height of the platform's status bar, looked up by name in the system dimen resources, so
        // the coloured view matches it.
        int height = activity.getResources().getDimensionPixelSize(resourceid);

        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }



    /**
     * Shows the sheet and then resets the share state before starting the fetch, so taps are
     * judged against this sticker's file. Listener indices 1, 2 and 3 attach WeChat, QQ and system
     * share to the sheet's options.
     */
    private void showShareDialog(final String url) {
            new ShareSheetDialog(EmojiDetailActivity.this).setupShareSheet()
                    .setCancelable(true)
                    .setCancelOnOutside(true)
                    .setShareListener(new ShareSheetDialog.ShareActionListener() {
                        @Override
                        public void onAction() {
                            LogUtils.log("hlb", "微信分享:" + url);
                            // If no launch info is found for the WeChat package, the user gets a
                            // toast and no share message is sent.
                            if (CommonUtils.getLaunchInfo("com.tencent.mm",MoApplication.getInstance()) == null) {
                                Toast.makeText(EmojiDetailActivity.this,"微信尚未安装",Toast.LENGTH_SHORT).show();
                            }else {
                                shareType  = "wechat";
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }, 1)
                    .setShareListener(new ShareSheetDialog.ShareActionListener() {
                            @Override
                            public void onAction() {
                                shareType  = "qq";
                                handler.sendEmptyMessage(1);

                            }
                    }, 2)
                    .setShareListener(new ShareSheetDialog.ShareActionListener() {
                        @Override
                        public void onAction() {
                            shareType  = "system";
                            handler.sendEmptyMessage(4);

                        }
                    }, 3)
                    .showSheet();
            // Cleared after the sheet is built. If the file is cached, message 3 is only queued
            // here, so the user's later tap sees shareReady already true.
            shareReady = false;
            shareType = "";
            getCachedFile(url);
    }

    /**
     * Gives a per-request id for WeChat: the type followed by the current time in milliseconds, or
     * the time alone when type is null.
     */
    private static String buildTransactionId(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }




    private String shareType;

    /**
     * Sends a local image to QQ. A new listener is stored on each call, so results are reported
     * for the most recent share.
     */
    private void shareToQq(String path)
    {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl",path);
        params.putString("appName","微Q快捷助手");
        params.putInt("req_type",QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        qqListener = new QqShareListener();
        MoApplication.getInstance().mTencent.shareToQQ(this,params,qqListener);
    }

    /**
     * Runs on a background thread. It writes the response into file and posts message 3 on
     * success. Any Throwable deletes file and, while file is still imageFile, shows a
     * network-failure toast on the handler thread.
     */
    public long downloadImage(String srcUrl, final File file, String flag) {
        // Stays -1 unless the server answers 200.
        long expires = -1L;
        FileOutputStream fos = null;
        HttpURLConnection con = null;
        try {
            // 构造URL
            URL url = new URL(srcUrl);
            // 打开连接
            fos = new FileOutputStream(file);
            con = (HttpURLConnection) url.openConnection();
            // Both connect and read give up after 5 s, which sends the download to the failure
            // path.
            con.setConnectTimeout(5 * 1000);
            con.setReadTimeout(5 * 1000);
            BufferedInputStream is = null;
            long size = 0L;
            // 获取返回的数据
            if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
                is = new BufferedInputStream(con.getInputStream());
                // 设置过期时间
                expires = con.getExpiration();
                // A missing or past expiry is replaced by 40 s from now. For example, no Expires
                // header gives getExpiration() 0, which is below now, so expires becomes now +
                // 40000.
                if (expires < System.currentTimeMillis()) {
                    expires = System.currentTimeMillis() + 40 * 1000;
                }
                // 获取图片的大小
                size = con.getContentLength();
            }
            int len = 0;
            byte[] buffer = new byte[4096];
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // 将数据写入到文件
            long totalLen = 0L;
            // Copies the body in 4096-byte chunks until end of stream.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
                totalLen += len;

            }
            // 清理数据
            bos.flush();
            bos.close();
            // The file goes in obj so case 3 can drop it if a newer share has since replaced
            // imageFile.
            handler.obtainMessage(3, file).sendToTarget();
        } catch (Throwable e) {
            e.printStackTrace();
            // The cleanup runs on the handler thread. The partial file is always deleted, so a
            // later getCachedFile downloads it again rather than treating it as cached.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    file.delete();
                    if (file != imageFile) {
                        return;
                    }
                    loadingDialog.dismiss();
                    Toast.makeText(MoApplication.getInstance(), "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        // Expiry time in epoch milliseconds, or -1 when no 200 response was read.
        return expires;
    }

    /**
     * True once the current imageFile is on disk. It is set only by case 3 and cleared by
     * showShareDialog.
     */
    private boolean shareReady;
    /**
     * Maps the sticker URL to a file under imageCache2 on external storage and makes it the
     * current imageFile. Readiness is reported asynchronously through message 3, never through the
     * return value.
     */
    public File getCachedFile(final String path) {
        String url = path;
            String localName = " ";
        String[] nameSplits = url.split("\\/");
        if (nameSplits.length > 0) {
            // Base name is the last path segment up to its first dot. For example, a URL ending in
            // /abc.def.gif gives "abc".
            localName = nameSplits[nameSplits.length - 1].split("\\.")[0];
        }
        String[] formatSplits = url.split("\\.");
        String format = formatSplits[formatSplits.length - 1];
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "/imageCache2");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Always saved with a .gif extension, whatever the URL's own extension is, so two URLs
            // with the same base name share one cache file.
            imageFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + localName + ".gif");
            LogUtils.log("ShowImageWebView", "图片目录:"+imageFile.getAbsolutePath());
            // Existence alone counts as cached; shareToWechat deletes files that fail to decode so
            // they are fetched again.
            if (!imageFile.exists()) {
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        downloadImage(url, imageFile, "wechat");
                    }
                }.start();
            }else
            {
                // Sent with a null obj, which passes case 3's stale-file check.
                handler.sendEmptyMessage(3);
            }
        return imageFile;
    }


    @Override
    protected void initData() {
        // Styles the title bar and status bar with the same yellow, then inflates the layout and
        // looks up the grid and empty-state views used by the other methods.
        titleBar.setBackgroundColor(Color.parseColor("#ffe11b"));
        titleView.setTextColor(Color.parseColor("#342600"));
        setStatusBarTint(this, Color.parseColor("#ffe11b"));
        backButton.setText("");
        backButton.setBackgroundResource(R.drawable.icon_title_back);
        addContentView(R.layout.activity_detail_emoji);
        gridView = (PullableGridView) findViewById(R.id.gv_detail_emoji);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_gridview_view);
        emptyView = (RelativeLayout) findViewById(R.id.tv_dont_moji);
        emptyImage = (ImageView) findViewById(R.id.iv_search_empty);
        emptyText = (TextView) findViewById(R.id.tv_search_empty);

    }

    /**
     * 设置状态栏的颜色
     */
    public void setStatusBarTint(Activity activity, int color) {
        // Below KitKat nothing changes. From KitKat on, the status bar becomes translucent and a
        // coloured view of its height is drawn under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 绘制状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);

            View statusBarView = createStatusBarView(activity, color);
            ViewGroup decoView = (ViewGroup) activity.
                    getWindow().getDecorView();
            // Added on top of the decor view so it sits where the translucent status bar is.
            decoView.addView(statusBarView);

            // 让内容区域为状态栏留出空间
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity
                    .findViewById(android.R.id.content)).getChildAt(0);
            // Makes the content root pad itself below the status bar, so the added view does not
            // cover the layout.
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }

    }

    /**
     * Sends the file to a WeChat chat as an emoji. If the file is missing, nothing is sent and the
     * user is not told.
     */
    public void shareToWechat(File path, String valType) {
        if(path.exists()) {
            // The decode checks that the file is a readable image and also gives the bitmap for
            // the thumbnail.
            Bitmap bmp = BitmapFactory.decodeFile(path.toString());
            if(bmp == null) {
                Toast.makeText(this, "图片损坏", Toast.LENGTH_SHORT).show();
                // Deleting the unreadable file makes the next share download it again, because
                // getCachedFile only checks that the file exists.
                path.delete();
            } else {


                WXEmojiObject emojiObject = new WXEmojiObject();
                emojiObject.setEmojiPath(path.getAbsolutePath());
                WXMediaMessage mediaMessage = new WXMediaMessage(emojiObject);
                mediaMessage.mediaObject = emojiObject;

                // The thumbnail is the decoded image scaled to 50×50.
                mediaMessage.setThumbImage(Bitmap.createScaledBitmap(bmp,50,50,true));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = mediaMessage;
                // The scene sends to a chat, not to moments or favorites.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.transaction = buildTransactionId(valType);
                boolean sent = this.wxApi.sendReq(req);
                LogUtils.log("ShowImageWebView", "分享结果:"+sent);
            }
        }

    }
    @Override
    protected void initListeners() {
        // Page 1 is requested just below, so load-more starts from 2.
        page = 2;
        loadingDialog = new LoadingDialog(this);
        Intent intent =  getIntent();
        if (intent != null)
        {
            // With no intent nothing is loaded and tag stays null.
            tag = intent.getStringExtra("emoji_tag");
            setTitle2(tag);
            loadStickers(1, tag);
        }

        // wxApi must be set and registered before shareToWechat runs, since that method sends its
        // request through it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void afterInit() {
        // Pull down only ends the refresh animation after 1.5 s without fetching again; pull up
        // fetches the next page.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshLayout.finishRefresh(0);
                    }
                }, 1500);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Requests the next 21 results for the same tag and appends them to stickers, the
                // list the grid shows.
                BqssApi.searchStickers(tag, page, 21, new ApiCallback<BQSSWebSticker>() {
                    @Override
                    public void onSuccess(BQSSApiResponseObject<BQSSWebSticker> descObj) {
                        List<BQSSWebSticker> newData= descObj.getDatas();
                        if (newData.size() != 0){
                            stickers.addAll(newData);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    pullToRefreshLayout.finishLoadMore();
                                    // Advanced only after a non-empty page, on the handler thread,
                                    // so a failed or empty load asks for the same page next time.
                                    page++;
                                }
                            });
                        }else {
                            // An empty page ends the gesture with finishRefresh(0), and page is
                            // left unchanged.
                            handler.post(new Runnable() {
                                @Override
                              public void run() {
                                  pullToRefreshLayout.finishRefresh(0);
                              }
                            });
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // On failure the load-more indicator is closed and page is left as it was.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.finishLoadMore();
                            }
                        });
                    }
                });
            }
        });
                // A tap opens the sticker's main image URL in EmojiDetailShowActivity.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BQSSWebSticker sticker = stickers.get(position);
                        Intent intent = new Intent(EmojiDetailActivity.this, EmojiDetailShowActivity.class);
                        intent.putExtra("show_url", sticker.getMain());
                        startActivity(intent);
                    }
                });

                // Returning true consumes the long press, so the tap listener does not also fire.
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        BQSSWebSticker sticker = stickers.get(position);
                        showShareDialog(sticker.getMain());
                        return true;
                    }
                });

        // Glide requests are paused during a fling and resumed when scrolling stops, so images are
        // not loaded for cells that scroll past quickly.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 快速滑动时暂停加载图片，停止后恢复
                switch (scrollState)
                {
                    case SCROLL_STATE_FLING:
                        try{
                            if(AccessController.getContext() != null){
                                Glide.with(EmojiDetailActivity.this).pauseRequests();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case SCROLL_STATE_IDLE:
                        try{
                            if(AccessController.getContext() != null){
                                Glide.with(EmojiDetailActivity.this).resumeRequests();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }




}
