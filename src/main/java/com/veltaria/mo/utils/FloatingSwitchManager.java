/*
 * Keeps one floating image button in a system overlay window near the bottom of the screen and
 * uses it as a torch toggle. The constructor builds the window parameters and the view once. show
 * attaches the view and wires its click, and hide detaches it. The shown flag records whether the
 * view is added, so neither call adds or removes it twice.
 */
package com.veltaria.mo.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class FloatingSwitchManager implements View.OnTouchListener {
	/**
	 * True only between a show and the next hide; both methods read it to decide whether the
	 * window manager must be called.
	 */
	boolean shown = false;
	Context context;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	private static FloatingSwitchManager instance;
	
	ImageView lightSwitchView;
	
	public static synchronized FloatingSwitchManager getInstance(Context context) {
		if (instance == null) {
			instance = new FloatingSwitchManager(context);
		}
		return instance;
	}
	
	public FloatingSwitchManager(Context context) {
		this.context = context;
		if (windowManager==null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		// The overlay window type depends on the reported ROM name, compared in upper case with
		// AppConstants.SYSTEM_ALERT_ROM.
		if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.SYSTEM_ALERT_ROM)) {
			layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		} else {
			layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
		}
		layoutParams.setTitle("Toast");
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		// With bottom gravity, y is an offset up from the bottom edge, so the button sits 43 dp
		// above it.
		layoutParams.y = DensityUtils.dpToPx(this.context, 43.0F);
		
		lightSwitchView = new ImageView(context);
		lightSwitchView.setImageResource(R.drawable.selector_light_switch);
		lightSwitchView.setOnTouchListener(this);
	}
	
	public void show() {
		if (!shown) {
			lightSwitchView.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ShortCutUtils.vibrate(context);
					hide();
					// applyTorchWanted sees the flag as it was before this click; the flag is
					// inverted only afterwards.
					FlashlightManager.getInstance(context).applyTorchWanted();
					FlashlightManager.getInstance(context).torchWanted = !FlashlightManager.getInstance(context).torchWanted;
				}
			});
			if (lightSwitchView.getParent() != null) {
				windowManager.removeView(lightSwitchView);
			}
			windowManager.addView(lightSwitchView, layoutParams);
			shown = true;
		}
	}
	
	public void hide() {
		if (shown && lightSwitchView != null) {
			windowManager.removeView(lightSwitchView);
		}
		shown = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the click listener set in show still
		// fires.
		return false;
	}
}
