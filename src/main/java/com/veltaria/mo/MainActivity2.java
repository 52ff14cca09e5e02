/*
 * Lets the user choose what one position, picked by the "key_pos" extra, opens for each of three
 * invoke types: 0, 1 and 2, set by the double_click, single_click and long_click views. Targets
 * come from a fixed grid of built-in shortcut items and from a ViewPager of launcher activities.
 * The launcher activities are queried and sorted on a background thread once the pager is first
 * laid out, then split into pages on the main thread by a Handler. A pick is written to
 * DataBaseAdapter keyed by position and invoke type, re-read into mSk_sct, mDk_sct or mLk_sct, and
 * updateUi redraws the marks and scrolls to the page from getVpi. A guide overlay follows the step
 * held by MoApplication, onClick and a broadcast receiver.
 */
package com.veltaria.mo;

import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.base.MoApplication;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltaria.mo.DB.DbManager;
import com.veltaria.mo.dto.PointDTO;
import com.veltaria.mo.dto.TemplateDTO;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity2 extends Activity implements View.OnClickListener {

	/**
	 * Reads and writes the chosen targets, one row per (position, invoke type) pair; created in
	 * onCreate before the first updateShortCutinfos call, which needs it.
	 */
	private DataBaseAdapter mDataBaseAdapter;
	private ImageView imgGuideLArrow, imgGuideRArrow;
	/**
	 * Settings key that stores the current invoke type for this position; chosen once in onCreate
	 * from mCurrentPosition and used by every read and write of the invoke type afterwards.
	 */
	private String invoke_setting;

	private TextView double_click_bt;
	private View single_click_bt;
	private View long_click_bt;
	private View ss1, ss2;
	private ImageView single_click_underline;
	private ImageView double_click_underline;
	private ImageView long_click_underline;

	private GridView mShortCuts;
	private ShortCutGridAdapter mShortcutAdapter;

	private ImageView imgGuideL, imgGuideR;
	private TextView tvGuideInfo, tvJump;
	private RelativeLayout rlGuide, rlClose;
	private float density;
	// == variable definition ===
	private PackageManager mPackageManager;
	private LayoutInflater mInflater;
	// == scrollview sub items about 4 to 1 page ===
	private ViewPager mAppViewPager;

	/**
	 * Columns assumed per app page when GetAppPageSize turns a row count into an item count;
	 * getPageView also sets 4 columns on each page grid.
	 */
	private int COLUMN_NUM = 4;
	/**
	 * Icon edge in pixels, raised by initIcon on larger screens; it sizes app icons and, plus 100,
	 * gives the row height used for paging.
	 */
	private int ICON_WIDTH = 96;
	private List<View> mGridViewList;
	private ViewGroup mImageCircleViewGroup;
	// == iamge icon scrollview sub items about 4 to 1 page ==
	private List<ImageView> mImageCircleViews;
	private AppPageAdapter mAppPageAdapter;
	private PopupWindows mListPopupWindows;
	private TextView fake_bar_title;
	/**
	 * Cached rows for invoke types 1, 0 and 2 of mCurrentPosition; both grid adapters compare
	 * items against them to show the selection mark, so they must be reloaded through
	 * updateShortCutinfos after any write.
	 */
	ShortPackageInfo mSk_sct, mDk_sct, mLk_sct;

	List<ResolveInfo> launcherInfos;

	String[] list;

	private List<Button> mShortIconsViews;
	private List<Button> mWebSiteIconViews;
	private Button menuButton;
	int screenHeight;
	int screenWidth;
	Boolean hasMeasured = false;
	private String TAG = "MainActivity";

	private DisplayMetrics mDisplayMetrics;
	View top_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity2);
		// The template index must be set before getData, which uses it to pick a template.
		MOContext.currentTemplate = PreferenceManager.getDefaultSharedPreferences(this).getInt("curtmp", 0);

		final Button startFloatWindow = (Button) findViewById(R.id.start_float_window);
		getData();
		startFloatWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				Intent intent = new Intent(MainActivity2.this, FloatWindowService.class);
				startService(intent);
				finish();
			}

		});

		// Display metrics are read before initIcon and getCircleImage, which both size things from
		// widthPixels and heightPixels.
		Display display = this.getWindowManager().getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		density = mDisplayMetrics.density;
		initView();
		initIcon();

		mDataBaseAdapter = new DataBaseAdapter(this);
		mPackageManager = getPackageManager();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only registers the pager listeners; the app pages are built later, when the pager first
		// reaches pre-draw.
		initControl();

		// A missing extra leaves -1, which makes the pick handlers return early and getVpi use the
		// "r_" keys.
		mCurrentPosition = getIntent().getIntExtra("key_pos", -1);
		// Passing -1 loads all three cached rows and shows no toast.
		updateShortCutinfos(-1);

		single_click_bt = findViewById(R.id.single_click);
		double_click_bt = ((TextView) findViewById(R.id.double_click));
		long_click_bt = findViewById(R.id.long_click);
		ss1 = findViewById(R.id.ss1);
		ss2 = findViewById(R.id.ss2);
		// Positions 0, 1 and 2 get their own keys; any other value, including the -1 default, uses
		// "r_4_invoke".
		if (mCurrentPosition == 0)
			invoke_setting = "l_invoke";
		else if (mCurrentPosition == 1)
			invoke_setting = "r_invoke";
		else if (mCurrentPosition == 2)
			invoke_setting = "l_3_invoke";
		else
			invoke_setting = "r_4_invoke";
		final String title = getIntent().getStringExtra("title");
		isguide = getIntent().getBooleanExtra("isguide", false);
		// Created here so updateUi at the end of onCreate can loop over it while it is still
		// empty; getPageView fills it once pages exist.
		mAppGridViewAdapters = new SparseArray<GridViewAdapter>();

		top_bar = findViewById(R.id.fake_bar);
		mShortCuts = (GridView) findViewById(R.id.shortcut_grid);
		mShortCuts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// With a non-zero debug level only the first two items are shown, so any later
				// position is ignored.
				if (MOContext.getDebug_level() != 0 && position >= 2)
					return;

				// Items 0 and 1 are also recorded through DbManager.setfunc with the position
				// counted from 1; this runs before the checks below, so it happens even when
				// nothing is saved.
				if (position == 0) {
					DbManager.setfunc("camera", mCurrentPosition + 1);
				} else if (position == 1) {
					DbManager.setfunc("record", mCurrentPosition + 1);
				}

				// Nothing is saved until both a position and a non-negative invoke type are known.
				int it = MOContext.getSetting(MainActivity2.this, invoke_setting);
				if (mCurrentPosition < 0 || it < 0)
					return;
				// The stored package and class names are the synthetic ones built in
				// ShortCutGridAdapter, which lets the same table hold built-in items and real
				// apps.
				ShortCutItem item = (ShortCutItem) parent.getAdapter().getItem(position);
				ShortPackageInfo packageInfo = new ShortPackageInfo();
				packageInfo.setPackageName(item.pack_name);
				packageInfo.setPosition(mCurrentPosition);
				packageInfo.setClassName(item.class_name);
				packageInfo.setState(0);
				packageInfo.setInvoke_type(it);
				// Inserts on the first pick for this pair and updates after that, so each pair
				// keeps a single row.
				if (mDataBaseAdapter.getShortPackageInfoByPositionNInvokeType(mCurrentPosition, it) == null) {
					// == insert database ==
					mDataBaseAdapter.insertShortPackageInfo(packageInfo);
				} else {
					mDataBaseAdapter.updatePackageInfo(packageInfo);
				}
				// A built-in item lies on no app page, so the saved page index for this invoke
				// type is reset to 0; the key prefix is "l_" for position 0 and "r_" for any
				// other.
				switch (it) {
				case 0:
					MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_dk_vPi" : "r_dk_vpi", 0);
					break;
				case 1:
					MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_sk_vpi" : "r_sk_vpi", 0);
					break;
				case 2:
					MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_lk_vpi" : "r_lk_vpi", 0);
					break;
				}
				// == refresh panel and setting ==
				updateShortCutinfos(it);
				// The row was just written, so the cache is reloaded for this invoke type only
				// before the marks are redrawn.
				updateUi(it);
			}
		});
		mShortcutAdapter = new ShortCutGridAdapter();
		mShortCuts.setAdapter(mShortcutAdapter);
		mShortCuts.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Debug mode shows the two remaining items side by side.
		if (MOContext.getDebug_level() != 0)
			mShortCuts.setNumColumns(2);

		ImageView backBt = (ImageView) findViewById(R.id.fake_bar_back_im);
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				finish();
			}
		});
		fake_bar_title = (TextView) findViewById(R.id.fake_bar_title);
		fake_bar_title.setText(title);
		single_click_underline = (ImageView) findViewById(R.id.single_click_underline);
		double_click_underline = (ImageView) findViewById(R.id.double_click_underline);
		long_click_underline = (ImageView) findViewById(R.id.long_click_underline);
		// In debug mode the single and long click views get no listener, and updateUi later hides
		// them.
		if (MOContext.getDebug_level() == 0) {
			single_click_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					MOContext.setSetting(MainActivity2.this, invoke_setting, 1);
					updateUi(1);
				}
			});
		}
		double_click_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				MOContext.setSetting(MainActivity2.this, invoke_setting, 0);
				updateUi(0);
			}
		});
		if (MOContext.getDebug_level() == 0) {
			long_click_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					MOContext.setSetting(MainActivity2.this, invoke_setting, 2);
					updateUi(2);
				}
			});
		}

		// Debug mode forces invoke type 0 into settings so every later read agrees with the only
		// button left.
		if (MOContext.getDebug_level() == 0)
			updateUi(MOContext.getSetting(this, invoke_setting));
		else {
			MOContext.setSetting(MainActivity2.this, invoke_setting, 0);
			updateUi(0);
		}
	}

	private ImageView img_more;

	/**
	 * Loads the points of the current template, used by setParams to place the guide arrows;
	 * pointDTOs stays null when isActdZero is false or no templates are returned.
	 */
	private void getData() {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		}
		if (ShortCutUtils.isActdZero(getApplicationContext())) {
			List<TemplateDTO> templateDTOs = ShortCutUtils.getActivateSerial(getApplicationContext())
					.getTemplateDTOs();
			if (templateDTOs != null) {
				// currentTemplate is used as a list index with no range check, so it must be below
				// the template count.
				TemplateDTO templateDTO = templateDTOs.get(MOContext.currentTemplate);
				this.pointDTOs = templateDTO.getPointDTOs();
			}
		}
	}

	List<PointDTO> pointDTOs;

	/**
	 * Places one guide arrow horizontally: from the template points when isActdZero holds,
	 * otherwise at fixed spots.
	 */
	private void setParams(boolean isLeft) {

		if (ShortCutUtils.isActdZero(getApplicationContext())) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			try {
				if (pointDTOs != null && pointDTOs.size() != 0 && pointDTOs.get(0) != null) {
					if (isLeft && pointDTOs.get(0) != null) {
						// The left arrow starts at the first point's dotA.x.
						params.leftMargin = pointDTOs.get(0).dotA.x;
						imgGuideLArrow.setLayoutParams(params);
					} else {
						// The right arrow is shifted left by the right_arrow drawable's width so
						// its right edge meets the second point: dotA.x of 900 and a width of 60
						// give a margin of 840. A list with one point throws here and the catch
						// leaves the arrow where it was.
						params.leftMargin = pointDTOs.get(1).dotA.x
								- getResources().getDrawable(R.drawable.right_arrow).getIntrinsicWidth();
						imgGuideRArrow.setLayoutParams(params);
					}
				}
			} catch (Exception e) {
			}
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (isLeft) {
				params.leftMargin = 0;
				imgGuideLArrow.setLayoutParams(params);
			} else {
				// Without template points the right arrow starts at half the display width, for
				// example 540 on a 1080-pixel screen.
				params.leftMargin = mWindowManager.getDefaultDisplay().getWidth() / 2;
				imgGuideRArrow.setLayoutParams(params);
			}
		}
	}

	MyReceiver mMyReceiver;

	private void startReceiver() {
		// Any earlier receiver is unregistered before being replaced, and only the latest one is
		// kept in mMyReceiver.
		if (mMyReceiver != null) {
			RemoverReceiver();
		}
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MainActivity2_Guide");
		registerReceiver(mMyReceiver, filter);
	}

	/**
	 * unregisterReceiver throws for a receiver that is not registered; the catch absorbs that,
	 * which matters because MyReceiver unregisters itself and onDestroy calls this again.
	 */
	private void RemoverReceiver() {
		try {
			if (mMyReceiver != null) {
				unregisterReceiver(mMyReceiver);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Shows one guide step. rlClose is hidden first, so only steps -1 and -2 can show it again; a
	 * status not handled by the switch leaves the guide as it was apart from rlClose.
	 */
	private void updateGuide(int status) {
		rlClose.setVisibility(View.GONE);
		switch (status) {
		// Left arrow step: closestatus 1 makes rl_close save guide step 2, and the receiver is
		// started to catch the broadcast that ends the guide.
		case -1:
			if (MoApplication.getInstance().isFormSetting())
				tvJump.setVisibility(View.VISIBLE);
			closestatus = 1;
			startReceiver();
			rlGuide.setVisibility(View.VISIBLE);
			imgGuideR.setVisibility(View.GONE);
			imgGuideL.setVisibility(View.GONE);
			setParams(true);
			imgGuideLArrow.setVisibility(View.VISIBLE);
			imgGuideRArrow.setVisibility(View.GONE);
			tvGuideInfo.setVisibility(View.VISIBLE);
			if (!ShortCutUtils.isActdZero(getApplicationContext()))
				rlClose.setVisibility(View.VISIBLE);
			else
				rlClose.setVisibility(View.GONE);
			break;
		// First step: only the left guide image is shown, and tapping it in onClick moves on to
		// step -1.
		case 0:
			if (MoApplication.getInstance().isFormSetting())
				tvJump.setVisibility(View.VISIBLE);
			rlGuide.setVisibility(View.VISIBLE);
			imgGuideR.setVisibility(View.GONE);
			imgGuideL.setVisibility(View.VISIBLE);
			imgGuideRArrow.setVisibility(View.GONE);
			imgGuideLArrow.setVisibility(View.GONE);
			tvGuideInfo.setVisibility(View.GONE);
			break;
		// Right arrow step, the mirror of -1: closestatus 2 makes rl_close save guide step 3.
		case -2:
			if (MoApplication.getInstance().isFormSetting())
				tvJump.setVisibility(View.VISIBLE);
			closestatus = 2;
			startReceiver();
			rlGuide.setVisibility(View.VISIBLE);
			imgGuideR.setVisibility(View.GONE);
			imgGuideL.setVisibility(View.GONE);
			imgGuideRArrow.setVisibility(View.VISIBLE);
			setParams(false);

			imgGuideLArrow.setVisibility(View.INVISIBLE);
			tvGuideInfo.setVisibility(View.VISIBLE);
			if (!ShortCutUtils.isActdZero(getApplicationContext()))
				rlClose.setVisibility(View.VISIBLE);
			else
				rlClose.setVisibility(View.GONE);
			break;
		// Steps 2 and 3 hide every part of the guide.
		case 2:
		case 3:
			tvJump.setVisibility(View.GONE);
			rlGuide.setVisibility(View.GONE);
			imgGuideR.setVisibility(View.GONE);
			imgGuideL.setVisibility(View.GONE);
			imgGuideRArrow.setVisibility(View.GONE);
			imgGuideLArrow.setVisibility(View.GONE);
			tvGuideInfo.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Taken from the "isguide" extra; when true, setFunc stores only the "isguide" preference and
	 * leaves the database untouched.
	 */
	boolean isguide;

	/**
	 * it < 0 reloads all three cached rows, and 0, 1 or 2 reloads only that one. Any value other
	 * than -1 also shows the success toast, so the onCreate call stays silent.
	 */
	public void updateShortCutinfos(int it) {
		if (it < 0 || it == 1)
			mSk_sct = mDataBaseAdapter.getShortPackageInfoByPositionNInvokeType(mCurrentPosition, 1);
		if (it < 0 || it == 0)
			mDk_sct = mDataBaseAdapter.getShortPackageInfoByPositionNInvokeType(mCurrentPosition, 0);
		if (it < 0 || it == 2)
			mLk_sct = mDataBaseAdapter.getShortPackageInfoByPositionNInvokeType(mCurrentPosition, 2);

		if (it != -1)
			MoApplication.getInstance().ShowToast(R.string.toast_set_sucess);
	}

	/**
	 * Underlines the chosen invoke type, then refreshes both grids so their marks follow the
	 * current type and cached rows; an invoke type outside 0–2 leaves the underlines as they were.
	 */
	public void updateUi(int invoke_type) {
		if (MOContext.getDebug_level() == 0) {
			switch (invoke_type) {
			case 0:
				single_click_underline.setImageResource(R.drawable.grey_underline);
				double_click_underline.setImageResource(R.drawable.bule_underline);
				long_click_underline.setImageResource(R.drawable.grey_underline);
				break;
			case 1:
				single_click_underline.setImageResource(R.drawable.bule_underline);
				double_click_underline.setImageResource(R.drawable.grey_underline);
				long_click_underline.setImageResource(R.drawable.grey_underline);
				break;
			case 2:
				single_click_underline.setImageResource(R.drawable.grey_underline);
				double_click_underline.setImageResource(R.drawable.grey_underline);
				long_click_underline.setImageResource(R.drawable.bule_underline);
				break;
			}
		} else {
			// Debug mode keeps only the double click view, hiding the other two and the views ss1
			// and ss2.
			single_click_bt.setVisibility(View.INVISIBLE);
			long_click_bt.setVisibility(View.INVISIBLE);
			ss1.setVisibility(View.INVISIBLE);
			ss2.setVisibility(View.INVISIBLE);
		}
		// Before the pages are built the adapter list is empty and the pager has no adapter, so
		// this call only refreshes the shortcut grid.
		mShortcutAdapter.notifyDataSetChanged();
		for (int i = 0; i < mAppGridViewAdapters.size(); i++) {
			GridViewAdapter adapter = mAppGridViewAdapters.get(i);
			adapter.notifyDataSetChanged();
		}
		// Scrolls to the page saved for the current invoke type, so the chosen app is in view.
		if (mAppViewPager != null)
			mAppViewPager.setCurrentItem(getVpi(), true);
	}

	public void initView() {

		tvGuideInfo = (TextView) findViewById(R.id.tv_info_popwindow);
		tvJump = (TextView) findViewById(R.id.tv_jump);
		tvJump.setVisibility(View.GONE);
		rlClose = (RelativeLayout) findViewById(R.id.rl_close);
		rlGuide = (RelativeLayout) findViewById(R.id.rl_guid);
		imgGuideR = (ImageView) findViewById(R.id.img_guide_r);
		imgGuideL = (ImageView) findViewById(R.id.img_guide_l);

		imgGuideLArrow = (ImageView) findViewById(R.id.img_guide_arrow_l);
		imgGuideRArrow = (ImageView) findViewById(R.id.img_guide_arrow_r);

		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		tvJump.setOnClickListener(this);
		rlGuide.setOnClickListener(this);
		imgGuideR.setOnClickListener(this);
		imgGuideL.setOnClickListener(this);
		imgGuideLArrow.setOnClickListener(this);
		imgGuideRArrow.setOnClickListener(this);
		rlClose.setOnClickListener(this);
		mAppViewPager = (ViewPager) findViewById(R.id.viewpager_app);
		mImageCircleViewGroup = (ViewGroup) findViewById(R.id.layout_circle_images);
	}

	/**
	 * Picks ICON_WIDTH by screen size; the second block runs after the first and overrides it.
	 * 720x1280 gives 96, 1080x1920 first gets 128 then 180, 1440x2560 gets 200, and smaller
	 * screens keep the default 96.
	 */
	private void initIcon() {
		if (mDisplayMetrics.widthPixels >= 720 && mDisplayMetrics.heightPixels >= 1280) {
			if (mDisplayMetrics.widthPixels >= 1080) {
				ICON_WIDTH = 128;
			} else {
				ICON_WIDTH = 96;
			}
		}

		if (mDisplayMetrics.widthPixels >= 1080 && mDisplayMetrics.heightPixels >= 1920) {
			if (mDisplayMetrics.widthPixels >= 1280) {
				ICON_WIDTH = 200;
			} else {
				ICON_WIDTH = 180;
			}
		}
	}

	private void initControl() {

		mImageCircleViews = new ArrayList<ImageView>();
		mGridViewList = new ArrayList<View>();
		// Keeps the page-indicator dots in step with the visible page.
		mAppViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("AppManagerActivity", "-------onPageScrollStateChanged");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.i("AppManagerActivity", "-------onPageScrolled");
			}

			@Override
			public void onPageSelected(int position) {

				// Positions above 2 are folded by the page count before picking a dot; a position
				// with no dot selects none, and the loop below marks every other dot unselected.
				if (position > 2) {
					position = position % mGridViewList.size();
				}
				if (position < mImageCircleViews.size()) {
					mImageCircleViews.get(position).setBackgroundResource(R.drawable.ico_pagelist_selected);
				}
				for (int i = 0; i < mImageCircleViews.size(); i++) {
					if (position != i) {

						mImageCircleViews.get(i).setBackgroundResource(R.drawable.ico_pagelist_noselect);

					}
				}
				Log.i("AppManagerActivity", "-------onPageSelected");
			}
		});
		// Building pages needs the pager's laid-out height, which is known by pre-draw; removing
		// the listener first makes setViewPager run only once.
		mAppViewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				mAppViewPager.getViewTreeObserver().removeOnPreDrawListener(this);
				setViewPager();

				return true;
			}
		});
	}

	/**
	 * Returns the saved page index for the current invoke type and side, using "l_" keys for
	 * position 0 and "r_" keys for any other; an invoke type outside 0–2 gives page 0.
	 */
	public int getVpi() {
		int vpi = 0;
		int it = MOContext.getSetting(this, invoke_setting);
		switch (it) {
		case 0:
			vpi = MOContext.getSetting(this, mCurrentPosition == 0 ? "l_dk_vPi" : "r_dk_vpi");
			break;
		case 1:
			vpi = MOContext.getSetting(this, mCurrentPosition == 0 ? "l_sk_vpi" : "r_sk_vpi");
			break;
		case 2:
			vpi = MOContext.getSetting(this, mCurrentPosition == 0 ? "l_lk_vpi" : "r_lk_vpi");
			break;
		}
		return vpi;
	}

	private void setViewPager() {
		getAllCanRunResoveInfos();
	}

	/**
	 * Runs on the main thread because the Handler is created with the activity; it receives the
	 * message sent once the background query is done and builds one grid page and one dot for each
	 * slice of launcherInfos.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int page_index = 0;
			// == package launch icon ==
			if (null != launcherInfos) {
				// A page size of 0 (a pager shorter than one row) is raised to 1 so the division
				// below cannot fail.
				int pageSize = GetAppPageSize(mAppViewPager.getHeight());
				if (pageSize == 0)
					pageSize = 1;
				// Page count rounded up: 45 apps at 20 per page give 44 / 20 + 1 = 3 pages
				// covering 0–20, 20–40 and 40–45. An empty list still gives one empty page, since
				// -1 / 20 is 0 in Java.
				int pageitem = (launcherInfos.size() - 1) / pageSize + 1;
				mImageCircleViewGroup.removeAllViews();
				mGridViewList.clear();
				for (int i = 0; i < pageitem; i++) {
					int from = i * pageSize;
					int to = (i + 1) * pageSize;
					if (to > launcherInfos.size()) {
						to = launcherInfos.size();
					}
					// == matrix icon then grid view ==
					mResoveInfoList.add(launcherInfos.subList(from, to));
					// Dot 0 starts selected; getCircleImage marks the others unselected.
					mImageCircleViews.add(getCircleImage(page_index));
					mImageCircleViewGroup.addView(mImageCircleViews.get(page_index));
					// == matrix icon subGridViews ==
					View view = getPageView(mResoveInfoList.get(page_index), page_index);
					mGridViewList.add(view);
					page_index = page_index + 1;
				}
			}
			// The adapter's page count comes from mResoveInfoList, while the page views come from
			// mGridViewList; both get one entry per slice in the loop above.
			mAppPageAdapter = new AppPageAdapter(mResoveInfoList);
			mAppViewPager.setAdapter(mAppPageAdapter);
			// Opens on the page where the current choice was made, then swaps the spinner for the
			// pager.
			int vpi = getVpi();
			mAppViewPager.setCurrentItem(vpi);
			pbLoading.setVisibility(View.GONE);
			mAppViewPager.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * The launcher query and sort run off the main thread; results go through the fields
	 * launcherInfos and mResoveInfoList, and the empty message to the handler does all the view
	 * work.
	 */
	private void getAllCanRunResoveInfos() {

		new Thread() {
			@Override
			public void run() {
				super.run();
				PackageManager packageManager = getPackageManager();
				// == get all launch app ==
				Intent intet = new Intent(Intent.ACTION_MAIN, null);
				intet.addCategory(Intent.CATEGORY_LAUNCHER);
				// == save app resolveinfos ==
				launcherInfos = packageManager.queryIntentActivities(intet, 0);
				Log.e("appsizeBeforesort", launcherInfos.size() + "");
				// == order by display name ==
				Collections.sort(launcherInfos, new ResolveInfo.DisplayNameComparator(packageManager));
				// A new list is made before posting, so the handler fills a fresh list of slices.
				mResoveInfoList = new ArrayList<List<ResolveInfo>>();
				Log.e("appsize", launcherInfos.size() + "");
				handler.obtainMessage().sendToTarget();
			}
		}.start();
	}

	// == matrix icon grid view ==
	private List<List<ResolveInfo>> mResoveInfoList;

	/**
	 * Turns the pager height into items per page. On screens with density below 2 the height is
	 * scaled to a density-2 equivalent: 900 px at 1.5 becomes 1200. Some device model names
	 * replace the height with fixed values; the rest keep the computed one.
	 */
	private int GetAppPageSize(int Height) {
		String model = android.os.Build.MODEL;
		Log.i(TAG, "ver:" + model);
		if (density < 2) {
			Height = (int) ((Height / density) * 2);
		}
		if (model.startsWith("H60")) {
			Height = 1080;
		}
		if (model.startsWith("2014501")) {
			Height = 880;
		} else if (model.startsWith("HUAWEI MT7")) {
			Height = 1080;
		} else if (model.startsWith("HUAWEI P6")) {
			Height = 880;
		} else if (model.startsWith("SM-N9108V")) {
			Height = 1280;
		} else if (model.contains("MX4 Pro")) {
			Height = 1280;
		} else if (model.contains("MX4")) {
			Height = 1080;
		} else if (model.contains("M045")) {
			Height = 880;
		} else if (model.contains("HUAWEI P7")) {
			Height = 1080;
		} else if (model.contains("Coolpad87")) {
			Height = 1280;
		} else if (model.startsWith("LG-D85")) {
			Height = 1280;
		} else if (model.contains("m1 note")) {
			Height = 1080;
		} else if (model.contains("LG-D857")) {
			Height = 1280;
		} else if (model.contains("NX505J")) {
			Height = 1280;
		} else if (model.contains("PE-UL00")) {
			Height = 1080;
		}
		// Rows that fit times 4 columns: 1500 px with ICON_WIDTH 180 gives 1500 / 280 = 5 rows, so
		// 20 items per page.
		return (Height / (ICON_WIDTH + 100)) * COLUMN_NUM;
	}

	/**
	 * Handles the guide views; every branch stores the next guide step in MoApplication before
	 * changing the overlay.
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);

		switch (v.getId()) {
		case R.id.img_guide_arrow_r:
			MoApplication.getInstance().setGuid(3);
			updateGuide(3);
			finish();
			break;

		case R.id.img_guide_arrow_l:
			MoApplication.getInstance().setGuid(2);
			updateGuide(3);
			finish();
			break;
		case R.id.tv_jump:
			MoApplication.getInstance().setGuid(3);
			updateGuide(3);
			break;
		// The right guide image saves built-in item 1 through setFunc, then moves to the right
		// arrow step.
		case R.id.img_guide_r:
			setFunc(1);
			MoApplication.getInstance().setGuid(3);
			updateGuide(-2);
			break;
		// The left guide image saves built-in item 0 through setFunc, then moves to the left arrow
		// step.
		case R.id.img_guide_l:
			setFunc(0);
			MoApplication.getInstance().setGuid(2);
			updateGuide(-1);
			break;
		// The step saved on close depends on which arrow step set closestatus: 1 saves 2, any
		// other value saves 3.
		case R.id.rl_close:
			if (closestatus == 1) {
				MoApplication.getInstance().setGuid(2);
				updateGuide(3);
				finish();
			} else {
				MoApplication.getInstance().setGuid(3);
				updateGuide(3);
				finish();
			}
			break;
		}
	}

	private void setFuncRec() {
		int it = MOContext.getSetting(MainActivity2.this, invoke_setting);
		ShortCutItem item = (ShortCutItem) mShortCuts.getAdapter().getItem(1);
		ShortPackageInfo packageInfo = new ShortPackageInfo();
		packageInfo.setPackageName(item.pack_name);
		packageInfo.setPosition(1);
		packageInfo.setClassName(item.class_name);
		packageInfo.setState(0);
		packageInfo.setInvoke_type(it);
		if (mDataBaseAdapter.getShortPackageInfoByPositionNInvokeType(1, it) == null) {
			// == insert database ==
			mDataBaseAdapter.insertShortPackageInfo(packageInfo);
		}
		switch (it) {
		case 0:
			MOContext.setSetting(MainActivity2.this, "r_dk_vpi", 0);
			break;
		case 1:
			MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_sk_vpi" : "r_sk_vpi", 0);
			break;
		case 2:
			MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_lk_vpi" : "r_lk_vpi", 0);
			break;
		}
	}

	/**
	 * Saves built-in item pos for the current position and invoke type, like the shortcut grid's
	 * click handler, but during the guide it only records the "isguide" preference.
	 */
	private void setFunc(int pos) {
		// Same debug-mode limit as the shortcut grid: only items 0 and 1 can be chosen.
		if (MOContext.getDebug_level() != 0 && pos >= 2)
			return;
		int it = MOContext.getSetting(MainActivity2.this, invoke_setting);
		if (mCurrentPosition < 0 || it < 0)
			return;
		ShortCutItem item = (ShortCutItem) mShortCuts.getAdapter().getItem(pos);
		ShortPackageInfo packageInfo = new ShortPackageInfo();
		packageInfo.setPackageName(item.pack_name);
		packageInfo.setPosition(mCurrentPosition);
		packageInfo.setClassName(item.class_name);
		packageInfo.setState(0);
		packageInfo.setInvoke_type(it);
		// Outside the guide this inserts or updates the row; during the guide the database is not
		// touched, and the preference records which case happened.
		if (mDataBaseAdapter.getShortPackageInfoByPositionNInvokeType(mCurrentPosition, it) == null) {
			// == insert database ==
			if (!isguide) {
				mDataBaseAdapter.insertShortPackageInfo(packageInfo);
				SpUtils.putBooleanPref(MainActivity2.this, "point", "isguide", false);
			} else
				SpUtils.putBooleanPref(MainActivity2.this, "point", "isguide", true);
		} else {
			if (!isguide) {
				mDataBaseAdapter.updatePackageInfo(packageInfo);
				SpUtils.putBooleanPref(MainActivity2.this, "point", "isguide", false);
			} else
				SpUtils.putBooleanPref(MainActivity2.this, "point", "isguide", true);
		}
		// Page index reset to 0 as for any built-in item, followed by the same reload and redraw
		// as the grid click.
		switch (it) {
		case 0:
			MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_dk_vPi" : "r_dk_vpi", 0);
			break;
		case 1:
			MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_sk_vpi" : "r_sk_vpi", 0);
			break;
		case 2:
			MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_lk_vpi" : "r_lk_vpi", 0);
			break;
		}
		// == refresh panel and setting ==
		updateShortCutinfos(it);
		updateUi(it);
	}

	/**
	 * Set by guide steps -1 and -2 and read by the rl_close click.
	 */
	int closestatus = 1;

	/**
	 * The receiver is released here in case the guide never finished it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RemoverReceiver();
	}

	/**
	 * Builds one page dot of 10x10 px, or 20x20 px on screens of at least 1080x1920.
	 */
	private ImageView getCircleImage(int index) {
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
		params.rightMargin = 5;
		if (mDisplayMetrics.widthPixels >= 1080 && mDisplayMetrics.heightPixels >= 1920) {
			params = new LinearLayout.LayoutParams(20, 20);
		}
		// The margin is set again because the larger params replace the object that first got it.
		params.rightMargin = 5;
		if (index != 0)
			imageView.setBackgroundResource(R.drawable.ico_pagelist_noselect);
		else {
			imageView.setBackgroundResource(R.drawable.ico_pagelist_selected);
		}
		imageView.setLayoutParams(params);
		return imageView;

	}

	/**
	 * Builds one app page as a 4-column grid over infos.
	 */
	public View getPageView(List<ResolveInfo> infos, int page_index) {
		GridView gridView = new GridView(this);
		gridView.setNumColumns(4);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setVerticalSpacing(10);
		GridViewAdapter adapter = new GridViewAdapter(infos);
		// Registered by page index so updateUi can refresh every page's marks.
		mAppGridViewAdapters.put(page_index, adapter);
		gridView.setAdapter(adapter);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The page index in the tag lets the click handler save which page holds the chosen app,
		// which getVpi reads back.
		gridView.setTag(page_index);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				VdsAgent.onItemClick(this, parent, view, index, id);
				// index is the position inside this page's slice, not in the full app list.
				ResolveInfo resolveInfo = infos.get(index);
				int it = MOContext.getSetting(MainActivity2.this, invoke_setting);
				// A prompt is shown and nothing is saved.
				if (mCurrentPosition < 0 || it < 0) {
					Toast toast = Toast.makeText(MainActivity2.this, getString(R.string.prompt_choose_short_icon),
							Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
					return;
				}
				// The app's label is recorded through DbManager.setfunc with the position counted
				// from 1, then the activity's package and class names are stored for the pair.
				String app_name = resolveInfo.loadLabel(mPackageManager).toString();
				DbManager.setfunc(app_name, mCurrentPosition + 1);
				ShortPackageInfo packageInfo = new ShortPackageInfo();
				packageInfo.setPackageName(resolveInfo.activityInfo.packageName);
				packageInfo.setPosition(mCurrentPosition);
				packageInfo.setClassName(resolveInfo.activityInfo.name);
				packageInfo.setState(0);
				packageInfo.setInvoke_type(it);
				if (mDataBaseAdapter.getShortPackageInfoByPositionNInvokeType(mCurrentPosition, it) == null) {
					// == insert database ==
					mDataBaseAdapter.insertShortPackageInfo(packageInfo);
				} else {
					mDataBaseAdapter.updatePackageInfo(packageInfo);
				}

				// The saved page index replaces the 0 that built-in picks store, so the pager
				// reopens here.
				Integer idx_page = (Integer) parent.getTag();
				switch (it) {
				case 0:
					MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_dk_vPi" : "r_dk_vpi",
							idx_page);
					break;
				case 1:
					MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_sk_vpi" : "r_sk_vpi",
							idx_page);
					break;
				case 2:
					MOContext.setSetting(MainActivity2.this, mCurrentPosition == 0 ? "l_lk_vpi" : "r_lk_vpi",
							idx_page);
					break;
				}
				// == refresh panel and setting ==
				updateShortCutinfos(it);
				updateUi(it);
			}
		});
		return gridView;
	}

	SparseArray<GridViewAdapter> mAppGridViewAdapters;

	/**
	 * Holds the views of one app cell so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public TextView textView;
		public ImageView selected_v;
	}

	// == app apdater ==
	private class GridViewAdapter extends BaseAdapter {

		/**
		 * One page's slice of launcherInfos; the adapter keeps the given list rather than a copy
		 * of it.
		 */
		private List<ResolveInfo> mInfos;

		public GridViewAdapter(List<ResolveInfo> infos) {
			mInfos = infos;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public ResolveInfo getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles cells through ViewHolder, then draws the icon at ICON_WIDTH square and the
		 * label from the package manager.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_appicon);
				viewHolder.imageView.setEnabled(false);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.text_apptitel);
				viewHolder.selected_v = (ImageView) convertView.findViewById(R.id.selected_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ResolveInfo resolveInfo = mInfos.get(position);
			// == GrideView items set ==
			viewHolder.imageView.setAdjustViewBounds(true);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(ICON_WIDTH, ICON_WIDTH));
			String label = resolveInfo.loadLabel(mPackageManager).toString();
			viewHolder.imageView.setImageDrawable(resolveInfo.loadIcon(mPackageManager));
			viewHolder.textView.setText(label);
			viewHolder.selected_v.setVisibility(View.GONE);
			// A cell is marked only when both package and class name match the cached row for the
			// current invoke type, so two launcher activities of one package are told apart.
			int it = MOContext.getSetting(MainActivity2.this, invoke_setting);
			switch (it) {
			case 0:
				if (null != mDk_sct && mDk_sct.getPackageName().equals(resolveInfo.activityInfo.packageName)
						&& mDk_sct.getClassName().equals(resolveInfo.activityInfo.name))
					viewHolder.selected_v.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (null != mSk_sct && mSk_sct.getPackageName().equals(resolveInfo.activityInfo.packageName)
						&& mSk_sct.getClassName().equals(resolveInfo.activityInfo.name))
					viewHolder.selected_v.setVisibility(View.VISIBLE);
				break;
			case 2:
				if (null != mLk_sct && mLk_sct.getPackageName().equals(resolveInfo.activityInfo.packageName)
						&& mLk_sct.getClassName().equals(resolveInfo.activityInfo.name))
					viewHolder.selected_v.setVisibility(View.VISIBLE);
				break;
			}
			return convertView;
		}
	}

	// == shortIcon handler ==
	// 搜索;
	// 录屏;
	// 闪光灯;
	// 清理;
	// 屏幕;
	// 锁屏;
	class ShortCutItem {
		/**
		 * One built-in target; pack_name and class_name are synthetic values built by
		 * ShortCutGridAdapter, not names of installed apps.
		 */
		String title;
		String pack_name;
		String class_name;
		int icon;
	}

	/**
	 * Shows the built-in shortcut items and marks the one chosen for the current invoke type.
	 */
	class ShortCutGridAdapter extends BaseAdapter {
		List<ShortCutItem> items;

		/**
		 * Builds the items from the string array; each entry must contain ':' and there can be at
		 * most MOContext.shortcut_item_sz entries, or the indexing below throws.
		 */
		public ShortCutGridAdapter() {
			int[] icons = new int[MOContext.shortcut_item_sz];
			int[] disabledIcons = new int[MOContext.shortcut_item_sz];

			icons[0] = R.drawable.search;
			icons[1] = R.drawable.record;
			icons[2] = R.drawable.light;
			icons[3] = R.drawable.clean;
			icons[4] = R.drawable.sceen;
			icons[5] = R.drawable.lock;

			disabledIcons[0] = R.drawable.search;
			disabledIcons[1] = R.drawable.record;
			disabledIcons[2] = R.drawable.light_disable;
			disabledIcons[3] = R.drawable.clean_disable;
			disabledIcons[4] = R.drawable.screen_disable;
			disabledIcons[5] = R.drawable.lock_disable;

			items = new ArrayList<ShortCutItem>();
			String[] txs = getResources().getStringArray(R.array.shortcut_item_txs);
			for (int i = 0; i < txs.length; i++) {
				// The text before ':' is the title, and the text after it makes the stored names
				// unique for each item.
				String[] tx = txs[i].split(":");
				ShortCutItem item = new ShortCutItem();
				item.title = tx[0];
				item.pack_name = "_I_think_none_will_use_this_packname__1024__:" + tx[1];
				item.class_name = "_I_think_none_will_use_this_classname__1024__:" + tx[1];
				// Debug mode uses the disabled icons; items 0 and 1 keep the same drawable in both
				// sets.
				if (MOContext.getDebug_level() == 0)
					item.icon = icons[i];
				else
					item.icon = disabledIcons[i];
				items.add(item);
			}
		}

		@Override
		public int getCount() {
			// Debug mode reports only two items, matching the click limit in onCreate and setFunc.
			return MOContext.getDebug_level() == 0 ? items.size() : 2;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class Holder {
			ImageView shortcut_icon;
			ImageView selected_icon;
			TextView shortcut_tx;
		}

		/**
		 * Recycles cells through Holder, like the app grid.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.shortcuts_grid_item, null);
				holder = new Holder();
				holder.shortcut_icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
				holder.selected_icon = (ImageView) convertView.findViewById(R.id.selected_icon);
				holder.shortcut_tx = (TextView) convertView.findViewById(R.id.shortcut_tx);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			ShortCutItem item = (ShortCutItem) getItem(position);
			holder.shortcut_icon.setImageResource(item.icon);
			holder.shortcut_tx.setText(item.title);
			holder.selected_icon.setVisibility(View.GONE);
			int it = MOContext.getSetting(MainActivity2.this, invoke_setting);
			switch (it) {
			case 0:
				// Built-in items are matched by package name only, because each synthetic package
				// name already belongs to a single item.
				if (null != mDk_sct && mDk_sct.getPackageName().equals(item.pack_name))
					holder.selected_icon.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (null != mSk_sct && mSk_sct.getPackageName().equals(item.pack_name))
					holder.selected_icon.setVisibility(View.VISIBLE);
				break;
			case 2:
				if (null != mLk_sct && mLk_sct.getPackageName().equals(item.pack_name))
					holder.selected_icon.setVisibility(View.VISIBLE);
				break;
			}

			return convertView;
		}

	}

	private void setButtonDrawable(Button button, Drawable draw, String app_name) {
		if (button == null || draw == null)
			return;
		button.setText(" " + app_name);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		button.setTextColor(Color.BLACK);
		button.setSingleLine(true);
		button.setEllipsize(TextUtils.TruncateAt.END);
		draw.setBounds(new Rect(0, 0, ICON_WIDTH, ICON_WIDTH));
		button.setCompoundDrawables(null, draw, null, null);
		button.setBackgroundResource(R.drawable.recents_thumbnail_bg_normal);
		button.setBackgroundColor(Color.TRANSPARENT);
	}

	WindowManager mWindowManager;
	/**
	 * Stays -1 until onCreate reads "key_pos"; a negative value blocks every save.
	 */
	private int mCurrentPosition = -1;
	private int point = 2;

	public class OnGroupItemClick implements AdapterView.OnItemClickListener {

		@Override
		@Instrumented
		public void onItemClick(AdapterView<?> parent, View it_v, int position, long id) {
			VdsAgent.onItemClick(this, parent, it_v, position, id);
			if (null != mListPopupWindows) {
				mListPopupWindows.dismiss();
			}

			return;
		}
	}

	/**
	 * The guide is redrawn on every resume from the step saved in MoApplication, so it follows
	 * steps saved elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateGuide(MoApplication.getInstance().getGuid());

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.veltaria.mo.service.FloatWindowService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pages come from mGridViewList by position modulo the page count, and destroyItem is empty,
	 * so page views stay attached once added.
	 */
	private class AppPageAdapter extends PagerAdapter {
		List<List<ResolveInfo>> list;

		public AppPageAdapter(List<List<ResolveInfo>> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public View instantiateItem(View container, int position) {
			// A view can have only one parent, so a page still attached to a pager is removed
			// before it is added again.
			if (mGridViewList.get(position % mGridViewList.size()).getParent() != null) {
				((ViewPager) mGridViewList.get(position % mGridViewList.size()).getParent())
						.removeView(mGridViewList.get(position % mGridViewList.size()));
			}
			try {

				((ViewPager) container).addView(mGridViewList.get(position % mGridViewList.size()), 0);
				return mGridViewList.get(position % mGridViewList.size());
			} catch (Exception e) {
				return mGridViewList.get(position % mGridViewList.size());
			}
		}

		/**
		 * instantiateItem returns the page view itself, so identity is the test.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
		}

		/**
		 * Returning null means the pager saves no adapter state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	ProgressBar pbLoading;

	/**
	 * Ends the guide when the "MainActivity2_Guide" broadcast arrives.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("MainActivity2_Guide")) {
				int position = intent.getIntExtra("position", -1);
				MoApplication.getTLog().i("position");
				// Position 0 saves guide step 2; any other value, including a missing extra read
				// as -1, saves 3. Both branches hide the guide, unregister this receiver and close
				// the activity.
				if (position == 0) {
					MoApplication.getInstance().setGuid(2);
					updateGuide(3);
					unregisterReceiver(mMyReceiver);
					finish();
				} else {
					MoApplication.getInstance().setGuid(3);
					updateGuide(3);
					unregisterReceiver(mMyReceiver);
					finish();
				}
			}
		}
	}
}
