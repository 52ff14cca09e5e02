/*
 * Shows a home screen of launchable apps in paged grids, with a row of shortcut slots above them
 * that the user can bind to apps. onCreate sets up the views, sizes icons from the display metrics
 * and starts FloatWindowService. Building the pages and slots waits for the slot row's first
 * pre-draw, because page size depends on measured view sizes. A slot is chosen by tapping it,
 * which sets currentPosition, and an app is bound to it by long-pressing that app in the grid,
 * which writes a row through DataBaseAdapter. Choosing a template saves its index under "curtmp"
 * and in MOContext.currentTemplate, then rebuilds the slot row and the pages; when the activity is
 * launched with extras, it also runs a version check.
 */
package com.veltaria.mo;

import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.utils.CommonUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.dto.TemplateDTO;
import com.veltaria.mo.results.CheckVersionResult;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.AppUpdater;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.volley.VolleyErrorHelper;
import com.veltaria.mo.volley.VolleyManager;
import com.veltaria.mo.volley.VolleyRequestQueue;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends Activity {
	private LinearLayout mShortIconLayout;
	private LinearLayout mWebSiteLayout;
	private LinearLayout mIntentAppLayout;
	private Button menuButton;
	private PopupWindows mListPopupWindows;
	private ViewPager mAppViewPager;
	private AppPageAdapter mAppPageAdapter;
	/**
	 * One inner list per pager page, each a subList view over the sorted list of launcher
	 * activities.
	 */
	private List<List<ResolveInfo>> mResoveInfoList;
	/**
	 * Slot buttons in slot order; index i is the same position used by
	 * getShortPackageInfoByPosition and by currentPosition.
	 */
	private List<Button> mShortIconsViews;
	private List<Button> mWebSiteIconViews;

	/**
	 * Page indicator dots; entry j belongs to page j, and this list is cleared and refilled
	 * together with mGridViewList.
	 */
	private List<ImageView> mImageCircleViews;
	/**
	 * One GridView per page; AppPageAdapter serves pages from this list rather than from its own
	 * list.
	 */
	private List<View> mGridViewList;
	private ViewGroup mImageCircleViewGroup;

	private DataBaseAdapter mDataBaseAdapter;
	private PackageManager mPackageManager;

	String[] list;

	/**
	 * Used as the grid column count, the multiplier in the page-size formula and the divisor for
	 * slot button width.
	 */
	private int COLUMN_NUM = 4;// 设置每行多少列
	/**
	 * Icon edge in pixels; initIcon may raise it before any icon is sized, and GetAppPageSize uses
	 * ICON_WIDTH + 100 as the height of one grid row.
	 */
	private int ICON_WIDTH = 96;// 设置图标大小
	private LayoutInflater mInflater;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Makes the pre-draw listener call refreshApplications once.
	 */
	Boolean hasMeasured = false;
	private String TAG = "MainActivity";

	/**
	 * Index of the selected slot, or -1 when none is selected; long-pressing an app with -1 only
	 * shows a prompt.
	 */
	private int currentPosition = -1;
	/**
	 * Number of slot buttons; defaults to 2 and is replaced by the current template's value
	 * whenever that lookup succeeds.
	 */
	private int point = 2;// 显示数字个数
	/**
	 * Static, so the count lasts across activity instances in the same process; the warning dialog
	 * is shown only for the first three callbacks.
	 */
	private static int detectionNum = 0;
	private  float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		// 初始化模板序号

		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The template index is restored before the first refresh and before the template dialog
		// reads it; if nothing is stored yet, it is 0.
		MOContext.currentTemplate = mPerferences.getInt("curtmp", 0);

		// This button starts the float window service and closes the activity.
		Button mButton = (Button) findViewById(R.id.start_float_window);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				Intent mIntent = new Intent(MainActivity.this,
						FloatWindowService.class);
				MainActivity.this.startService(mIntent);
				MainActivity.this.finish();
			}
		});
		// The metrics are read before initIcon, which depends on the pixel width and height.
		Display mDisplay = getWindowManager().getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);
		density = mDisplayMetrics.density;
		boolean b = isServiceRunning();
		if (b) {
		}
		// The service is started on every create; the platform delivers a new start command to a
		// service that is already running instead of creating a second instance.
		Intent mIntent = new Intent(this, FloatWindowService.class);
		this.startService(mIntent);

		// initView must run before initControl, which attaches listeners to the pager and the slot
		// row. The database adapter, package manager and inflater are assigned before the first
		// pre-draw, when refreshApplications first uses them.
		initView();
		initIcon();
		// 初始化功能
		mDataBaseAdapter = new DataBaseAdapter(this);
		mPackageManager = getPackageManager();
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initControl();
		// The version check runs only when the launching intent carries extras, and it sends an
		// empty parameter map.
		if (getIntent().getExtras() !=null)
		{
			Map<String, Object> map =new HashMap<String, Object>();
			JsonObjectRequest jsonObjectRequest = VolleyRequestQueue
					.checkVersion(map, responseListener, responseErrorListener);
			VolleyManager.getInstance(this).addToRequestQueue(
					jsonObjectRequest);
		}

		top_bar = findViewById(R.id.layout_title);

		img_more = (ImageView) findViewById(R.id.img_more);
		img_more.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				MainActivity.this.showTemplateDialog();
			}
		});

	}

	private ImageView img_more;
	View top_bar;
	public void initView() {
		// Only looks up views; the fields it fills are needed by initControl and by the paging
		// code.
		mShortIconLayout = (LinearLayout) findViewById(R.id.layout_images);
		mWebSiteLayout = (LinearLayout) findViewById(R.id.layout_application);
		mIntentAppLayout = (LinearLayout) findViewById(R.id.layout_intent_apps);
		menuButton = (Button) findViewById(R.id.btn_menu);
		mAppViewPager = (ViewPager) findViewById(R.id.viewpager_app);
		mImageCircleViewGroup = (ViewGroup) findViewById(R.id.layout_circle_images);

	}

	/**
	 * 计算ICON大小
	 */
	private void initIcon() {
		// Picks the icon size by screen tier. Worked cases: 720x1280 gives 96; 1080x1920 gets 128
		// from the first block, which the second block overrides to 180; 1440x2560 gives 200.
		// Screens below 720x1280 keep the default 96.
		if (mDisplayMetrics.widthPixels >= 720
				&& mDisplayMetrics.heightPixels >= 1280) {
			if (mDisplayMetrics.widthPixels >= 1080) {
				ICON_WIDTH = 128;
			} else {
				ICON_WIDTH = 96;
			}
		}
		if (mDisplayMetrics.widthPixels >= 1080
				&& mDisplayMetrics.heightPixels >= 1920) {
			if (mDisplayMetrics.widthPixels >= 1280) {
				ICON_WIDTH = 200;
			} else {
				ICON_WIDTH = 180;
			}
		}
	}

	private void initControl() {
		// These lists must exist before getAllCanRunResoveInfos clears and fills them during the
		// first refresh.
		mImageCircleViews = new ArrayList<ImageView>();
		mGridViewList = new ArrayList<View>();
		// 初始化页卡
		mAppViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Indexes above 2 are reduced modulo the page count, and indexes 0 to 2 pass
				// unchanged; with four pages, index 3 stays 3.
				if (arg0 > 2) {
					arg0 = arg0 % mGridViewList.size();
				}
				// The bounds check guards the dot lookup; the loop below then resets every other
				// dot to the unselected image.
				if (arg0 < mImageCircleViews.size()) {
					mImageCircleViews.get(arg0).setBackgroundResource(
							R.drawable.ico_pagelist_selected);
				}

				for (int i = 0; i < mImageCircleViews.size(); i++) {
					if (arg0 != i) {
						mImageCircleViews
								.get(i)
								.setBackgroundResource(
										R.drawable.ico_pagelist_noselect);
					}
				}
				Log.i("AppManagerActivity", "-------onPageSelected");

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

				Log.i("AppManagerActivity", "-------onPageScrolled");

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

				Log.i("AppManagerActivity", "-------onPageScrollStateChanged");

			}
		});

		/**
		 * 下列代码块是可以获取控件具体大小
		 */
		mShortIconLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Pre-draw fires before every frame. The flag limits the refresh to the
						// first one, when the slot row and the pager already have measured sizes.
						// Returning true lets the frame draw.
						if (!hasMeasured) {
							refreshApplications();
							hasMeasured = true;
						}
						return true;
					}
				});
	}

	private void refreshApplications() {
		// Measured width of the slot row; it is 0 if the row has not been laid out yet.
		int mScreenWidth = mShortIconLayout.getMeasuredWidth();
		Log.e("shortpsizebeforeVIewpage", "sss");
		// The pager is rebuilt before the slots, so app pages are recreated on each refresh.
		setViewPager();
		// The list survives across refreshes; the template dialog clears it, and the slot row,
		// before calling this again.
		if (mShortIconsViews == null) {
			mShortIconsViews = new ArrayList<Button>();
		}
		Log.e("shortpsizebefore", "sss");

		List<ShortPackageInfo> mShortPackageInfos = mDataBaseAdapter
				.getAllShortPackageInfos();
		Log.e("shortpsize", "" + mShortPackageInfos.size());

		// Example: a 1080 px row over 4 columns gives 270 px.
		int mButtonWidth = (mScreenWidth) / COLUMN_NUM;
		try {
			// Any exception here, such as a missing template at the current index, keeps the
			// previous slot count.
			point = ((TemplateDTO) ShortCutUtils.getActivateSerial(this).getTemplateDTOs().get(MOContext.currentTemplate)).getUpperpoint_num();

		}catch (Exception e){
		}

		// Each slot button gets weight 1, so the slots share the row equally.
		for (int i = 0; i < point; i++) {
			Button mShortButton = new Button(this);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mLayoutParams.weight = 1;
			mShortButton.setEllipsize(TextUtils.TruncateAt.END);
			mShortButton.setMaxLines(2);
			mShortButton.setLayoutParams(mLayoutParams);
			// With no stored row for slot i, the button stays blank but can still be selected.
			ShortPackageInfo mSlotInfo = mDataBaseAdapter
					.getShortPackageInfoByPosition(i);
			if (mSlotInfo != null) {
				// Defaults are used when the stored package no longer resolves to a launch
				// activity.
				Drawable mIcon = getResources().getDrawable(R.drawable.app_icon);
				String mName = getString(R.string.no_define);
				ResolveInfo mResolveInfo = CommonUtils
						.getLaunchInfo(
								mSlotInfo.getPackageName(), this);
				if (mResolveInfo != null) {
					mIcon = mResolveInfo.loadIcon(mPackageManager);
					mName = mResolveInfo.loadLabel(mPackageManager).toString();
				}
				setButtonDrawable(mShortButton, mIcon, mName);
			}
			mShortButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// Highlights the tapped slot, resets the others and records its index as
					// currentPosition.
					if (mShortIconsViews.size() > 0) {
						for (int i = 0; i < mShortIconsViews.size(); i++) {
							if (mShortIconsViews.get(i) != v) {
								mShortIconsViews
										.get(i)
										.setBackgroundResource(
												R.drawable.recents_thumbnail_bg_normal);
								// This color replaces the background resource set on the line
								// before, so unselected slots end up transparent.
								mShortIconsViews.get(i).setBackgroundColor(
										Color.TRANSPARENT);
							} else {
								currentPosition = i;
								v.setBackgroundResource(R.drawable.recents_thumbnail_bg_dragging);
							}
						}
					}
				}
			});
			// Buttons are appended in order of i, which keeps a button's list index equal to its
			// database position.
			mShortIconsViews.add(mShortButton);
			mShortIconLayout.addView(mShortButton);

		}

		Button gwButton = new Button(this);
		LinearLayout.LayoutParams gwlp = new LinearLayout.LayoutParams(
				mButtonWidth, mButtonWidth);
		gwlp.weight = 1;
		gwButton.setLayoutParams(gwlp);

	}

	private void setViewPager() {

		// getAllCanRunResoveInfos fills mGridViewList, which the adapter reads in instantiateItem,
		// so it has to run before setAdapter.
		mResoveInfoList = getAllCanRunResoveInfos();
		mAppPageAdapter = new AppPageAdapter(mResoveInfoList);
		mAppViewPager.setAdapter(mAppPageAdapter);
	}

	/**
	 * 获取应用列表
	 */
	private List<List<ResolveInfo>> getAllCanRunResoveInfos() {
		PackageManager mPackageManager = getPackageManager();
		// Queries every activity with the launcher category and sorts them by display label.
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(
				intent, 0);
		Log.e("appsizeBeforesort", "" + resolveInfos.size());
		Collections.sort(resolveInfos,
				new ResolveInfo.DisplayNameComparator(mPackageManager));
		mResoveInfoList = new ArrayList<List<ResolveInfo>>();
		Log.e("appsize", "" + resolveInfos.size());

		if (resolveInfos != null) {
			// A page size of 0, when the pager is shorter than one icon row, is forced to 1 to
			// avoid dividing by zero.
			int pagesize = GetAppPageSize();
			if (pagesize == 0) {
				pagesize = 1;
			}
			// Ceiling division. Example: 45 apps with 20 per page give 44/20+1 = 3 pages, covering
			// 0-20, 20-40 and 40-45. With no apps, a page size of 20 gives one empty page, while a
			// page size of 1 gives none.
			int pageCount = (resolveInfos.size() - 1) / pagesize + 1;
			// Old dots and grids are removed so that a rebuild does not stack pages.
			mImageCircleViewGroup.removeAllViews();
			mImageCircleViews.clear();
			mGridViewList.clear();
			for (int j = 0; j < pageCount; j++) {
				int from = j * pagesize;
				int to = pagesize * (j + 1);
				if (to > resolveInfos.size()) {
					to = resolveInfos.size();
				}
				// subList is a view onto resolveInfos, not a copy, so resolveInfos must not be modified
				// structurally after paging.
				mResoveInfoList.add(resolveInfos.subList(from, to));

				// Indicator dots are appended to mImageCircleViews, which was emptied above, so
				// get(j) returns the dot just made.
				mImageCircleViews.add(getCircleImage(j));
				mImageCircleViewGroup.addView(mImageCircleViews.get(j));
				View mView = getPageView(mResoveInfoList.get(j));
				mGridViewList.add(mView);
			}

			return mResoveInfoList;
		}

		return null;
	}

	private int GetAppPageSize() {
		int w = mAppViewPager.getWidth();
		int h = mAppViewPager.getHeight();
		// Heights on screens with density below 2 are scaled by 2/density. Example: 600 px at
		// density 1.5 becomes 800.
		if(density <2)
		{
			h =(int)(h/density*2);
		}
		// Certain device models get a fixed height. The first prefix check stands alone and can be
		// overwritten by the else-if chain, where the first match wins. A longer model string is
		// tested before any shorter string it contains, otherwise the shorter branch would catch
		// both.
		String model = Build.MODEL;
		Log.i(TAG, "ver:" + model);
		if(model.startsWith("H60"))
		{
			h = 1080;
		}

		if(model.startsWith("2014501"))
		{
			h = 880;
		}else if(model.startsWith("HUAWEI MT7"))
		{
			h = 1080;
		}
		else if(model.startsWith("HUAWEI P6"))
		{
			h = 880;
		}else if(model.startsWith("SM-N9108V"))
		{
			h = 1280;
		}else if(model.contains("MX4 Pro"))
		{
			h = 1280;
		}else if(model.contains("MX4"))
		{
			h = 1080;
		}
		else if(model.contains("M045"))
		{
			h = 880;
		}
		else if(model.contains("HUAWEI P7"))
		{
			h = 1080;
		}else if(model.contains("Coolpad87"))
		{
			h = 1280;
		}else if(model.startsWith("LG-D85"))
		{
			h = 1280;
		}else if(model.contains("m1 note"))
		{
			h = 1080;
		}else if(model.contains("LG-D857"))
		{
			h = 1280;
		}else if(model.contains("NX505J"))
		{
			h = 1280;
		}else if(model.contains("PE-UL00"))
		{
			h = 1080;
		}

		System.out.println("ICON_WIDTH" + ICON_WIDTH);
		// Rows that fit, times columns. Example: h = 1280 with ICON_WIDTH 96 gives 1280/196 = 6
		// rows, times 4 = 24 apps per page.
		int pagesize = (h / (ICON_WIDTH + 100)) * COLUMN_NUM;

		return pagesize;
	}

	private ImageView getCircleImage(int imageIndex) {
		ImageView mImageView = new ImageView(this);
		// Default dot is 10x10 px with a 5 px gap; on 1080x1920 and larger the parameters are
		// replaced by 20x20 ones without that margin.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(10, 10);
		mLayoutParams.rightMargin = 5;// 设置两个小圆点的间隔

		if (mDisplayMetrics.widthPixels >= 1080
				&& mDisplayMetrics.heightPixels >= 1920) {
			mLayoutParams = new LinearLayout.LayoutParams(20, 20);
		}

		// Only the first dot starts out selected, matching the pager's initial page.
		if (imageIndex != 0) {
			mImageView.setBackgroundResource(R.drawable.ico_pagelist_noselect);
		} else {// 默认有个选中
			mImageView.setBackgroundResource(R.drawable.ico_pagelist_selected);
		}

		mImageView.setLayoutParams(mLayoutParams);
		return mImageView;
	}

	public View getPageView(final List<ResolveInfo> resolveInfos) {

		GridView mAppGridView = new GridView(this);
		mAppGridView.setNumColumns(COLUMN_NUM);
		mAppGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mAppGridView.setVerticalSpacing(10);
		mAppGridView.setAdapter(new GridViewAdapter(resolveInfos));
		mAppGridView.setVerticalScrollBarEnabled(false);
		mAppGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAppGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					@Instrumented
					public void onItemClick(AdapterView<?> adapterView,
											View v, int position, long id) {
						VdsAgent.onItemClick(this, adapterView, v, position, id);
						// position indexes this page's own sublist, not the full app list.
						ResolveInfo mInfo = resolveInfos.get(position);
						CommonUtils.launchApp(MainActivity.this, mInfo);
					}
				});
		mAppGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView,
												   View v, int position, long id) {
						ResolveInfo mResolveInfo = resolveInfos.get(position);
						// Binding needs a selected slot, which is set by tapping a slot button.
						if (currentPosition == -1) {
							Toast toast = Toast.makeText(MainActivity.this,
									getString(R.string.prompt_choose_short_icon),
									Toast.LENGTH_SHORT);
							VdsAgent.showToast(toast);
						} else {
							// Builds the slot record with state 0. An existing row at this
							// position is updated and keeps its stored invoke type; otherwise a
							// new row is inserted.
							ShortPackageInfo mShortPackageInfo = new ShortPackageInfo();
							mShortPackageInfo
									.setPackageName(mResolveInfo.activityInfo.packageName);
							mShortPackageInfo.setPosition(currentPosition);
							mShortPackageInfo
									.setClassName(mResolveInfo.activityInfo.name);
							mShortPackageInfo.setState(0);
							ShortPackageInfo mSlotInfo = mDataBaseAdapter
									.getShortPackageInfoByPosition(currentPosition);
							if (mSlotInfo == null) {
								mDataBaseAdapter
										.insertShortPackageInfo(mShortPackageInfo);
							} else {
								mShortPackageInfo.setInvoke_type(mSlotInfo.getInvoke_type());
								mDataBaseAdapter
										.updatePackageInfo(mShortPackageInfo);
							}
							// currentPosition indexes mShortIconsViews directly, since both follow
							// slot order.
							Button mButton = mShortIconsViews
									.get(currentPosition);
							Drawable mDrawable = mResolveInfo
									.loadIcon(mPackageManager);
							setButtonDrawable(
									mButton,
									mDrawable,
									mResolveInfo.loadLabel(mPackageManager)
											.toString());
							mButton.setBackgroundResource(R.drawable.recents_thumbnail_bg_dragging);
							Toast toast = Toast.makeText(MainActivity.this,
									getString(R.string.prompt_set_ok),
									Toast.LENGTH_SHORT);
							VdsAgent.showToast(toast);
						}
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});
		return mAppGridView;
	}

	/**
	 * 设置Buttton的图标，文字等信息
	 *
	 * @param mButton
	 * @param mDrawable
	 * @param name
	 */
	private void setButtonDrawable(Button mButton, Drawable mDrawable,
								   String name) {
		// If the button or the drawable is null, the button is left unchanged.
		if (mButton != null && mDrawable != null) {
			mButton.setText(" " + name);
			mButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mButton.setTextColor(Color.BLACK);
			mButton.setSingleLine(true);
			mButton.setEllipsize(TextUtils.TruncateAt.END);
			// setCompoundDrawables uses the bounds exactly as set, so the icon is drawn as an
			// ICON_WIDTH square.
			mDrawable.setBounds(new Rect(0, 0, ICON_WIDTH, ICON_WIDTH));
			mButton.setCompoundDrawables(null, mDrawable, null, null);
			mButton.setBackgroundResource(R.drawable.recents_thumbnail_bg_normal);
			mButton.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("NewApi")
	private void showTemplateDialog() {

		int templateCount;
		// The dialog is not shown if the template list cannot be read; any exception returns
		// silently.
		try {
			templateCount = ShortCutUtils
					.getActivateSerial(MainActivity.this).getTemplateDTOs().size();
		} catch (Exception e) {
			return;
		}
		String[] items = new String[templateCount];
		for (int i = 0; i < templateCount; i++) {
			// Labels are a fixed prefix followed by a 1-based number, so item i matches template
			// index i.
			items[i] = "\u6a21\u677f " + (i + 1);// 将模板名字组成string【】，传入dialog中
		}

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this, AlertDialog.THEME_HOLO_LIGHT)
					.setSingleChoiceItems(
							items,
							PreferenceManager.getDefaultSharedPreferences(
									MainActivity.this).getInt("curtmp", 0),
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
													int which) {
									VdsAgent.onClick(this, dialog, which);
									// The choice is kept both in memory and in preferences; commit
									// writes synchronously.
									MOContext.currentTemplate = which;
									SharedPreferences mPerferences = PreferenceManager
											.getDefaultSharedPreferences(MainActivity.this);
									SharedPreferences.Editor mEditor = mPerferences.edit();
									mEditor.putInt("curtmp", which);
									mEditor.commit();
									Configuration mConfiguration = getResources()
											.getConfiguration(); // 获取设置的配置信息
									// Landscape passes 0 and portrait passes 1 to the small
									// window; any other orientation value creates no window.
									int ori = mConfiguration.orientation; // 获取屏幕方向

									if (ori == Configuration.ORIENTATION_LANDSCAPE) {
										MyWindowManager0.createSmallWindow(
												getApplicationContext(), 0,
												callBack, false);

									} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
										MyWindowManager0.createSmallWindow(
												getApplicationContext(), 1,
												callBack, false);
									}
									// Clears the slot row and the selection before refreshing, so
									// the slots are rebuilt for the new template's slot count.
									dialog.cancel();
									mShortIconLayout.removeAllViews();
									mShortIconsViews.clear();
									currentPosition = -1;
									refreshApplications();
								}
							}).setTitle("\u66f4\u6362\u6a21\u677f");
			VdsAgent.showAlertDialogBuilder(builder);
		} catch (Error e) {
		}
	}

	MyWindowManager0.detectionCallBack callBack = new MyWindowManager0.detectionCallBack() {

		@Override
		public void onNum(int num) {
			// Counts every callback; a warning dialog appears for calls 1 to 3 only.
			detectionNum += 1;
			if (detectionNum < 4) {
				upDataDialog();
			}
		}

	};

	public void upDataDialog() {
		// Shows a fixed warning with a single button that dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("\u8b66\u544a");
		builder.setMessage("\u60a8\u7684\u5c4f\u5e55\u53ef\u80fd\u788e\u88c2\uff0c\u8bf7\u60a8\u68c0\u67e5\u662f\u5426\u7834\u788e\uff01");
		builder.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int id) {
				VdsAgent.onClick(this, dialog, id);
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		VdsAgent.showDialog(alertDialog);

	}

	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			CheckVersionResult result = new CheckVersionResult();
			result.parseJsonObject(jsonObject);
			// Code 200 compares the server's version code with the installed one; any other code
			// shows the server's message.
			switch (result.getReturnCode()) {
				case 200:
					// Integer.parseInt throws NumberFormatException if the version code is not a
					// plain integer.
					int newVerCode = Integer.parseInt(result.getVersion_code());
					Log.e("newcode", newVerCode+"");
					int verCode = CommonUtils.getVersionCode(MainActivity.this);
					if (newVerCode > verCode) {
						// A newer version passes its version, url, name and description to
						// AppUpdater; an equal or older one shows a toast.
						AppUpdater manager = new AppUpdater(
								MainActivity.this);
						HashMap<String, String> map = new HashMap<>();
						map.put("version", result.getVersion());
						map.put("url", result.getUrl());
						map.put("name", result.getName());
						map.put("description", result.getDescription());
						manager.checkUpdate(map);
					} else {
						Toast toast = Toast.makeText(MainActivity.this, "\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c",
								Toast.LENGTH_LONG);
						VdsAgent.showToast(toast);
					}
					break;

				default:
					Toast toast = Toast.makeText(MainActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
					break;
			}
		}
	};
	Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// The error text shown comes from VolleyErrorHelper.
			Toast toast = Toast.makeText(MainActivity.this,
					VolleyErrorHelper.getMessage(volleyError, MainActivity.this),
					Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the whole app process after the activity is destroyed, so static values such as
		// detectionNum and MOContext.currentTemplate start fresh next time.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private boolean isServiceRunning() {
		// Finds the service by its fully qualified class name among the running services.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.veltaria.mo.service.FloatWindowService"
					.equals(runningServiceInfo.service.getClassName()))
				return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back opens the home screen instead of finishing, so this activity stays in its task.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(homeIntent);
	}

	/**
	 * Caches the icon and title views of a grid cell so they are not looked up again on each bind.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}

	/**
	 * Binds one page's app sublist to grid cells, loading each label and icon through the package
	 * manager.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private List<ResolveInfo> mInfos;

		public GridViewAdapter(List<ResolveInfo> mInfos) {
			this.mInfos = mInfos;
		}

		public int getCount() {
			return mInfos.size();
		}

		public ResolveInfo getItem(int position) {
			return mInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A cell is inflated only when no recycled view is offered; the holder travels with
			// the view as its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridview_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_appicon);
				holder.imageView.setEnabled(false);
				holder.textView = (TextView) convertView.findViewById(R.id.text_apptitel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ResolveInfo resolveInfo = mInfos.get(position);
			holder.imageView.setAdjustViewBounds(true);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Layout params are applied on every bind, so recycled cells also follow the current
			// ICON_WIDTH.
			holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(
					ICON_WIDTH, ICON_WIDTH));
			String name = resolveInfo.loadLabel(mPackageManager).toString();

			holder.imageView.setImageDrawable(resolveInfo
					.loadIcon(mPackageManager));
			holder.textView.setText(name);

			return convertView;
		}
	}

	/**
	 * Pager adapter whose page count comes from the page list, while the page views come from
	 * mGridViewList.
	 */
	private class AppPageAdapter extends PagerAdapter {
		List<List<ResolveInfo>> list;

		public AppPageAdapter(List<List<ResolveInfo>> resoveInfoList) {
			list = resoveInfoList;
		}

		/**
		 * Pages are not removed here; instantiateItem detaches a grid from its old parent before
		 * adding it again.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {

		}

		public void finishUpdate(View arg0) {

		}

		public int getCount() {

			return list.size();
		}

		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		public Object instantiateItem(View arg0, int arg1) {

			// A view can have only one parent, so the grid is detached first; addView would
			// otherwise throw IllegalStateException.
			if (mGridViewList.get(arg1 % mGridViewList.size()).getParent() != null) {
				((ViewPager) mGridViewList.get(arg1 % mGridViewList.size()).getParent())
						.removeView(mGridViewList.get(arg1 % mGridViewList.size()));
			}
			try {
				((ViewPager) arg0).addView(
						mGridViewList.get(arg1 % mGridViewList.size()), 0);
				return mGridViewList.get(arg1 % mGridViewList.size());
			} catch (Exception e) {
				return mGridViewList.get(arg1 % mGridViewList.size());
			}
		}

		public boolean isViewFromObject(View arg0, Object arg1) {

			// Each page's key object is its GridView, so a page matches when the key is the view
			// itself.
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		public Parcelable saveState() {

			return null;
		}

		public void startUpdate(View arg0) {

		}

	}

	/**
	 * Item click handler that only closes the list popup if one exists.
	 */
	public class OnGroupItemClick implements AdapterView.OnItemClickListener {

		@Override
		@Instrumented
		public void onItemClick(AdapterView parent, View view, int position,
								long id) {
			VdsAgent.onItemClick(this, parent, view, position, id);
			if (null != mListPopupWindows) {
				mListPopupWindows.dismiss();
			}
		}
	}

}
