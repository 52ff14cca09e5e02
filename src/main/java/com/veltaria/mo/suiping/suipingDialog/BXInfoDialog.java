/*
 * Shows a centered dialog sized to four fifths of the screen, with a close button and two headed
 * sections whose bodies can be shown or hidden by tapping the header. The constructor stores the
 * window manager, and onCreate inflates the layout, binds the views in init and then sizes the
 * window. setData and setDataNomal use views bound in init, so they only work after onCreate has
 * run, for example after show(). setData wires two independent expand toggles, while setDataNomal
 * fills the first section with the given text and hides the second.
 */
package com.veltaria.mo.suiping.suipingDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class BXInfoDialog extends Dialog{
    private TextView tvinfolast;
    /**
     * 内容1
     */
    private TextView tvContent,tvContent2;
    /**
     * 信息1
     */
    private TextView tvInfo1,tvInfo2;
    private Button btnRight;
    WindowManager mWindowManager = null;
    /**
     * False means the first section counts as collapsed, so the first tap on its header makes its
     * content visible; toogle2 does the same for the second section.
     */
    private boolean toggle1=false;
    private boolean toogle2=false;
    Context mContext;
    public BXInfoDialog(Context context) {
        super(context, R.style.myDialog);
        mContext = context;
        if(mWindowManager == null) {
            mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_suiping_baoxian);
        init();
        setWindow();
    }


    private void init() {
        tvinfolast=(TextView) findViewById(R.id.tv_info_last);
        tvContent=(TextView) findViewById(R.id.tv_content);
        tvInfo1=(TextView) findViewById(R.id.tv_info_01);
        tvInfo2=(TextView) findViewById(R.id.tv_info_02);
        tvContent2=(TextView) findViewById(R.id.tv_content_02);
        // The view with id btn_left is the one kept as btnRight and used as the close button.
        btnRight=(Button)findViewById(R.id.btn_left);
    }

    private void setWindow() {
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int screenHight = mWindowManager.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Integer math, so a 1080 by 1920 display gives a window of 864 by 1536 pixels.
        lp.width = screenWidth * 4 / 5;
        lp.height=screenHight*4/5;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Each call replaces the three click listeners, but the toggle flags are fields and keep their
     * values across calls.
     */
    public void setData(String title,String rightStr){
        btnRight.setText(rightStr);

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });
        tvInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (toggle1) {
                    tvContent.setVisibility(View.GONE);
                } else
                    tvContent.setVisibility(View.VISIBLE);
                // Flipped after every tap, so taps alternate between showing and hiding tvContent.
                toggle1=!toggle1;
            }
        });
        tvInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (toogle2) {
                    tvContent2.setVisibility(View.GONE);
                } else
                    tvContent2.setVisibility(View.VISIBLE);
                toogle2=!toogle2;
            }
        });
    }

    /**
     * Hides the second header and its content, so only the first section, filled from title and
     * content, and the resource text in tvinfolast remain.
     */
    public void setDataNomal(String title,String content,String rightStr){
        btnRight.setText(rightStr);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
            VdsAgent.onClick(this, view);
            dismiss();
            }
        });
        tvInfo1.setText(title);
        tvContent.setText(content);
        tvContent2.setVisibility(View.GONE);
        tvInfo2.setVisibility(View.GONE);
        tvinfolast.setText(mContext.getResources().getString(R.string.str_info_last_yian));
    }
}
