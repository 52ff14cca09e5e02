/*
 * Bottom-sheet dialog for picking the delay of the fake incoming call from four options: 3, 5, 10
 * and 30. The constructor builds the window, routes every option row and the button to onClick,
 * and checks the option saved under the preference key "camouflags_delay_time". Tapping an option
 * updates the check marks through selectDelay and writes the same number back to that key. It also
 * posts the number as a DelayHolder on the default EventBus, shows a toast and closes the dialog;
 * the button only closes it.
 */
package com.veltaria.mo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.DelayHolder;
import com.veltaria.mo.utils.SpUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.greenrobot.eventbus.EventBus;

/**
 * 伪装来电延迟时间选择dialog
 */

public class CamouflageDelayDialog extends Dialog implements View.OnClickListener {

    private final RelativeLayout option5Layout;
    private final RelativeLayout option30Layout;
    private final RelativeLayout option10Layout;
    private final RelativeLayout option3Layout;
    private final ImageView icon5;
    private final ImageView icon30;
    private final ImageView icon10;
    private final ImageView icon3;
    private final TextView confirmButton;

    public CamouflageDelayDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        // Gravity is set before the content and once more after the new attributes, which keeps
        // the sheet at the bottom of the screen.
        Window window = CamouflageDelayDialog.this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_camouflags_delaytime);
        // 获取对话框所在的窗体
        Window dialogWindow = CamouflageDelayDialog.this.getWindow();
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The context is cast to Activity to read its display width, so the dialog must be built
        // from an Activity context; any other context throws ClassCastException here. Matching the
        // display width makes the sheet span the screen.
        lp.width = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth(); // 宽度
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT; // 高度
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.format = PixelFormat.RGBA_8888;
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Zero decor padding removes the window's default inset, so the content reaches both
        // screen edges instead of stopping short of the width set above.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // Tapping outside dismisses without saving anything, the same as the button.
        CamouflageDelayDialog.this.setCanceledOnTouchOutside(true);

        // Ids do not follow the option values: number_1 is 5, number_2 is 30, number_3 is 10 and
        // number_2_3 is 3; onClick uses the same mapping.
        option5Layout = (RelativeLayout) findViewById(R.id.rl_sidebar_number_1);
        option30Layout = (RelativeLayout) findViewById(R.id.rl_sidebar_number_2);
        option10Layout = (RelativeLayout) findViewById(R.id.rl_sidebar_number_3);
        option3Layout = (RelativeLayout) findViewById(R.id.rl_sidebar_number_2_3);
        icon5 = (ImageView) findViewById(R.id.iv_sidebar_number_1);
        icon30 = (ImageView) findViewById(R.id.iv_sidebar_number_2);
        icon10 = (ImageView) findViewById(R.id.iv_sidebar_number_3);
        icon3 = (ImageView) findViewById(R.id.iv_sidebar_number_2_3);

        confirmButton = (TextView) findViewById(R.id.btn_sidebar_number);

        option5Layout.setOnClickListener(this);
        option30Layout.setOnClickListener(this);
        option10Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The stored value is cast to int, so the key must hold an Integer; on first use the
        // default 5 checks the five option.
        int currentDelay = (int) SpUtils.getPref(MoApplication.getInstance(),
                "camouflags_delay_time", 5);
        selectDelay(currentDelay);
    }

    /**
     * Lights exactly one of the four icons and resets the other three. A value other than 3, 5, 10
     * or 30 matches no branch, so the icons keep the images they already had, such as the layout
     * defaults right after construction.
     */
    private void selectDelay(int value) {
        if (value == 5) {
            icon5.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            icon30.setImageResource(R.drawable.icon_apps_number_checkbox);
            icon10.setImageResource(R.drawable.icon_apps_number_checkbox);
            icon3.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else if (value == 30) {
            icon5.setImageResource(R.drawable.icon_apps_number_checkbox);
            icon30.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            icon10.setImageResource(R.drawable.icon_apps_number_checkbox);
            icon3.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else if (value == 10) {
            icon5.setImageResource(R.drawable.icon_apps_number_checkbox);
            icon30.setImageResource(R.drawable.icon_apps_number_checkbox);
            icon3.setImageResource(R.drawable.icon_apps_number_checkbox);
            icon10.setImageResource(R.drawable.icon_apps_number_checkbox_light);
        } else if (value == 3) {
            icon5.setImageResource(R.drawable.icon_apps_number_checkbox);
            icon30.setImageResource(R.drawable.icon_apps_number_checkbox);
            icon3.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            icon10.setImageResource(R.drawable.icon_apps_number_checkbox);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each option case follows the same steps: update the check marks, persist the value so
        // the next dialog opens on it, post the event for subscribers, then dismiss and toast.
        switch (v.getId()) {
            case R.id.rl_sidebar_number_1: {
                selectDelay(5);
                SpUtils.putPref(MoApplication.getInstance(), "camouflags_delay_time", 5);
                EventBus.getDefault().post(new DelayHolder(5));
                dismiss();
                // The toast is made from the application context, so it still shows after the
                // dialog is dismissed.
                Toast toast = Toast.makeText(MoApplication.getInstance(), "5秒钟后模拟来电", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                break;
            }
            case R.id.rl_sidebar_number_2: {
                selectDelay(30);
                SpUtils.putPref(MoApplication.getInstance(), "camouflags_delay_time", 30);
                EventBus.getDefault().post(new DelayHolder(30));
                Toast toast = Toast.makeText(MoApplication.getInstance(), "30秒钟后模拟来电", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                dismiss();
                break;
            }
            case R.id.rl_sidebar_number_2_3: {
                selectDelay(3);
                SpUtils.putPref(MoApplication.getInstance(), "camouflags_delay_time", 3);
                EventBus.getDefault().post(new DelayHolder(3));
                Toast toast = Toast.makeText(MoApplication.getInstance(), "3分钟后模拟来电", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                dismiss();
                break;
            }
            case R.id.rl_sidebar_number_3: {
                selectDelay(10);
                SpUtils.putPref(MoApplication.getInstance(), "camouflags_delay_time", 10);
                EventBus.getDefault().post(new DelayHolder(10));
                Toast toast = Toast.makeText(MoApplication.getInstance(), "10分钟后模拟来电", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                dismiss();
                break;
            }
            // The button closes without writing the preference or posting an event, so the
            // previously saved delay stays in effect.
            case R.id.btn_sidebar_number:
                dismiss();
                break;
            default:
                break;
        }
    }
}
