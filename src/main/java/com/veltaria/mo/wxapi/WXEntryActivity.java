/*
 * Entry activity that WeChat calls back into. It registers with the WeChat API, then passes the
 * starting intent and every later intent from onNewIntent to handleIntent with itself as the
 * handler, which leads to onReq and onResp. Share results show a toast, and success also posts
 * ShareSuccessEvent on the default EventBus. Incoming WeChat messages either open the app's launch
 * activity or toast the extension info.
 */
package com.veltaria.mo.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.veltaria.mo.event.ShareSuccessEvent;
import com.veltaria.mo.utils.CommonUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler{
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same app id string is used to create the API and to register it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Any non-null message from WeChat brings up the app's launcher activity.
            startActivity(iLaunchMyself);
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 2: response to a message sent to WeChat
        if (baseResp.getType()==2){
            // Only ERR_OK posts the success event. Codes other than the three listed get the
            // generic toast.
            switch (baseResp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                    CommonUtils.showToastOnUiThread("分享成功");
                    EventBus.getDefault().post(new ShareSuccessEvent());
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    CommonUtils.showToastOnUiThread("分享取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    CommonUtils.showToastOnUiThread("分享被拒绝");
                    break;
                default:
                    CommonUtils.showToastOnUiThread("返回");
                    break;
            }
        }

    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        // Only WXAppExtendObject payloads are handled; their extInfo is shown as a short toast
        // through VdsAgent.
        if (wxMediaMessage != null && wxMediaMessage.mediaObject != null
                && (wxMediaMessage.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject appInfo = (WXAppExtendObject) wxMediaMessage.mediaObject;
            VdsAgent.showToast(Toast.makeText(this, appInfo.extInfo, Toast.LENGTH_SHORT));
        }

    }
}
