/*
 * Shows a short text message in its own overlay window near the bottom centre of the screen and
 * removes it one second later on the main thread. create returns an instance that holds the
 * inflated TextView and window params. show adds the view unless that instance is already showing,
 * and a delayed runnable removes it and clears the flag.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.DensityUtils;

public class FloatToast {
    Context context;
    WindowManager windowManager;
    TextView textView;
    Handler handler;
    /**
     * True from addView until the delayed removal runs. It stops this instance adding the same
     * view a second time.
     */
    boolean showing;

    WindowManager.LayoutParams layoutParams;

    private FloatToast(Context context, String text) {
        this.context = context;
        showing = false;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        textView = (TextView) View.inflate(this.context, R.layout.dialog_toast, null);
        textView.setText(text);
        // Bound to the main Looper, so the removal runs on the UI thread whichever thread called
        // show.
        handler = new Handler(Looper.getMainLooper());
        initLayoutParams();
    }

    /**
     * Each call builds a new window and view; the showing flag only prevents overlap within a
     * single instance.
     */
    public static FloatToast create(Context context, String text) {
        return new FloatToast(context, text);
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // Fixed 38 dp height; the width wraps the text.
        layoutParams.height = DensityUtils.dpToPx(context, 38);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // NOT_FOCUSABLE keeps key input with the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // With BOTTOM gravity, y lifts the window 78 dp above the bottom edge.
        layoutParams.y = DensityUtils.dpToPx(context, 78);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        windowManager.addView(textView, layoutParams);

        //1秒后在主线程关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(textView);
                showing = false;
            }
        }, 1000);
    }


}
