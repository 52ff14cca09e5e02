package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Bottom-anchored dialog for naming a recording; setContent works only after onCreate has bound
 * the views.
 */
public class RenameDialog extends Dialog {
    private Button cancelButton, okButton;
    private EditText editText;
    private WindowManager windowManager;
    Context context;
    public RenameDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
    }
    private void adjustWindow() {
        if(windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        android.view.WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = display.getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(params);
    }
    /**
     * Always ends the name with ".mp3", e.g. "a" becomes "a.mp3" and "a.mp3" is unchanged; the
     * name is otherwise not checked.
     */
    public String getFileName() {
        if(editText.getText() != null) {
            if(editText.getText().toString().endsWith(".mp3")) {
                return editText.getText().toString();
            } else {
                return editText.getText().toString() + ".mp3";
            }
        } else {
            return null;
        }
    }
    public void setContent(String content, android.view.View.OnClickListener l) {
        editText.setText(content);
        // Puts the cursor after the prefilled text; content must not be null.
        editText.setSelection(content.length());
        okButton.setOnClickListener(l);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                RenameDialog.this.dismiss();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_rename);

        editText = (EditText) findViewById(R.id.et_content_2);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);

        // Runs after setContentView so the width and gravity apply to the inflated window.
        adjustWindow();
    }
}
