package com.veltaria.mo.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 按文件类型构造打开文件的 Intent
 */
public class FileIntentUtils {

    /**
     * 按扩展名的 MIME 类型打开；类型未知时返回 null
     */
    public static Intent getOpenFileIntent(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        if (mime == null) {
            return null;
        }
        return viewIntent(path, mime);
    }

    /**
     * 不限类型，交给系统选择打开方式
     */
    public static Intent getDefaultOpenIntent(String path) {
        return viewIntent(path, "*/*");
    }

    public static Intent getVideoFileIntent(String path) {
        return viewIntent(path, "video/*");
    }

    private static Intent viewIntent(String path, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), mime);
        return intent;
    }
}
