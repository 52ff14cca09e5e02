/*
 * Builds a centered warning dialog whose content text, second text line, three buttons and two
 * divider images are shown or hidden depending on which setData overload the caller uses. The
 * constructor caches the WindowManager, and onCreate inflates the layout, looks up the views,
 * wires default button actions and sizes the window from the screen. The view fields stay null
 * until onCreate has run, which for a Dialog happens on the first show() or create(), so any
 * setData call must come after that. The center button turns a stored reminder flag off before
 * closing.
 */
package com.veltaria.mo.suiping.suipingDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class InfoDialog extends Dialog {

    /**
     * Looked up once in the constructor and used only by setWindow to read the screen size.
     */
    WindowManager mWindowManager = null;
    private TextView tvContent;
    private TextView tvContent2;
    private Button btnLeft, btnRight, btnCenter;
    private ImageView imgLine,imgline1;
    Context mContext;
    
	public InfoDialog(Context context) {
		super(context, R.style.myDialog);
		mContext = context;
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_suiping_warn);
		init();
		setWindow();
	}

	private void init() {
		imgLine = (ImageView) findViewById(R.id.img_line_center);
		imgline1 = (ImageView) findViewById(R.id.img_line1);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvContent2 = (TextView) findViewById(R.id.tv_content_2);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnCenter = (Button) findViewById(R.id.btn_center);
		
		// The left button just closes the dialog unless the six-argument overload is given a left
		// listener, which then replaces this one.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismiss();
			}
		});
		btnCenter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Writes false under "SuipingWarn_remind" in the default preferences; commit()
				// writes synchronously before the dialog closes, so code that reads the flag right
				// afterwards already sees the new value.
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(mContext).edit();
				editor.putBoolean("SuipingWarn_remind", false);
				editor.commit();
				dismiss();
			}
		});
	}
	
	private void setWindow() {
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHight = mWindowManager.getDefaultDisplay().getHeight();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window gets four fifths of the screen width and a quarter of its height: on a
		// 1080×1920 display that is 864×480, with integer division dropping any remainder.
		lp.width = screenWidth * 4 / 5;
		lp.height = screenHight * 1 / 4;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		// A tap outside the dialog cancels it, so callers cannot rely on any button being pressed.
		setCanceledOnTouchOutside(true);
	}

	/** 只显示内容和右边按钮 **/
	public void setData(String content,String rightStr) {
		// 设置内容
		tvContent.setText(content);
		// 设置没有第二条内容时隐藏该文本框
		tvContent2.setVisibility(View.GONE);
        //隐藏左边和中间按钮及分隔线
		btnLeft.setVisibility(View.GONE);
		btnCenter.setVisibility(View.GONE);
		// With both dividers hidden as well, only the content and the single right button remain.
		imgLine.setVisibility(View.GONE);
		imgline1.setVisibility(View.GONE);
		// 设置右边按钮文字
		btnRight.setText(rightStr);
		// 设置单次点击右事件
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// In this variant the right button only closes the dialog.
				dismiss();
			}
		});
	}
	
	/** 设置左边右边文字及内容 **/
	public void setData(String info,String leftStr, String rightStr, View.OnClickListener rightClcik) {
        // 设置内容
		tvContent.setText(info);
		//设置隐藏第二个文本
		tvContent2.setVisibility(View.GONE);
		//设置左按钮文字
		btnLeft.setText(leftStr);
		//设置隐藏第三个按钮
		btnCenter.setVisibility(View.GONE);
		// Only the center divider is hidden here; imgline1 keeps its current visibility, and the
		// left button keeps the dismiss listener installed by init.
		imgLine.setVisibility(View.GONE);
		// 设置右边按钮文字
		btnRight.setText(rightStr);
		// 设置单次点击右事件
		btnRight.setOnClickListener(rightClcik);
	}

	/** 设置左边右边文字及内容 **/
	public void setData(String info, String info2,String leftStr, String rightStr,
			View.OnClickListener leftClick, View.OnClickListener rightClcik) {
		// 设置内容
		tvContent.setText(info);
		// Shows the center divider again, so this overload reverses the hide done by the
		// four-argument variant on a reused dialog.
		imgLine.setVisibility(View.VISIBLE);
		// 设置是否隐藏第二个文本
		if(TextUtils.isEmpty(info2))
			tvContent2.setVisibility(View.GONE);
		// The text is written in both cases; an empty info2 leaves the view hidden.
		tvContent2.setText(info2);
		// 设置左按钮文字
		btnLeft.setText(leftStr);
		// 设置右边按钮文字
		btnRight.setText(rightStr);
		// 设置右事件
		btnRight.setOnClickListener(rightClcik);
		// rightClcik is installed as given, so whether the right button closes the dialog depends
		// on that listener.
		if (leftClick != null)
			btnLeft.setOnClickListener(leftClick);

	}
	
}
