/*
 * Screen that shares a bundled picture to WeChat when its share row is tapped. initListeners
 * registers the WeChat API handle. The click handler then passes scene type 1 to shareToWechat,
 * which checks that WeChat is installed, builds an image message with a 100x100 thumbnail and
 * sends it through that handle.
 */
package com.veltaria.mo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.utils.CommonUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareActivity extends BaseActivity {
    private LinearLayout shareLayout;
    private IWXAPI wxApi;
    /**
     * Builds a request id from the prefix followed by the current time in milliseconds, or from
     * the time alone when the prefix is null; for example "img" plus the millisecond count.
     */
    private static String generateTransactionId(String prefix) {
        if (prefix == null) { return String.valueOf(System.currentTimeMillis()); }
        return prefix + System.currentTimeMillis();
    }

    //分享到微信
    private void shareToWechat(int type) {
        //微信是否安装
        if(CommonUtils.getLaunchInfo("com.tencent.mm", this)==null)
        {
            // Missing launch info for the WeChat package is taken to mean it is not installed;
            // only a toast is shown and nothing is sent.
            CommonUtils.showToastOnUiThread("微信未安装");
        }else {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_wechat_pic);
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The thumbnail is a filtered 100x100 copy, taken before the full bitmap is recycled,
            // since a recycled bitmap can no longer be read.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
            bmp.recycle();
            msg.thumbData = bitmapToBytes(thumbBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransactionId("img");
            req.message = msg;
            // Type 0 shares to a chat session and any other value to the timeline; the only caller
            // here passes 1.
            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
    }

    // 将Bitmap转换成二进制数组
    private byte[] bitmapToBytes(Bitmap bitmap) {
        // Encodes as PNG, which is lossless, so the quality value of 100 does not change the
        // output.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private void registerWechatApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initData() {
        addContentView(R.layout.activity_share);
        setTitle2("推荐给好友");
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
    }

    @Override
    protected void initListeners() {
        // The API handle must be registered before any share click, because shareToWechat sends
        // through wxApi.
        registerWechatApi();
    }

    @Override
    protected void afterInit() {
        shareLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_share:
                shareToWechat(1);
                break;
            default:
                break;
        }
    }
}
