/*
 * Shows the about screen: version text, phone, WeChat and update rows, plus a hidden developer
 * row. Tapping the version text repeatedly unlocks the developer row, whose tap toggles the static
 * MOContext.debug_widow flag and starts FloatWindowService. The update row sends a Volley version
 * request; responseListener compares the returned version code with the installed one and shows
 * CheckVersionDialog, whose right button hands the release details to AppUpdater.
 */
package com.veltaria.mo.suiping;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.MOContext;
import com.veltaria.mo.R;
import com.veltaria.mo.results.CheckVersionResult;
import com.veltaria.mo.utils.AppUpdater;
import com.veltaria.mo.volley.VolleyManager;
import com.veltaria.mo.volley.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * FileName:AboutActivity.java
 * 
 * @Description:关于我们
 */
public class AboutActivity extends BaseActivity implements OnClickListener,AppUpdater.UpdateCallback {

	private TextView tvIcon;
	private RelativeLayout rlTel, rlWeixin, rlVersion;// 电话，微信，检测更新

	private ImageView imgCheck;// 单选框
	private RelativeLayout rlDeveloper;// 开发者模式

	private CheckVersionDialog versionDialog;

	/**
	 * Counts taps on the version text while developer mode is off; it lives only as long as this
	 * activity, so leaving the screen starts the count over.
	 */
	private int count = 0;// 点击版本号的次数，达到后开启开发者模式
	Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject mJSONObject) {
			CheckVersionResult checkVersionResult = new CheckVersionResult();
			checkVersionResult.parseJsonObject(mJSONObject);
			int code = checkVersionResult.getReturnCode();
			switch (code) {
			// Only code 200 counts as success; any other code, including -1 from an unreadable
			// envelope, shows the server message.
			case 200:
				// version_code arrives as a string and is parsed as an integer; only a value
				// strictly greater than the installed code offers the update.
				int new_code = Integer.parseInt(checkVersionResult.getVersion_code());
				Log.e("newcode", new_code + "");
				int old_code = MoApplication.getInstance().getVersionCode();
				if (new_code > old_code) {
					// show() must come first: the dialog finds its views in onCreate, which runs
					// on the first show, so setData before it would reach unset views.
					versionDialog.show();
					// Both buttons get a versionDialogClick, which tells them apart by view id.
					versionDialog.setData(getResources().getString(R.string.update_title) + checkVersionResult.name,
							 checkVersionResult.getDescription(), getResources().getString(R.string.update_cancel), getResources().getString(R.string.update_now),
							new versionDialogClick(checkVersionResult.getUrl(), checkVersionResult),
							new versionDialogClick(checkVersionResult.getUrl(), checkVersionResult));
				} else {
					MoApplication.getInstance().ShowToast(R.string.update_no);
				}
				break;

			default:
				Toast.makeText(AboutActivity.this, checkVersionResult.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	ErrorListener responseErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError mVolleyError) {
			MoApplication.getInstance().ShowToast(R.string.service_err);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_about);
		init();
	}

	private void init() {
		versionDialog = new CheckVersionDialog(this);
		setTopTitle(R.string.insurance_setting_about);
		tvIcon = (TextView) findViewById(R.id.tv_icon);
		rlTel = (RelativeLayout) findViewById(R.id.rl_tel);
		rlWeixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		rlVersion = (RelativeLayout) findViewById(R.id.rl_version);
		rlVersion.setOnClickListener(this);
		rlTel.setOnClickListener(this);
		rlWeixin.setOnClickListener(this);
		tvIcon.setText("Version:" + MoApplication.getInstance().getVersionName());
		imgCheck = (ImageView) findViewById(R.id.img_developer);
		rlDeveloper = (RelativeLayout) findViewById(R.id.rl_developer);
		rlDeveloper.setOnClickListener(this);
		tvIcon.setOnClickListener(this);
		// 默认不开发者模式
		rlDeveloper.setVisibility(View.GONE);
		// A stored developer flag of 1 reveals the row on every later visit.
		if (MoApplication.getInstance().getDeveloper() == 1) {
			rlDeveloper.setVisibility(View.VISIBLE);
		}
		// The radio image mirrors the static debug_widow flag, which outlives this activity.
		if (MOContext.debug_widow) {
			imgCheck.setImageResource(R.drawable.radio_blue_h);
		} else {
			imgCheck.setImageResource(R.drawable.radio_blue);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_icon:
			// Taps are ignored once the developer flag is set.
			if (MoApplication.getInstance().getDeveloper() == 0) {
				// Worked trace: taps one to three only count; taps four to ten toast 6 down to 0
				// steps left; the eleventh tap, with count at 10, reveals the row and stores the
				// flag.
				if (count < 10) {
					count++;
					if (count > 3) {
						MoApplication.getInstance().ShowToast("还有" + (10 - count) + "步开启红点选择模式");
					}
				} else {
					rlDeveloper.setVisibility(View.VISIBLE);
					MoApplication.getInstance().setDeveloper(1);
				}
			}
			break;
		case R.id.rl_version:
			checkUpade();
			break;
		case R.id.rl_tel:
			callPhone(R.string.app_tel);
			break;
		case R.id.rl_weixin:
			copy(getResources().getString(R.string.app_weixin), getApplicationContext());
			MoApplication.getInstance().ShowToast(R.string.app_weixin_copy_sucess);
			break;
		case R.id.rl_developer:
			// Each tap flips the flag and swaps the image, and the service is started whether the
			// flag turns on or off.
			if (MOContext.debug_widow) {
				MOContext.debug_widow = false;
				imgCheck.setImageResource(R.drawable.radio_blue);
			} else {
				MOContext.debug_widow = true;
				imgCheck.setImageResource(R.drawable.radio_blue_h);
			}
			// 启动悬浮窗服务
			Intent serviceIntent = new Intent(this, FloatWindowService.class);
			startService(serviceIntent);
			break;
		}
	}

	/**
	 * 检测更新
	 */
	private void checkUpade() {
		MoApplication.getInstance().ShowToast(R.string.update_nowing);
		// The request carries an empty parameter map; the answer arrives on responseListener or
		// responseErrorListener.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		JsonObjectRequest req = VolleyRequestQueue.checkVersion(paramsMap, responseListener, responseErrorListener);
		VolleyManager.getInstance(this).addToRequestQueue(req);
	}

	/**
	 * Handles both dialog buttons: the left one only dismisses, the right one dismisses and starts
	 * AppUpdater with the stored result's version, url, name and description.
	 */
	private class versionDialogClick implements OnClickListener {
		String url;
		CheckVersionResult result;

		public versionDialogClick(String url, CheckVersionResult reuslut) {
			this.url = url;
			result = reuslut;

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				if (versionDialog != null)
					versionDialog.dismiss();
				break;
			case R.id.btn_right:
				if (versionDialog != null)
					versionDialog.dismiss();
				AppUpdater manager = new AppUpdater(AboutActivity.this);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("version", result.getVersion());
				map.put("url", result.getUrl());
				map.put("name", result.name);
				map.put("description", result.getDescription());
				// The activity is passed as the UpdateCallback, so a cancelled update lands in the
				// empty onCancelled.
				manager.startUpdate(map, AboutActivity.this);
				break;
			}
		}
	}

	@Override
	public void onCancelled() {
		
		
	}
}
