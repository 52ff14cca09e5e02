/*
 * Loading dialog with the myDialogLoading style whose layout holds a progress bar and a text line,
 * with the text hidden by default.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltaria.mo.R;

public class LoadingDialog extends Dialog {

    WindowManager windowManager ;
    ProgressBar progressBar;
    private Context context;
    TextView contentText;

    /**
     * The window manager is fetched but not used.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.myDialogLoading);
        this.context=context;
        if(windowManager==null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentText.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }
}
