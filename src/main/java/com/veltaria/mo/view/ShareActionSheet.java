/*
 * Bottom share sheet built in builder style. The constructor only reads the default display.
 * build() inflates the layout, wires five share options and a cancel item, and creates the Dialog;
 * the chained setters then configure texts, visibility, listeners and cancel behavior before
 * show(). Each share option calls the ShareListener stored for it and then dismisses the dialog.
 * The views and the dialog exist only after build(), so setTexts(), the hide methods,
 * setCancelable(), setCanceledOnTouchOutside() and show() must follow it. setListener() only
 * stores a field and works before or after.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ShareActionSheet
{
    private Context context;
    /**
     * Default display, read once in the constructor; build() uses its width as the sheet's minimum
     * width.
     */
    private Display display;
    private Dialog dialog;
    private TextView txt_cancel;
    private TextView txt_wechat;
    private TextView txt_wechat_two;
    private View view_wechat_two;
    private TextView txt_qq;
    private TextView txt_system;
    private TextView txt_system_two;
    private View view_system_two;
    private  ShareListener wechatListener;
    private  ShareListener wechatTwoListener;
    private  ShareListener qqListener;
    private  ShareListener systemListener;
    private  ShareListener systemTwoListener;

    public ShareActionSheet(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ShareActionSheet build() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.toast_view_actionsheet, null);
        // 获取自定义Dialog布局中的控件
        view.setMinimumWidth(display.getWidth());

        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);

        txt_cancel.setOnClickListener(new OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });

        // 默认选项
        txt_wechat = (TextView) view.findViewById(R.id.share_wechat);
        txt_wechat.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Each option calls its listener before dismissing, so the listener for every
                // option shown has to be set through setListener() before that option is tapped.
                wechatListener.onSelect();
                dialog.dismiss();
            }
        });

        txt_wechat_two = (TextView) view.findViewById(R.id.share_wechat_two);
        // The second WeChat option has its own separator view, which hideWechatTwo() hides
        // together with it.
        view_wechat_two = view.findViewById(R.id.view_wechat_two);
        txt_wechat_two.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                wechatTwoListener.onSelect();
                dialog.dismiss();
            }
        });

        txt_qq = (TextView) view.findViewById(R.id.share_qq);
        txt_qq.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                qqListener.onSelect();
                dialog.dismiss();
            }
        });

        txt_system = (TextView) view.findViewById(R.id.share_system);
        txt_system.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                systemListener.onSelect();
                dialog.dismiss();
            }
        });

        txt_system_two = (TextView) view.findViewById(R.id.share_system_two);
        view_system_two = view.findViewById(R.id.share_system_two_line);
        txt_system_two.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                systemTwoListener.onSelect();
                dialog.dismiss();
            }
        });

        // The ActionSheet-style dialog is anchored at the bottom-left corner with zero offsets.
        // Together with the full-width content, this makes it sit flush along the bottom edge.
        dialog = new Dialog(context, R.style.ActionSheet);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);

        return this;
    }

    public ShareActionSheet setListener(ShareListener listener, int which) {
        // The which argument selects the slot: 1 first WeChat, 2 second WeChat, 3 QQ, 4 system, 5
        // second system option; any other value stores nothing. For example, setListener(l, 3)
        // makes the QQ option call l.
        if (which == 1)
            wechatListener = listener;
        else if (which == 2)
            wechatTwoListener = listener;
        else if (which == 3)
            qqListener = listener;
        else if (which == 4)
            systemListener = listener;
        else if (which == 5)
            systemTwoListener = listener;
        return this;
    }

    public ShareActionSheet setTexts(String wechatText, String wechatTwoText, String qqText, String systemText, String systemTwoText) {
        // All five views are updated in one call, in the same order as the parameters.
        txt_wechat.setText(wechatText);
        txt_wechat_two.setText(wechatTwoText);
        txt_qq.setText(qqText);
        txt_system.setText(systemText);
        txt_system_two.setText(systemTwoText);
        return this;
    }

    /**
     * 设置dialog是否可以取消
     *
     * @param cancel
     * @return
     */
    public ShareActionSheet setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 隐藏全部应用选择
     * @return
     */
    public ShareActionSheet hideSystemTwo() {
        // Both the option and its separator line are hidden, so no stray divider remains.
        txt_system_two.setVisibility(View.GONE);
        view_system_two.setVisibility(View.GONE);
        return this;
    }

    /**
     * 设置dialog的点击其他地方是否可以取消
     *
     * @param cancel
     * @return
     */
    public ShareActionSheet setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 隐藏系统选项
     * @return
     */
    public ShareActionSheet hideSystem(){
        // Unlike the second options, the first system, first WeChat and QQ options are hidden
        // without touching any separator view.
        txt_system.setVisibility(View.GONE);
        return this;
    }

    /**
     * 隐藏微信第一选项
     * @return
     */
    public  ShareActionSheet hideWechat(){
        txt_wechat.setVisibility(View.GONE);
        return this;
    }

    /**
     * 隐藏微信第二选项
     * @return
     */
    public  ShareActionSheet hideWechatTwo(){
        txt_wechat_two.setVisibility(View.GONE);
        view_wechat_two.setVisibility(View.GONE);
        return this;
    }
    /**
     * 隐藏QQ选项
     * @return
     */
    public ShareActionSheet hideQq(){
        txt_qq.setVisibility(View.GONE);
        return this;
    }
    /**
     * 显示对话框
     */
    public void show() {
        // After build() the field holds a Dialog, so this check fails and the else branch passes
        // the dialog to VdsAgent.showDialog.
        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }
    }

    public interface ShareListener {
        void onSelect();
    }

}
