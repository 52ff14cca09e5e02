package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltaria.mo.R;

/**
 * Bottom sheet asking for a permission; views exist only after showAtBottom, so setTexts and
 * setButtonListeners must be called after it.
 */
public class PermissionDialog extends Dialog {
    private TextView titleView, messageView;
    public TextView okButton;
    private TextView cancelButton;
    private View contentView;
    private WindowManager windowManager;

    Context context;

    public PermissionDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    public void showAtBottom() {
        // show() comes first because the window attributes and content are set on the live dialog
        // window.
        this.show();

        Window dialogWindow = this.getWindow();

        android.view.WindowManager.LayoutParams mParams = dialogWindow.getAttributes();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full display width with wrap-content height, pinned to the bottom with no decor padding,
        // so the sheet spans edge to edge.
        mParams.width = windowManager.getDefaultDisplay().getWidth();
        mParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.x = 0;
        mParams.y = 0;
        mParams.format = PixelFormat.RGBA_8888;


        dialogWindow.setAttributes(mParams);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);

        titleView = (TextView) contentView.findViewById(R.id.permission_title);
        messageView = (TextView) contentView.findViewById(R.id.permission_content);
        okButton = (TextView) contentView.findViewById(R.id.btn_ok);
        cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);

        this.setContentView(contentView);
    }

    public void setButtonListeners(android.view.View.OnClickListener l, android.view.View.OnClickListener l2) {
        okButton.setOnClickListener(l);
        cancelButton.setOnClickListener(l2);
    }

    public void setTexts(String title, String msg, String okBtnContent, String cancelBtnContent) {
        titleView.setText(title);
        messageView.setText(msg);
        okButton.setText(okBtnContent);
        cancelButton.setText(cancelBtnContent);
    }
}
