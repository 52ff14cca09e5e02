/*
 * Centred dialog with two text lines and two buttons, sized in onCreate to four fifths of the
 * screen width. Its views are looked up only in onCreate, which runs on the first show, so setData
 * must be called after show.
 */
package com.veltaria.mo.suiping;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.veltaria.mo.R;

public class CheckVersionDialog extends Dialog {
	private TextView tvContent, tvContent2;
	private Button btnLeft, btnRight;
	WindowManager mWindowManager = null;
	Context mContext;

	public CheckVersionDialog(Context context) {
		super(context, R.style.myDialog);
		mContext = context;
		if (null == mWindowManager) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version);
		init();
		setWindow();
	}

	private void init() {
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvContent2 = (TextView) findViewById(R.id.tv_content_2);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
	}
	private void setWindow() {
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Example: a 1080-pixel-wide screen gives an 864-pixel dialog; height follows the content.
		lp.width = screenWidth * 4 / 5;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		// Touching outside closes the dialog without calling either button listener.
		setCanceledOnTouchOutside(true);
		
	}

	/**
	 * Sets both texts and button labels and attaches each listener to its own button; the same
	 * listener may serve both.
	 */
	public void setData(String info, String info2,String leftStr, String rightStr,   View.OnClickListener leftClick, View.OnClickListener rightClcik) {
		tvContent.setText(info);
		tvContent2.setText(info2);
		btnLeft.setText(leftStr);
		btnRight.setText(rightStr);
		btnLeft.setOnClickListener(leftClick);
		btnRight.setOnClickListener(rightClcik);
	}
}
