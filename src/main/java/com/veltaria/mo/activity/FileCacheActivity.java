/*
 * Hosts two file-list pages in a pager, page 0 a FileFragment ("wechat_file") and page 1 a
 * QQFile2Fragment ("qq_file"), with a half-width indicator that slides as the pages scroll.
 * currentTab follows the selected page and decides where commands go: the QQ page gets ScoreHolder
 * events and the WeChat page gets CountHolder events, both on the default EventBus. The codes sent
 * are 4 after select-all is toggled, 6 when the manage view is clicked and 2 when selection is
 * cancelled. updateSelectionMode switches the header between browsing (state 1) and selection mode
 * (state 2), which hides back and locks the pager and tabs.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.CountHolder;
import com.veltaria.mo.event.ScoreHolder;
import com.veltaria.mo.fragment.FileFragment;
import com.veltaria.mo.fragment.QQFile2Fragment;
import com.veltaria.mo.view.CustomViewPager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FileCacheActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public CustomViewPager viewPager;
    private List<BaseFragment> fragments;
    private TextView titleText, qqFileTab, wechatFileTab, managerText;
    public ImageView backButton;
    public TextView checkCountText, cancelText;
    public ImageView checkImage;
    public RelativeLayout developLayout;
    /**
     * Flipped by the select-all control and reset to false by every mode change and by the manage
     * click.
     */
    public boolean allChecked;
    private View wechatMark;
    /**
     * Kept in step with the pager by onPageSelected and the tab clicks; it starts as "wechat_file"
     * to match page 0.
     */
    private String currentTab;
    /**
     * Set once in adjustIndicatorWidth and used as the divisor in onPageScrolled.
     */
    private int screenWidth;
    private LinearLayout checkAllLayout, wechatIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_cache);
        // API 21 and up, where Window.setStatusBarColor exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_color_blue));
        }
        initViews();
        initData();
        bindListeners();
    }


    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        viewPager.addOnPageChangeListener(this);
        qqFileTab.setOnClickListener(this);
        wechatFileTab.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        checkAllLayout.setOnClickListener(this);
        managerText.setOnClickListener(this);
    }

    /**
     * Makes the indicator half the display width, one half per page, so its offset in
     * onPageScrolled lines up with a tab.
     */
    private void adjustIndicatorWidth() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        wechatMark.getLayoutParams().width = size.x / 2;
        wechatMark.requestLayout();
    }

    protected void initViews() {
        viewPager = (CustomViewPager)findViewById(R.id.vp_wechat_cache);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.img_back);
        wechatMark = findViewById(R.id.wechat_mark);
        qqFileTab = (TextView) findViewById(R.id.tv_qq_file);
        wechatFileTab = (TextView) findViewById(R.id.tv_wechat_file);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        checkCountText = (TextView) findViewById(R.id.tv_check_number);
        checkAllLayout = (LinearLayout) findViewById(R.id.ll_check_all);
        checkImage = (ImageView) findViewById(R.id.iv_check_image);
        developLayout = (RelativeLayout) findViewById(R.id.rl_devolop);
        wechatIndicator = (LinearLayout) findViewById(R.id.indicator_wechat);
        managerText = (TextView) findViewById(R.id.tv_manager);
    }

    /**
     * State 1 restores browsing: back and manage shown, cancel and the bottom bar hidden, paging
     * and tab clicks on. State 2 does the opposite and turns paging and tabs off, so the tab
     * cannot change while items are selected. Both show "已选择 number 项" and reset select-all; any
     * other state changes nothing.
     */
    public void updateSelectionMode(int state, int number){
        if (state == 1){
            checkCountText.setText("已选择" + number + "项");
            cancelText.setVisibility(View.GONE);
            developLayout.setVisibility(View.GONE);
            allChecked = false;
            checkImage.setImageResource(R.drawable.select_check_normal);
            backButton.setVisibility(View.VISIBLE);
            viewPager.setPagingEnabled(true);
            qqFileTab.setClickable(true);
            wechatFileTab.setClickable(true);
            managerText.setVisibility(View.VISIBLE);
        }else if (state == 2){
            managerText.setVisibility(View.GONE);
            checkCountText.setText("已选择" + number + "项");
            cancelText.setVisibility(View.VISIBLE);
            developLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            allChecked = false;
            checkImage.setImageResource(R.drawable.select_check_normal);
            viewPager.setPagingEnabled(false);
            qqFileTab.setClickable(false);
            wechatFileTab.setClickable(false);
        }
    }

    protected void initData() {
        titleText.setText("文件记录");
        currentTab = "wechat_file";
        adjustIndicatorWidth();
        // Empties the app-wide selection map so each visit starts with no entries left over.
        MoApplication.getInstance().allCheckMap.clear();
        fragments = new ArrayList<>();
        // List order sets page order: index 0 is the WeChat list, index 1 the QQ list, matching
        // the indexes used in onClick and onPageSelected.
        fragments.add(new FileFragment());
        fragments.add(new QQFile2Fragment());
        FilePagerAdapter adapter = new FilePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.tv_qq_file:
                // currentTab is set here as well as in onPageSelected, so it is correct even
                // before the page change is reported.
                currentTab = "qq_file";
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_wechat_file:
                currentTab = "wechat_file";
                viewPager.setCurrentItem(0);
                break;
            // Flips the select-all state and icon first, then sends code 4 to the fragment of the
            // current tab.
            case R.id.ll_check_all:
                if (allChecked == true){
                    allChecked = false;
                    checkImage.setImageResource(R.drawable.select_check_normal);
                }else {
                    allChecked = true;
                    checkImage.setImageResource(R.drawable.select_check_press);
                }
                if ("qq_file".equals(currentTab)){
                    EventBus.getDefault().post(new ScoreHolder(4));
                }else if ("wechat_file".equals(currentTab)){
                    EventBus.getDefault().post(new CountHolder(4));
                }
                break;
            case R.id.tv_manager:
                // Resets select-all, sends code 6 to the current tab's fragment and hides the
                // manage text.
                allChecked = false;
                checkImage.setImageResource(R.drawable.select_check_normal);
                if ("qq_file".equals(currentTab)){
                    EventBus.getDefault().post(new ScoreHolder(6));
                }else if ("wechat_file".equals(currentTab)){
                    EventBus.getDefault().post(new CountHolder(6));
                }
                managerText.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel:
                // Returns the header to browsing before sending code 2, so the pager is unlocked
                // when the fragment handles the event.
                updateSelectionMode(1, 0);
                if ("qq_file".equals(currentTab)){
                    EventBus.getDefault().post(new ScoreHolder(2));
                }else if ("wechat_file".equals(currentTab)){
                    EventBus.getDefault().post(new CountHolder(2));
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is always consumed: in selection mode (cancel visible) it does what tv_cancel does
        // and shows manage again; otherwise it closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (cancelText.getVisibility() == View.VISIBLE){
                updateSelectionMode(1, 0);
                if ("qq_file".equals(currentTab)){
                    EventBus.getDefault().post(new ScoreHolder(2));
                }else if ("wechat_file".equals(currentTab)){
                    EventBus.getDefault().post(new CountHolder(2));
                }
                managerText.setVisibility(View.VISIBLE);
            }else {
                finish();
            }
        }else{
            result = super.onKeyDown(keyCode, event);
        }

        return result;

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Offset is position times the indicator width plus the swiped fraction of the screen
        // times that width. With a 1080 px screen and a 540 px indicator, page 0 dragged 540 px
        // gives 0 + 0.5 × 540 = 270 px. This assumes the pager is as wide as the screen.
        int mark = position*wechatMark.getWidth() + (int) ((positionOffsetPixels/(float)screenWidth)*wechatMark.getWidth());
        ViewCompat.setTranslationX(wechatMark, mark);
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0){
            currentTab = "wechat_file";
        }else if (position == 1){
            currentTab = "qq_file";
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Hands out the fragment instances made in initData; FragmentPagerAdapter asks getItem only
     * for pages not already held by the fragment manager.
     */
    class FilePagerAdapter extends FragmentPagerAdapter{

        public FilePagerAdapter(FragmentManager fm) {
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
