package com.veltaria.mo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.SettingsUtils;


/**
 * Small 40 dp image window shown briefly at the top of a column, then removed by a timer.
 */
public class ImageToast {
    WindowManager windowManager;
    Context context;
    ImageView imageView;
    Drawable drawable;
    WindowManager.LayoutParams layoutParams;
    int position;
    boolean homeStyle;
    Handler handler;
    boolean showing;

    private ImageToast(Context c, Drawable d, int position, boolean homeStyle) {
        super();
        this.drawable = d;
        this.context = c;
        this.showing = false;
        this.position = position;
        this.homeStyle = homeStyle;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        imageView = (ImageView) View.inflate(this.context, R.layout.toast_layout, null);
        imageView.setBackground(this.drawable);
        handler = new Handler(Looper.getMainLooper());
        initLayoutParams();
    }

    /**
     * The only way to build an instance; position is a zero-based column index.
     */
    public static ImageToast create(Context context, Drawable d, int position, boolean homeStyle) {
        return new ImageToast(context, d, position, homeStyle);
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = DensityUtils.dpToPx(context, 40.0F);
        layoutParams.width = DensityUtils.dpToPx(context, 40.0F);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Centres the image on the column: getPointValue takes a one-based column, hence position +
        // 1, and half the width is subtracted.
        layoutParams.x = SettingsUtils.getPointValue(context, position + 1) - layoutParams.width / 2;
        layoutParams.y = DensityUtils.dpToPx(context, 0.0F);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        if (homeStyle) {
            layoutParams.windowAnimations = R.style.anim_view_home;
        } else {
            layoutParams.windowAnimations = R.style.anim_view;
        }
    }

    public void show() {
        if (!showing) {
            showing = true;
            windowManager.addView(imageView, layoutParams);
            // Removal runs on the UI thread; the parent check skips removal if the view is already
            // detached.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(imageView == null || imageView.getParent() == null) {
                    } else {
                        windowManager.removeView(imageView);
                    }
                    showing = false;
                }
            },homeStyle?1499:600);
        }
    }

}
