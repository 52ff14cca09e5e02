/*
 * Shows cached pictures, videos and sfs items in a tabbed ViewPager, with a sliding indicator
 * under the tabs and a shared bar for selecting and deleting items. The activity does not touch
 * items itself. Its cancel, select-all and manage controls post EventBus events with codes 2, 4
 * and 6, and the event class is chosen by currentType, which tab clicks and page swipes keep
 * matched to the visible page. setSelectionMode switches the header between normal mode 1 and
 * delete mode 2. onCreate must run initViews, initData and bindListeners in that order, since each
 * uses fields the one before it sets.
 */
package com.veltaria.mo.activity;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.CountHolder;
import com.veltaria.mo.event.TimeoutHolder;
import com.veltaria.mo.event.CodeHolder;
import com.veltaria.mo.event.PriorityHolder;
import com.veltaria.mo.fragment.PicFragment;
import com.veltaria.mo.fragment.Sfs2Fragment;
import com.veltaria.mo.fragment.VideoFragment;
import com.veltaria.mo.view.CustomViewPager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WeChatCacheActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView titleText;
    public ImageView backButton;
    public CustomViewPager viewPager;
    private List<BaseFragment> fragments;
	// 分类标签
    private TextView picTab;
    private TextView videoTab;
    private TextView sfsTab;
    private TextView fileTab;
    /**
     * Flipped by the select-all control and reset to false by setSelectionMode and the manage
     * button; in this class it only drives the check icon.
     */
    public boolean checkAllSelected;
	// 删除和取消部分
    public RelativeLayout developLayout;
    public TextView cancelButton;
    public TextView checkNumberText;
    private LinearLayout checkAllLayout;
    public ImageView checkAllIcon;
	// tab滑动部分
    private View markView;
    /**
     * One of pic, video, sfs or file; it decides which event class receives the cancel, select-all
     * and manage commands.
     */
    private String currentType;
	private TextView managerButton;
    private LinearLayout indicatorLayout;
    /**
     * Set in initMarkWidth and used as the divisor in onPageScrolled.
     */
    private int screenWidth;

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        viewPager.addOnPageChangeListener(this);
        picTab.setOnClickListener(this);
        sfsTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        fileTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        checkAllLayout.setOnClickListener(this);
        managerButton.setOnClickListener(this);
    }

	private void initMarkWidth() {
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		screenWidth = point.x;
		// The indicator is one third of the screen wide. requestLayout applies this on the next
		// layout pass, and onPageScrolled reads the laid-out width.
		markView.getLayoutParams().width = point.x / 3;
		markView.requestLayout();
	}

	protected void initViews() {
		viewPager = (CustomViewPager) findViewById(R.id.vp_wechat_cache);
		titleText = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.img_back);
		markView = findViewById(R.id.wechat_mark);
		picTab = (TextView) findViewById(R.id.tv_pic);
		videoTab = (TextView) findViewById(R.id.tv_video);
		sfsTab = (TextView) findViewById(R.id.tv_sfs);
		fileTab = (TextView) findViewById(R.id.tv_file);
		
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		checkNumberText = (TextView) findViewById(R.id.tv_check_number);
		checkAllLayout = (LinearLayout) findViewById(R.id.ll_check_all);
		checkAllIcon = (ImageView) findViewById(R.id.iv_check_image);
		developLayout = (RelativeLayout) findViewById(R.id.rl_devolop);
		
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator_wechat);
		managerButton = (TextView) findViewById(R.id.tv_manager);
	}

	/*
	 * 选择模式,普通模式为1,删除模式为2
	 */
	public void setSelectionMode(int mode, int number) {
		// Mode 1 brings back the back and manage buttons and re-enables paging and tab clicks.
		// Mode 2 hides them and locks paging and tabs, so currentType cannot change while items
		// are being selected. Both modes reset select-all, and any other mode value changes
		// nothing.
		if (mode == 1) {
			checkNumberText.setText("已选择" + number + "项");
			cancelButton.setVisibility(View.GONE);
			developLayout.setVisibility(View.GONE);
			checkAllSelected = false;
			checkAllIcon.setImageResource(R.drawable.select_check_normal);
			backButton.setVisibility(View.VISIBLE);
			viewPager.setPagingEnabled(true);
			picTab.setClickable(true);
			videoTab.setClickable(true);
			sfsTab.setClickable(true);
			fileTab.setClickable(true);
			managerButton.setVisibility(View.VISIBLE);
		} else if (mode == 2) {
			managerButton.setVisibility(View.GONE);
			checkNumberText.setText("已选择" + number + "项");
			cancelButton.setVisibility(View.VISIBLE);
			developLayout.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			checkAllSelected = false;
			checkAllIcon.setImageResource(R.drawable.select_check_normal);
			viewPager.setPagingEnabled(false);
			picTab.setClickable(false);
			videoTab.setClickable(false);
			sfsTab.setClickable(false);
			fileTab.setClickable(false);
			
		}
	}

	protected void initData() {
        titleText.setText("微信图片记录");
		currentType = "pic";
        initMarkWidth();
        // Clears the application-wide selection map, so selections do not carry over from an
        // earlier visit.
        MoApplication.getInstance().allCheckMap.clear();
        fragments = new ArrayList<BaseFragment>();
        // Pages go in tab order: 0 pic, 1 video, 2 sfs. The adapter reads this list, so the list
        // must be filled before setAdapter.
        fragments.add(new PicFragment());
        fragments.add(new VideoFragment());
        fragments.add(new Sfs2Fragment());
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.tv_pic:// 图片
			currentType = "pic";
			// setCurrentItem also triggers onPageSelected, which sets the same currentType again.
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_video:// 视频
			currentType = "video";
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_sfs:// 安全分享文件
			currentType = "sfs";
			viewPager.setCurrentItem(2);
			break;
		case R.id.tv_file:// 文件
			currentType = "file";
			viewPager.setCurrentItem(3);
			break;
		case R.id.tv_cancel:// 取消
			// Returns to normal mode, then sends code 2 to the current page's event type and shows
			// the manage button again.
			setSelectionMode(1, 0);
			if ("pic".equals(currentType)) {
				EventBus.getDefault().post(new TimeoutHolder(2));
			} else if ("video".equals(currentType)) {
				EventBus.getDefault().post(new PriorityHolder(2));
			} else if ("file".equals(currentType)) {
				EventBus.getDefault().post(new CountHolder(2));
			}else if ("sfs".equals(currentType)) {
				EventBus.getDefault().post(new CodeHolder(2));
			}
			managerButton.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_check_all:// 全选
			// The flag and icon flip first, then code 4 goes to the current page; the new
			// checkAllSelected value is not part of the event.
			if (checkAllSelected) {
				checkAllSelected = false;
				checkAllIcon.setImageResource(R.drawable.select_check_normal);
			} else {
				checkAllSelected = true;
				checkAllIcon.setImageResource(R.drawable.select_check_press);
			}
			if ("pic".equals(currentType)) {
				EventBus.getDefault().post(new TimeoutHolder(4));
			} else if ("video".equals(currentType)) {
				EventBus.getDefault().post(new PriorityHolder(4));
			} else if ("file".equals(currentType)) {
				EventBus.getDefault().post(new CountHolder(4));
			} else if ("sfs".equals(currentType)) {
				EventBus.getDefault().post(new CodeHolder(4));
			}
			break;
		case R.id.tv_manager:// 管理
			// Manage posts code 6 to the current page and hides itself; setSelectionMode is not
			// called here.
			checkAllSelected = false;
			checkAllIcon.setImageResource(R.drawable.select_check_normal);
			if ("pic".equals(currentType)) {
				EventBus.getDefault().post(new TimeoutHolder(6));
			} else if ("video".equals(currentType)) {
				EventBus.getDefault().post(new PriorityHolder(6));
			} else if ("file".equals(currentType)) {
				EventBus.getDefault().post(new CountHolder(6));
			} else if ("sfs".equals(currentType)) {
				EventBus.getDefault().post(new CodeHolder(6));
			}
			managerButton.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_cache);
		// KITKAT_WATCH is API 20, so this branch runs only from API 21 on, where setStatusBarColor
		// exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			// 5.0 以上设置状态栏颜色
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_blue));
		}
		// Views must exist before initData fills them and builds the adapter, and listeners are
		// attached last, once viewPager and the tabs are set.
		initViews();
		initData();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A visible cancel button means delete mode is on, so back leaves that mode, repeating
			// the cancel button's steps, instead of closing the screen. Returning true consumes
			// the key in both cases.
			if (cancelButton.getVisibility() == View.VISIBLE) {
				setSelectionMode(1, 0);
				if ("pic".equals(currentType)) {
					EventBus.getDefault().post(new TimeoutHolder(2));
				} else if ("video".equals(currentType)) {
					EventBus.getDefault().post(new PriorityHolder(2));
				} else if ("file".equals(currentType)) {
					EventBus.getDefault().post(new CountHolder(2));
				}else if ("sfs".equals(currentType)) {
					EventBus.getDefault().post(new CodeHolder(2));
				}
				managerButton.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		/*
		 * 知道了item的位移距离，我们只需将此距离和 动画的移动距离联系起来即可： 当item移动一个屏幕的距离时，
		 * 动画应该移动一个indicator的距离(屏幕分3份) 当item移动距离为positionOffsetPixels时,
		 * 动画移动的距离为positionOffsetPixels * markView宽度 /
		 * screenWidth.
		 * 它还缺一个单位：indicator的偏移量，当item选中position时，动画的偏移量
		 * 为position*markView宽度,显然动画移动的距离应该等于这两个的和.
		 */
		int translationX = (int) ((float) positionOffsetPixels / screenWidth * markView.getWidth()) + markView.getWidth() * position;
		ViewCompat.setTranslationX(markView, translationX);
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentType in step when the user swipes instead of tapping a tab.
		if (position == 0) {
			currentType = "pic";
		} else if (position == 1) {
			currentType = "video";
		} else if (position == 3) {
			currentType = "file";
		} else if (position == 2) {
			currentType = "sfs";
		}
	}

	/**
	 * Pages come straight from the fragments list by index, and getCount follows its size, so each
	 * fragment added in initData becomes one page.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}
}
