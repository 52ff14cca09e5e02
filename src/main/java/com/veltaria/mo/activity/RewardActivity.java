/*
 * Builds the "自动抢红包" screen with three amount buttons (168, 88 and 8). initData inflates the
 * layout and looks up the buttons, and afterInit registers the activity as their click listener.
 * Clicks pass through VdsAgent.onClick, and the switch has no cases, so nothing else follows.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RewardActivity extends BaseActivity {

	private Button button168, button88, button8;

	String title = "";

	@Override
	protected void initData() {
		setTitle2("自动抢红包");
		addContentView(R.layout.activity_reward);
		button168 = (Button) this.findViewById(R.id.btn_168);
		button88 = (Button) this.findViewById(R.id.btn_88);
		button8 = (Button) this.findViewById(R.id.btn_8);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void afterInit() {
		// All three buttons share this activity as their listener, so any handling is done by id
		// inside onClick.
		button168.setOnClickListener(this);
		button88.setOnClickListener(this);
		button8.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {

		}
	}
}
