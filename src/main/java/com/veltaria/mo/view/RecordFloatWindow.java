package com.veltaria.mo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.RecordUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Shared recording control bar near the bottom of the screen, with a pause view and a
 * continue-or-finish view.
 */
public class RecordFloatWindow implements View.OnClickListener, View.OnTouchListener {
    Context context;
    WindowManager windowManager;
    View view;
    WindowManager.LayoutParams layoutParams;
    boolean showing = false;
    private final RelativeLayout pauseLayout;
    private final LinearLayout pauseFinishLayout;
    private final TextView timeView;

    private static RecordFloatWindow instance;

    /**
     * Lazily created singleton; the first caller's context is kept for the life of the instance.
     */
    public static synchronized RecordFloatWindow getInstance(Context c) {
        if (instance == null) {
            instance = new RecordFloatWindow(c);
        }
        return instance;
    }

    /**
     * Public constructor, so callers can also bypass getInstance and get separate windows.
     */
    public RecordFloatWindow(Context c) {
        super();
        this.context = c;
        if(windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        this.layoutParams.setTitle("Toast");
        this.layoutParams.gravity = Gravity.BOTTOM;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the small bar reach windows below it.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.layoutParams.y = DensityUtils.dpToPx(context, 43.0F);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.dialog_record, null);
        view.setOnTouchListener(this);
        pauseLayout = (RelativeLayout) view.findViewById(R.id.rl_pause);
        pauseFinishLayout = (LinearLayout) view.findViewById(R.id.ll_pause_finish);
        ImageView finish = (ImageView) view.findViewById(R.id.iv_finish);
        ImageView cont = (ImageView) view.findViewById(R.id.iv_continue);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        pauseLayout.setOnClickListener(this);
        cont.setOnClickListener(this);
        finish.setOnClickListener(this);
        // Long press hides the bar but leaves recording running, so stopping is left to the
        // notification.
        pauseLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RecordFloatWindow.this.dismiss();
                ShortCutUtils.showRomTip(context, "按钮已隐藏,可在通知栏停止录音");
                return false;
            }
        });
    }

    public void show() {
        if (!showing) {
            // Clears any leftover attachment before adding again, since a second addView of the
            // same view throws.
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            ImageView animationView = (ImageView) view.findViewById(R.id.iv_animation);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_record_dialog);
            animationView.setAnimation(animation);
            // Every show resets the time to "00:00" and returns to the recording state.
            timeView.setText("00:00");
            pauseFinishLayout.setVisibility(View.GONE);
            pauseLayout.setVisibility(View.VISIBLE);
            windowManager.addView(view, layoutParams);
            showing = true;
        }
    }

    public void setTime(String s) {
        timeView.setText(s);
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

    public boolean isShowing() {
        return showing;
    }

    public void showRecordingState() {
        pauseFinishLayout.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.VISIBLE);
    }

    public void showPausedState() {
        pauseFinishLayout.setVisibility(View.VISIBLE);
        pauseLayout.setVisibility(View.GONE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_pause:
                // The view switch happens before the recording call, so the UI changes even if
                // that call does nothing.
                pauseFinishLayout.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.GONE);
                RecordUtils.pauseRecording(context, true);
                break;
            case R.id.iv_continue:
                pauseFinishLayout.setVisibility(View.GONE);
                pauseLayout.setVisibility(View.VISIBLE);
                RecordUtils.startRecording(context, false);
                break;
            case R.id.iv_finish:
                RecordUtils.finishRecording(context);
                dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets touches reach the child click handlers.
        return false;
    }
}
