/*
 * Shows and stores the red-packet reminder settings: an on/off reminder switch and a three-way
 * choice between all sources, the "wechat_toggle" option and the "qq_toggle" option. initData
 * reads the saved preferences through SpUtils, sets the toggle images to match, and writes back
 * normalized values. initListeners fetches the AudioManager. afterInit routes row clicks to
 * onClick. onClick flips or selects a setting, updating the image and the preference together, so
 * the screen and the stored values stay in step.
 */
package com.veltaria.mo.activity;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.utils.SpUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 抢红包设置界面
 */
public class RedPackageSettingActivity extends BaseActivity {
	/**
	 * Shows the reminder state held under "red_remind": red_open when it is 1 (on), button_blue
	 * when it is 2 (off).
	 */
	private ImageView remindToggle;
	private View remindLayout;
	private RelativeLayout allLayout;
	private RelativeLayout wechatLayout;
	private RelativeLayout qqLayout;
	/**
	 * These three images form a radio group: exactly one shows float_radio_pressed, matching the
	 * two boolean preferences (both false means "all").
	 */
	private ImageView allToggle;
	private ImageView wechatToggle;
	private ImageView qqToggle;

	/**
	 * Set in initListeners and read only in onClick, to check the ring volume when the reminder is
	 * switched back on.
	 */
	private AudioManager audioManager;

	@Override
	protected void initData() {
		addContentView(R.layout.activity_redpage_setting);
		setTitle2("红包提醒设置");
		remindToggle = (ImageView) findViewById(R.id.remind_toggle);
		remindLayout = findViewById(R.id.rl_remind);
		allLayout = (RelativeLayout) findViewById(R.id.rl_red_all);
		wechatLayout = (RelativeLayout) findViewById(R.id.rl_red_wechat);
		qqLayout = (RelativeLayout) findViewById(R.id.rl_red_qq);

		allToggle = (ImageView) findViewById(R.id.iv_toggle_all);
		wechatToggle = (ImageView) findViewById(R.id.iv_toggle_wechat);
		qqToggle = (ImageView) findViewById(R.id.iv_toggle_qq);

		// an unset value (-1) is treated and stored as 1
		int status = (Integer) SpUtils.getPref(this, "red_remind", -1);
		// Any stored value other than -1, 1 or 2 matches no case, so the image keeps its layout
		// default and nothing is written.
		switch (status) {
		case -1:
		case 1:
			remindToggle.setImageResource(R.drawable.red_open);
			SpUtils.putPref(this, "red_remind", 1);
			break;
		case 2:
			remindToggle.setImageResource(R.drawable.button_blue);
			break;
		}

		// Both keys default to false, so a fresh install selects "all". If both were stored as
		// true, the wechat branch wins and rewrites qq_toggle to false, leaving only one option
		// selected.
		boolean wechat = (Boolean) SpUtils.getPref(this, "wechat_toggle", false);
		boolean qq = (Boolean) SpUtils.getPref(this, "qq_toggle", false);
		if (wechat) {
			allToggle.setImageResource(R.drawable.float_radio_normal);
			wechatToggle.setImageResource(R.drawable.float_radio_pressed);
			qqToggle.setImageResource(R.drawable.float_radio_normal);
			SpUtils.putPref(this, "wechat_toggle", true);
			SpUtils.putPref(this, "qq_toggle", false);
		} else if (qq) {
			allToggle.setImageResource(R.drawable.float_radio_normal);
			wechatToggle.setImageResource(R.drawable.float_radio_normal);
			qqToggle.setImageResource(R.drawable.float_radio_pressed);
			SpUtils.putPref(this, "wechat_toggle", false);
			SpUtils.putPref(this, "qq_toggle", true);
		} else {
			allToggle.setImageResource(R.drawable.float_radio_pressed);
			wechatToggle.setImageResource(R.drawable.float_radio_normal);
			qqToggle.setImageResource(R.drawable.float_radio_normal);
			SpUtils.putPref(this, "wechat_toggle", false);
			SpUtils.putPref(this, "qq_toggle", false);
		}
	}

	@Override
	protected void initListeners() {
		// onClick dereferences this field, so it must be set before any reminder row click is
		// handled.
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected void afterInit() {
		// The activity itself is the listener, and onClick tells the four rows apart by view id.
		remindLayout.setOnClickListener(this);
		allLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.rl_remind:
			// Flips between 1 and 2. After initData runs, the value is normally one of these,
			// because initData rewrites -1 as 1. Any other value makes the click do nothing.
			int status = (Integer) SpUtils.getPref(this, "red_remind", -1);
			if (status == 1) {
				remindToggle.setImageResource(R.drawable.button_blue);
				SpUtils.putPref(this, "red_remind", 2);
			} else if (status == 2) {
				remindToggle.setImageResource(R.drawable.red_open);
				SpUtils.putPref(this, "red_remind", 1);
				audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
				// The hint shows only when re-enabling and the ring volume is 3 or less.
				if (audioManager.getStreamVolume(AudioManager.STREAM_RING) <= 3) {
					Toast toast = Toast.makeText(this, "当前音量太小，调大后提醒效果更佳", Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			}
			break;
		// Each selection branch sets one pressed image and writes both keys, so initData later
		// restores the same choice.
		case R.id.rl_red_all:
			allToggle.setImageResource(R.drawable.float_radio_pressed);
			wechatToggle.setImageResource(R.drawable.float_radio_normal);
			qqToggle.setImageResource(R.drawable.float_radio_normal);
			SpUtils.putPref(this, "wechat_toggle", false);
			SpUtils.putPref(this, "qq_toggle", false);
			break;
		case R.id.rl_red_wechat:
			allToggle.setImageResource(R.drawable.float_radio_normal);
			wechatToggle.setImageResource(R.drawable.float_radio_pressed);
			qqToggle.setImageResource(R.drawable.float_radio_normal);
			SpUtils.putPref(this, "wechat_toggle", true);
			SpUtils.putPref(this, "qq_toggle", false);
			break;
		case R.id.rl_red_qq:
			allToggle.setImageResource(R.drawable.float_radio_normal);
			wechatToggle.setImageResource(R.drawable.float_radio_normal);
			qqToggle.setImageResource(R.drawable.float_radio_pressed);
			SpUtils.putPref(this, "wechat_toggle", false);
			SpUtils.putPref(this, "qq_toggle", true);
			break;
		}
	}
}
