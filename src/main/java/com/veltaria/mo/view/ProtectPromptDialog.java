package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltaria.mo.R;

/**
 * 提示用户给魔屏加上锁定保护(防止被系统清理后快捷键失效)的对话框。
 * 类型1：快捷键已可用后的保护提示。
 */
public class ProtectPromptDialog extends Dialog {

    private int type;
    private TextView messageView;
    private Button goButton;
    private Button cancelButton;

    public ProtectPromptDialog(Context context, int type) {
        super(context, R.style.myDialog);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protect_prompt);
        messageView = (TextView) findViewById(R.id.tv_protect_message);
        goButton = (Button) findViewById(R.id.btn_protect_go);
        cancelButton = (Button) findViewById(R.id.btn_protect_cancel);
        if (type == 1) {
            messageView.setText(R.string.protect_prompt_message);
        }
    }

    /**
     * show()之后调用。取消的监听为空时，取消按钮只关闭对话框
     */
    public void setActionListeners(View.OnClickListener goListener, View.OnClickListener cancelListener) {
        goButton.setOnClickListener(goListener);
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        } else {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
