// Stand-in for the WeChat SDK's emoji object: an emoji image file given by its path.
package com.tencent.mm.sdk.modelmsg;

import android.content.Context;

import java.io.File;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;

    public void setEmojiPath(String path) {
        emojiPath = path;
    }

    @Override
    public File file(Context context) {
        return emojiPath == null ? null : new File(emojiPath);
    }
}
