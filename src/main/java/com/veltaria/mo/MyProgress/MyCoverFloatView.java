package com.veltaria.mo.MyProgress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.function.MyAccessibility;
import com.veltaria.mo.R;
import com.veltaria.mo.utils.RotateAnimationFactory;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Full-screen translucent overlay with a spinning image. It closes on tapping tv_info, on the
 * startup-finish broadcast, or 20 s after show().
 */
public class MyCoverFloatView implements View.OnTouchListener {

    WindowManager mWM;
    WindowManager.LayoutParams params;
    private float mTouchStartY, mTouchStartX;
    private float x, y;
    View mView;
    boolean isshow = false;
    Handler mHandler = new Handler();
    Context mContext;

    public MyCoverFloatView(Context context) {
        this.mContext = context;
        params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        // TYPE_TOAST window, so it does not take key focus. NOT_TOUCH_MODAL lets touches outside
        // the window reach the windows behind it.
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_converfloat, null);
        mView.setOnTouchListener(this);
    }

    public void show() {
        // The isshow check stops the receiver from being registered twice while the overlay is
        // shown.
        if (!isshow) {
            myrece();
            TextView tv = mView.findViewById(R.id.tv_info);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    hide();
                }
            });
            ImageView img = (ImageView) mView.findViewById(R.id.img_f);
            RotateAnimation rotateAnimation = RotateAnimationFactory.createRotateAnimation(true, 1500, true, Animation.INFINITE);
            img.startAnimation(rotateAnimation);
            // Removes any leftover attachment first, because adding a view that already has a
            // parent throws.
            if (mView.getParent() != null) {
                mWM.removeView(mView);
            }
            mWM.addView(mView, params);
            isshow = true;
            // Schedules the automatic hide. The pending runnable is not cancelled when hide() runs
            // earlier, but hide() ignores calls once isshow is false.
            dissmiss2s();
        }
    }

    public void hide() {
        // The receiver is unregistered only while shown, which keeps register and unregister calls
        // paired.
        if (isshow) {
            des();
            if (mView != null) {
                mWM.removeView(mView);
            }
        }
        isshow = false;
    }

    private void dissmiss2s() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hide();
            }
        }, 20000);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false does not consume touch events.
        return false;
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the accessibility startup as finished, then removes the overlay.
            if (intent.getAction().equals("com.ho.service.broadcast.servicestartup.finish")) {
                MyAccessibility.stopFloatBall();
                hide();
            }
        }
    };

    private void myrece() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ho.service.broadcast.servicestartup.finish");
        mContext.registerReceiver(myReceiver, filter);
    }

    private void des() {
        mContext.unregisterReceiver(myReceiver);
    }
}
