/*
 * Shows a short-lived, untouchable strip across the top of the screen with one small icon per
 * shortcut slot, then removes it after a delay. show builds the strip only when the
 * "remind_toggle" preference is on and no strip is attached. It picks each slot's icon from
 * ShortCutDao, then FeatureKeyProvider, then a default, and schedules handler message 1. hide and
 * that message both clear hintView, set showing false and write -1 to "more_project_type", which
 * show sets to 1 or 2 while the strip is up.
 */
package com.veltaria.mo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.SeeEveryDayBean;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.dto.bean.ShortPackageInfo;

import java.util.List;

public class HintViewManager
{
	private final String tag = "HintViewManager";
	private Context context;
	
	private LayoutParams layoutParams;
	
	public LinearLayout hintView;
	private RelativeLayout container;
	private WindowManager windowManager;
	private static HintViewManager instance;

	
	/**
	 * hintView being non-null, not this flag, is what stops show from adding a second strip.
	 */
	public boolean showing;
	
	private ShortCutDao shortcutStore;
	
	public static synchronized HintViewManager getInstance(Context context)
	{
		if (instance == null) {
			instance = new HintViewManager(context);
		}
		return instance;
	}
	
	private HintViewManager(Context context)
	{
		this.context = context;
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();  
	}
	
