/*
 * Builds and shows a bottom action sheet of share targets plus "more" and cancel entries. Callers
 * construct it with a Context, call build to inflate and wire the sheet, register callbacks with
 * setCallback, then call show. Views and the dialog exist only after build, so hideWechat and show
 * need it first. A tapped target runs its callback and then dismisses the sheet. show hides each
 * target whose package does not resolve through CommonUtils.getLaunchInfo.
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

public class ShareDialog {
    /**
     * Public so callers can change individual targets after build; all are null until build runs.
     */
    public LinearLayout wechatMomentsLayout, wechatLayout, qqLayout, dingtalkLayout;
    public TextView wechatMomentsLabel, wechatLabel, qqLabel, dingtalkLabel;
    private Dialog dialog;
    private Context context;
    /**
     * One callback per target. Each listener calls its callback with no null check, so a target's
     * callback must be set before that target can be tapped.
     */
    private ShareCallback wechatMomentsCallback, wechatCallback, qqCallback, dingtalkCallback, moreCallback;
    private Display display;
    private TextView cancelView, moreLabel;

    /**
     * The constructor only caches the default display; no views exist until build.
     */
    public ShareDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Each call inflates new views and replaces the dialog field. Listeners read the dialog and
     * callback fields at click time, so callbacks registered after build still take effect.
     */
    public ShareDialog build() {
        // 获取自定义Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.wechatqq_share_dialog, null);
        // 设置Dialog最小宽度为屏幕宽度
        view.setMinimumWidth(display.getWidth());
        // 获取取消按钮
        cancelView = (TextView) view.findViewById(R.id.share_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The dialog field is assigned later in build, before any click can happen.
                dialog.dismiss();
            }
        });

        wechatMomentsLayout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_1);
        wechatMomentsLabel = (TextView) view.findViewById(R.id.tv_share_dialog_1);
        wechatMomentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The callback runs before dismiss, and both are looked up at click time.
                wechatMomentsCallback.onShare();
                dialog.dismiss();
            }
        });

        wechatLayout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_2);
        wechatLabel = (TextView) view.findViewById(R.id.tv_share_dialog_2);
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                wechatCallback.onShare();
                dialog.dismiss();
            }
        });

        qqLayout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_3);
        qqLabel = (TextView) view.findViewById(R.id.tv_share_dialog_3);
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                qqCallback.onShare();
                dialog.dismiss();
            }
        });

        dingtalkLayout = (LinearLayout) view.findViewById(R.id.ll_share_dialog_4);
        dingtalkLabel = (TextView) view.findViewById(R.id.tv_share_dialog_4);
        dingtalkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dingtalkCallback.onShare();
                dialog.dismiss();
            }
        });

        moreLabel = (TextView) view.findViewById(R.id.tv_share_dialog_5);
        moreLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                moreCallback.onShare();
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheet);
        dialog.setContentView(view);

        // 获取Dialog的窗口，设置窗口参数
        Window window = dialog.getWindow();
        // A normal application window keeps the sheet attached to the hosting Activity.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        // LEFT | BOTTOM with x = 0 and y = 0 puts the sheet flush with the bottom-left corner. The
        // view's minimum width equals the display width, so the sheet spans the screen.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;  // 新位置Y坐标
        window.setAttributes(lp); // 设置生效

        return this;
    }

    /**
     * type 1 to 5 selects WeChat moments, a WeChat chat, QQ, DingTalk or more; any other value is ignored.
     */
    public ShareDialog setCallback(ShareCallback callback, int type) {
        // Setting a type twice replaces the earlier callback for it.
        if (type == 1) {
            this.wechatMomentsCallback = callback;
        } else if (type == 2) {
            this.wechatCallback = callback;
        } else if (type == 3) {
            this.qqCallback = callback;
        } else if (type == 4) {
            this.dingtalkCallback = callback;
        } else if (type == 5) {
            this.moreCallback = callback;
        }
        return this;
    }

    /**
     * Only the moments target is hidden. show() later sets it visible again whenever its package
     * resolves, so calling this before show does not keep it hidden in that case.
     */
    public void hideWechat() {
        wechatMomentsLayout.setVisibility(View.GONE);
    }

    public void show() {
        LogUtils.log("hlb", "分享弹窗");
        Dialog dialog = this.dialog;
        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }
        // Visibility is decided after the dialog is shown and re-checked on every show, using the
        // application context. The moments and chat targets share a single package check.
        if (CommonUtils.getLaunchInfo("com.tencent.mm", MoApplication.getInstance()) == null) {
            wechatMomentsLayout.setVisibility(View.GONE);
            wechatLayout.setVisibility(View.GONE);
        } else {
            wechatMomentsLayout.setVisibility(View.VISIBLE);
            wechatLayout.setVisibility(View.VISIBLE);
        }

        if (CommonUtils.getLaunchInfo("com.tencent.mobileqq", MoApplication.getInstance()) == null) {
            qqLayout.setVisibility(View.GONE);
        } else {
            qqLayout.setVisibility(View.VISIBLE);
        }

        if (CommonUtils.getLaunchInfo("com.alibaba.android.rimet", MoApplication.getInstance()) == null) {
            dingtalkLayout.setVisibility(View.GONE);
        } else {
            dingtalkLayout.setVisibility(View.VISIBLE);
        }
    }

    public interface ShareCallback {

        void onShare();
    }
}
