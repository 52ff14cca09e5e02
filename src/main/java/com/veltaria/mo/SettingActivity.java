/*
 * Settings screen with four on/off switches (shaking, voice, notify, reversal) stored through
 * MOContext.getSetting and setSetting, plus a version label. initUi binds the views and listeners
 * once, then updateUi redraws every switch from the stored values; each click handler flips its
 * stored value and calls updateUi again. The notify and reversal rows and both setting groups are
 * shown, and the two rows get listeners, only when MOContext.getDebug_level() is 0. That check
 * runs only inside initUi, so a level change from the system setting label shows only after the
 * screen is created again.
 */
package com.veltaria.mo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 设置选项界面
 * 
 */
public class SettingActivity extends Activity {
	
	private View back;
	
	private View sg_1,sg_2;
	
	private ImageView shaking_bt,voice_bt,notify_bt,reversal_bt;
	private TextView shaking_tx,voice_tx,notify_tx,reversal_tx;
	
	private TextView version_tx, system_setting_tx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUi, because every findViewById call there looks in
		// this layout.
		setContentView(R.layout.activity_setting);
		
		initUi();
		// updateUi uses the views that initUi assigns, so it must run after initUi or it would hit
		// null fields.
		updateUi();
	}
	
	/**
	 * 初始化相关UI
	 */
	private void initUi() {
		back = findViewById(R.id.fake_bar_back_im);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				// VdsAgent.onClick passes the click to the GrowingIO analytics agent before the
				// handler's own work; every listener in this class starts the same way.
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		
		sg_1 = findViewById(R.id.setting_group1);
		sg_2 = findViewById(R.id.setting_group2);
		shaking_bt = (ImageView) findViewById(R.id.shaking_bt);
		voice_bt = (ImageView) findViewById(R.id.voice_bt);
		notify_bt = (ImageView) findViewById(R.id.notify_bt);
		reversal_bt = (ImageView) findViewById(R.id.reversal_bt);
		
		shaking_tx = (TextView) findViewById(R.id.shaking_tx);
		voice_tx = (TextView) findViewById(R.id.voice_tx);
		notify_tx = (TextView) findViewById(R.id.notify_tx);
		reversal_tx = (TextView) findViewById(R.id.reversal_tx);
		version_tx  = (TextView) findViewById(R.id.version_tx);
		system_setting_tx = (TextView) findViewById(R.id.sys_setting);
		// Both setting groups are visible only at debug level 0 and are removed from layout (GONE)
		// at any other level.
		sg_1.setVisibility(MOContext.getDebug_level() == 0? View.VISIBLE : View.GONE);
		sg_2.setVisibility(MOContext.getDebug_level() == 0? View.VISIBLE : View.GONE);

		shaking_tx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// A stored 1 becomes 0 and any other value becomes 1, so after the first tap the
				// setting holds only 0 or 1.
				if(MOContext.getSetting(SettingActivity.this, "shaking") == 1){
					MOContext.setSetting(SettingActivity.this, "shaking", 0);
				}else{
					MOContext.setSetting(SettingActivity.this, "shaking", 1);
				}
				updateUi();
			}
		});
		
		voice_tx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if(MOContext.getSetting(SettingActivity.this, "voice") == 1){
					MOContext.setSetting(SettingActivity.this, "voice", 0);
				}else{
					MOContext.setSetting(SettingActivity.this, "voice", 1);
				}
				updateUi();
			}
		});
		
		// The notify and reversal listeners are attached only at level 0; at other levels these
		// rows are hidden further down, so they need no listener.
		if (MOContext.getDebug_level() == 0) {
			notify_tx.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if (MOContext.getSetting(SettingActivity.this, "notify") == 1) {
						MOContext.setSetting(SettingActivity.this, "notify", 0);
					} else {
						MOContext.setSetting(SettingActivity.this, "notify", 1);
					}
					updateUi();
				}
			});
		}
		
		if (MOContext.getDebug_level() == 0) {
			reversal_tx.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if (MOContext.getSetting(SettingActivity.this, "rever") == 1) {
						MOContext.setSetting(SettingActivity.this, "rever", 0);
					} else {
						MOContext.setSetting(SettingActivity.this, "rever", 1);
					}
					updateUi();
				}
			});
		}
		
		system_setting_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// This lowers the debug level but does not refresh this screen, since visibility
				// is decided only in initUi.
				MOContext.minusDebug_level();
			}
		});
		
		// If the package lookup throws NameNotFoundException, the version label keeps its layout
		// text.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version_tx.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {

		}
		
		// Besides the two switches, the gl3 view is hidden at non-zero debug levels.
		if (MOContext.getDebug_level() != 0) {
			reversal_bt.setVisibility(View.GONE);
			reversal_tx.setVisibility(View.GONE);
			View v = findViewById(R.id.gl3);
			v.setVisibility(View.GONE);
			notify_bt.setVisibility(View.GONE);
			notify_tx.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据用户设置情况,动态更新UI
	 */
	private void updateUi() {
		// Shaking and voice are read with a default of 1, so an unset value shows as on; notify
		// and rever use the form with no default.
		int shaking = MOContext.getSetting(this, "shaking", 1);
		int voice = MOContext.getSetting(this, "voice", 1);
		int notify = MOContext.getSetting(this, "notify");
		int rever = MOContext.getSetting(this, "rever");

		// Each switch maps 1 to the open icon, black text and the "on" string, and any other value
		// to the close icon, grey text and the "off" string.
		shaking_bt.setImageResource(shaking == 1 ? R.drawable.open: R.drawable.close);
		shaking_tx.setTextColor(getResources().getColor(shaking == 1? R.color.black : R.color.grey));
		shaking_tx.setText(shaking == 1 ? R.string.shaking_on : R.string.shaking_off);

		voice_bt.setImageResource(voice == 1 ? R.drawable.open: R.drawable.close);
		voice_tx.setTextColor(getResources().getColor(voice == 1? R.color.black : R.color.grey));
		voice_tx.setText(voice == 1 ? R.string.voice_on : R.string.voice_off);

		notify_bt.setImageResource(notify == 1 ? R.drawable.open: R.drawable.close);
		notify_tx.setTextColor(getResources().getColor(notify == 1 ? R.color.black: R.color.grey));
		notify_tx.setText(notify == 1 ? R.string.notify_on: R.string.notify_off);

		reversal_bt.setImageResource(rever == 1 ? R.drawable.open: R.drawable.close);
		reversal_tx.setTextColor(getResources().getColor(rever == 1 ? R.color.black: R.color.grey));
		reversal_tx.setText(rever == 1 ? R.string.reversal_on: R.string.reversal_off);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_setting, menu);
		return true;
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		int id = item.getItemId();
		// The action_settings item is consumed with no action; every other item goes to the base
		// class.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
