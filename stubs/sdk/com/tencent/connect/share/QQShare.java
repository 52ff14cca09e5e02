// Stand-in for the QQ SDK's share constants: the bundle keys and the local-image share type.
package com.tencent.connect.share;

public class QQShare {
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_REQ_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
}
