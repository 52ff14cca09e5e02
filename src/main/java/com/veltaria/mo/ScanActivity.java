/*
 * Runs the launch screen. In the default mode it waits about a second, asks the server to activate
 * the device, fetches point configuration, then checks for a newer app version, and ends in
 * MainActivity or on the scan view. Each network step is a Volley request. Its listener pair
 * carries a type number (0 activation, 1 point config, 2 version check) that routes the reply or
 * error to the next step. The mode and status values decide whether the startup image or the scan
 * content is visible. The version dialog buttons, its dismiss listener, the look button and the
 * download-cancel callback are the other paths to MainActivity.
 */
package com.veltaria.mo;

import com.veltaria.mo.base.MoApplication;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.DB.DbManager;
import com.veltaria.mo.dto.bean.MobileBean;
import com.veltaria.mo.TBase.TBean.NoActionBean;
import com.veltaria.mo.dto.bean.TResultBean;
import com.veltaria.mo.dto.result.TParasJson;
import com.veltaria.mo.results.ActivateSerialResult;
import com.veltaria.mo.results.CheckVersionResult;
import com.veltaria.mo.suiping.CheckVersionDialog;
import com.veltaria.mo.suiping.SuipingInfo;
import com.veltaria.mo.utils.NetworkUtils;
import com.veltaria.mo.activity.CaptureActivity;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.version.UpdateManager;
import com.veltaria.mo.volley.VolleyManager;
import com.veltaria.mo.volley.VolleyRequestQueue;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ScanActivity extends Activity implements UpdateManager.downDialogCallback, View.OnClickListener {
	/**
	 * Read from the intent extra "mode", defaulting to mode_1. Only mode_1 starts the activation
	 * sequence, mode_3 shows the scan view at once, and updateUi leaves mode_2 screens as laid
	 * out.
	 */
	int mode;
	public final static int mode_1 = 1;// 开机后判断未激活则先打开扫描
	public final static int mode_2 = 2;
	public final static int mode_3 = 3;

	/**
	 * Status values passed to updateUi: in mode_1, init shows the startup image and normal shows
	 * the scan content.
	 */
	static final int status_init = 1;// 初始状态
	static final int status_normal = 2;// 普通状态
	int status;
	RelativeLayout startup;
	Button btn_scan;
	View scan_content;

	private Button btnLook;
	/**
	 * Set by a version dialog button so the dismiss listener does not open MainActivity a second
	 * time; reset to false each time the dialog is shown.
	 */
	private boolean isClick=false;
	private CheckVersionDialog versionDialog;
	ProgressDialogUtil mProgressDialogUtil;
	/**
	 * Restarts the version check whenever an intent with the UPDATEMO action arrives; stopReceiver
	 * unregisters it.
	 */
	BroadcastReceiver mUpdateBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.UPDATEMO")) {
				checkUpdate_version();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		// startup must be assigned before changeLanguage, which sets its background image.
		startup = (RelativeLayout) findViewById(R.id.startup_bg);
		changeLanguage(MoApplication.getInstance().getLanuage());
		DbManager.openAppS();

		// Turns the reminder flag back on at every launch; commit writes it synchronously.
		SharedPreferences.Editor sPreferenceEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		sPreferenceEditor.putBoolean("SuipingWarn_remind", true);
		sPreferenceEditor.commit();

		if (MOContext.debug_widow) {
			MoApplication.getInstance().ShowToast(MoApplication.getInstance().getModel());
		}

		btnLook = (Button) findViewById(R.id.btn_look);
		btnLook.setOnClickListener(this);

		// The look button, which goes straight to MainActivity, is visible only when isActdZero is
		// false.
		if (!ShortCutUtils.isActdZero(getApplicationContext())) {
			btnLook.setVisibility(View.VISIBLE);
		} else {
			btnLook.setVisibility(View.GONE);
		}

		startup = (RelativeLayout) findViewById(R.id.startup_bg);
		changeLanguage(MoApplication.getInstance().getLanuage());
		versionDialog = new CheckVersionDialog(this);
		// Dismissing the dialog any other way, such as with back, opens MainActivity. The buttons
		// set isClick and navigate on their own.
		versionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!isClick){
					gotMain();
				}

			}
		});
		Log.i("model_titou",MoApplication.getInstance().getModel());

		mode = getIntent().getIntExtra("mode", mode_1);
		scan_content = findViewById(R.id.scan_content);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		// Opens the scanner and finishes this activity, so back does not return to the launch
		// screen.
		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanActivity.this, CaptureActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.a_to_b_of_in_1, R.anim.a_to_b_of_out_1);
			}
		});
		// Only mode_1 starts the timed activation chain; other modes wait for the user.
		if (mode == mode_1) {
			new InitTask().execute();
			if (MOContext.debug_widow) {
				MoApplication.getInstance().ShowToast(MoApplication.getInstance().getModel());
			}
		}
		updateUi(mode, status_init);
	}

	/**
	 * Saves the system locale's language unless the intent carries isSetting, then applies the
	 * stored choice. "CN" forces Simplified Chinese and "US" forces English, each with its welcome
	 * image. "flSystem" defers to curLanguage. Any other value keeps the current locale, but
	 * updateConfiguration still reapplies it.
	 */
	private void changeLanguage(String curLanuage) {

		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		Locale curLocale = getResources().getConfiguration().locale;
		MoApplication.getTLog().i("curlocle=" + curLocale.getLanguage());
		if (!getIntent().getBooleanExtra("isSetting", false)) {
			MoApplication.getInstance().saveCurLanuage(curLocale.getLanguage());
		}
		DisplayMetrics dm = resources.getDisplayMetrics();

		if (curLanuage.equals("CN")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
			startup.setBackground(getResources().getDrawable(R.drawable.welcome_ch));
		} else if (curLanuage.equals("US")) {
			config.locale = Locale.ENGLISH;
			startup.setBackground(getResources().getDrawable(R.drawable.welcome_en));
		}else if(curLanuage.equals("flSystem")){
			config.locale =curLanguage();
		}
		resources.updateConfiguration(config, dm);
	}

	/**
	 * Maps the saved language code to a locale and welcome image: only "zh" gives Simplified
	 * Chinese, and every other code gives English.
	 */
	private Locale curLanguage() {
		Locale temp = Locale.SIMPLIFIED_CHINESE;
		String curLan = MoApplication.getInstance().getCurLanuage();
		if (TextUtils.isEmpty(curLan)) {
			MoApplication.getInstance().saveCurLanuage(curLan);
		}
		if (curLan.equals("zh")) {
			temp = Locale.SIMPLIFIED_CHINESE;
			startup.setBackground(getResources().getDrawable(R.drawable.welcome_ch));
		} else {
			temp = Locale.ENGLISH;
			startup.setBackground(getResources().getDrawable(R.drawable.welcome_en));
		}
		return temp;
	}

	@Override
	public void onCancelDown() {
		gotMain();
	}

	/**
	 * Type 1 step. Both its reply and its error lead on to checkUpdate_version.
	 */
	private void getSuiPing() {
		JsonObjectRequest req = VolleyRequestQueue.getpointconfig(new resposeListener(1), new resposeListenererr(1));
		VolleyManager.getInstance(ScanActivity.this).addToRequestQueue(req);
	}

	/**
	 * Handles the activation reply. It hides any progress dialog, then on code 200 records
	 * insurance status, queues the point config request, marks activation and saves the serial
	 * data. Any other code falls back as the type 0 error listener does.
	 */
	private void oncompleteActive(JSONObject response) {
		Log.e("activateserial", response.toString());
		if (mProgressDialogUtil != null) {
			mProgressDialogUtil.cancel();
		}
		ActivateSerialResult activateSerialResult = new ActivateSerialResult();
		activateSerialResult.parseJsonObject(response);
		int code = activateSerialResult.getReturnCode();
		switch (code) {
		case 200:
			if (activateSerialResult.getActivateSerialDTO() != null) {
				// insureType 2 takes its status from policyStatus; every other type uses
				// insureStatus.
				if (activateSerialResult.getActivateSerialDTO().insureType == 2) {
					MoApplication.getInstance().setinsureStatus(activateSerialResult.getActivateSerialDTO().policyStatus);
				} else {
					MoApplication.getInstance().setinsureStatus(activateSerialResult.getActivateSerialDTO().insureStatus);
				}
			}
			// The point config reply is delivered on the main thread, so it cannot be handled
			// before this method finishes saving the activation data below.
			getSuiPing();
			SharedPreferences.Editor sPreferenceEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// Records the successful activation under "actd" in default preferences.
			sPreferenceEditor.putString("actd", "0");
			sPreferenceEditor.commit();
			try {
				ShortCutUtils.saveActivateSerial(ScanActivity.this, activateSerialResult.getActivateSerialDTO());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			break;
		// Non-200 code: if isActdZero holds, the launch continues to the version check; otherwise
		// the scan view appears so the user can scan instead.
		default:
			if (ShortCutUtils.isActdZero(getApplicationContext())) {
				checkUpdate_version();
			} else {
				updateUi(mode, status_normal);

			}

			break;
		}

	}

	/**
	 * Compares the server's version code with the installed one. A newer code shows the update
	 * dialog; anything else, including a non-200 code, goes to MainActivity.
	 */
	private void oncompletecheckversion(JSONObject response) {
		CheckVersionResult checkVersionResult = new CheckVersionResult();
		checkVersionResult.parseJsonObject(response);
		int code = checkVersionResult.getReturnCode();
		switch (code) {
			case 200:
				int new_code = 1;
				try {
					// Spaces are removed before parsing, so " 12 " becomes 12. A missing or
					// unparsable code leaves new_code at 1, which shows the dialog only if the
					// installed code is below 1.
					new_code = Integer.parseInt(checkVersionResult.getVersion_code().replace(" ", ""));
					Log.e("newcode",""+new_code);
				} catch (Exception e) {
				}
				Log.e("newcode",""+new_code);
				int old_code = MoApplication.getInstance().getVersionCode();
				// Only a strictly greater server code counts as an update. For example, 12 against
				// 12 goes straight to MainActivity.
				if (new_code > old_code) {
					UpdateManager updateManagerslidemenu = new UpdateManager(this);
					HashMap<String, String> paramslidemenu = new HashMap<>();
					paramslidemenu.put("version", checkVersionResult.getVersion());
					paramslidemenu.put("url", checkVersionResult.getUrl());
					paramslidemenu.put("name", checkVersionResult.name);
					paramslidemenu.put("description", checkVersionResult.getDescription());

					versionDialog.show();
					String titletemp=getResources().getString(R.string.update_title);
					String cancel=getResources().getString(R.string.update_cancel);
					String update=getResources().getString(R.string.update_now);
					isClick=false;
					// Both buttons get the same listener type, which tells them apart by view id.
					versionDialog.setData(titletemp + checkVersionResult.name, checkVersionResult.getDescription(), cancel,
							update, new versionDialogClick(checkVersionResult.getUrl(),checkVersionResult), new versionDialogClick(checkVersionResult.getUrl(),checkVersionResult));
				}else{
					gotMain();
				}
				break;
			default:
				gotMain();
				break;

		}

	}
	/**
	 * Stores each non-empty field of the point config reply in the application or the database.
	 * Every branch, whatever the result code, then proceeds to checkUpdate_version.
	 */
	private void oncompleteGetPoint(JSONObject response) {
		if (!TextUtils.isEmpty(response.toString())) {
			TResultBean result = TParasJson.getResult(response);
			if (result != null && result.code == 200) {
				MobileBean temp = TParasJson.getMobileBean(result.data);
				if (!TextUtils.isEmpty(temp.broken)) {
					MoApplication.getInstance().setSuipingPoint(temp.broken);
				}
				if (!TextUtils.isEmpty(temp.points)) {
					MoApplication.getInstance().setSuipingPointConig(temp.points);
				}
				if (!TextUtils.isEmpty(temp.floats)) {
					// floats holds JSON for a NoActionBean, which is written to two config tables
					// when it parses.
					NoActionBean noActionBean=(NoActionBean)TParasJson.getObjectByJson(temp.floats,NoActionBean.class);
					if(noActionBean!=null){
						DbManager.insertConfig(noActionBean);
						DbManager.insertConfigFeaturkey(noActionBean);
					}
				}
				if (!TextUtils.isEmpty(temp.prompt)) {
					SuipingInfo tempsuipinginfo = (SuipingInfo) TParasJson.getObjectByJson(temp.prompt, SuipingInfo.class);
					// prompt holds JSON for a SuipingInfo whose message and phone number go to the
					// application.
					MoApplication.getInstance().setSuiInfo(tempsuipinginfo.prompt, tempsuipinginfo.prompt_tel);
				}
				checkUpdate_version();
			} else {
				checkUpdate_version();
			}

		} else {
			checkUpdate_version();
		}

	}

	/**
	 * In mode_1 the two views are swapped according to status. mode_3 always shows the scan
	 * content. Other modes change nothing.
	 */
	private void updateUi(int mode, int status) {
		switch (mode) {
		case mode_1:
			if (status == status_init) {
				startup.setVisibility(View.VISIBLE);
				scan_content.setVisibility(View.GONE);
			} else if (status == status_normal) {
				startup.setVisibility(View.GONE);
				scan_content.setVisibility(View.VISIBLE);
			}
			break;
		case mode_3:
			startup.setVisibility(View.GONE);
			scan_content.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the sliding menu list with a header row and a transparent selector. Tapping the item
	 * whose id is "shortcut" shows a short tip toast.
	 */
	private void init_SlidingMenu() {
		View view = this.getLayoutInflater().inflate(R.layout.slidingmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.sm_list);
		View headerview = this.getLayoutInflater().inflate(R.layout.sm_list_header, null);
		listView.addHeaderView(headerview);
		listView.setDivider(getResources().getDrawable(R.drawable.sm_list_dl));
		listView.setAdapter(new SmListViewAdapter());
		// Colour 0 is fully transparent, so pressed rows get no highlight.
		listView.setSelector(new ColorDrawable(00));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				Adapter adapter = adapterview.getAdapter();
				// With a header added, ListView wraps the adapter. The header's position yields a
				// null item, which the null check skips.
				ItemObject itemObject = (ItemObject) adapter.getItem(position);
				if (itemObject != null && itemObject.item_id.equals("shortcut")) {
					Toast.makeText(ScanActivity.this, R.string.activity_tips, 0).show();
				}
			}
		});
	}

	class SmListViewAdapter extends BaseAdapter {
		ItemObject itemObject = new ItemObject();

		/**
		 * Fills six icon slots, so slidmenu_listitem_sz must be at least six. The sm_item_txs
		 * array needs at least slidmenu_listitem_sz entries for getItem.
		 */
		public SmListViewAdapter() {
			item_icons[0] = R.drawable.setting;
			item_icons[1] = R.drawable.activity;
			item_icons[2] = R.drawable.task;
			item_icons[3] = R.drawable.shop;
			item_icons[4] = R.drawable.rank;
			item_icons[5] = R.drawable.game;
			item_txs = getResources().getStringArray(R.array.sm_item_txs);
		}

		@Override
		public int getCount() {
			return MOContext.slidmenu_listitem_sz;
		}

		@Override
		public Object getItem(int position) {
			// One shared ItemObject is overwritten on every call, so a returned item is valid only
			// until the next getItem. Each entry is "text:id": "a:b" gives text "a" and id "b".
			itemObject.item_icon = item_icons[position];
			itemObject.item_tx = item_txs[position].split(":")[0];
			itemObject.item_id = item_txs[position].split(":")[1];
			return itemObject;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates a row only when there is no recycled view, caching its two child views in a
			// Holder tag for reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.sm_list_item, null);
				holder = new Holder();
				holder.icon = (ImageView) convertView.findViewById(R.id.sm_list_item_icon_img);
				holder.tx = (TextView) convertView.findViewById(R.id.sm_list_item_tx);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ItemObject itemObject = (ItemObject) getItem(position);
			holder.icon.setImageResource(itemObject.item_icon);
			holder.tx.setText(itemObject.item_tx);
			return convertView;
		}

		class Holder {
			ImageView icon;
			TextView tx;
		}

		int[] item_icons = new int[MOContext.slidmenu_listitem_sz];
		String[] item_txs;

	}

	class ItemObject {
		public int item_icon;
		public String item_id;
		public String item_tx;
	}

	/**
	 * Opens MainActivity with Capture_result true and finishes this activity with the slide
	 * animation.
	 */
	private void gotMain() {
		Intent intent = new Intent(ScanActivity.this, MainActivity.class);
		intent.putExtra("Capture_result", true);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.a_to_b_of_in_1, R.anim.a_to_b_of_out_1);
	}

	/**
	 * Waits about one second off the main thread, then decides on the main thread how the launch
	 * continues.
	 */
	class InitTask extends AsyncTask {
		@Override
		protected void onPostExecute(Object result) {

			// Online, activation is always attempted. Offline, a device where isActdZero holds
			// goes straight to MainActivity. Any other device goes through checkNetVerify, which
			// shows the network settings dialog.
			if (NetworkUtils.isNetworkConnected(ScanActivity.this)) {
				checkNetVerify();
			} else {
				if (ShortCutUtils.isActdZero(ScanActivity.this)) {
					gotMain();
				} else {
					checkNetVerify();
				}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Type 0 step. With no network it offers the settings dialog and shows the scan view.
	 * Otherwise it sends IMEI and model, plus the channel serial when available, to the activation
	 * request.
	 */
	private void checkNetVerify() {
		if (!NetworkUtils.isNetworkConnected(ScanActivity.this)) {
			NetworkUtils.showNetworkSettingsDialog(ScanActivity.this);
			updateUi(mode, status_normal);
		} else {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("imei", MoApplication.getInstance().getIMEI());
			paramsMap.put("model", MoApplication.getInstance().getModel());
			// The serial is added only when isActdZero is false and the stored serial is
			// non-empty.
			if (!ShortCutUtils.isActdZero(getApplicationContext())) {
				String serial = ShortCutUtils.getChannelSerial(getApplicationContext());
				if (!TextUtils.isEmpty(serial)) {
					paramsMap.put("serial", serial);
				}
			}
			JsonObjectRequest req = VolleyRequestQueue.activateSerial(paramsMap, new resposeListener(0), new resposeListenererr(0));
			VolleyManager.getInstance(this).addToRequestQueue(req);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_look:

			gotMain();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		XGPushManager.onActivityStarted(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Error routing by request type. An activation failure behaves like a non-200 reply, a point
	 * config failure continues to the version check, and a version check failure opens
	 * MainActivity.
	 */
	private class resposeListenererr implements Response.ErrorListener {
		int type;

		public resposeListenererr(int ptype) {
			type = ptype;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (type == 0) {
				if (mProgressDialogUtil != null) {
					mProgressDialogUtil.cancel();
				}
				if (ShortCutUtils.isActdZero(getApplicationContext())) {
					checkUpdate_version();
				} else {
					updateUi(mode, status_normal);

				}
			} else if (type == 1) {
				checkUpdate_version();
			}else if(type==2){
				gotMain();
			}

		}
	}

	/**
	 * Routes each successful reply to its handler by request type, which moves the launch sequence
	 * forward.
	 */
	private class resposeListener implements Response.Listener<JSONObject> {
		int type;

		public resposeListener(int ptype) {
			type = ptype;
		}

		@Override
		public void onResponse(JSONObject response) {
			if (type == 0) {
				oncompleteActive(response);
			}else if(type==1){
				oncompleteGetPoint(response);
			}else if(type==2){
				// Model Y-518 ignores the version reply and goes straight to MainActivity.
				if(MoApplication.getInstance().getModel().equals("Y-518")){
					gotMain();
				}else{
					oncompletecheckversion(response);
				}

			}

		}
	}
	/**
	 * The listed brand and models skip the version request and go straight to MainActivity. LEX720
	 * is matched case-insensitively.
	 */
	public void checkUpdate_version() {
		if (MoApplication.getInstance().getBrand().equals("ZUK")
				|| MoApplication.getInstance().getModel().equals("KOOMII-FOT9")
				|| MoApplication.getInstance().getModel().equals("LL-U5")
				|| MoApplication.getInstance().getModel().toUpperCase().equals("LEX720")
				|| MoApplication.getInstance().getModel().equals("Y-518")) {
			gotMain();
		}else{
			Map<String, Object> paramsMap = new HashMap<>();
			JsonObjectRequest req = VolleyRequestQueue.checkVersion(paramsMap, new resposeListener(2), new resposeListenererr(2));
			VolleyManager.getInstance(this).addToRequestQueue(req);
		}
	}
	/**
	 * Unregisters the update receiver; unregisterReceiver throws if the receiver is not
	 * registered.
	 */
	public void stopReceiver() {
		unregisterReceiver(mUpdateBroadcast);
	}
	/**
	 * Click handler for the version dialog. The left button dismisses the dialog and continues to
	 * MainActivity. The right button dismisses it and starts the download.
	 */
	private class versionDialogClick implements View.OnClickListener{
		String url;
		CheckVersionResult result;
		public versionDialogClick(String url, CheckVersionResult reuslut){
			this.url=url;
			result=reuslut;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case  R.id.btn_left:
					if (versionDialog != null) {
						versionDialog.dismiss();
					}
					// Marks the close as a button click, so the dismiss listener does not also
					// call gotMain.
					isClick=true;
					gotMain();
					break;
				case R.id.btn_right:
					if (versionDialog != null) {
						versionDialog.dismiss();
					}
					isClick=true;
					// Passing this activity as the callback means a cancelled download reaches
					// onCancelDown and then MainActivity.
					UpdateManager um = new UpdateManager(ScanActivity.this);
					HashMap<String, String> mparam = new HashMap<>();
					mparam.put("version", result.getVersion());
					mparam.put("url", result.getUrl());
					mparam.put("name", result.name);
					mparam.put("description", result.getDescription());
					um.down(mparam, ScanActivity.this);

					break;
				default:
					break;
			}


		}
	}
}