	public void show() {
		boolean containHint = (Boolean) SpUtils.getPref(MoApplication.getInstance(), "remind_toggle", false);
		if (shortcutStore==null) {
			shortcutStore = new ShortCutDao(MoApplication.getInstance());
		}
		// Pixel height stored elsewhere; when nothing is stored it is 60, which gives a 74 px
		// strip.
		int statusbar_height = (int) SpUtils.getPref(MoApplication.getInstance(), "StatusBar_Height", 60);
		layoutParams = new LayoutParams();
		if (windowManager==null) {
			windowManager = (WindowManager) MoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		}
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.width = windowManager.getDefaultDisplay().getWidth();
		layoutParams.height = statusbar_height+14;
		layoutParams.gravity = Gravity.TOP;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = R.style.anim_show_float;
		// FLAG_NOT_TOUCHABLE passes every touch through to what lies beneath, and the layout flags
		// let the window extend over the status bar area.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL|LayoutParams.FLAG_NOT_TOUCHABLE|LayoutParams.FLAG_LAYOUT_IN_SCREEN|LayoutParams.FLAG_LAYOUT_NO_LIMITS|LayoutParams.FLAG_FULLSCREEN;
		
		LayoutInflater inflater = LayoutInflater.from(MoApplication.getInstance());
		if (containHint && hintView==null) {
			showing = true;
			hintView = (LinearLayout)inflater.inflate(R.layout.float_show, null);
			container = (RelativeLayout) hintView.findViewById(R.id.rl_container);
			int slotSize = ShortCutUtils.getTemplateType(context);
			for (int i = 0; i < slotSize; i++) {
				ImageView iv_trigger = new ImageView(context);
				iv_trigger.setImageDrawable(MoApplication.getInstance().getResources().getDrawable(R.drawable.add));
				// Feature keys are looked up by 1-based slot number, while the shortcut store uses
				// the 0-based index.
				FeatureKey fkItem = FeatureKeyProvider.loadFeatureKey(i+1);
				ShortPackageInfo sInfo = shortcutStore.getShortPackageInfo(i, 0);
				if (sInfo != null) {
					String packname = sInfo.getPackageName();
					String packname0 = "";
					if (packname != null) {
						// Only the text before the first colon is compared with the marker prefix;
						// names with that prefix are resolved through ShortCutUtils instead of as
						// installed packages.
						packname0 = sInfo.getPackageName().split(":")[0];
					}
					if (packname0 != null && packname0.equals("_I_think_none_will_use_this_packname__1024__")) {
						ShortCutBean scBean = ShortCutUtils.getShortCutBean(MoApplication.getInstance(), packname);
						if (scBean.getIcon()!=0) {
							iv_trigger.setImageResource(scBean.getIcon());
						} else {
							// For the daily-item shortcut with no fixed icon, the digits after the
							// suffix pick an entry of the message list: a name ending in
							// sc_see_day2 loads the icon URL of element 2. A non-numeric or
							// out-of-range index is caught, and the slot keeps the add icon.
							if (packname.startsWith("_I_think_none_will_use_this_packname__1024__:sc_see_day")) {
								String index = packname.substring("_I_think_none_will_use_this_packname__1024__:sc_see_day".length(),packname.length());
								SeeEveryDayBean seeEveryDayBean = ShortCutUtils.getSeeEveryDayBean(context);
								if (seeEveryDayBean!=null) {
									List<SeeEveryDayBean.MessageBean> messageList = seeEveryDayBean.getMessage();
									try {
										int ii = Integer.parseInt(index);
										Glide.with(context).load(messageList.get(ii).getIconX()).into(iv_trigger);
									}catch(Exception e) {e.printStackTrace();}
								}
							}
						}
					}else{
						ResolveInfo info = CommonUtils.getLaunchInfo(sInfo.getPackageName(), MoApplication.getInstance());
						PackageManager pm = MoApplication.getInstance().getPackageManager();
						Drawable icon_drawable = null;
						// If the package has no launch info or its icon fails to load, the
						// exception is ignored and the slot keeps the add icon.
						try {
							icon_drawable = info.loadIcon(pm);
							iv_trigger.setImageDrawable(icon_drawable);
						} catch (Exception e) {}
					}
				} else if (fkItem != null) {
					// Reached only when the store has nothing for this slot. A marker-prefixed key
					// takes its icon from ShortCutUtils; otherwise its icon string is loaded
					// through Glide, or the add icon is used if the string is empty.
					String  temp =fkItem.packname.split(":")[0];
					if (temp != null && (temp.equals("_I_think_none_will_use_this_packname__1024__"))) {
						ShortCutBean scBean = ShortCutUtils.getShortCutBean(MoApplication.getInstance(), fkItem.packname);
						iv_trigger.setImageResource(scBean.getIcon());
					} else {
						String iconstr = fkItem.icon;
						if (!TextUtils.isEmpty(iconstr)) {
							Glide.with(context.getApplicationContext()).load(iconstr).into(iv_trigger);
						} else {
							iv_trigger.setImageDrawable(MoApplication.getInstance().getResources().getDrawable(R.drawable.add));
						}
					}
				} else {
					iv_trigger.setImageDrawable(MoApplication.getInstance().getResources().getDrawable(R.drawable.add));
				}
				
				RelativeLayout.LayoutParams holderParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 20.0F), DensityUtils.dpToPx(context, 20.0F));
				// Centres the icon on the slot's horizontal point: with a point of 300 px and a 40
				// px icon (20 dp at density 2), leftMargin is 280.
				holderParams.leftMargin = SettingsUtils.getPointValue(context, i+1)-holderParams.width/2;
				holderParams.addRule(RelativeLayout.CENTER_VERTICAL);
				iv_trigger.setLayoutParams(holderParams);
				container.addView(iv_trigger);
			}
			windowManager.addView(hintView, layoutParams);
			// A remind_time of 1 keeps the strip for 2.5 seconds and records type 1; any other
			// value keeps it for 4 seconds and records type 2.
			int hintType = (int) SpUtils.getPref(MoApplication.getInstance(), "remind_time", 1);
			if (hintType==1) {
				SpUtils.putPref(MoApplication.getInstance(), "more_project_type", 1);
				handler.sendEmptyMessageDelayed(1, 2500);
			}else {
				SpUtils.putPref(MoApplication.getInstance(), "more_project_type", 2);
				handler.sendEmptyMessageDelayed(1, 4000);
			}
		}
	}
	
	public void hide() {
		showing = false;
		SpUtils.putPref(MoApplication.getInstance(), "more_project_type", -1);
		if (hintView!=null) {
			// Dropping the pending timeout keeps this strip's message from cutting short a strip
			// shown later.
			handler.removeMessages(1);
			windowManager.removeView(hintView);
			hintView = null;
		}
	}
	
	// Removes the hint view once the delayed message arrives
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SpUtils.putPref(MoApplication.getInstance(), "more_project_type", -1);
				showing = false;
				if (hintView!=null) {
					handler.removeMessages(1);
					windowManager.removeView(hintView);
					hintView = null;
				}
				break;
			}
		}
	};
}
