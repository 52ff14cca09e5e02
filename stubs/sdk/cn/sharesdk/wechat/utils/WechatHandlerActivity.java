// Stand-in for ShareSDK's WeChat callback screen: a plain Activity; WeChat's messages come in a
// format this stand-in does not read, so neither hook is called by it.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
