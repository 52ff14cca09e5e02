/*
 * A bottom sheet for choosing one of six labels, stored under the preference key
 * "camouflags_people". All setup happens in the constructor: it inflates the layout, sizes the
 * window to full width at the bottom, binds six rows with their checkbox icons and a close button,
 * and marks the saved label. Tapping a row lights that row's icon, saves its label, posts it as a
 * TextHolder on the default EventBus and dismisses; the close button only dismisses. The
 * preference and the event carry the choice to the rest of the app.
 */
package com.veltaria.mo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.TextHolder;
import com.veltaria.mo.utils.SpUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.greenrobot.eventbus.EventBus;

public class PeopleSidebarDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Rows 1 to 5 each stand for one fixed label and row 0 for "无". This pairing must match both
     * highlightSelection and onClick.
     */
    private final RelativeLayout rlPeople1;
    private final RelativeLayout rlPeople2;
    private final RelativeLayout rlPeople3;
    private final RelativeLayout rlPeople4;
    private final RelativeLayout rlPeople5;
    private final RelativeLayout rlPeople0;

    /**
     * Checkbox icons paired with the rows by number; highlightSelection leaves exactly one of them
     * showing the light drawable.
     */
    private final ImageView ivPeople1;
    private final ImageView ivPeople2;
    private final ImageView ivPeople3;
    private final ImageView ivPeople4;
    private final ImageView ivPeople5;
    private final ImageView ivPeople0;
    private final TextView btnNumber;


    /**
     * context must be an Activity, because the window manager is read through a cast. The content
     * view is set here so that the final view fields can be assigned in the constructor.
     */
    public PeopleSidebarDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_camouflags_people);

        Window dialogWindow = this.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();    //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // Full display width plus zero x and y, bottom gravity and zero decor padding make the
        // sheet span the screen bottom edge to edge.
        p.width = d.getWidth();    //宽度设置为屏幕宽度
        p.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        p.x=0;
        p.y=0;
        p.format = PixelFormat.RGBA_8888;
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        setCanceledOnTouchOutside(true); //外部点击取消

        rlPeople1 = (RelativeLayout) findViewById(R.id.rl_sidebar_people_1);
        rlPeople2 = (RelativeLayout) findViewById(R.id.rl_sidebar_people_2);
        rlPeople3 = (RelativeLayout) findViewById(R.id.rl_sidebar_people_3);
        rlPeople4 = (RelativeLayout) findViewById(R.id.rl_sidebar_people_4);
        rlPeople5 = (RelativeLayout) findViewById(R.id.rl_sidebar_people_5);
        rlPeople0 = (RelativeLayout) findViewById(R.id.rl_sidebar_people_0);

        ivPeople1 = (ImageView) findViewById(R.id.iv_sidebar_people_1);
        ivPeople2 = (ImageView) findViewById(R.id.iv_sidebar_people_2);
        ivPeople3 = (ImageView) findViewById(R.id.iv_sidebar_people_3);
        ivPeople4 = (ImageView) findViewById(R.id.iv_sidebar_people_4);
        ivPeople5 = (ImageView) findViewById(R.id.iv_sidebar_people_5);
        ivPeople0 = (ImageView) findViewById(R.id.iv_sidebar_people_0);

        btnNumber = (TextView) findViewById(R.id.btn_sidebar_number);

        rlPeople1.setOnClickListener(this);
        rlPeople2.setOnClickListener(this);
        rlPeople3.setOnClickListener(this);
        rlPeople4.setOnClickListener(this);
        rlPeople5.setOnClickListener(this);
        rlPeople0.setOnClickListener(this);
        btnNumber.setOnClickListener(this);

        // When nothing is stored the label defaults to "朋友", so the first opening highlights row
        // 2. The cast expects the stored preference to be a String.
        highlightSelection((String) SpUtils.getPref(MoApplication.getInstance(), "camouflags_people", "朋友"));

    }


    /**
     * Lights the icon of the row matching the label and resets the other five. Matching uses exact
     * equals, so any value not listed, including "无", falls through to the last branch and lights
     * row 0. For example, "家人" lights icon 3 and clears icons 1, 2, 4, 5 and 0. A null label
     * throws on equals.
     */
    private void highlightSelection(String selection) {
        if(selection.equals("老板")) {
            ivPeople1.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            ivPeople2.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople3.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople4.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople5.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople0.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else if(selection.equals("朋友")) {
            ivPeople1.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople2.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            ivPeople3.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople4.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople5.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople0.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else if(selection.equals("家人")) {
            ivPeople1.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople2.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople3.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            ivPeople4.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople5.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople0.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else if(selection.equals("男朋友")) {
            ivPeople1.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople2.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople3.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople4.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            ivPeople5.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople0.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else if(selection.equals("女朋友")) {
            ivPeople1.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople2.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople3.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople4.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople5.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            ivPeople0.setImageResource(R.drawable.icon_apps_number_checkbox);
        } else {
            ivPeople1.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople2.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople3.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople4.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople5.setImageResource(R.drawable.icon_apps_number_checkbox);
            ivPeople0.setImageResource(R.drawable.icon_apps_number_checkbox_light);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Each row case runs the same four steps: update the icons, persist the label, post the
        // event and dismiss. The label appears three times per case and must equal the string
        // tested in highlightSelection, or reopening the dialog lights row 0 instead.
        switch (view.getId()) {
            case R.id.rl_sidebar_people_1:
                highlightSelection("老板");
                SpUtils.putPref(MoApplication.getInstance(), "camouflags_people","老板");
                EventBus.getDefault().post(new TextHolder("老板"));
                dismiss();
                break;
            case R.id.rl_sidebar_people_2:
                highlightSelection("朋友");
                SpUtils.putPref(MoApplication.getInstance(), "camouflags_people","朋友");
                EventBus.getDefault().post(new TextHolder("朋友"));
                dismiss();
                break;
            case R.id.rl_sidebar_people_3:
                highlightSelection("家人");
                SpUtils.putPref(MoApplication.getInstance(), "camouflags_people","家人");
                EventBus.getDefault().post(new TextHolder("家人"));
                dismiss();
                break;
            case R.id.rl_sidebar_people_4:
                highlightSelection("男朋友");
                SpUtils.putPref(MoApplication.getInstance(), "camouflags_people","男朋友");
                EventBus.getDefault().post(new TextHolder("男朋友"));
                dismiss();
                break;
            case R.id.rl_sidebar_people_5:
                highlightSelection("女朋友");
                SpUtils.putPref(MoApplication.getInstance(), "camouflags_people","女朋友");
                EventBus.getDefault().post(new TextHolder("女朋友"));
                dismiss();
                break;
            case R.id.rl_sidebar_people_0:
                // "无" matches no earlier branch in highlightSelection, so its fallback branch is
                // what lights row 0.
                highlightSelection("无");
                SpUtils.putPref(MoApplication.getInstance(), "camouflags_people","无");
                EventBus.getDefault().post(new TextHolder("无"));
                dismiss();
                break;
            case R.id.btn_sidebar_number:
                // The close button changes neither the preference nor the icons and posts nothing.
                dismiss();
                break;
            default:
                break;
        }
    }
}
