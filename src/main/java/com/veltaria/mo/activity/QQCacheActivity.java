/*
 * Hosts a swipeable pager of QQ picture and video cache pages and switches the whole screen
 * between a browsing mode and a select-to-delete mode. onCreate finds the views, builds the
 * fragment list and adapter, then wires the listeners, so the tabs, back key and toolbar buttons
 * drive both the pager and currentType. Actions on the current page are not applied here. They are
 * posted on the default EventBus as a RetryHolder, LimitHolder or CountHolder, chosen by
 * currentType, with code 2 to leave selection, 4 to toggle select-all and 6 to start managing. A
 * half-screen mark under the tabs follows the pager's scroll.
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.CountHolder;
import com.veltaria.mo.event.RetryHolder;
import com.veltaria.mo.event.LimitHolder;
import com.veltaria.mo.fragment.QQPicFragment;
import com.veltaria.mo.fragment.QQVideoFragment;
import com.veltaria.mo.view.CustomViewPager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QQCacheActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
    /**
     * 相关控件
     */
    private CustomViewPager viewPager;
    private TextView titleText;
    private ImageView backButton;
    /**
     * 滑动指示条
     */
    private View markView;
    /**
     * viewPager Fragment的集合
     */
    private List<BaseFragment> fragments;
    /**
     * Display width in pixels, set by initMarkWidth. onPageScrolled divides the scroll offset by
     * it, so it must be set before the pager can scroll.
     */
    private int screenWidth;
    /**
     * 四个按钮
     */
    private TextView picTab,videoTab,sfsTab;
    /**
     * Held as a plain View rather than a TextView, since only its click listener and clickable
     * state are used.
     */
    private View fileTab;
    /**
     * 取消操作按钮
     */
    private TextView cancelButton;
    /**
     * 当前选中的项目的数量
     */
    public TextView checkNumberText;
    /**
     * 全选布局按钮
     */
    private LinearLayout checkAllLayout;
    /**
     * 全选按钮图片
     */
    public ImageView checkImage;
    /**
     * 全选控制
     */
    public boolean allChecked;
    /**
     * 选择模式下显示的布局
     */
    public RelativeLayout developLayout;
    /**
     * Created and registered in initData with the same app id string, and public so other code
     * holding this activity can reach it.
     */
    public IWXAPI wxApi;
    /**
     * 当前选中的类型
     */
    public String currentType;
    /**
     * fragment的指示标标签
     */
    private LinearLayout indicatorLayout;
    /**
     * 管理按钮
     */
    private TextView managerButton;
    
    /**
     * Serves pages straight from the fragments list, so the page count is that list's size, which
     * is two as initData fills it. FragmentPagerAdapter calls getItem only for a page the fragment
     * manager has not already kept.
     */
    class CachePagerAdapter extends FragmentPagerAdapter{

        public CachePagerAdapter(FragmentManager fm) {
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
    
    /**
     * Must run after setContentView, since every lookup reads the activity_qq_cache layout. A cast
     * throws ClassCastException if an id points at a different widget type.
     */
    protected void findViews() {
        viewPager = (CustomViewPager) findViewById(R.id.vp_wechat_cache);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.img_back);
        markView = findViewById(R.id.wechat_mark);
        picTab = (TextView) findViewById(R.id.tv_pic);
        videoTab = (TextView) findViewById(R.id.tv_video);
        sfsTab = (TextView) findViewById(R.id.tv_sfs);
        fileTab = findViewById(R.id.tv_file);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        checkNumberText = (TextView) findViewById(R.id.tv_check_number);
        checkAllLayout = (LinearLayout) findViewById(R.id.ll_check_all);
        checkImage = (ImageView) findViewById(R.id.iv_check_image);
        developLayout = (RelativeLayout) findViewById(R.id.rl_devolop);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_wechat);
        managerButton = (TextView) findViewById(R.id.tv_manager);
    }
    
    /**
     * Depends on findViews having run: initMarkWidth sizes markView and the adapter is set on
     * viewPager.
     */
    protected void initData() {
        titleText.setText("QQ图片记录");
        currentType = "pic";
        initMarkWidth();
        wxApi = WXAPIFactory.createWXAPI(QQCacheActivity.this,"YOUR_WECHAT_APP_ID",true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The shared selection map lives on the application object, so it is emptied here to keep
        // selections from an earlier visit out of the new pages.
        MoApplication.getInstance().allCheckMap.clear();
        fragments = new ArrayList<BaseFragment>();
        fragments.add(new QQPicFragment());
        fragments.add(new QQVideoFragment());
        // The adapter is given the support fragment manager, which then holds the page fragments.
        CachePagerAdapter pagerAdapter = new CachePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }
    
    
    /**
     * The back arrow closes the activity directly. Every other control, and every page change,
     * goes to this activity's own onClick and page listener methods.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                QQCacheActivity.this.finish();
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
    
    /**
     * Sets the mark to half the display width, one share for each of the two pages. For example, a
     * 1080 px wide display gives screenWidth 1080 and a 540 px mark.
     */
    private void initMarkWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        LayoutParams mParams = markView.getLayoutParams();
        mParams.width = point.x / 2 ;
        // Changing the params object in place does not start a new layout pass by itself, so the
        // new width only shows after this request.
        markView.requestLayout();
    }
    
    /**
     * 更新界面显示
     */
    public void updateSelectionMode(int selectionMode,int length) {
        // Mode 1 returns to browsing and mode 2 enters selection, and any other value changes
        // nothing. Both modes reset allChecked and the select-all icon, so a new selection starts
        // unchecked. The method is public, and this class itself only calls it with 1.
        if (selectionMode == 1) {
            //恢复正常模式
            checkNumberText.setText("已选择"+length+"项");
            cancelButton.setVisibility(View.GONE);
            developLayout.setVisibility(View.GONE);
            allChecked = false;
            checkImage.setImageResource(R.drawable.select_check_normal);
            backButton.setVisibility(View.VISIBLE);
            // Swiping and tab clicks are turned back on here and off in mode 2. While items are
            // being selected, the page, and with it currentType, cannot change.
            viewPager.setPagingEnabled(true);
            picTab.setClickable(true);
            videoTab.setClickable(true);
            sfsTab.setClickable(true);
            fileTab.setClickable(true);
            managerButton.setVisibility(View.VISIBLE);
            
        } else if (selectionMode == 2) {
            //进入选择删除的模式
            managerButton.setVisibility(View.GONE);
            checkNumberText.setText("已选择"+length+"项");
            cancelButton.setVisibility(View.VISIBLE);
            developLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            allChecked = false;
            checkImage.setImageResource(R.drawable.select_check_normal);
            viewPager.setPagingEnabled(false);
            picTab.setClickable(false);
            videoTab.setClickable(false);
            sfsTab.setClickable(false);
            fileTab.setClickable(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_cache);
        // KITKAT_WATCH is API 20, so this runs on API 21 and up, where Window.setStatusBarColor
        // exists. The system-bar flag is needed for that color to be drawn.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_color_blue));
        }
        // Order matters: initData uses the views found here, and bindListeners attaches to them.
        findViews();
        initData();
        bindListeners();
    }
    
    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Moves the mark by its own width per whole page, plus the scrolled fraction of a page.
        // With a 1080 px screen and a 540 px mark, page 0 dragged 540 px gives 540/1080*540 = 270,
        // and page 1 at rest gives 0 + 540 = 540.
        int translateX = (int) (positionOffsetPixels / (float) screenWidth * markView.getWidth()) + markView.getWidth() * position;
        ViewCompat.setTranslationX(markView, translateX);
    }

    @Override
    public void onPageSelected(int position) {
        // Positions not listed here, such as 2, leave currentType as it was.
        if (position == 0) {
            currentType = "pic";
        } else if (position == 1) {
            currentType = "video";
        }else if(position == 3){
            currentType = "file";
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here by returning true, while other keys fall through to the
        // default handling.
        boolean flag = true;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            //表示当前属于选择删除的模式，此时点击返回按钮可以回到正常的模式
            if(cancelButton.getVisibility()==View.VISIBLE){
                updateSelectionMode(1,0);
                if("pic".equals(currentType)){
                    EventBus.getDefault().post(new RetryHolder(2));
                } else if("video".equals(currentType)){
                    EventBus.getDefault().post(new LimitHolder(2));
                } else if("file".equals(currentType)){
                    EventBus.getDefault().post(new CountHolder(2));
                }
                managerButton.setVisibility(View.VISIBLE);
            }else{
                finish();
            }
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_file:
                currentType = "file";
                viewPager.setCurrentItem(3);
                break;
            case R.id.tv_pic:
                currentType = "pic";
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_video:
                currentType = "video";
                viewPager.setCurrentItem(1);
                break;
            // The sfs tab moves the pager without setting currentType itself, so only
            // onPageSelected can change it after the page change.
            case R.id.tv_sfs:
                viewPager.setCurrentItem(2);
                break;
            // Same exit as the back key in selection mode: restore browsing with a count of 0,
            // then post code 2 to the holder type matching currentType.
            case R.id.tv_cancel:
                updateSelectionMode(1,0);
                if("pic".equals(currentType)){
                    EventBus.getDefault().post(new RetryHolder(2));
                }else if("video".equals(currentType)){
                    EventBus.getDefault().post(new LimitHolder(2));
                }else if("file".equals(currentType)){
                    EventBus.getDefault().post(new CountHolder(2));
                }
                managerButton.setVisibility(View.VISIBLE);
                break;
            // Flips the local select-all flag and its icon, then posts code 4, leaving the
            // selecting itself to the page that receives it. If currentType matches none of the
            // three types, only the icon changes.
            case R.id.ll_check_all:
                //全选布局被点击
                if(allChecked){
                    allChecked = false;
                    checkImage.setImageResource(R.drawable.select_check_normal);
                }else{
                    allChecked = true;
                    checkImage.setImageResource(R.drawable.select_check_press);
                }
                if("pic".equals(currentType)){
                    EventBus.getDefault().post(new RetryHolder(4));
                }else if("video".equals(currentType)){
                    EventBus.getDefault().post(new LimitHolder(4));
                }else if("file".equals(currentType)){
                    EventBus.getDefault().post(new CountHolder(4));
                }
                break;
            // Clears any earlier select-all state before asking the current page, with code 6, to
            // start managing. The manager button stays hidden until mode 1 shows it again.
            case R.id.tv_manager:
                allChecked = false;
                checkImage.setImageResource(R.drawable.select_check_normal);
                //管理被点击
                if("pic".equals(currentType)){
                    EventBus.getDefault().post(new RetryHolder(6));
                }else if("video".equals(currentType)){
                    EventBus.getDefault().post(new LimitHolder(6));
                }else if("file".equals(currentType)){
                    EventBus.getDefault().post(new CountHolder(6));
                }
                managerButton.setVisibility(View.GONE);
                break;
        }
    }
    
    @Override
    protected void onPause() {
        // Drops Glide's in-memory image cache whenever the screen leaves the foreground, so
        // decoded images are not held while it is away. clearMemory must run on the main thread,
        // which onPause does.
        Glide.get(QQCacheActivity.this).clearMemory();
        super.onPause();
    }
}
