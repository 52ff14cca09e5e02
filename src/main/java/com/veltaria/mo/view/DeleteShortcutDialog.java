/*
 * Bottom-anchored, full-width dialog offering delete and cancel. Cancel only dismisses, and the
 * delete action is whatever listener the caller passes to setDeleteClickListener.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.database.ShortCutDao;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class DeleteShortcutDialog extends Dialog {
    WindowManager windowManager = null;
    private TextView deleteText, cancelText;
    private int position;
    ShortCutDao shortCutDao;
    public DeleteShortcutDialog(Context context, int position) {
        super(context, R.style.myDialog);
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        this.position = position;
        shortCutDao = new ShortCutDao(context);

    }

    /**
     * Runs in onCreate after the content view is set, making the window as wide as the display; a
     * touch outside also dismisses.
     */
    private void configureWindow() {
        int width = windowManager.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = width;
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);     //设置生效
        setCanceledOnTouchOutside(true);

    }


    /**
     * deleteText is only looked up in onCreate, so call this after the dialog has been created,
     * for example after show(). Before that the field is null and this call throws
     * NullPointerException.
     */
    public void setDeleteClickListener(View.OnClickListener listener) {
        deleteText.setOnClickListener(listener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_delete_shorcut);
        configureWindow();
        deleteText = (TextView) findViewById(R.id.tv_delete_shortcut);
        cancelText = (TextView) findViewById(R.id.tv_cancel_shortcut);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }
}
