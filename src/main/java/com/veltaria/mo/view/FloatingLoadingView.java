package com.veltaria.mo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.function.MyAccessibility;
import com.veltaria.mo.utils.RotateAnimationFactory;

/**
 * Overlay that covers the screen with a spinning loader until dismissed; it swallows every touch
 * while shown.
 */
public class FloatingLoadingView implements View.OnTouchListener {
    Context context;
    WindowManager windowManager;
    View view;
    WindowManager.LayoutParams layoutParams;
    boolean showing = false;
    Handler handler = new Handler();
    int mode;

    /**
     * Listens for the startup-finished broadcast; it is never registered in this class, so it
     * fires only if registered elsewhere.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ho.service.broadcast.servicestartup.finish")) {
                MyAccessibility.stopFloatBall();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dismiss runs one second after the float ball is stopped, so the loader
                        // stays briefly after startup finishes.
                        FloatingLoadingView.this.dismiss();
                    }
                }, 1000);
            }
        }
    };

    public FloatingLoadingView(Context context, int mode) {
        super();
        this.context = context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.mode = mode;
        this.layoutParams = new WindowManager.LayoutParams();
        // Height is the display height plus 100 px, and y is 72, so the window overruns the bottom
        // edge; FLAG_LAYOUT_NO_LIMITS lets it extend past the screen.
        this.layoutParams.height = this.windowManager.getDefaultDisplay().getHeight() + 100;
        this.layoutParams.y = 72;
        this.layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;

        // Only the ROM matching AppConstants.SYSTEM_ERROR_ROM gets the system error window type; all
        // others use the toast type.
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ERROR_ROM)) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        this.layoutParams.setTitle("Toast");
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.view_converfloat, null);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_opening = (TextView) view.findViewById(R.id.tv_opening);
        // Mode 1 replaces the title and opening texts; any other mode keeps the layout's defaults.
        if (this.mode == 1) {
            tv_title.setText("开启功能");
            tv_opening.setText("正在开启功能，请稍候...");
        }

        view.setOnTouchListener(this);
    }

    private void scheduleDismiss() {
        // Fallback auto-dismiss: 90000 ms (90 s) on model "TETC-F7", 10000 ms (10 s) on every
        // other model.
        long time = MoApplication.getInstance().getModel().equals("TETC-F7") ? 90000 : 10000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, time);
    }

    public void show() {
        if (!showing) {
            final LinearLayout ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
            ImageView img_f = (ImageView) view.findViewById(R.id.img_f);
            Animation animation = RotateAnimationFactory.createRotateAnimation(true, 1500, true, Animation.INFINITE);
            img_f.startAnimation(animation);

            final TextView message = (TextView) view.findViewById(R.id.tv_message);
            // In mode 1 the message line is hidden; otherwise the wait text appears one second
            // after show.
            if (mode == 1) {
                message.setVisibility(View.GONE);

            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String content = context.getResources().getString(R.string.wait_for_while);
                        message.setText(content);
                    }
                }, 1000);
            }
            // Removes any leftover attachment first, since adding a view that already has a parent
            // throws.
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            windowManager.addView(view, layoutParams);
            showing = true;
            // Each show queues its own timeout; earlier timeouts are not cancelled, so a stale one
            // can close a later show.
            scheduleDismiss();
        }
    }

    /**
     * Safe to call repeatedly: the view is removed only while showing, and the flag is cleared
     * either way.
     */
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
        // Returning true consumes all touches, so nothing under the overlay receives them.
        return true;
    }
}
