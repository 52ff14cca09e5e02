package com.veltaria.mo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

/**
 * Top banner reminding the user of unset shortcuts; it closes itself after 10 s.
 */
public class RemindFloatWindow implements View.OnTouchListener {
    Context context;
    WindowManager windowManager;
    View view;
    WindowManager.LayoutParams layoutParams;
    boolean showing = false;
    Handler handler = new Handler();

    public RemindFloatWindow(Context context) {
        super();
        this.context = context;
        if (windowManager == null) {
            this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        }
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.height = DensityUtils.dpToPx(context, 70.0F);
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        this.layoutParams.setTitle("Toast");
        this.layoutParams.gravity = Gravity.TOP;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.view_remind_dialog, null);
        view.setOnTouchListener(this);
        view.findViewById(R.id.btn_goto_set).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                TCAgent.onEvent(RemindFloatWindow.this.context.getApplicationContext(), "运营中心", "点击-去设置-还有快捷键未设置");
                Intent intent = new Intent(RemindFloatWindow.this.context, HomeActivity.class);
                // Both FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_NEW_TASK are set when
                // the activity starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RemindFloatWindow.this.context.startActivity(intent);
                dismiss();
            }
        });
    }

    private void scheduleDismiss() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 10000);
    }

    public void show() {
        if (!showing) {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            windowManager.addView(view, layoutParams);
            // Records that the reminder was shown each time it is actually added.
            SettingsUtils.markRemindShown(context);
            TCAgent.onEvent(context.getApplicationContext(), "运营中心", "弹窗-还有快捷键未设置");
            showing = true;
            // Each show queues a 10000 ms (10 s) dismiss, replacing any earlier queued one.
            scheduleDismiss();
        }
    }

    public void dismiss() {
        if (showing) {
            if (view != null) {
                windowManager.removeView(view);
            }
        }
        showing = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
