/*
 * Shows an emoji image whose URL arrives in the intent, and shares that image to WeChat, QQ or the
 * system share sheet. onCreate builds the views, shows the image with Glide, and finds or
 * downloads a local copy under external storage on a background thread. The handler is the shared
 * switchboard: clicks record a target in shareTarget and post a code, and the download posts code
 * 3 when the file is ready. If a click comes before the file exists, the loading dialog is shown,
 * and code 3 later sends the image to the recorded target.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EmojiDetailShowActivity extends Activity implements View.OnClickListener {

    private ImageView emojiImage;
    private ImageView wechatShareView;
    private ImageView qqShareView;
    private ImageView moreShareView;
    private ImageView backView;
    /**
     * Local copy used by every share path, set in getCachedImageFile before any click can arrive.
     */
    private File imageFile;
    private IWXAPI wxApi;
    private String showUrl;
    /**
     * Becomes true only in handler case 3; until then each share request just shows the loading
     * dialog.
     */
    private boolean downloaded;
    /**
     * Empty until a button is clicked; case 3 reads it to resume a share asked for during the
     * download, and an empty value shares nothing.
     */
    private String shareTarget;
    private LoadingDialog loadingDialog;
    private QqShareListener qqShareListener;

    /**
     * The no-argument Handler binds to the looper of the creating thread, here the UI thread, so
     * the download thread can post UI work to it. Codes: 1 QQ, 2 WeChat, 3 file ready, 4 system
     * share.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (downloaded) {
                        shareToQq(imageFile.getAbsolutePath());
                    } else {
                        // shareTarget was already set by onClick, so case 3 finishes this request
                        // once the file is ready.
                        loadingDialog.show();
                    }
                    break;
                case 2:
                    if (downloaded) {
                        shareToWechat(imageFile, "img");
                    } else {
                        loadingDialog.show();
                    }
                    break;
                case 3:
                    //下载完成
                    downloaded = true;
                    loadingDialog.dismiss();
                    if (shareTarget.equals("wechat")) {
                        shareToWechat(imageFile, "img");
                    } else if (shareTarget.equals("qq")) {
                        shareToQq(imageFile.getAbsolutePath());
                    } else if(shareTarget.equals("system")){
                        shareWithSystem(imageFile);
                    }
                    break;
                case 4:
                    //系统分享
                    if(downloaded){
                        shareWithSystem(imageFile);
                    } else {
                        loadingDialog.show();
                    }
                    break;
            }
        }
    };

    private void initViews(){
        setStatusBarColor(this, Color.parseColor("#ffe11b"));
        emojiImage = (ImageView)findViewById(R.id.iv_emoji_show);
        wechatShareView = (ImageView)findViewById(R.id.iv_share_wechat);
        qqShareView = (ImageView)findViewById(R.id.iv_share_qq);
        moreShareView = (ImageView)findViewById(R.id.iv_share_more);
        backView = (ImageView)findViewById(R.id.img_back);
    }

    /**
     * Started from the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
     * required or startActivity throws.
     */
    private void shareWithSystem(File file){
        Uri uri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MoApplication.getInstance().startActivity(shareIntent);
    }

    private View createStatusBarView(Activity activity, int color) {
        // Height comes from the platform dimen status_bar_height, so the colored strip matches the
        // real status bar.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    private static String buildTransactionId(String type) {
        // Example: type "img" with a clock of 1700 ms gives "img1700"; a null type gives "1700".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void initData(){
        Intent intent = getIntent();
        if (intent != null) {
            showUrl = intent.getStringExtra("show_url");
        }
        // Glide only handles display, with its own source-bytes disk cache; the file that gets
        // shared is downloaded separately below.
        Glide.with(this)
                .load(showUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .placeholder(R.drawable.shape_banner)
                .into(emojiImage);

        loadingDialog = new LoadingDialog(this);
        downloaded = false;
        shareTarget = "";
        // Must come after loadingDialog and shareTarget are set, because the code 3 message it can
        // post reads both.
        getCachedImageFile(showUrl);

        // The registered API object is kept for sendReq in shareToWechat.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void bindClickListeners(){
        wechatShareView.setOnClickListener(this);
        qqShareView.setOnClickListener(this);
        moreShareView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * QQ takes the image by local path; the listener is kept in a field so it lives as long as the
     * share callback.
     */
    private void shareToQq(String filePath){
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, filePath);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME , "微Q快捷助手");
        params.putInt(QQShare.SHARE_TO_QQ_REQ_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        qqShareListener = new QqShareListener();
        MoApplication.getInstance().mTencent.shareToQQ(this, params, qqShareListener);
    }

    /**
     * Copies the response body into the file in 4 KB chunks and returns an expiry time. The server
     * expiration is used unless it is already past; a missing header gives 0, so the result
     * becomes now plus 40000 ms. Any Throwable goes to the catch block instead of posting code 3.
     */
    public long downloadImage(String urlStr, File file, String source) {
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        long time = -1;
        try {
            URL url = new URL(urlStr);
            // Opening the stream creates or truncates the file before the request, so a failed
            // download leaves a partial file that the failure runnable deletes; otherwise
            // getCachedImageFile would take it for a finished copy.
            fos = new FileOutputStream(file);
            long downloadLength = 0;
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                is = new BufferedInputStream(conn.getInputStream());
                time = conn.getExpiration();
                if (time < System.currentTimeMillis()) {
                    time = System.currentTimeMillis() + 40000;
                }
                long contentLength = conn.getContentLength();
            } else {
                is = null;
                time = -1;
            }
            byte[] temp = new byte[1024 * 4];
            int len = 0;
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            while ((len = is.read(temp)) != -1) {
                bos.write(temp, 0, len);
                downloadLength += len;
            }
            bos.flush();
            bos.close();
            // Sent only after the buffered data is flushed and closed, so the receivers see a
            // complete file.
            handler.sendEmptyMessage(3);
        } catch (Throwable e) {
            e.printStackTrace();
            // Posted to the UI thread because the dialog and Toast must not be touched from this
            // download thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imageFile.delete();
                    loadingDialog.dismiss();
                    Toast.makeText(EmojiDetailShowActivity.this, "分享失败，网络不太给力~", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Runs on success and failure alike, releasing both streams and the connection.
            CommonUtils.closeQuietly(fos);
            CommonUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return time;
    }

    public File getCachedImageFile(final String url) {
        String[] temp = url.split("\\/");
        String name = " ";
        if (temp.length > 0) {
            name = temp[temp.length - 1].split("\\.")[0];
        }
        temp = url.split("\\.");
        String suffix = temp[temp.length - 1];

        // Creates the cache folder on first use.
        File file = new File(Environment.getExternalStorageDirectory(), "/imageCache2");
        if (!file.exists()) {
            file.mkdirs();
        }
        imageFile = new File(Environment.getExternalStorageDirectory(), "/imageCache2/" + name + ".gif");
        LogUtils.debug("ShowImageWebView", "图片目录:" + imageFile.getAbsolutePath());
        // A cached copy skips the network and goes straight to the ready state.
        if (imageFile.exists()) {
            handler.sendEmptyMessage(3);
        } else {
            // The download runs off the main thread, where Android forbids network access.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    downloadImage(url, imageFile, "wechat");
                }
            }.start();
        }
        return imageFile;
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor(Activity activity, int statusColor) {
        // Only on KitKat and later: the status bar becomes translucent, a colored view of its
        // height is added to the decor view, and fitsSystemWindows pads the layout below it. It
        // reads the content's first child, so it must run after setContentView, as onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //set translucent status and cover it with a colored view
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = createStatusBarView(activity, statusColor);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(statusBarView);
            ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
            ViewGroup contentView = (ViewGroup) parent.getChildAt(0);
            contentView.setFitsSystemWindows(true);
            contentView.setClipToPadding(true);
        }
    }

    public void shareToWechat(File file, String type){
        if(file.exists()){
            // Decoding the whole file checks that it is a readable image and gives the source for
            // the 50x50 thumbnail.
            Bitmap bitMap = BitmapFactory.decodeFile(file.toString());
            if(bitMap != null){
                WXEmojiObject emoji = new WXEmojiObject();
                emoji.setEmojiPath(file.getAbsolutePath());
                WXMediaMessage msg = new WXMediaMessage(emoji);
                msg.mediaObject = emoji;
                Bitmap bmp = Bitmap.createScaledBitmap(bitMap, 50, 50, true);
                msg.setThumbImage(bmp);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                // WXSceneSession sends to a chat, not to the moments feed; sendReq's boolean
                // result is only logged.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.transaction = buildTransactionId(type);
                LogUtils.debug("ShowImageWebView", "分享结果:" + wxApi.sendReq(req));
            } else {
                Toast.makeText(EmojiDetailShowActivity.this, "图片损坏", Toast.LENGTH_SHORT).show();
                // Deleting the bad copy means the next time this screen resolves the cache it
                // downloads again.
                file.delete();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_share_wechat:
                // Only WeChat is checked for installation up front; QQ problems come back through
                // QqShareListener.onError.
                if(CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance()) == null){
                    Toast.makeText(this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                } else {
                    shareTarget = "wechat";
                    handler.sendEmptyMessage(2);
                }
                break;
            case R.id.iv_share_qq:
                shareTarget = "qq";
                handler.sendEmptyMessage(1);
                break;
            case R.id.iv_share_more:
                shareTarget = "system";
                handler.sendEmptyMessage(4);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_one_show);
        initViews();
        initData();
        bindClickListeners();
    }

    @Override
    protected void onPause() {
        // Clears Glide's memory cache while the screen is paused.
        Glide.get(this).clearMemory();
        super.onPause();
    }

    /**
     * QQ share callbacks: success is only logged, cancel is ignored, and an error shows a Toast
     * only when its message contains the given text, posted to the handler so it runs on the UI
     * thread.
     */
    class QqShareListener implements IUiListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object o) {
            LogUtils.debug("ShareDebug", "QQ分享成功");
        }

        @Override
        public void onError(UiError ex) {
            LogUtils.debug("ShareDebug", "QQ分享失败:" + ex.errorMessage);
            if(ex.errorMessage.contains("低版本手Q不支持该项功能")){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EmojiDetailShowActivity.this, "QQ版本过低或尚未安装", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
