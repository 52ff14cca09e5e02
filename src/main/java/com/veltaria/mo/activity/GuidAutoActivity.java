/*
 * Shows a dialog-styled screen that walks the user through enabling automatic start on a few
 * device brands, then sends them to that brand's own manager app. onCreate loads the layout,
 * builds a per-brand list of text and screenshot rows, sizes the window, and reads the "type"
 * extra that later decides how cancel, back and resume behave. The OK button calls
 * jumpToAutoStart. On each return, onResume rechecks app-ops operation 24 and starts or stops the
 * float ball through MyAccessibility. With type 1, the screen closes on a later resume once that
 * check passes. Brands other than the four handled ones get no list and no launch.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.constants.Brand;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.function.MyAccessibility;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.view.AccessGuideWindow;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class GuidAutoActivity extends Activity implements View.OnClickListener{


	private TextView cancelView;
	private TextView okView;
	/**
	 * Obtained once in onCreate and read only by adjustWindowSize to size this window.
	 */
	WindowManager windowManager = null;
	/**
	 * Copied from the "type" intent extra in onCreate, or 0 when the extra is absent. Value 1
	 * makes cancel, back and resume react to the op-24 check. Value -1 makes jumpToAutoStart do
	 * nothing while that check passes.
	 */
	int type=0;
	/**
	 * Stays true until the end of the first onResume, so the initial resume never finishes the
	 * activity even when the check already passes.
	 */
	boolean first = true;

    /**
     * Set in onCreate before initViews, which reads resources through it; it is also used for
     * toasts and for launches that carry FLAG_ACTIVITY_NEW_TASK.
     */
    Context appContext;
	AccessGuideWindow guideDialog;
	private ListView listView;
	/**
	 * Row texts, one per list position, loaded from the brand's string array; for any other brand
	 * this stays null and no adapter is set.
	 */
	String[] items;
	GuidAutoItemAdapter adapter;
	/**
	 * Reuses the window built in onCreate, creating one only if it is still null.
	 */
	private void showGuideDialog(){
		if(guideDialog==null){
			guideDialog=new AccessGuideWindow(this,0);
		}
		guideDialog.show();
	}
	/**
	 * Chooses the launch target by the upper-cased brand. Samsung and vivo get a component in the
	 * vendor's manager app, 360 gets general Settings, and ZUK gets a safe-center activity started
	 * through the application context.
	 */
	private void jumpToAutoStart(int menuIndex){
		// The launch is skipped only when the op-24 check passes and type is -1 together; with any
		// other type the check has no effect here.
		if(ShortCutUtils.checkAppOpsPermission(getApplicationContext(), 24)){
			if(type==-1){
				return;
			}
		}
		String brand = MoApplication.getInstance().getBrand().toUpperCase();
		MoApplication.getInstance().getModel();
		if (brand.equals(Brand.SAMSUNG)) {
			launchComponent("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");

		} else if (brand.equals("VIVO")) {
			launchComponent("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");
		}else if(brand.equals("360")){
			openSystemSettings();
		}else if(brand.equals("ZUK")){    
			// Built inline rather than through launchComponent so it uses CATEGORY_DEFAULT and the
			// application context, which requires FLAG_ACTIVITY_NEW_TASK to start an activity.
			Intent intent=new Intent();    
			ComponentName comp = new ComponentName("com.zui.safecenter", "com.lenovo.safecenter.MainTab.LeSafeMainActivity");      
		    intent.addCategory(Intent.CATEGORY_DEFAULT);    
	        intent.setComponent(comp);    
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        try {    
	          appContext.startActivity(intent);    
	        }  catch (Exception e) { 
	        	// If the safe-center activity cannot be started, the error is printed and the tap
	        	// does nothing.
	        	System.out.print(e.toString());	
	        }  
		}
	}
	
	/**
	 * Starts the named activity as a launcher entry in a new task, clearing any activities above
	 * it. Any failure, such as the package not being installed, is swallowed, so the tap simply
	 * does nothing.
	 */
	private void launchComponent(String pkg, String cls){
		try {
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        ComponentName cName = new ComponentName(pkg, cls);
	        intent.setComponent(cName);
	        startActivity(intent);
	    } catch(Exception ex){
	    }
	}
	
	/**
	 * Reports whether MyAccessibility is enabled. The global accessibility switch must read 1, and
	 * the colon-separated ENABLED_ACCESSIBILITY_SERVICES list must contain "<package>/<canonical
	 * class name>", compared case-insensitively. For example, "p/p.A:q/q.B" is split into "p/p.A"
	 * and "q/q.B", and matches only if one equals the built name.
	 */
	private boolean isAccessibilityEnabled(Context context)
	   {
	       int accessibilityEnabled = 0;
	       final String serviceName = context.getPackageName() + "/" + MyAccessibility.class.getCanonicalName();
	       try{
	           // A missing setting leaves the value at 0, which is treated as disabled.
	           accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),Settings.Secure.ACCESSIBILITY_ENABLED);
	       }catch(Settings.SettingNotFoundException ex){

	       }           
	       TextUtils.SimpleStringSplitter mStringColonSplitter=new TextUtils.SimpleStringSplitter(':');
	       if (accessibilityEnabled == 1){
	           String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
	           // The service list may be null even with the switch on; the method then returns
	           // false.
	           if (settingValue != null){   
	               mStringColonSplitter.setString(settingValue);
	               while (mStringColonSplitter.hasNext()){
	                   String accessibilityService = mStringColonSplitter.next();
	                   if (accessibilityService.equalsIgnoreCase(serviceName)){
	                       return true;
	                   }
	               }
	           }
	       }
	       return false;
	   }
	/**
	 * Both buttons route to onClick. Each supported brand gets a string array plus an icon-code
	 * array that getView indexes by the same position, so the icon array must be at least as long
	 * as the string array. Code -1 marks a heading row, -2 a text-only row, and any other value a
	 * drawable shown under its text.
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.lv);
		okView=(TextView)findViewById(R.id.tv_ok);
		cancelView=(TextView)findViewById(R.id.tv_cancel);
		okView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		cancelView.setVisibility(View.VISIBLE);
		okView.setText(R.string.str_i_know_open);
		String brand = MoApplication.getInstance().getBrand().toUpperCase();
		MoApplication.getInstance().getModel().toUpperCase();
		if (brand.equals(Brand.SAMSUNG)) {
			items=appContext.getResources().getStringArray(R.array.auto_setting_sumsang);
			// For Samsung, position 0 is a text row, 1 a heading, and 2 to 5 carry step
			// screenshots.
			adapter=new GuidAutoItemAdapter(new 
					int[]{-2,-1,R.drawable.auto_01,R.drawable.auto_02,R.drawable.auto_03,R.drawable.auto_04});
			listView.setAdapter(adapter);
		}else if(brand.equals("VIVO")){
			items=appContext.getResources().getStringArray(R.array.auto_setting_vivo);
			adapter=new GuidAutoItemAdapter(new 
					int[]{-2,-1,-2,R.drawable.v_1,R.drawable.v_2,R.drawable.v_3,
					-1,-2,R.drawable.v_2_4,R.drawable.v_2_5,R.drawable.v_2_6,
					});
			listView.setAdapter(adapter);
			
		}else if(brand.equals("360")){
			items=appContext.getResources().getStringArray(R.array.auto_setting_360);
			adapter=new GuidAutoItemAdapter(new 
					int[]{-2,-1,-2,R.drawable.n4_01,R.drawable.n4_02,R.drawable.n4_03,R.drawable.n4_04,
					-1,-2,R.drawable.n4_05,R.drawable.n4_06,R.drawable.n4_07});
			listView.setAdapter(adapter);
		}else if(brand.equals("ZUK")){
			items=appContext.getResources().getStringArray(R.array.auto_setting_zuk);
			// For ZUK, the last drawable here is also the badge image that getView shows on row 6.
			adapter=new GuidAutoItemAdapter(new 
					int[]{-2,-1,R.drawable.zuk_01,R.drawable.zuk_02,R.drawable.zuk_03,
					R.drawable.zuk_04,R.drawable.zuk_05,R.drawable.zuk_06});
			listView.setAdapter(adapter);
		}
		
	}
	private void openSystemSettings(){
		Intent intent=new Intent(Settings.ACTION_SETTINGS);  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		appContext.startActivity(intent); 
	}
	/**
	 * Sizes the window to 4/5 of display width and 6/7 of height, centred. On a 1080x1920 display
	 * that gives 864x1645, because integer division truncates 1645.7.
	 */
	private void adjustWindowSize(){
		int screenWidth=windowManager.getDefaultDisplay().getWidth();
		int screenHeight=windowManager.getDefaultDisplay().getHeight();
		WindowManager.LayoutParams wl = this.getWindow().getAttributes();
		wl.width = screenWidth*4/5;
		wl.height =screenHeight*6/7;
		wl.gravity=Gravity.CENTER;
		this.getWindow().setAttributes(wl);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 is handled. When the service is enabled, the guide window is shown
		// and the brand's manager app is launched; otherwise a failure toast appears.
		if(requestCode==111){
			if(isAccessibilityEnabled(appContext)){
				showGuideDialog();
				jumpToAutoStart(1);
			}else{
				CommonUtils.showToast(appContext, appContext.getResources().getString(R.string.accessiblity_fail));
			}
		}
	}
	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		// With type 1, a failing op-24 check sets RESULT_OK before finishing. A passing check, or
		// any other type, finishes without setting a result.
		case R.id.tv_cancel:
			if(type==1){
				boolean isAttach=ShortCutUtils.checkAppOpsPermission(getApplicationContext(), 24);
				if(isAttach){
					finish();
				}else{
					setResult(RESULT_OK);
					finish();
				}
			}else{
				finish();
			}
			break;
		case R.id.tv_ok:
			jumpToAutoStart(0);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_guid_auto);
		appContext=getApplicationContext();
		if(windowManager == null)
			windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		initViews();
		adjustWindowSize();
		type=getIntent().getIntExtra("type", 0);
		if(guideDialog==null){
			guideDialog=new AccessGuideWindow(this,0);
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	boolean isAttach=ShortCutUtils.checkAppOpsPermission(getApplicationContext(), 24);
			if(!isAttach){
				if(type==1){
					setResult(RESULT_OK);
					finish();
				}else{
					finish();
				}
			}else{
				finish();
			}
            
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
	
	/**
	 * Renders rows from the outer items array and the icon codes passed in, indexing both by the
	 * same position.
	 */
	private class GuidAutoItemAdapter extends BaseAdapter{

		/**
		 * Position whose subtitle gets the highlighted character; -1 means no row is highlighted.
		 */
		int selectedIndex=-1;
		int pendingIndex=-1;
		int[] itemIcons;
		
		public GuidAutoItemAdapter(int[] icons) {
			this.itemIcons=icons;
		}

		
		@Override
		public int getCount() {
			// The row count follows items, so items must be loaded before this adapter is set on
			// the list.
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GuidAutoItemHolder holder;
			// Views are inflated once per row object and their children cached in a tag holder for
			// reuse.
			if(convertView==null){
				convertView=LayoutInflater.from(appContext).inflate(R.layout.layout_auto_item,null);
				holder=new GuidAutoItemHolder();
				holder.infoText=(TextView)convertView.findViewById(R.id.tv_info);
				holder.subtitleText=(TextView)convertView.findViewById(R.id.tv_01);
				holder.iconView=(ImageView)convertView.findViewById(R.id.img_01);
				holder.badgeView=(ImageView)convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			}else{
				holder=(GuidAutoItemHolder)convertView.getTag();
			}
			// Badge visibility is set on every call, because a recycled row would otherwise keep
			// the previous row's state. The ZUK branch runs second, so it decides the badge for
			// that brand.
			String brand = MoApplication.getInstance().getBrand().toUpperCase();
			if(brand.equals("OPPO")){
				if(position==15){
					holder.badgeView.setVisibility(View.VISIBLE);
				}else{
					holder.badgeView.setVisibility(View.GONE);
				}
			}else{
				holder.badgeView.setVisibility(View.GONE);
			}
			if(brand.equals("ZUK")){
				if(position==6){
					holder.badgeView.setVisibility(View.VISIBLE);
					// Uses the last icon code as the badge image, which for ZUK is zuk_06.
					holder.badgeView.setImageResource(itemIcons[itemIcons.length-1]);
				}else{
					holder.badgeView.setVisibility(View.GONE);
				}
			}
			
			// A -1 row shows only the info text, a -2 row only the subtitle, and any other code
			// shows the subtitle plus that drawable.
			if(itemIcons[position]==-1){
				holder.iconView.setVisibility(View.GONE);
				holder.subtitleText.setVisibility(View.GONE);
				holder.infoText.setVisibility(View.VISIBLE);
				holder.infoText.setText(items[position]);
			}else if(itemIcons[position]==-2){
				holder.iconView.setVisibility(View.GONE);
				holder.subtitleText.setVisibility(View.VISIBLE);
				holder.infoText.setVisibility(View.GONE);
				holder.subtitleText.setText(items[position]);
			}else{
				holder.iconView.setVisibility(View.VISIBLE);
				holder.subtitleText.setVisibility(View.VISIBLE);
				holder.infoText.setVisibility(View.GONE);
				holder.subtitleText.setText(items[position]);
				holder.iconView.setImageResource(itemIcons[position]);
			}
			// Colours red, sets to 8dp and bolds only the second-to-last character of the row
			// text. With "Step 3." (length 7), the spans run from index 5 to 6, covering the "3".
			if (selectedIndex != -1 && selectedIndex == position) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(items[position]);
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
				ssb.setSpan(fcs, items[position].length() - 2, items[position].length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				AbsoluteSizeSpan ass=new AbsoluteSizeSpan(8, true);
				ssb.setSpan(ass, items[position].length() - 2, items[position].length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				StyleSpan bss = new StyleSpan(Typeface.BOLD);
				ssb.setSpan(bss, items[position].length() - 2, items[position].length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.subtitleText.setText(ssb);
			}
			return convertView;
		}
		
		private class GuidAutoItemHolder{
			ImageView iconView;
			ImageView badgeView;
			TextView subtitleText;
			TextView infoText;
		}
	}
	
	/**
	 * Runs on every return, including coming back from the manager app. A passing op-24 check
	 * shows a success toast; with type 1 it also hides the guide, stops the float ball and
	 * finishes unless this is the first resume. A failing check shows a failure toast and starts
	 * the float ball.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean isAttach=ShortCutUtils.checkAppOpsPermission(getApplicationContext(), 24);
		if(isAttach){
			CommonUtils.showToastById(this, R.string.float_toast_open_su);
			if(type==1){
				if(guideDialog!=null)
					guideDialog.hide();
				MyAccessibility.stopFloatBall();
					if(!first){
						finish();
					}
			}
		}else{
			CommonUtils.showToastById(this, R.string.float_toast_open_fail);
			MyAccessibility.startFloatBall();
		}
		// Cleared after the first pass, so later resumes with type 1 and a passing check finish
		// the screen.
		first=false;
	}
}
