/*
 * Centred warning dialog sized to a fraction of the screen. onCreate sets the layout, then
 * initViews looks up the views and wires the OK and centre buttons, then setupWindow sizes the
 * window. OK only dismisses. The centre button writes false to the "SuipingWarn_remind" default
 * preference and then dismisses. setContent switches the dialog to a two-button form with a
 * caller-supplied cancel listener.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class WarnDialog extends Dialog {

    WindowManager windowManager = null;
    Context       context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_suiping_warn);

        // initViews needs the content view set just above, and both steps run on every creation of
        // the dialog.
        initViews();
        setupWindow();
    }


    private TextView  contentText, subContentText;
    private Button    okButton, cancelButton, centerButton;
    private ImageView topLineImage, centerLineImage;

    public WarnDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }


    /**
     * Every field it assigns stays null until onCreate runs, that is until the dialog is first
     * shown.
     */
    private void initViews() {

        centerLineImage = (ImageView) findViewById(R.id.img_line_center);
        topLineImage = (ImageView) findViewById(R.id.img_line1);
        contentText = (TextView) findViewById(R.id.tv_content);
        subContentText = (TextView) findViewById(R.id.tv_content_2);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        centerButton = (Button) findViewById(R.id.btn_center);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                WarnDialog.this.dismiss();
            }
        });
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {              // 取消提示
                VdsAgent.onClick(this, v);
                // commit writes the preference synchronously before the dialog is dismissed.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean("SuipingWarn_remind", false);
                editor.commit();
                WarnDialog.this.dismiss();
            }
        });
    }


    private void setupWindow() {

        // The window size is derived from the default display: for a 1080x1920 display, the width
        // is 1080*4/5 = 864 and the height is 1920*1/4 = 480. Multiplying before dividing keeps
        // the integer result exact where possible.
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();

        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = width * 4 / 5;
        params.height = (height) * 1 / 4;
        params.gravity = Gravity.CENTER;

        getWindow().setAttributes(params);

        // Tapping outside the window cancels the dialog without running any button handler.
        setCanceledOnTouchOutside(true);
    }

    // 双按钮
    public void setContent(String content, String okText, String cancelText,
                           View.OnClickListener clickListener) {
        contentText.setText(content);
        subContentText.setVisibility(View.GONE);
        okButton.setText(okText);
        centerButton.setVisibility(View.GONE);
        centerLineImage.setVisibility(View.GONE);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(clickListener);
    }
}
