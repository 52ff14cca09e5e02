/*
 * Bottom share sheet built in steps. The constructor keeps the default display, and build()
 * inflates the sheet. build() also wires each share row to run its ShareAction slot and then
 * dismiss. setShareListener fills those slots by index. show() displays the dialog and hides each
 * row whose package lookup returns null. build() must run before show(), and every row that stays
 * visible needs its action set before it is tapped.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ShareDialog2 {
    private Context context;
    private Dialog  dialog;
    /**
     * Used only for its width, which becomes the sheet's minimum width in build().
     */
    private Display display;
    public LinearLayout wechatLayout, qqLayout;
    private LinearLayout lineLayout, weiboLayout, momoLayout, dingLayout;
    private TextView        cancelText, weiboText, momoText, dingText;
    public  TextView        wechatText, qqText, moreText;
    private TextView        lineText;
    /**
     * One slot per row, null until setShareListener fills it; each row's click handler calls its
     * slot directly.
     */
    private ShareAction     wechatListener, qqListener, moreListener, weiboListener, momoListener, lineListener, dingListener;

    public ShareDialog2(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ShareDialog2 build() {
        View view = LayoutInflater.from(context).inflate(R.layout.emoji_share_dialog, null);
        // The minimum width is the full display width, so the sheet spans the screen even though
        // the dialog window wraps its content.
        view.setMinimumWidth(display.getWidth());
        cancelText = (TextView) view.findViewById(R.id.share_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Cancel only dismisses; it runs no ShareAction.
                dialog.dismiss();
            }
        });
        wechatLayout = (LinearLayout) view
                .findViewById(R.id.ll_share_dialog_1);
        wechatText = (TextView) view.findViewById(R.id.tv_share_dialog_1);
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The action runs before dismiss, so it runs while the dialog is still showing.
                wechatListener.onShare();
                dialog.dismiss();
            }
        });
        // lineLayout has no lookup of its own in show(); it is shown or hidden together with
        // wechatLayout.
        lineLayout = (LinearLayout) view
                .findViewById(R.id.ll_share_dialog_line);
        lineText = (TextView) view.findViewById(R.id.tv_share_dialog_line);
        lineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                lineListener.onShare();
                dialog.dismiss();
            }
        });
        qqLayout = (LinearLayout) view
                .findViewById(R.id.ll_share_dialog_2);
        qqText = (TextView) view.findViewById(R.id.tv_share_dialog_2);
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                qqListener.onShare();
                dialog.dismiss();
            }
        });
        weiboLayout = (LinearLayout) view
                .findViewById(R.id.ll_share_dialog_weibo);
        weiboText = (TextView) view.findViewById(R.id.tv_share_dialog_weibo);
        weiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                weiboListener.onShare();
                dialog.dismiss();
            }
        });
        momoLayout = (LinearLayout) view
                .findViewById(R.id.ll_share_dialog_momo);
        momoText = (TextView) view.findViewById(R.id.tv_share_dialog_momo);
        momoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                momoListener.onShare();
                dialog.dismiss();
            }
        });
        dingLayout = (LinearLayout) view
                .findViewById(R.id.ll_share_dialog_dingding);
        dingText = (TextView) view.findViewById(R.id.tv_share_dialog_ding);
        dingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dingListener.onShare();
                dialog.dismiss();
            }
        });

        // The "more" entry is a TextView that is clicked directly, and show() never hides it, so
        // it is visible in every case.
        moreText = (TextView) view.findViewById(R.id.tv_share_dialog_3);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                moreListener.onShare();
                dialog.dismiss();
            }
        });


        // The click handlers above read the dialog field when a click happens, so the dialog can
        // be created after them.
        dialog = new Dialog(context, R.style.ActionSheet);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setType((WindowManager.LayoutParams.TYPE_TOAST));
        // With x and y both 0, the window sits in the bottom-left corner; with the full-width
        // minimum it covers the bottom of the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * Index mapping: 1 wechatListener, 2 lineListener, 3 qqListener, 4 weiboListener, 5
     * momoListener, 6 dingListener, 7 moreListener. Any other index is ignored. E.g.
     * setShareListener(a, 3) fills qqListener, the row with ids ll_share_dialog_2 and
     * tv_share_dialog_2. Returns this so calls can be chained.
     */
    public ShareDialog2 setShareListener(ShareAction action, int index) {
        if (index == 1) {
            wechatListener = action;
        } else if (index == 2) {
            lineListener = action;
        } else if (index == 3) {
            qqListener = action;
        } else if (index == 4) {
            weiboListener = action;
        } else if (index == 5) {
            momoListener = action;
        } else if (index == 6) {
            dingListener = action;
        } else if (index == 7) {
            moreListener = action;
        }

        return this;
    }

    public void show() {
        LogUtils.log("hlb", "分享弹窗");

        // After build() the field holds a Dialog, so this test is false and the dialog is shown
        // through VdsAgent.showDialog.
        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }

        // The rows are updated after the dialog is shown, on every call. A null result from
        // getLaunchInfo hides the row (here both wechatLayout and lineLayout), and any other
        // result shows it.
        if (CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance()) == null) {
            wechatLayout.setVisibility(View.GONE);
            lineLayout.setVisibility(View.GONE);
        } else {
            wechatLayout.setVisibility(View.VISIBLE);
            lineLayout.setVisibility(View.VISIBLE);
        }

        if (CommonUtils.getLaunchInfo("com.tencent.mobileqq", MoApplication.getInstance()) == null) {
            qqLayout.setVisibility(View.GONE);
        } else {
            qqLayout.setVisibility(View.VISIBLE);
        }

        if (CommonUtils.getLaunchInfo("com.sina.weibo", MoApplication.getInstance()) == null) {
            weiboLayout.setVisibility(View.GONE);
        } else {
            weiboLayout.setVisibility(View.VISIBLE);
        }

        if (CommonUtils.getLaunchInfo("com.immomo.momo", MoApplication.getInstance()) == null) {
            momoLayout.setVisibility(View.GONE);
        } else {
            momoLayout.setVisibility(View.VISIBLE);
        }

        if (CommonUtils.getLaunchInfo("com.alibaba.android.rimet", MoApplication.getInstance()) == null) {
            dingLayout.setVisibility(View.GONE);
        } else {
            dingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One callback per share target, stored through setShareListener and run on the row's click
     * just before the dialog closes.
     */
    public interface ShareAction {
        void onShare();
    }

}
