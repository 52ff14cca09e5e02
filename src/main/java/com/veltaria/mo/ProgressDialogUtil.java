/*
 * Manages one loading dialog at a time: show() builds a fresh Dialog with a spinning image and the
 * loading text, and cancel() cancels that dialog and forgets it. Key, cancel and dismiss listeners
 * are kept in fields so that each newly built dialog gets them again. setCancelable and setTips
 * act on the dialog and tip view from the latest createLoadingDialog call, so show() or
 * createLoadingDialog must have run first.
 */
package com.veltaria.mo;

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

import com.growingio.android.sdk.agent.VdsAgent;

public class ProgressDialogUtil {
	private Dialog mDialog;
	private Context mContext;
	private DialogInterface.OnKeyListener onkeyListener;
	private DialogInterface.OnCancelListener mOnCancelListener;
	private DialogInterface.OnDismissListener mOnDismissListener;
	public ProgressDialogUtil(Context context) {
		mContext = context;
	}
	/**
	 * Listeners are stored and applied to the current dialog, if any, and to the dialog built by
	 * the next show().
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		mOnCancelListener = onCancelListener;
		if(mDialog != null)
			mDialog.setOnCancelListener(onCancelListener);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
if(mDialog != null)
		mDialog.setOnDismissListener(onDismissListener);
	}
	
	public void setOnKeyListener(DialogInterface.OnKeyListener keyListener){
	onkeyListener = keyListener;	
		if(mDialog != null)
			mDialog.setOnKeyListener(keyListener);
	}

	public void show() {
		try{
			// Every show() builds a new dialog; an earlier one that may still be showing is
			// dismissed first.
			if (mDialog != null) {
				// The old dialog's dismiss listener is cleared first so that replacing it does not
				// fire the caller's dismiss callback.
				mDialog.setOnDismissListener(null);
				mDialog.dismiss();
			}
			mDialog = createLoadingDialog(mContext, mContext.getString(R.string.loading));
			Dialog dialog = mDialog;
			// mDialog was just assigned a Dialog, so the test is false and the dialog is shown
			// through VdsAgent; any Throwable from building or showing is caught and discarded.
			if (!(dialog instanceof Dialog)) {
				dialog.show();
			} else {
				VdsAgent.showDialog(dialog);
			}
			}catch(Throwable e){	
			}
	}

	public void cancel() {
		try {
			if (mDialog != null) {
				mDialog.cancel();
				// Clearing the field makes isShowing() return false and lets the next show() skip
				// the dismiss step.
				mDialog = null;
			}
		} catch (Exception e) {
		}
	}

	public boolean isShowing() {
		return mDialog != null ? mDialog.isShowing() : false;
	}
	private  static Animation createLoadingAnim(){
		// Makes one full turn around the image's own center every 700 ms, repeated without end.
		RotateAnimation rotate = new RotateAnimation(0, 360, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f); 
		LinearInterpolator lin = new LinearInterpolator(); 
		rotate.setInterpolator(lin);     //一直匀速转动
		rotate.setDuration(700);         //设置动画持续周期
		rotate.setFillAfter(true);       //动画执行完后是否停留在执行完的状态
		rotate.setRepeatCount(Animation.INFINITE);          //循环次数
		return rotate;
	}
	/**
	 * Set by every createLoadingDialog call and read by setCancelable and setTips; while they are
	 * still null, those two methods throw.
	 */
	Dialog loadingDialog;
	TextView tipTextView;
	/**  
	 * 得到自定义的progressDialog  
	 */  
	public Dialog createLoadingDialog(Context context, String msg) {  

		LayoutInflater inflater = LayoutInflater.from(context);  
		View v = inflater.inflate(R.layout.lkk_progress_dialog, null);// 得到加载view  
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.dialog_loading_iv);  
		tipTextView = (TextView) v.findViewById(R.id.dialog_tip_tv);// 提示文字  
		Animation hyperspaceJumpAnimation = createLoadingAnim();  
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);  
		tipTextView.setText(msg);// 设置加载信息  

		loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
		loadingDialog.setCancelable(true);// 可以用“返回键”取消  

		loadingDialog.setCanceledOnTouchOutside(false);// 点击其他区域不取消
	 // Only non-null stored listeners are applied, so a listener set before show() carries over to
	 // the new dialog.
	 if(onkeyListener!=null)	loadingDialog.setOnKeyListener(onkeyListener);
	 if(mOnCancelListener!=null)	loadingDialog.setOnCancelListener(mOnCancelListener);
	 if(mOnDismissListener!=null)	loadingDialog.setOnDismissListener(mOnDismissListener);
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.FILL_PARENT,  
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局  
		return loadingDialog;

	}  
	
	/**
	 * Changes only the latest built dialog; the next show() builds a new dialog that starts out
	 * cancelable again.
	 */
	public void setCancelable(Boolean falg){
		loadingDialog.setCancelable(falg);
		}
	public void setTips(String msg){
		tipTextView.setText(msg);// 设置加载信息  
	}
}
