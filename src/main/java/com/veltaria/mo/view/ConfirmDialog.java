/*
 * A centred modal dialog with a title, a message and two buttons, built from
 * R.layout.dialog_version in onCreate. The constructor fetches the WindowManager. onCreate binds
 * the four views and then sizes the window. Callers fill in the text and click handlers through
 * setContent. The views are looked up only in onCreate, so setContent must be called after the
 * dialog has been shown or created; before that the view fields are still null.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltaria.mo.R;

public class ConfirmDialog extends Dialog {

    WindowManager windowManager = null;

    private TextView titleView;
    private TextView messageView;

    private Button confirmButton;
    private Button cancelButton;

    Context context;


    public ConfirmDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
        // The field initializer has just set windowManager to null, so the service is fetched here
        // for each new instance; setupWindow later queries the default display through it.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
        }
    }

    private void setupWindow() {
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Both dimensions wrap the layout's content and gravity centres the window. Outside taps
        // do nothing, so the dialog closes only through its own buttons or the back key.
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
        this.setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_content);
        messageView = (TextView) findViewById(R.id.tv_content_2);
        confirmButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * The listeners go straight onto the buttons and neither button dismisses the dialog by
     * itself, so each listener must call dismiss() if the dialog should close.
     */
    public void setContent(String title, String message, String positive,
                           String negative, View.OnClickListener positiveListener,
                           View.OnClickListener negativeListener) {
        titleView.setText(title);
        messageView.setText(message);
        confirmButton.setText(positive);
        cancelButton.setText(negative);
        confirmButton.setOnClickListener(positiveListener);
        cancelButton.setOnClickListener(negativeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version);
        // Binding and window setup must both follow setContentView, because findViewById searches
        // only the layout that has been inflated.
        bindViews();
        this.setupWindow();
    }
}
