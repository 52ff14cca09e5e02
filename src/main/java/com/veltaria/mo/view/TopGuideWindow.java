/*
 * Shows a small hint overlay along the top of the screen that passes touches through, centred
 * horizontally on a stored point. The constructor picks the content once. When
 * SettingsUtils.getGuideNum is not 1 it shows a text hint chosen from tipType or built from
 * appName; otherwise it shows an image with a repeating scale pulse. show adds the view and
 * dismiss removes it, and the showing flag keeps the two paired.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;

import java.util.Locale;

public class TopGuideWindow {
    private Context context;
    private WindowManager windowManager;
    /**
     * Adding 1 to it gives the key passed to SettingsUtils.getPointValue for the horizontal
     * anchor.
     */
    private int guideType;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout guideView;
    private boolean showing;
    private int tipType;
    private String appName;

    public TopGuideWindow(Context context, int type, String name, int tipType) {
        this.context = context;
        showing = false;
        guideType = type;
        this.tipType = tipType;
        this.appName = name;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        initGuide();
    }

    /**
     * Any exception during setup is swallowed and can leave guideView or layoutParams partly set.
     * show also catches a failing addView.
     */
    private void initGuide() {
        try {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = DensityUtils.dpToPx(context, 105);
            if (SettingsUtils.getGuideNum(context) != 1) {
                guideView = (RelativeLayout) View.inflate(context, R.layout.top_guide_layout, null);
                TextView textView = (TextView) guideView.findViewById(R.id.tv_first_enter);
                if (appName == null) {
                    // tipType 0 or 1 gives a fixed click hint, 3 gives the long-click string and
                    // any other value gives the double-click string.
                    if (tipType == 1 || tipType == 0) {
                        textView.setText("单击快捷键试试");
                    } else if (tipType == 3) {
                        textView.setText(context.getString(R.string.try_long_click));
                    } else {
                        textView.setText(context.getString(R.string.try_double_click));
                    }

                } else {
                    if (ShortCutUtils.getLocale(context) == Locale.SIMPLIFIED_CHINESE) {
                        //名称过长时用通用名称替换
                        if (appName.length() >= 3) {
                            appName = context.getResources().getString(R.string.app);
                        }
                    } else {
                        if (appName.length() > 6) {
                            appName = context.getResources().getString(R.string.app);
                        }
                    }
                    textView.setText(context.getResources().getString(R.string.one_key_open) + appName);
                }

            } else {
                guideView = (RelativeLayout) View.inflate(context, R.layout.top_guide_frist, null);
                ImageView imageView = (ImageView) guideView.findViewById(R.id.iv_topview_circle_big);
                // Scales from 0.3x to 1.3x on both axes, pivoting at the horizontal centre and top
                // edge, so the circle grows downward from the top. Each cycle lasts one second and
                // repeats without end.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1.3f, 0.3f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
                scaleAnimation.setRepeatCount(Animation.INFINITE);
                scaleAnimation.setDuration(1000);
                scaleAnimation.setFillAfter(false);
                imageView.startAnimation(scaleAnimation);
            }
            // Centres the 105 dp window on the stored point. For example, a point of 500 px and a
            // width of 210 px give x = 395.
            layoutParams.x = SettingsUtils.getPointValue(context, guideType + 1) - layoutParams.width / 2;
            layoutParams.y = 0;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            // NOT_TOUCHABLE lets touches reach whatever lies beneath the hint.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } catch (Exception ex) {
        }
    }

    public void show() {
        if (showing) {
            return;
        }
        // A view still attached from an earlier add is removed first, so addView is not given a
        // view that already has a parent.
        if (guideView != null && guideView.getParent() != null) {
            windowManager.removeView(guideView);
        }
        try {
            windowManager.addView(guideView, layoutParams);
            // showing is set only after addView succeeds, so a failed add leaves show callable
            // again.
            showing = true;
        } catch (Exception ex) {
        }
    }

    public void dismiss() {
        // The view is removed only while showing; the flag is cleared either way.
        if (showing && (guideView != null)) {
            windowManager.removeView(guideView);
        }
        showing = false;
    }
}
