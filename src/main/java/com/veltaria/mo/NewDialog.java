/*
 * Shows a small drawable as a system overlay window for half a second. makeText builds the
 * instance: it inflates an ImageView, sets the drawable as its background and computes the window
 * parameters once. show adds the view to the WindowManager and posts its removal to the main
 * looper 500 ms later. mIsShow blocks a second add while the view is on screen.
 */
package com.veltaria.mo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.SettingsUtils;

public class NewDialog {
	Handler mHandler;
	Context mContext;
	boolean mIsShow;
	Drawable mDrawable;
	WindowManager wm;
	ImageView view ;
	Toast mToast;

	/**
	 * mIndex selects which stored point the overlay is centred on. fX and fY hold the
	 * constructor's coordinates truncated to int.
	 */
	int mIndex;
	int fX,fY;

	public static NewDialog makeText(Context context,Drawable drawable,float x,float y,int index)
	{
		return new NewDialog(context,drawable,x,y,index);
	}

	private  NewDialog(Context context,Drawable drawable,float x,float y,int index)
	{
		mDrawable=drawable;
		mContext=context;
		mIsShow=false;
		mIndex=index;
		fX=(int)x;
		fY=(int)y;
		wm = (WindowManager) context.getSystemService("window");
		view= (ImageView) View.inflate(mContext, R.layout.toast_layout, null);
		view.setBackground(mDrawable);

		// The handler is bound to the main looper, so the delayed removal runs on the UI thread
		// whichever thread built the dialog.
		mHandler=new Handler(Looper.getMainLooper());
		setParams();
	}
	WindowManager.LayoutParams  mLayoutParams ;
	private void setParams()
	{
		mLayoutParams=new WindowManager.LayoutParams();
		mLayoutParams.height=DensityUtils.dip2px(mContext, 40);
		mLayoutParams.width=DensityUtils.dip2px(mContext, 40);
		mLayoutParams.format=PixelFormat.TRANSLUCENT;
		// TYPE_SYSTEM_ERROR requires the overlay permission and is rejected only for apps that
		// target API 26 or later; the manifest's target is below that.
		mLayoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		mLayoutParams.flags=WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Index 0 to 3 maps to point 1 to 4 from SettingsUtils, centred by subtracting half the
		// width. With the point at 300 px and a 40 dp width of 80 px, x is 260. Any other index
		// leaves x at its default of 0.
		switch (mIndex) {
			case 0:
				mLayoutParams.x = SettingsUtils.getPointValue(mContext, 1)
						- mLayoutParams.width/2;
				break;
			case 1:
				mLayoutParams.x = SettingsUtils.getPointValue(mContext, 2)
						- mLayoutParams.width/2;
				break;
			case 2:
				mLayoutParams.x = SettingsUtils.getPointValue(mContext, 3)
						- mLayoutParams.width/2;
				break;
			case 3:
				mLayoutParams.x = SettingsUtils.getPointValue(mContext, 4)
						- mLayoutParams.width/2;
				break;
		}
		Log.d("NewDialog",String.valueOf(mLayoutParams.x));
		mLayoutParams.y=0;
		mLayoutParams.gravity=Gravity.LEFT|Gravity.TOP;
		mLayoutParams.windowAnimations=R.style.anim_view;
	}
	public void show()
	{
		// The flag is set before addView and cleared only in the removal callback, so calls during
		// the 500 ms window do nothing.
		if(!mIsShow)
		{
			mIsShow=true;
			wm.addView(view, mLayoutParams);

			// 500ms后移除悬浮视图
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					wm.removeView(view);
					mIsShow=false;
				}
			}, 500);
		}
	}
}
