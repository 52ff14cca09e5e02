/*
 * Shows R.layout.view_share_guide in a full-width window at the bottom of the screen, lifted above
 * the bottom edge. It has no controls of its own and closes by an outside tap or the back key.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.DensityUtils;

public class ShareGuideDialog extends Dialog {

    private WindowManager windowManager = null;

    private Context context;


    public ShareGuideDialog(Context context) {
        super(context, R.style.loading_dialog);
        this.context = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
        }


    }

    private void setupWindow() {
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = screenWidth;
        lp.gravity = Gravity.BOTTOM;
        // With bottom gravity, y is the offset from the bottom edge, so the guide sits 68 dp above
        // it; DensityUtils converts the dp value to pixels.
        lp.y = DensityUtils.dpToPx(context, 68.0F);
        this.getWindow().setAttributes(lp);
        this.setCanceledOnTouchOutside(true); //外部点击取消
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_guide);
        this.setupWindow();
    }
}
