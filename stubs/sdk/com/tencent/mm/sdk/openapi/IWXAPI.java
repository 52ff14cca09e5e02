// Stand-in for the WeChat SDK's IWXAPI: hands a message's image to the installed WeChat app's share
// screen through a plain ACTION_SEND intent, and reports whether that screen was really started.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;

public class IWXAPI {
    private static final String WECHAT = "com.tencent.mm";
    private final Context context;
    private final String appId;
    private String registeredAppId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void registerApp(String appId) {
        registeredAppId = appId;
    }

    /** Returns true only if WeChat's share screen was started with the message's file. */
    public boolean sendReq(BaseReq req) {
        if (registeredAppId == null || !registeredAppId.equals(appId) || !(req instanceof SendMessageToWX.Req)) {
            return false;
        }
        SendMessageToWX.Req send = (SendMessageToWX.Req) req;
        if (send.message == null || send.message.mediaObject == null) {
            return false;
        }
        try {
            File file = send.message.mediaObject.file(context);
            if (file == null || !file.exists()) {
                return false;
            }
            String screen = send.scene == SendMessageToWX.Req.WXSceneTimeline
                    ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI";
            Intent intent = new Intent(Intent.ACTION_SEND).setClassName(WECHAT, screen).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** WeChat's replies come in its own format, which this stand-in does not read: no callback is made. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return false;
    }
}
