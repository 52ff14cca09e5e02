// Stand-in for the WeChat SDK's media message: a media object and a thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class WXMediaMessage {
    /** What a message carries: a file that WeChat can be handed. */
    public interface IMediaObject {
        File file(Context context) throws IOException;
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }
}
