package com.veltaria.mo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;

/**
 * 加载对话框帮助类
 */
public class LoadingDialogHelper {

    private Context context;
    private Dialog loadingDialog;
    private DialogInterface.OnKeyListener keyListener;

    public LoadingDialogHelper(Context context) {
        this.context = context;
    }


    /**
     * One full turn every 700 ms at constant speed, repeated until the view is removed.
     */
    private static Animation createRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(700);//设置动画持续时间
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        return rotateAnimation;
    }

    Dialog dialog;
    TextView tipView;

    /**
     * Applies a key listener set earlier through setOnKeyListener; the Back key cancels, touches
     * outside do not.
     */
    public Dialog createDialog(Context context, String message) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_progress_dialog, null);
        ImageView spaceshipImage = (ImageView) view.findViewById(R.id.dialog_loading_iv);
        tipView = (TextView) view.findViewById(R.id.dialog_tip_tv);

        // 使用ImageView显示动画
        spaceshipImage.startAnimation(createRotateAnimation());
        tipView.setText(message);

        dialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        dialog.setCancelable(true);// 可以用“返回键”取消
        dialog.setCanceledOnTouchOutside(false);
        if (null != keyListener) {
            dialog.setOnKeyListener(keyListener);
        }
        dialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return dialog;

    }

    /**
     * Builds a new dialog on every call, dismissing the previous one first. Any failure is swallowed.
     */
    public void show() {

        try {
            dismiss();
            loadingDialog = createDialog(context, context.getString(R.string.loading));
            VdsAgent.showDialog(loadingDialog);
        } catch (Throwable throwable) {

        }
    }

    /**
     * Stored for future dialogs and also applied to the current one if one exists.
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        this.keyListener = listener;
        if (null != loadingDialog) {
            loadingDialog.setOnKeyListener(listener);
        }
    }

    /**
     * Nulling the field makes a second dismiss a no-op; exceptions are swallowed.
     */
    public void dismiss() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        } catch (Exception e) {
        }
    }
}
