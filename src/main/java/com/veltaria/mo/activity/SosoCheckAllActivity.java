/*
 * Hosts a tabbed emoji browser: a ViewPager with one page per entry of titles, and a
 * MagicIndicator tab strip bound to that pager. onCreate inflates the layout, then runs findViews,
 * initData and bindListeners in that order, because each later step uses views fetched by the
 * earlier ones. Page 0 holds hot emoji, page 1 the local record page, and every later page a
 * category fragment keyed by its title. The toolbar buttons act either on the pager (home jumps to
 * page 0) or by posting BackTopEvent or ClearEmojiRecordEvent on the default EventBus. The clear
 * event is posted only after a confirmation dialog.
 */
package com.veltaria.mo.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.BackTopEvent;
import com.veltaria.mo.event.ClearEmojiRecordEvent;
import com.veltaria.mo.fragment.CheckEmojiFragment;
import com.veltaria.mo.fragment.CheckEmojiLocalFragment;
import com.veltaria.mo.fragment.CheckHotEmojiFragment;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.magicindicator.MagicIndicator;
import com.veltaria.mo.view.magicindicator.MagicIndicatorHelper;
import com.veltaria.mo.view.magicindicator.buildins.UIUtil;
import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.base.CommonNavigatorAdapter;
import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.base.PagerIndicator;
import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.base.PagerTitleView;
import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.veltaria.mo.view.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class SosoCheckAllActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Each entry gives both a tab label and a page; the array length is the page count for the
     * pager and the tab strip alike. Indices 0 and 1 map to fixed fragments, so reordering entries
     * changes which page gets which fragment.
     */
    private final String[] titles = new String[]{
            "热门表情",
            "最近",
            "时下最火",
            "日常聊天",
            "怼人专用",
            "群聊专区",
            "卖萌区",
            "示爱用",
            "聊天斗图",
            "动态表情",
            "明星红人",
            "污表情",
            "撩妹示爱",
            "综艺影视",
            "二次元",
            "段子秀场",
            "萌萌哒",
            "搞笑表情",
            "节日热点",
            "表情头牌",
            "卡通形象"
    };
    private TextView titleView;
    public ImageView backTopView;
    public ViewPager viewPager;
    private ImageView clearView;
    private ImageView homeView;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Index of the selected page, written only by onPageSelected and reset to 0 in initData.
     */
    private int currentPosition;
    public IWXAPI wxApi;

    /**
     * Must run after the adapter is set and viewPager is assigned, since bindViewPager links the
     * tab strip to that pager.
     */
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.check_emoji_indicator);
        magicIndicator.setBackgroundColor(Color.parseColor("#ffe11b"));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                // Normal and selected colors are the same, so tab text keeps one color while the
                // line indicator marks the current tab.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setNormalColor(Color.parseColor("#342600"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#342600"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // index is final and captured per tab, so tapping tab 7 moves the pager to
                        // page 7.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The wrap-content mode sizes the underline to the title text, placed 6dp from the
                // bottom with corners rounded by 2dp.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setYOffset(UIUtil.dipToPx(context, 6.0));
                indicator.setRoundRadius(UIUtil.dipToPx(context, 2.0));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        MagicIndicatorHelper.bindViewPager(magicIndicator, viewPager);
    }

    protected void findViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        viewPager = (ViewPager) findViewById(R.id.check_emoji_pager);
        backTopView = (ImageView) findViewById(R.id.iv_back_top);
        homeView = (ImageView) findViewById(R.id.img_home);
        clearView = (ImageView) findViewById(R.id.img_emoji_clear);
    }

    protected void initData() {
        titleView.setText("搜狗表情");
        // Creates the WeChat API handle on the application context rather than this activity, then
        // registers the app id with it.
        wxApi = WXAPIFactory.createWXAPI(MoApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        currentPosition = 0;
        // Starts hidden to match page 0, where onPageSelected would also hide it.
        clearView.setVisibility(View.GONE);
        pagerAdapter = new EmojiPagerAdapter(getSupportFragmentManager());
        // Looks the pager up again by the same id that findViews used, so this is the same view as
        // viewPager.
        ViewPager pager = (ViewPager) findViewById(R.id.check_emoji_pager);
        pager.setAdapter(pagerAdapter);
        initMagicIndicator();
    }

    protected void bindListeners() {
        backTopView.setOnClickListener(this);
        homeView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Home shows on every page but the first, and clear only on page 1. For example,
                // selecting page 1 shows both, selecting page 0 hides both, and selecting page 4
                // shows home and hides clear.
                currentPosition = position;
                if (currentPosition == 0) {
                    homeView.setVisibility(View.GONE);
                } else {
                    homeView.setVisibility(View.VISIBLE);
                }
                if (currentPosition == 1) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * the first time a page's fragment is needed.
     */
    class EmojiPagerAdapter extends FragmentPagerAdapter {
        public EmojiPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new CheckHotEmojiFragment();
            } else if (position == 1) {
                return new CheckEmojiLocalFragment();
            } else {
                // Any page from 2 up is a category page. Since getCount equals titles.length,
                // position % titles.length is just position, so page 5 gets titles[5] as its
                // category.
                CheckEmojiFragment fragment = new CheckEmojiFragment();
                fragment.setCategory(titles[position % titles.length]);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position % titles.length];
        }
    }

    public void showClearDialog() {
        // The dialog is shown before its ok button is recolored and its texts and listeners are
        // set.
        final PermissionDialog dialog = new PermissionDialog(SosoCheckAllActivity.this);
        dialog.showAtBottom();
        dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
        dialog.setTexts("清空表情记录", "是否清空所有表情记录?", "清空", "取消");
        // The first listener is for the confirm button: it posts ClearEmojiRecordEvent to the
        // default EventBus and closes the dialog. The second only dismisses, so cancelling clears
        // nothing.
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                EventBus.getDefault().post(new ClearEmojiRecordEvent());
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before dispatching on the view id. Ids not
        // listed below are ignored.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.img_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.img_emoji_clear:
                showClearDialog();
                break;
            case R.id.iv_back_top:
                // The activity does no scrolling itself; scrolling back to the top is left to
                // whoever subscribes to BackTopEvent.
                EventBus.getDefault().post(new BackTopEvent());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soso_check_all);
        // The condition means API 21 and above, where Window.setStatusBarColor exists. The system
        // draws that color only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is
        // added first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // Color the status bar
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.emoji_yellow));
        }
        // The order matters: initData and bindListeners dereference views that findViews assigns,
        // and bindListeners' page listener relies on the adapter set in initData.
        findViews();
        initData();
        bindListeners();
    }
}
