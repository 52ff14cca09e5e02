// Stand-in for the XG push SDK's incoming notification; none is ever made, as no push arrives.
package com.tencent.android.tpush;

public class XGNotifaction {
    private String title;
    private String content;
    private String customContent;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public void doNotify() {
    }
}
