/*
 * Covers the whole screen with an overlay that consumes every touch, titled by coverType, while a
 * time-limited operation runs. show adds the overlay and schedules a timeout. If dismiss has not
 * run by then, the timeout records a failure event through TCAgent, shows a toast and dismisses
 * the cover. dismiss cancels any pending timeout and removes the view.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.tendcloud.tenddata.TCAgent;

public class WechatCoverWindow implements View.OnTouchListener {

    /**
     * Created on the constructing thread's Looper, so construction needs a thread that has one,
     * and the timeout runs on it.
     */
    Handler handler = new Handler();
    Context context;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    View coverView;
    boolean showing = false;
    int coverType;

    /**
     * 微信弹框的样式
     *
     * @param coverType 1表示微信付款，2表示微信新闻置顶
     */
    public WechatCoverWindow(Context context, int coverType) {
        this.context = context;
        this.coverType = coverType;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // Uses the system error window type only on the ROM matching AppConstants.SYSTEM_ERROR_ROM; every
        // other ROM gets a toast-type window.
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ERROR_ROM)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.setTitle("Toast");
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflate = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverView = inflate.inflate(R.layout.view_wechat_cover, null);
        TextView titleView = (TextView) coverView.findViewById(R.id.tv_title);
        // coverType 1 or 2 sets the title text; any other value keeps the layout's own text.
        if (this.coverType == 1) {
            titleView.setText("付款");
        }
        if (this.coverType == 2) {
            titleView.setText("微信新闻置顶");
        }
        // onTouch returns true, so the overlay consumes every touch and nothing beneath receives
        // it.
        coverView.setOnTouchListener(this);
    }

    private void scheduleTimeout() {
        // The sum is a delay in milliseconds for postDelayed. For example, a remaining cooldown of
        // 2000 gives a 7000 ms timeout.
        long timout = 5000L + ShortCutUtils.getRemainingCooldown(context);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any coverType other than 1 records the second failure event.
                if (coverType == 1) {
                    TCAgent.onEvent(context.getApplicationContext(), "微信快捷功能", "微信付款失败");
                } else {
                    TCAgent.onEvent(context.getApplicationContext(), "微信快捷功能", "微信扫码失败");
                }
                CommonUtils.showToast(context, "开启失败！");
                dismiss();
            }
        }, timout);
    }

    public void show() {
        if (showing) {
            return;
        }
        if (coverView.getParent() != null) {
            windowManager.removeView(coverView);
        }
        windowManager.addView(coverView, layoutParams);
        showing = true;
        // The timeout is scheduled only after the view is added. A second show while showing
        // returns early and does not reschedule it.
        scheduleTimeout();
    }

    public void dismiss() {
        // Passing null clears every pending callback on this handler, so a cover that is already
        // dismissed cannot fire a late failure toast.
        handler.removeCallbacksAndMessages(null);
        if (showing && (coverView != null)) {
            windowManager.removeView(coverView);
        }
        showing = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
