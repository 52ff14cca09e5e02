/*
 * Shows a floating hint panel over other apps that tells the user, in up to three numbered lines,
 * how to grant one permission on the current ROM. The constructor picks the window type from the
 * ROM and the mode, then fills the lines. show() adds the panel at the bottom centre and wires its
 * close and narrow icons, and hide() removes it. The close icon shrinks the panel to a small icon
 * in the bottom-right corner and starts an 8-second timer that calls hide(). Tapping that icon
 * expands the panel again and cancels the timer. isShowing and the shared handler stop show() and
 * hide() from adding or removing the view twice.
 */
package com.veltaria.mo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AccessGuideWindow {


    Context context;
    View                rootView;
    WindowManager       windowManager;
    WindowManager.LayoutParams layoutParams;
    boolean                    isShowing = false;
    /**
     * Selects which guide text is filled in: there are branches for 1 to 5, and any other value,
     * including the default 0, falls through to the final branch.
     */
    int                        mode      = 0;
    private final TextView       text1;
    private final TextView       text2;
    private final TextView       text3;
    private final ImageView      narrowIcon;
    private final RelativeLayout contentLayout;

    public AccessGuideWindow(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // A single params object that show() and both click listeners change in place (gravity, x,
        // y) before calling addView or updateViewLayout.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Every comparison below uses equals on this upper-cased value, so an AppConstants ROM
        // value can only match if it is written in upper case.
        String rom = MoApplication.getInstance().getRom().toUpperCase();
        // These two ROMs get TYPE_SYSTEM_ERROR whatever the mode; the mode test below applies only
        // to other ROMs.
        if (rom.equals(AppConstants.ROM_APP_SWITCH)||rom.equals(AppConstants.ROM_SYSTEM_LAUNCH)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR; // 表示始终出现在应用程序窗口之上。
        } else {
            // Modes 2 and 5 use TYPE_SYSTEM_ALERT; every other mode falls back to TYPE_TOAST.
            if (mode == 2||mode==5) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 表示始终出现在应用程序窗口之上。
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST; // 表示始终出现在应用程序窗口之上。
            }
        }
        layoutParams.setTitle("Toast");
        // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL passes
        // touches outside the panel to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        LayoutInflater inflate = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // It is inflated with no parent, so the root gets no layout params here; its size comes
        // from layoutParams (WRAP_CONTENT) when show() adds it.
        rootView = inflate.inflate(R.layout.view_access_dialog, null);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);
        text1 = (TextView) rootView.findViewById(R.id.tv_one);
        text2 = (TextView) rootView.findViewById(R.id.tv_two);
        text3 = (TextView) rootView.findViewById(R.id.tv_three);
        narrowIcon = (ImageView) rootView.findViewById(R.id.iv_narrow);

        // Only the ROMs listed below are handled; on any other ROM the three text views keep the
        // text and visibility from the inflated layout.
        if (mode == 2) {
            if (rom.equals(AppConstants.ROM_MEIZU)||rom.equals(AppConstants.ROM_HUAWEI)) {
                text1.setText(this.context.getResources().getString(R.string.open_the_guide_protect_meizu));
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                // A property longer than 10 characters keeps only what follows index 10, so a
                // 14-character value "abcdefghij5.1x" becomes "5.1x". A value of 10 characters or
                // fewer is kept whole.
                String EMUIVersion=CommonUtils.getSystemProperty("ro.build.version.emui");
                if(EMUIVersion!=null&&EMUIVersion.length()>10){
                    EMUIVersion=EMUIVersion.substring(10);
                }

                // This replaces the text1 set just above, and only for ROM_HUAWEI with a version
                // starting with "5". A null property, or any other ROM in this branch, keeps the
                // first text.
                if(rom.equals(AppConstants.ROM_HUAWEI) && EMUIVersion!=null&&EMUIVersion.startsWith("5")){   // 华为 EMUI 5.x 沿用酷派的提示文字
                    text1.setText(this.context.getResources().getString(R.string.open_the_guide_protect_one_coolpad));
                }
            } else if (rom.equals(AppConstants.ROM_LETV)||rom.equals(AppConstants.ROM_LETV_ALT)) {
                text1.setText(this.context.getResources().getString(R.string.open_the_guide_protect_one_coolpad));
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
            }else if (rom.equals(AppConstants.ROM_MOTO)||rom.equals(AppConstants.ROM_MOTO_ALT)) {
                // A prefix test on the release string: "7.1" and "7.1.1" take this branch, while
                // "7.0" or "8.1" use the string resources below.
                if (MoApplication.getInstance().getRelease().startsWith("7.1")) {
                    text1.setText("1、在底部打开“权限管理”");
                    text2.setText("2、点击“应用自启”，并选择“允许”");
                    text3.setText("3、点击返回键，回到魔屏");
                    text2.setVisibility(View.VISIBLE);
                    text3.setVisibility(View.VISIBLE);
                }else{
                    text1.setText(this.context.getResources().getString(R.string.open_the_guide_protect_one_moto));
                    text2.setText(this.context.getResources().getString(R.string.open_the_guide_protect_two_moto));
                    text3.setText(this.context.getResources().getString(R.string.open_the_guide_protect_three_moto));
                    text2.setVisibility(View.VISIBLE);
                    text3.setVisibility(View.VISIBLE);
                }
            }else if (rom.equals(AppConstants.ROM_AUTOSTART_SWITCH)) {
                text1.setText("1、找到魔屏");
                text2.setText("2、打开开关，允许自启动");
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.GONE);
            }else if (rom.equals(AppConstants.ROM_APP_SWITCH)) {
                text1.setText("1、找到“魔屏”，打开开关");
                text2.setText("2、点击返回键，回到魔屏");
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.GONE);
            }else if (rom.equals(AppConstants.ROM_SYSTEM_LAUNCH)) {
                text1.setText("1、进入“权限管理”");
                text2.setText("2、打开“允许被系统启动”开关");
                text3.setText("3、点击返回键，回到魔屏");
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
            }else if (rom.equals(AppConstants.ROM_AUTOSTART_MANAGER)) {
                text1.setText("1、打开软件管理-自启动管理");
                text2.setText("2、找到魔屏，打开开关");
                text3.setText("3、返回魔屏");
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
            }

        } else if (mode == 3) {  // 通知监听权限
            // text3 is neither set nor hidden here, so it shows whatever the inflated layout gives
            // it.
            text1.setText(this.context.getResources().getString(R.string.one_key_open_the_notificationListener));
            text2.setText(this.context.getResources().getString(R.string.open_the_notificationListener));
            text2.setVisibility(View.VISIBLE);

        } else if (mode == 1) {   // 悬浮窗权限
            if (rom.equals(AppConstants.ROM_LETV)||rom.equals(AppConstants.ROM_LETV_ALT)) { // 乐视
                // The first three characters are parsed as a number only when the property has
                // more than three characters; e.g. "5.9.1" gives 5.9, which is at least 5.8 and so
                // takes the new text. A null or short value leaves 0 and the old text. A prefix
                // that is not a number makes parseDouble throw out of the constructor.
                String letversion = CommonUtils.getSystemProperty("ro.letv.release.version");
                double letvUIVersion = 0;
                if (letversion != null && letversion.length() > 3) {
                    letvUIVersion = Double.parseDouble(letversion.substring(0, 3));
                }
                if (letversion != null && letvUIVersion >= 5.8) {   // 新版文字提示
                    text1.setText(this.context.getResources().getString(R.string.open_the_guide_one_coolpad));
                    text2.setText(this.context.getResources().getString(R.string.open_the_guide_two_coolpad));
                    text3.setText(this.context.getResources().getString(R.string.open_the_guide_three_coolpad));
                    text2.setVisibility(View.VISIBLE);
                    text3.setVisibility(View.VISIBLE);
                } else {  // 旧版文字提示
                    text1.setText(this.context.getResources().getString(R.string.open_the_guide_one_coolpad_old));
                    text2.setText(this.context.getResources().getString(R.string.open_the_guide_two_coolpad_old));
                    text3.setText(this.context.getResources().getString(R.string.open_the_guide_three_coolpad_old));
                    text2.setVisibility(View.VISIBLE);
                    text3.setVisibility(View.VISIBLE);
                }
            }else if (rom.equals(AppConstants.ROM_HUAWEI)) { // 华为
                text1.setText(this.context.getResources().getString(R.string.open_the_guide_protect_one_huawei));
                text2.setText(this.context.getResources().getString(R.string.open_the_guide_protect_two_huawei));
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.GONE);
            }else if(rom.equals(AppConstants.ROM_MOTO)||rom.equals(AppConstants.ROM_MOTO_ALT)){
                if (MoApplication.getInstance().getRelease().startsWith("7.1")) {
                    text1.setText("1、在底部打开“权限管理”");
                    text2.setText("2、点击“显示悬浮窗”，并选择“允许”");
                    text2.setVisibility(View.VISIBLE);
                    text3.setVisibility(View.GONE);
                }else{
                    // 摩托罗拉
                    text1.setText(this.context.getResources().getString(R.string.open_the_guide_one_moto));
                    text2.setText(this.context.getResources().getString(R.string.open_the_guide_two_moto));
                    text3.setText(this.context.getResources().getString(R.string.open_the_guide_three_moto));
                    text2.setVisibility(View.VISIBLE);
                    text3.setVisibility(View.VISIBLE);
                }
            }else if(rom.equals(AppConstants.ROM_APP_SWITCH)){
                // This uses the same two string resources as the ROM_HUAWEI branch above.
                text1.setText(this.context.getResources().getString(R.string.open_the_guide_protect_one_huawei));
                text2.setText(this.context.getResources().getString(R.string.open_the_guide_protect_two_huawei));
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.GONE);
            }
        } else if (mode == 4) {
            text1.setText("1、找到魔屏");
            text2.setText("2、允许查看权限");
            text2.setVisibility(View.VISIBLE);
            text3.setVisibility(View.GONE);
        } else if(mode==5){ // 华为关联启动管理
            // Only ROM_HUAWEI is handled; on other ROMs mode 5 leaves the inflated text unchanged.
            if (rom.equals(AppConstants.ROM_HUAWEI)) { // 华为
                text1.setText("1、点击应用关联启动管理");
                text2.setText("2、找到“魔屏”，打开开关");
                text3.setText("3、返回魔屏");
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
            }
        }
        // 辅助功能权限提示
        else {
            // Only ROM_MEIZU and ROM_MOTO are matched; ROM_MOTO_ALT and every other ROM keep the
            // inflated text.
            if (rom.equals(AppConstants.ROM_MEIZU)) {  // 魅族辅助权限
                text1.setText(this.context.getResources().getString(R.string.open_the_accessibility_meizu_one));
                text2.setText(this.context.getResources().getString(R.string.open_the_accessibility_meizu_two));
                text3.setText(this.context.getResources().getString(R.string.open_the_accessibility_meizu_three));
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
            } else if (rom.equals(AppConstants.ROM_MOTO)) { // 摩托罗拉辅助权限
                text1.setText("1、找到“魔屏”并点击进去");
                text2.setText("2、打开右上角的开关项");
                text3.setText("3、如仍无法使用，请重启手机再试");
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Does nothing while isShowing is true, so repeated calls never add the same view twice.
     */
    public void show() {
        if (!isShowing) {

            // The listeners are set again on each show, replacing the ones from the last call;
            // both change the shared layoutParams and then call updateViewLayout on the added
            // view.
            ImageView closeIcon = (ImageView) rootView.findViewById(R.id.iv_close);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Collapsed state: anchored bottom-right, so x and y are offsets from the
                    // right and bottom edges (15dp and 41dp).
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    layoutParams.y = DensityUtils.dp2px(context, 41.0F);
                    layoutParams.x = DensityUtils.dp2px(context, 15.0F);
                    contentLayout.setVisibility(View.GONE);
                    narrowIcon.setVisibility(View.VISIBLE);
                    windowManager.updateViewLayout(rootView, layoutParams);

                    // Clearing first means repeated taps leave only one pending hide, which always
                    // runs 8 seconds after the latest tap.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    }, 8 * 1000);
                }
            });

            narrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    layoutParams.y = DensityUtils.dp2px(context, 48.0F);
                    layoutParams.x = 0;
                    contentLayout.setVisibility(View.VISIBLE);
                    narrowIcon.setVisibility(View.GONE);
                    windowManager.updateViewLayout(rootView, layoutParams);

                    // Expanding cancels the pending auto-hide, so an expanded panel stays until
                    // close or hide() is called.
                    handler.removeCallbacksAndMessages(null);
                }
            });
            // Detaches a root that is still attached, because WindowManager rejects adding a view
            // that already has a parent.
            if (rootView.getParent() != null) {
                windowManager.removeView(rootView);
            }
            // Each show starts from the expanded layout (bottom centre, 48dp up), even if the
            // panel was collapsed when it was last hidden.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.y = DensityUtils.dp2px(context, 48.0F);
            layoutParams.x = 0;
            contentLayout.setVisibility(View.VISIBLE);
            narrowIcon.setVisibility(View.GONE);
            windowManager.addView(rootView, layoutParams);
            isShowing = true;
        }
    }

    /**
     * Can be called directly or by the delayed runnable; it always cancels pending callbacks and
     * clears isShowing.
     */
    public void hide() {
        handler.removeCallbacksAndMessages(null);
        // removeView is only called while isShowing is true, because WindowManager throws when
        // asked to remove a view that is not attached.
        if (isShowing && rootView != null) {
            windowManager.removeView(rootView);
        }
        isShowing = false;
    }

    /**
     * Field initialisers run before the constructor body, so the no-argument Handler binds to the
     * Looper of the thread that builds this object; that thread must have a Looper.
     */
    Handler handler = new Handler();

}
