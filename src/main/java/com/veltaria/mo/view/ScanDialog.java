/*
 * Top-anchored, screen-wide dialog offering three scan entry points: an in-app scanner, a WeChat
 * scan and an Alipay scan. One shared instance is created through getInstance(). Its layout,
 * window size and click handlers are set up in onCreate(), which the Dialog runs the first time it
 * is shown. Each option starts its scan and then dismisses the dialog.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.CaptureActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.ShortCutUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ScanDialog extends Dialog {

    private final Context context;
    private LinearLayout webScanLayout;
    private LinearLayout wechatScanLayout;
    private LinearLayout alipayScanLayout;
    private WindowManager windowManager;

    /**
     * Process-wide single instance. It keeps the Context passed on the first getInstance() call,
     * and later calls return it unchanged whatever context they pass.
     */
    private static ScanDialog instance;

    private ScanDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
    }

    public static synchronized ScanDialog getInstance(Context context) {
        if (null == instance) {
            instance = new ScanDialog(context);
        }
        return instance;
    }

    private void bindClicks() {
        webScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The in-app scanner is opened as CaptureActivity with type 1 and the app's
                // current isShow state as extras. NEW_TASK lets the dialog's context start it even
                // when that context is not an Activity.
                Intent intent = new Intent();
                intent.setClass(context, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isShow", MoApplication.getInstance().ifAppShow());
                intent.putExtra("type", 1);
                context.startActivity(intent);
                dismiss();
            }
        });
        wechatScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                ShortCutUtils.openWechatScan();
                dismiss();
            }
        });
        alipayScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                ShortCutUtils.openAlipayScan(context);
                dismiss();
            }
        });
    }

    private void setupWindow() {
        if (null == windowManager) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        // The width is set to the full default-display width, and the top gravity places the
        // dialog at the top edge of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        window.setGravity(Gravity.TOP);
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getLayoutInflater().inflate(R.layout.dialog_scan, null));
        wechatScanLayout = (LinearLayout) this.findViewById(R.id.ll_wechat_scan);
        alipayScanLayout = (LinearLayout) this.findViewById(R.id.ll_alipay_scan);
        webScanLayout = (LinearLayout) this.findViewById(R.id.ll_web_scan);
        // The layouts must be looked up before bindClicks(), which sets listeners on these fields.
        setupWindow();
        bindClicks();
    }

}
