/*
 * A full-width bottom sheet whose layout and tappable view ids are supplied by the caller.
 * onCreate inflates the layout, stretches the window to the display width at the bottom with no
 * decor padding, and registers the dialog itself as the click listener on each id. A tap first
 * dismisses the sheet, then reports the dialog and the tapped view to the optional
 * OnOptionSelectedListener, which tells options apart by view id.
 */
package com.veltaria.mo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 这是一个底部选择菜单的Dialog，可点击的控件由传入的id数组配置
 *
 */
public class OptionPickerDialog extends Dialog implements
        android.view.View.OnClickListener {

    private Context context;
    private int layoutResId;
    private int[] viewIds;

    /**
     * context must be an Activity, because onCreate casts it to reach the window manager. Each
     * entry in viewIds must exist in layoutResId, or findViewById in onCreate finds no view to
     * attach to.
     */
    public OptionPickerDialog(Context context, int layoutResId, int[] viewIds) {
        super(context, R.style.ActionSheetDialogStyle_chuizi);
        this.context = context;
        this.layoutResId = layoutResId;
        this.viewIds = viewIds;
    }

    private OnOptionSelectedListener listener;

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Dismissal comes before the callback, so the listener runs with the sheet already closed;
        // with no listener set, a tap just closes it.
        dismiss();
        if(listener!=null){
            listener.onSelected(this, v);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(layoutResId);

        Window dialogWindow = this.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();    //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // The width is the display's full width in pixels. Together with zero x and y, bottom
        // gravity and the zeroed decor padding below, it makes the sheet span edge to edge along
        // the screen bottom.
        p.width = d.getWidth();    //宽度设置为屏幕宽度
        p.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        p.x=0;
        p.y=0;
        p.format= PixelFormat.RGBA_8888;
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        setCanceledOnTouchOutside(true); //外部点击取消

        // Registration follows setContentView so that the ids resolve in the inflated layout. With
        // an empty array no option is clickable, and the sheet closes only by an outside tap or
        // the back key.
        for (int viewID : viewIds) {
            findViewById(viewID).setOnClickListener(this);
        }
    }

    public interface OnOptionSelectedListener {
        void onSelected(OptionPickerDialog dialog, View view);
    }

}
