// Stand-in for the QQ SDK's Tencent: shares a local image by handing it to the installed QQ app
// through a plain ACTION_SEND intent, and reports an error when QQ is missing or cannot take it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;

import java.io.File;

public class Tencent {
    private static final String QQ = "com.tencent.mobileqq";

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String path = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        if (path == null || !new File(path).exists()) {
            listener.onError(new UiError(-1, "图片不存在"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        try {
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                // The callers read this message as "QQ too old or not installed".
                listener.onError(new UiError(-2, "未安装手Q或低版本手Q不支持该项功能"));
                return;
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            listener.onError(new UiError(-3, "" + e.getMessage()));
            return;
        }
        listener.onComplete(null);
    }
}
