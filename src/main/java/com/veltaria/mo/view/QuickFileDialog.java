/*
 * Shows a full-width dialog at the top of the screen that lists the installed apps of one category
 * in a paged grid and launches the one the user taps. showCategory picks a list of candidate
 * package names, buildFileList keeps those that resolve to a launch activity, and the result is
 * cut into pages of eight grid items, which the inner pager adapter holds. updateDots draws one
 * dot per page and measures their spacing after layout, and onPageScrolled then slides the red dot
 * by that spacing as the pager moves. getInstance hands out one shared dialog, so its views, its
 * adapter and dotSpacing carry over from one showCategory call to the next.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.QuickFileSettingActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bean.QuickFileBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.FloatingMusicPlayer;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.SpUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速访问弹出窗口主界面
 */
public class QuickFileDialog extends Dialog implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Root of the content area that showCategory resizes. It casts this view's params to
     * LinearLayout.LayoutParams, so the cast fails at run time unless the layout places it in a
     * LinearLayout.
     */
    private final RelativeLayout mainLayout;
    private final ViewPager viewPager;
    private final LinearLayout dotContainer;
    /**
     * Current-page indicator drawn over the dot row. onPageScrolled moves it by changing its
     * RelativeLayout left margin.
     */
    private final View redDot;
    private final TextView titleText;
    private final RelativeLayout emptyLayout;
    private final ImageView emptyImage;
    private final ImageView settingButton;
    private final TextView emptyText;
    /**
     * Shared dialog kept by getInstance. It is built with the first Context passed in and reused
     * after that.
     */
    private static QuickFileDialog instance;
    private final Context context;
    private WindowManager windowManager;
    /**
     * Pixel distance between the left edges of two neighbouring dots, read after layout in
     * updateDots. It stays 0 until two dots have been laid out, and a later call with only one
     * page keeps the old value.
     */
    private int dotSpacing;
    /**
     * Reassigned by every createPageView call, so after showCategory it holds the adapter of the
     * last page built.
     */
    private CommonAdapter<QuickFileBean> adapter;

    /**
     * Inflates the layout, sizes the window, then looks up the views. The lookups must come after
     * setContentView, because findViewById searches the content set there. The page listener added
     * at the end is what moves the red dot.
     */
    public QuickFileDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because setContentView attaches it to the dialog window.
        View dialogView = inflater.inflate(R.layout.dialog_quick_file, null);
        setContentView(dialogView);
        initWindow();
        mainLayout = (RelativeLayout) findViewById(R.id.rl_quick_file_main);
        viewPager = (ViewPager) findViewById(R.id.vp_quick_file);
        dotContainer = (LinearLayout) findViewById(R.id.ll_dot);
        redDot = findViewById(R.id.iv_red);
        titleText = (TextView) findViewById(R.id.tv_quick_file_title);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_quick_file_none);
        emptyImage = (ImageView) findViewById(R.id.iv_quick_file_none);
        settingButton = (ImageView) findViewById(R.id.iv_quick_setting);
        emptyText = (TextView) findViewById(R.id.tv_quick_file_none);
        settingButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);

    }

    /**
     * Creates the shared dialog on first use. It is synchronized so that two threads cannot both
     * see null and build two dialogs. The context argument is used only on that first call; later
     * calls return the existing dialog whatever context they pass.
     */
    public synchronized static QuickFileDialog getInstance(Context context) {
        if (instance == null) {
            instance = new QuickFileDialog(context);
        }
        return instance;
    }

    /**
     * Rebuilds the page indicator for size pages. For zero or one page the row is left empty and
     * the red dot is hidden. Otherwise each dot is 5dp square and every dot after the first gets a
     * 5dp left margin, so consecutive left edges differ by 10dp.
     */
    private void updateDots(int size) {
        // Old dots are cleared first so that repeated showCategory calls do not stack indicators.
        dotContainer.removeAllViews();
        if (size <= 1) {
            redDot.setVisibility(View.GONE);
        } else {
            redDot.setVisibility(View.VISIBLE);
            int redDotSize = DensityUtils.dp2px(context, 5);
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.dot_normal);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(redDotSize, redDotSize);
                if (i != 0) {
                    linearLayoutParams.leftMargin = redDotSize;
                }
                imageView.setLayoutParams(linearLayoutParams);
                dotContainer.addView(imageView);
                // The listener is added once, when the second dot goes in, because the spacing
                // needs two children. Their positions are known only after the next layout pass,
                // which is why they are read in onGlobalLayout and not here.
                if (dotContainer.getChildCount() == 2) {
                    dotContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    dotSpacing = dotContainer.getChildAt(1).getLeft()
                                            - dotContainer.getChildAt(0).getLeft();
                                    // Removing the listener limits the measurement to a single
                                    // layout pass instead of repeating it on every later layout.
                                    dotContainer.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                }
                            });
                }
            }
        }
    }

    /**
     * Starts the launcher activity described by resolveInfo, sending it through a PendingIntent
     * built on the application context. If resolveInfo is null or the send throws, the exception
     * is caught and nothing is launched or logged.
     */
    public static void launchApp(Context context, ResolveInfo resolveInfo) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets the start run without an activity as its origin. CLEAR_TOP closes any
            // activities above an instance of the target that is already in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            intent.setComponent(componentName);
            // With FLAG_UPDATE_CURRENT, a matching pending intent for this request code is reused
            // and its extras are replaced by this intent's.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    MoApplication.getInstance(), 0x0d, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (Exception e) {
        }
    }

    /**
     * Turns candidate package names into grid beans, in the order given. A name is kept only when
     * CommonUtils.getLaunchInfo returns non-null, and its label and icon come from the
     * application's PackageManager. Duplicates are not removed, so a name listed twice gives two
     * items. Empty input gives an empty ArrayList.
     */
    private List<QuickFileBean> buildFileList(List<String> packageNameList) {
        PackageManager pm = MoApplication.getInstance().getPackageManager();
        ArrayList<QuickFileBean> quickFileBeens = new ArrayList<>();
        for (String packageName : packageNameList) {
            ResolveInfo info = CommonUtils.getLaunchInfo(packageName, context);
            if (null != info) {
                // The bean stores the package name of the resolved activity, and the grid click
                // resolves that name again at tap time.
                quickFileBeens.add(new QuickFileBean(info.loadLabel(pm).toString(), info.loadIcon(pm), info.activityInfo.packageName));
            }
        }
        return quickFileBeens;
    }

    /**
     * Makes the dialog as wide as the default display and as tall as its content, anchored to the
     * top. The window manager is looked up once and cached in the field.
     */
    private void initWindow() {
        if (null == windowManager) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display d = windowManager.getDefaultDisplay();
        final Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Display.getWidth is in pixels, so the window is set to the full display width.
        p.width = d.getWidth();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.TOP);
        window.setAttributes(p);
    }

    /**
     * Inflates one pager page with a grid of the given beans and handles taps on it. beans is only
     * this page's slice, so a grid position indexes it directly. For example, the third item on
     * the second page is position 2 of the sublist that starts at 8, which is overall index 10.
     */
    public View createPageView(final List<QuickFileBean> beans) {
        View view = View.inflate(context, R.layout.view_quick_file, null);
        GridView qfGridView = (GridView) view.findViewById(R.id.gv_quick_file_app);
         adapter = new CommonAdapter<QuickFileBean>(context, R.layout.item_common_use_app, beans) {
            @Override
            protected void convert(ViewHolder holder, QuickFileBean quickFileBean, int position) {
                LogUtils.i("hlb", "测试集合长度:" + position);
                ImageView icon = (ImageView) holder.getView(R.id.iv_common_use);
                TextView name = (TextView) holder.getView(R.id.tv_common_use);
                icon.setImageDrawable(quickFileBean.icon);
                name.setText(quickFileBean.name);
            }
        };
        qfGridView.setAdapter(adapter);
        qfGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //我按了gridView的item
            @Override  //我点击了gridView的item
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Indexing beans by position is valid because the grid's adapter was built from
                // this same list.
                QuickFileBean quickFileBean = beans.get(position);
                // The music category's placeholder entry carries the name fm_music. Tapping it
                // toggles the floating player instead of launching an app: it shows the player
                // when there is no float view and hides it otherwise.
                if ("fm_music".equals(quickFileBean.packName)) {
                    if (FloatingMusicPlayer.getInstance(MoApplication.getInstance()).floatView == null) {
                        FloatingMusicPlayer.getInstance(MoApplication.getInstance()).showFloatView();
                    } else {
                        FloatingMusicPlayer.getInstance(MoApplication.getInstance()).hideFloatView();
                    }
                } else {
                    // If the lookup returns null here, launchApp catches the failure and nothing
                    // starts.
                    ResolveInfo info = CommonUtils.getLaunchInfo(quickFileBean.packName, context);
                    launchApp(context, info);
                }
                // The dialog closes after every tap, whichever branch ran.
                dismiss();
            }
        });
        return view;
    }

    /**
     * 获取已安装的社交类App列表
     */
    public List<QuickFileBean> getSocialApps() {
        // Candidate names for the 社交 category. buildFileList keeps only those that resolve to a
        // launch activity.
        List<String> packageList = new ArrayList<>();
        packageList.add("com.tencent.mm");
        packageList.add("com.tencent.mobileqq");
        packageList.add("com.qzone");
        packageList.add("com.alibaba.android.rimet");
        packageList.add("com.sina.weibo");
        packageList.add("com.immomo.momo");
        packageList.add("com.baidu.tieba");
        packageList.add("com.baidu.iknow");
        packageList.add("com.zhihu.android");
        packageList.add("com.tencent.tribe");
        packageList.add("com.tencent.WBlog");
        packageList.add("com.dw.quan");
        packageList.add("cn.tianya.light");
        packageList.add("com.yx");
        packageList.add("com.ifreetalk.ftalk");
        packageList.add("com.tencent.qqlite");
        packageList.add("com.alibaba.mobileim");
        packageList.add("com.p1.mobile.putong");
        packageList.add("com.xiaoenai.app");
        packageList.add("com.renren.mobile.android");
        packageList.add("com.nice.main");
        packageList.add("cn.com.fetion");
        return buildFileList(packageList);
    }


    /**
     * 显示指定类型的App
     */
    public void showCategory(final String category) {
        // The dialog is shown first and filled afterwards. The setting button is hidden for every
        // category, and only the 你可能想打开 branch makes it visible again.
        show();
        settingButton.setVisibility(View.INVISIBLE);
        // A category string that matches no branch leaves apps empty, and the title and empty text
        // keep whatever the previous call set.
        List<QuickFileBean> apps = new ArrayList<>();
        if ("社交".equals(category)) {
            apps = getSocialApps();
            titleText.setText("社交");
            emptyText.setText("未安装社交类App");
        } else if ("视频".equals(category)) {
            apps = getVideoApps();
            titleText.setText("视频");
            emptyText.setText("未安装视频类App");
        } else if ("音乐".equals(category)) {
            apps = getMusicApps();
            titleText.setText("音乐");
            emptyText.setText("未安装音乐类App");
        } else if ("购物".equals(category)) {
            apps = getShoppingApps();
            titleText.setText("购物");
            emptyText.setText("未安装购物类App");
        } else if ("出行".equals(category)) {
            apps = getTravelApps();
            titleText.setText("出行");
            emptyText.setText("未安装出行类App");
        } else if ("拍照".equals(category)) {
            apps = getPhotoApps();
            titleText.setText("拍照");
            emptyText.setText("未安装拍照类App");
        } else if ("新闻".equals(category)) {
            apps = getNewsApps();
            titleText.setText("新闻");
            emptyText.setText("未安装新闻类App");
        } else if ("生活".equals(category)) {
            apps = getLifeApps();
            titleText.setText("生活");
            emptyText.setText("未安装生活类App");
        } else if ("你可能想打开".equals(category)) {
            apps = getSuggestedApps();
            settingButton.setVisibility(View.VISIBLE);
            titleText.setText("你可能想打开");
            // The suggested list has no empty-state message.
            emptyText.setText("");
        }

        LogUtils.d("hlb", "测试app:" + apps.size());
        // With zero apps the empty layout is shown, yet the pager below still receives one page
        // with an empty grid.
        if (apps.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        // Apps are cut into pages of eight at indexes 0, 8, 16, 24 and 32. For example, 19 apps
        // fall in the 17–24 branch, giving pages of 8, 8 and 3 and size 3. At most five pages are
        // built, so past 40 apps only the first 40 appear.
        List<View> pages = new ArrayList<>();
        // size is the page count passed to updateDots. It stays 1 for zero to eight apps, which
        // hides the red dot.
        int size = 1;
        if (apps.size() <= 8) {
            pages.add(createPageView(apps));
        } else if (apps.size() > 8 && apps.size() <= 16) {
            // subList returns views backed by apps, so the pages share that list without copying
            // it.
            pages.add(createPageView(apps.subList(0, 8)));
            pages.add(createPageView(apps.subList(8, apps.size())));
            size = 2;
        } else if (apps.size() > 16 && apps.size() <= 24) {
            pages.add(createPageView(apps.subList(0, 8)));
            pages.add(createPageView(apps.subList(8, 16)));
            pages.add(createPageView(apps.subList(16, apps.size())));
            size = 3;
        } else if (apps.size() > 24 && apps.size() <= 32) {
            pages.add(createPageView(apps.subList(0, 8)));
            pages.add(createPageView(apps.subList(8, 16)));
            pages.add(createPageView(apps.subList(16, 24)));
            pages.add(createPageView(apps.subList(24, apps.size())));
            size = 4;
        } else if (apps.size() > 32) {
            pages.add(createPageView(apps.subList(0, 8)));
            pages.add(createPageView(apps.subList(8, 16)));
            pages.add(createPageView(apps.subList(16, 24)));
            pages.add(createPageView(apps.subList(24, 32)));
            // With 33 to 39 apps the fifth page takes the remainder; from 40 apps on it stops at
            // index 40.
            if (apps.size() >= 40) {
                pages.add(createPageView(apps.subList(32, 40)));
            } else {
                pages.add(createPageView(apps.subList(32, apps.size())));
            }
            size = 5;
        }
        // A new adapter replaces the pages from any earlier call.
        QuickFilePagerAdapter quickFilePagerAdapter = new QuickFilePagerAdapter(pages);
        viewPager.setAdapter(quickFilePagerAdapter);
        updateDots(size);
        // Height rule: more than four apps gives 281dp, one to four gives 180dp, and none gives
        // 281dp again. Width is always MATCH_PARENT.
        if (apps.size() > 4) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            int height = DensityUtils.dp2px(context, 281);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            mainLayout.setLayoutParams(params);
        } else if (apps.size() <= 4 && apps.size() != 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            int height = DensityUtils.dp2px(context, 180);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            mainLayout.setLayoutParams(params);
        } else if (apps.size() == 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            int height = DensityUtils.dp2px(context, 281);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            mainLayout.setLayoutParams(params);
        }
    }

    /**
     * 获取已安装的生活类App列表
     */
    public List<QuickFileBean> getLifeApps() {
        // Candidate names for the 生活 category, filtered by buildFileList.
        List<String> packageList = new ArrayList<>();
        packageList.add("com.sankuai.meituan");
        packageList.add("com.sankuai.meituan.takeoutnew");
        packageList.add("com.baidu.lbs.waimai");
        packageList.add("me.ele");
        packageList.add("me.ele.napos");
        packageList.add("com.dianping.v1");
        packageList.add("com.taobao.movie.android");
        packageList.add("com.yek.android.kfc.activitys");
        packageList.add("cn.com.mcdonalds.m4d");
        packageList.add("com.wuba");
        packageList.add("com.nuomi");
        packageList.add("com.ganji.android");
        packageList.add("com.tencent.movieticket");
        packageList.add("com.mtime");
        packageList.add("com.hyx.maizuo.main");
        packageList.add("com.cmvideo.migumovie");
        packageList.add("com.sankuai.movie");
        packageList.add("com.MobileTicket");
        packageList.add("com.ylpw.ticketapp");
        packageList.add("com.yipiao");
        packageList.add("com.tongcheng.android");
        packageList.add("com.tieyou.train.ark");
        return buildFileList(packageList);
    }


    /**
     * 获取已安装的音乐类App列表
     */
    public List<QuickFileBean> getMusicApps() {
        // Candidate names for the 音乐 category.
        List<String> packageList = new ArrayList<>();
        packageList.add("com.netease.cloudmusic");
        packageList.add("com.tencent.qqmusic");
        packageList.add("com.kugou.android");
        packageList.add("fm.xiami.main");
        packageList.add("cn.kuwo.player");
        packageList.add("com.sing.client");
        packageList.add("cmccwm.mobilemusic");
        packageList.add("com.duomi.android");
        packageList.add("com.ximalaya.ting.android");
        packageList.add("com.douban.radio");
        packageList.add("com.ting.mp3.android");
        packageList.add("com.tencent.karaoke");
        packageList.add("ly.pp.justpiano");
        packageList.add("cn.kuwo.sing");
        packageList.add("com.changba");
        packageList.add("com.app.hero.ui");
        packageList.add("media.music.musicplayer");
        packageList.add("com.yibasan.lizhifm");
        packageList.add("com.mediatek.FMRadio");
        packageList.add("com.evideo.MobileKTV");
        packageList.add("bubei.tingshu");
        packageList.add("com.kibey.echo");

        // A name saved under save_music_packagename is added as one more candidate. If it is
        // already in the list above, it shows up twice.
        String musicPackageName = (String) SpUtils.getPref(MoApplication.getInstance(), "save_music_packagename", "");   //读取偏好设置
        if (!TextUtils.isEmpty(musicPackageName)) {
            packageList.add(musicPackageName);
        }
        // buildFileList returns an ArrayList, so inserting at index 0 works. The placeholder means
        // this list is never empty, so the 音乐 category never shows its empty layout.
        List<QuickFileBean> apps = buildFileList(packageList);
        // 浮窗音乐播放器放在音乐文件夹第一位
        apps.add(0, new QuickFileBean(context.getString(R.string.music_player), context.getResources()
                .getDrawable(R.drawable.placeholder_disk_play_song), "fm_music"));
        return apps;
    }

    /**
     * 获取已安装的出行类App列表
     */
    public List<QuickFileBean> getTravelApps() {
        // Candidate names for the 出行 category, filtered by buildFileList.
        List<String> packageList = new ArrayList<>();
        packageList.add("com.mobike.mobikeapp");
        packageList.add("so.ofo.labofo");
        packageList.add("com.beastbike.bluegogo");
        packageList.add("com.xiaoming.bike");
        packageList.add("com.yl.ubike");
        packageList.add("cn.funbike");
        packageList.add("com.baicycle.app");
        packageList.add("com.sdu.didi.psnger");
        packageList.add("com.autonavi.minimap");
        packageList.add("com.baidu.BaiduMap");
        packageList.add("com.tencent.map");
        packageList.add("com.sogou.map.android.maps");
        packageList.add("com.mygolbs.mybus");
        packageList.add("com.coomix.app.bus");
        packageList.add("com.taobao.trip");
        packageList.add("com.aibang.abbus.bus");
        packageList.add("com.futurefleet.pandabus.ui");
        packageList.add("com.baidu.bus");
        packageList.add("com.edcsc.wbus");
        packageList.add("com.autonavi.cmccmap");
        packageList.add("cn.chinabus.main");
        packageList.add("com.szzc.ucar.pilot");
        packageList.add("com.duoduo.passenger");
        packageList.add("com.ichinait.gbpassenger");
        packageList.add("com.mapbar.android.mapbarmap");
        packageList.add("com.tc.cm");
        return buildFileList(packageList);
    }


    /**
     * 获取已安装的拍照类App列表
     */
    public List<QuickFileBean> getPhotoApps() {
        // Candidate names for the 拍照 category.
        List<String> packageList = new ArrayList<>();
        packageList.add("com.mt.mtxx.mtxx");
        packageList.add("com.baiwang.piceditor");
        packageList.add("com.tencent.ttpic");
        packageList.add("vStudio.Android.Camera360");
        packageList.add("com.meitu.makeup");
        packageList.add("com.jiuyan.infashion");
        packageList.add("com.lemon.faceu");
        packageList.add("com.superd.vrcamerallm");
        packageList.add("my.beautyCamera");
        packageList.add("com.tencent.zebra");
        packageList.add("com.ksytech.shuiyinxiangjishenqi");
        packageList.add("com.meitu.meiyancamera");
        packageList.add("com.quvideo.xiaoying");
        packageList.add("com.cdv.video360");
        packageList.add("com.campmobile.snowcamera");
        packageList.add("com.vsco.cam");
        packageList.add("com.by.butter.camera");
        packageList.add("com.linecorp.foodcam.android");
        packageList.add("com.ucamera.ucam");
        packageList.add("com.mt.mtgif");
        packageList.add("com.honeymoon.stone.jean.poweredit");
        packageList.add("com.iudesk.android.photo.editor");
        packageList.add("com.tencent.qpaint");
        packageList.add("com.meitu.wheecam");
        // Two saved names, under save_pic_packagename and save_photograph_packagename, can each
        // add one candidate. Empty values are skipped, and when both hold the same name it appears
        // twice.
        String picPackageName = (String) SpUtils.getPref(MoApplication.getInstance(), "save_pic_packagename", "");   //读取偏好设置
        if (!TextUtils.isEmpty(picPackageName)) {
            packageList.add(picPackageName);
        }
        String photographPackageName = (String) SpUtils.getPref(MoApplication.getInstance(), "save_photograph_packagename", "");   //读取偏好设置
        if (!TextUtils.isEmpty(photographPackageName)) {
            packageList.add(photographPackageName);
        }
        return buildFileList(packageList);
    }

    /**
     * 获取已安装的视频类App列表
     */
    public List<QuickFileBean> getVideoApps() {
        // Candidate names for the 视频 category, filtered by buildFileList.
        List<String> packageList = new ArrayList<>();
        packageList.add("com.tencent.qqlive");
        packageList.add("com.qiyi.video");
        packageList.add("com.sohu.sohuvideo");
        packageList.add("com.letv.android.client");
        packageList.add("com.baidu.video");
        packageList.add("com.baidu.movie");
        packageList.add("tv.danmaku.bili");
        packageList.add("com.pplive.androidphone");
        packageList.add("com.youku.phone");
        packageList.add("com.tudou.android");
        packageList.add("com.smile.gifmaker");
        packageList.add("com.kandian.vodapp");
        packageList.add("com.storm.smart");
        packageList.add("com.cmcc.cmvideo");
        packageList.add("tv.acfundanmaku.video");
        packageList.add("com.leku.hmsq");
        packageList.add("com.cinema2345");
        packageList.add("com.qiyi.video.pad");
        packageList.add("com.tiantiankan.ttkvod");
        packageList.add("com.telecom.video.cctv3");
        packageList.add("com.lesports.glivesports");
        packageList.add("com.yixia.videoeditor");
        packageList.add("com.hunantv.imgo.activity");
        packageList.add("com.yixia.xiaokaxiu");
        packageList.add("com.ifeng.newvideo");
        packageList.add("com.miui.video");
        packageList.add("com.android.VideoPlayer");
        packageList.add("com.huawei.hwvplayer");
        packageList.add("cn.cntv");
        packageList.add("com.baidu.haokan");
        packageList.add("com.cctv.cctv5ultimate");
        packageList.add("tv.pps.mobile");
        packageList.add("com.funshion.video.mobile");

        return buildFileList(packageList);
    }

    /**
     * 获取已安装的购物类App列表
     */
    public List<QuickFileBean> getShoppingApps() {
        // Candidate names for the 购物 category, filtered by buildFileList.
        List<String> packageList = new ArrayList<>();
        packageList.add("com.taobao.taobao");
        packageList.add("com.tmall.wireless");
        packageList.add("com.taobao.ju.android");
        packageList.add("com.cainiao.wireless");
        packageList.add("com.taobao.etao");
        packageList.add("com.jingdong.app.mall");
        packageList.add("com.jd.mrd.jdhelp");
        packageList.add("com.suning.mobile.ebuy");
        packageList.add("com.mogujie");
        packageList.add("com.smzdm.client.android");
        packageList.add("com.feiniu.market");
        packageList.add("com.jm.android.jumei");
        packageList.add("cn.missfresh.application");
        packageList.add("com.netease.yanxuan");
        packageList.add("com.kaola");
        packageList.add("com.tuan800.tao800");
        packageList.add("com.juanpi.ui");
        packageList.add("com.husor.beibei");
        packageList.add("com.culiukeji.huanletao");
        packageList.add("com.culiu.purchase");
        packageList.add("org.zyfw.no1shop");
        packageList.add("com.thestore.main");
        packageList.add("com.xiudang.jiukuaiyou.ui");
        packageList.add("com.xunmeng.pinduoduo");
        packageList.add("com.yiwang");
        packageList.add("com.fanli.android.apps");
        packageList.add("com.gome.eshopnew");
        packageList.add("com.qima.kdt");
        packageList.add("com.qima.wxd");
        packageList.add("com.hs.yjseller");
        return buildFileList(packageList);
    }

    /**
     * 获取已安装的新闻类App列表
     */
    public List<QuickFileBean> getNewsApps() {
        // Candidate names for the 新闻 category, filtered by buildFileList.
        List<String> packageList = new ArrayList<>();
        packageList.add("com.tencent.news");
        packageList.add("com.netease.newsreader.activity");
        packageList.add("com.ss.android.article.news");
        packageList.add("com.ss.android.article.lite");
        packageList.add("com.sohu.newsclient");
        packageList.add("com.ifeng.news2");
        packageList.add("com.tencent.reading");
        packageList.add("com.wondertek.paper");
        packageList.add("com.sina.news");
        packageList.add("com.myzaker.ZAKER_Phone");
        packageList.add("com.hipu.yidian");
        packageList.add("com.hupu.games");
        packageList.add("com.baidu.news");
        packageList.add("com.pplive.androidphone.sport");
        packageList.add("com.wallstreetcn.news");
        packageList.add("com.tencent.qqsports");
        packageList.add("cn.cntvnews");
        packageList.add("viva.reader");
        packageList.add("com.iqiyi.news");
        packageList.add("com.jifen.qukan");
        packageList.add("com.tencent.lightapp.Tencent");
        packageList.add("com.zhejiangdaily");
        packageList.add("cn.mucang.android.qichetoutiao");
        packageList.add("cn.com.sina.sports");
        packageList.add("com.zol.android");
        packageList.add("com.gao7.android.weixin");
        packageList.add("com.gov.cn");
        packageList.add("com.sogou.toptennews");
        packageList.add("com.yicen.ttkb");
        packageList.add("com.happyjuzi.apps.juzi");
        packageList.add("com.caishi.cronus");
        packageList.add("com.sports.baofeng");
        packageList.add("com.songheng.eastnews");
        packageList.add("com.zhihu.daily.android");
        packageList.add("com.uc.infoflow");
        return buildFileList(packageList);
    }

    /**
     * 获取已安装的"你可能想打开"类App列表
     */
    public List<QuickFileBean> getSuggestedApps() {
        // Candidates for 你可能想打开: a music and radio list, then the saved music name, then the same
        // names as getVideoApps. There is no fm_music placeholder here, and with enough installed
        // apps the result can exceed the 40 items that showCategory pages.
        List<String> packageList = new ArrayList<>();
        packageList.add("com.netease.cloudmusic");
        packageList.add("com.tencent.qqmusic");
        packageList.add("com.kugou.android");
        packageList.add("fm.xiami.main");
        packageList.add("cn.kuwo.player");
        packageList.add("com.sing.client");
        packageList.add("cmccwm.mobilemusic");
        packageList.add("com.duomi.android");
        packageList.add("com.ximalaya.ting.android");
        packageList.add("com.douban.radio");
        packageList.add("fm.qingting.qtradio");
        packageList.add("com.tencent.radio");
        packageList.add("com.itings.myradio");
        packageList.add("com.ting.mp3.android");
        packageList.add("com.tencent.karaoke");
        packageList.add("ly.pp.justpiano");
        packageList.add("cn.kuwo.sing");
        packageList.add("com.changba");
        packageList.add("com.app.hero.ui");
        packageList.add("media.music.musicplayer");
        packageList.add("com.yibasan.lizhifm");
        packageList.add("com.mediatek.FMRadio");
        packageList.add("com.evideo.MobileKTV");
        packageList.add("bubei.tingshu");
        packageList.add("com.kibey.echo");

        String musicPackageName = (String) SpUtils.getPref(MoApplication.getInstance(), "save_music_packagename", "");   //读取偏好设置
        if (!TextUtils.isEmpty(musicPackageName)) {
            packageList.add(musicPackageName);
        }
        packageList.add("com.tencent.qqlive");
        packageList.add("com.qiyi.video");
        packageList.add("com.sohu.sohuvideo");
        packageList.add("com.letv.android.client");
        packageList.add("com.baidu.video");
        packageList.add("com.baidu.movie");
        packageList.add("tv.danmaku.bili");
        packageList.add("com.pplive.androidphone");
        packageList.add("com.youku.phone");
        packageList.add("com.tudou.android");
        packageList.add("com.smile.gifmaker");
        packageList.add("com.kandian.vodapp");
        packageList.add("com.storm.smart");
        packageList.add("com.cmcc.cmvideo");
        packageList.add("tv.acfundanmaku.video");
        packageList.add("com.leku.hmsq");
        packageList.add("com.cinema2345");
        packageList.add("com.qiyi.video.pad");
        packageList.add("com.tiantiankan.ttkvod");
        packageList.add("com.telecom.video.cctv3");
        packageList.add("com.lesports.glivesports");
        packageList.add("com.yixia.videoeditor");
        packageList.add("com.hunantv.imgo.activity");
        packageList.add("com.yixia.xiaokaxiu");
        packageList.add("com.ifeng.newvideo");
        packageList.add("com.miui.video");
        packageList.add("com.android.VideoPlayer");
        packageList.add("com.huawei.hwvplayer");
        packageList.add("cn.cntv");
        packageList.add("com.baidu.haokan");
        packageList.add("com.cctv.cctv5ultimate");
        packageList.add("tv.pps.mobile");
        packageList.add("com.funshion.video.mobile");
        return buildFileList(packageList);
    }

    /**
     * Reacts only to the setting button. It opens QuickFileSettingActivity through a PendingIntent
     * on the application context, with request code 20; SINGLE_TOP reuses an instance that is
     * already on top. The dialog is dismissed afterwards in every case.
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_quick_setting:
                Intent intent = new Intent(MoApplication.getInstance(), QuickFileSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 20, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    // When the pending intent was cancelled, the same intent is started directly.
                    // The NEW_TASK flag it already carries lets it start from the application
                    // context.
                    MoApplication.getInstance().startActivity(intent);
                }
                dismiss();
                break;
        }
    }

    /**
     * Moves the red dot in step with the pager: leftMargin = dotSpacing × (position + offset),
     * rounded. With dotSpacing 30 px, a swipe halfway from the second page to the third (position
     * 1, offset 0.5) gives 15 + 30 = 45 px, midway between the second and third dots. If the
     * spacing was never measured it is 0 and the dot stays put.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        int leftMargin = Math.round(dotSpacing * positionOffset)
                + dotSpacing * position;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        redDot.setLayoutParams(layoutParams);
    }

    /**
     * Page selection and scroll-state changes are ignored; the dot follows the pager only through
     * onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 翻页适配器类
     */
    class QuickFilePagerAdapter extends PagerAdapter {
        /**
         * Holds the page views that showCategory built in advance; this adapter only attaches and
         * detaches them.
         */
        private List<View> pageViews;

        /**
         * showCategory passes its List<View> of pages.
         */
        public QuickFilePagerAdapter(List pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page view serves as its own key, and isViewFromObject matches it by identity.
            // destroyItem later removes that same stored view from the container.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
