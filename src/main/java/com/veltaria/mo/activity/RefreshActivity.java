/*
 * Shows a full-screen X5WebView that opens a fixed start page and can show the page title in a
 * TextView. Three buttons reload the page, go back and return to the start page. onCreate assigns
 * the webView field before bindButtons runs, and the click listeners read that field when they are
 * tapped.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.view.MywebView.X5WebView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RefreshActivity extends Activity {

	X5WebView webView;
	TextView titleView;

	/**
	 * The listeners are anonymous inner classes, so each one reads the activity's webView field at
	 * click time rather than holding a copy of it.
	 */
	private void bindButtons() {
		((Button) this.findViewById(R.id.bt_filechooser_flush)).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				webView.reload();
			}
		});

		((Button) this.findViewById(R.id.bt_filechooser_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				webView.goBack();
			}

		});

		((Button) this.findViewById(R.id.bt_filechooser_home)).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// This is the same start address that onCreate loads, so a change to the start
				// page must be made in both places.
				webView.loadUrl("http://app.html5.qq.com/navi/index");
			}

		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_layout);
		webView = (X5WebView) findViewById(R.id.web_filechooser);

		titleView = (TextView) findViewById(R.id.refreshText);
		// The title view is passed in before the first load, so it is already attached when that
		// page arrives.
		webView.setTitle(titleView);

		webView.loadUrl("http://app.html5.qq.com/navi/index");
		bindButtons();
	}

}
