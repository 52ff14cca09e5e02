/*
 * Floating window with a return button, added straight to the WindowManager as a full-width strip
 * at the bottom of the screen. The constructor builds the layout parameters and inflates the view
 * once. show() attaches the view and starts a 30-second timer that calls hide(). Tapping the
 * button brings HomeActivity to the front and hides the window. The shown flag is shared by show()
 * and hide(), so the view is added and removed at most once per showing.
 */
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
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.base.MoApplication;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ReturnButtonWindow implements View.OnTouchListener {
    Context context;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    View view;
    boolean shown = false;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds this
     * object; the auto-hide runnable runs on that thread.
     */
    Handler handler = new Handler();

    public ReturnButtonWindow(Context context, String tag) {
        this.context = context;

        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // The window type depends on the ROM name reported by the application. Upper-cased and
        // matched against AppConstants.SYSTEM_ERROR_ROM, it selects TYPE_SYSTEM_ERROR; any other
        // name selects TYPE_TOAST.
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ERROR_ROM)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.setTitle("Toast");
        layoutParams.windowAnimations = R.style.ActionSheetDialogAnimation; // 添加动画
        layoutParams.gravity = Gravity.BOTTOM;
        // NOT_TOUCH_MODAL lets touches outside the strip reach the windows beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE// 不能获得按键输入焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.view_return_dialog, null);
        view.setOnTouchListener(this);

        View btn = view.findViewById(R.id.btn_return);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(ReturnButtonWindow.this.context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // addFlags keeps CLEAR_TOP alongside NEW_TASK; NEW_TASK is
                // required when starting an activity from a context that may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ReturnButtonWindow.this.context.startActivity(intent);
                hide();
            }
        });
    }

    private void scheduleHide() {
        // Each show() cancels any pending hide before posting its own, so only the latest
        // showing's 30 seconds apply.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 30000);
    }

    public void show() {// 开始显示

        // Calling show() while already shown does nothing, so it does not restart the 30-second
        // timer.
        if (!shown) {
            // 第一次加入view,若果已经 在window中显示过，则需要先移除
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            windowManager.addView(view, layoutParams);
            shown = true;

            scheduleHide();
        }
    }

    public void hide() {// 去掉显示
        // The view is only removed while shown, so a second hide(), such as one from the button
        // and then one from the timer, does not remove it twice; shown is cleared either way.
        if (shown && view != null) {
            windowManager.removeView(view);
        }
        shown = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the button's click listener still
        // receives it.
        return false;
    }
}
