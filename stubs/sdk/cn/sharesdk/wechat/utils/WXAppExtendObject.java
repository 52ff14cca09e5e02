// Stand-in for ShareSDK's WeChat app-extend object: the extra text an app passes along.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
