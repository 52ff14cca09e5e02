/*
 * A builder that wraps a plain Dialog showing up to four share choices and a cancel row, anchored
 * at the bottom left. setupShareSheet must run first: it inflates the layout, wires each row and
 * creates the dialog, and the other setters use what it created. Callers then register one
 * ShareActionListener per row type, set the texts, optionally reveal the second choice and call
 * showSheet. A row tap runs its listener and then dismisses; cancel only dismisses.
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
import android.widget.TextView;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 从底部左侧弹出的分享选项对话框，带取消按钮
 */
public class ShareSheetDialog {
    private Context context;
    private Dialog dialog; // 实例对话框
    private Display display; // 屏幕尺寸
    private TextView cancelView; //取消

    private TextView wechatView; // 微信
    private TextView qqView; // QQ
    private TextView systemView; //系统
    private TextView wechatTwoView; // 第二个微信选项

    private View wechatTwoDivider;
    private ShareActionListener wechatAction;
    private ShareActionListener qqAction;
    private ShareActionListener systemAction;
    private ShareActionListener wechatTwoAction;

    public ShareSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取窗口管理器
        // Only the default display is kept; setupShareSheet uses its width as the sheet's minimum
        // width.
        display = windowManager.getDefaultDisplay(); // 获取屏幕尺寸
    }

    public ShareSheetDialog setupShareSheet() {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view_cache_actionsheet, null); // 获取自定义布局
        // The minimum width equals the display width in pixels, so the content is at least as wide
        // as the screen.
        view.setMinimumWidth(display.getWidth()); // 设置最小宽度
        cancelView = (TextView) view.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });

        wechatView = (TextView) view.findViewById(R.id.share_wechat);
        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The listener is called before dismissal and without a null check, so type 1 must
                // be registered through setShareListener before this row can be tapped; the same
                // holds for each row below.
                wechatAction.onAction();
                dialog.dismiss();
            }
        });

        wechatTwoView = (TextView) view.findViewById(R.id.share_wechat_two);
        // The second choice and its divider become visible only through showWechatTwo; their
        // starting visibility comes from the layout.
        wechatTwoDivider = view.findViewById(R.id.view_wechat_two);
        wechatTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                wechatTwoAction.onAction();
                dialog.dismiss();
            }
        });

        qqView = (TextView) view.findViewById(R.id.share_qq);
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                qqAction.onAction();
                dialog.dismiss();
            }
        });
        systemView = (TextView) view.findViewById(R.id.share_system);
        systemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                systemAction.onAction();
                dialog.dismiss();
            }
        });
        // The handlers above read the dialog field only at tap time, so creating the Dialog after
        // wiring them still gives them this instance.
        dialog = new Dialog(context, R.style.ActionSheet); // 定义布局样式，在style.xml中
        dialog.setContentView(view); // 设置布局
        Window dialogWindow = dialog.getWindow(); // 获取对话框所在的窗体
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM); // 设置Dialog从窗体左下方弹出
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获得窗体的属性
        lp.x = 0; // 设置Dialog距离左边的距离
        lp.y = 0; // 设置Dialog距离底部的距离
        dialogWindow.setAttributes(lp); // 将属性设置给窗体
        return this;
    }

    /**
     * type：1 微信，2 QQ，3 系统，4 第二个微信选项
     */
    public ShareSheetDialog setShareListener(ShareActionListener listener,int type) {
        // Types outside 1 to 4 are silently ignored, and registering the same type again replaces
        // the earlier listener.
        if(type == 1) {
            wechatAction = listener;
        } else if(type == 2) {
            qqAction = listener;
        } else if(type == 3) {
            systemAction = listener;
        } else if(type == 4) {
            wechatTwoAction = listener;
        }
        return this;
    }

    /**
     * 设置显示文字
     */
    public ShareSheetDialog setShareTexts(String wechatText, String wechatTwoText , String qqText, String systemText) {
        // All four rows get their text, including the second choice while it is hidden; the views
        // exist only after setupShareSheet.
        wechatView.setText(wechatText);
        wechatTwoView.setText(wechatTwoText);
        qqView.setText(qqText);
        systemView.setText(systemText);
        return this;
    }

    /**
     * 设置对话框是否可以点击返回键取消
     */
    public ShareSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ShareSheetDialog showWechatTwo() {
        wechatTwoView.setVisibility(View.VISIBLE);
        wechatTwoDivider.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置点击Dialog之外是否可以让Dialog消失
     */
    public ShareSheetDialog setCancelOnOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        return this;
    }

    /**
     * 分享回调接口
     */
    public interface ShareActionListener {
        void onAction();
    }


    public void showSheet() {
        // A created dialog is handed to VdsAgent.showDialog, so setupShareSheet must have run
        // before this is called.
        Dialog dialog = this.dialog;
        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }
    }
}
