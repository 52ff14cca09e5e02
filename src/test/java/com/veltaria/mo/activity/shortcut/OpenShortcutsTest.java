package com.veltaria.mo.activity.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.CaptureActivity;
import com.veltaria.mo.activity.GameHelpActivity;
import com.veltaria.mo.activity.SmallAppActivity;
import com.veltaria.mo.activity.WebActivity;
import com.veltaria.mo.constants.ApiUrls;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.utils.ShortCutUtils;

import moserver.MoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenShortcutsTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        MoServer.start();
        Gate.activate(AppRunner.app());
        freshProcess();
    }

    @org.junit.After
    public void tearDown() throws Exception {
        freshProcess();
    }

    /** Each test runs as a new app process: the overlays kept in static fields by an earlier test are gone. */
    public static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{ShortCutUtils.class, com.veltaria.mo.view.ScanDialog.class,
                com.veltaria.mo.view.BikeShareDialog.class, com.veltaria.mo.view.QuickFileDialog.class,
                com.veltaria.mo.utils.FloatingMusicPlayer.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                        && (android.app.Dialog.class.isAssignableFrom(field.getType()) || field.getType() == type)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    static void install(String pkg, String activity) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(AppRunner.app().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, activity);
        shadowOf(AppRunner.app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppRunner.app().getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    /** Runs the main looper (its clock too) for about this long, leaving started activities to the test. */
    static void wait(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private Activity start(Class<? extends Activity> type) {
        return runner.launch(new Intent(AppRunner.app(), type));
    }

    /** The view with this id in any window on screen (dialogs and overlays included). */
    static View onScreen(int id) {
        for (View root : AppRunner.windows()) {
            View found = root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scanShortcutShowsTheScanMenuAndItsWebScanOpensTheScanner() {
        start(ScanShortActivity.class);
        runner.runFor(200);
        assertTrue(AppRunner.texts().containsAll(List.of("微信扫一扫", "支付宝扫一扫", "网页扫一扫")));

        onScreen(R.id.ll_web_scan).performClick();
        runner.runFor(200);
        assertTrue(runner.top() instanceof CaptureActivity);
        assertEquals(1, runner.top().getIntent().getIntExtra("type", 0));
    }

    @Test
    public void searchShortcutOpensTheEnginePageForTheKeyword() throws Exception {
        start(SearchActivity.class);
        runner.runFor(200);
        onScreen(R.id.tv_search).performClick();
        wait(300);
        assertEquals(AppRunner.app().getString(R.string.search_nocontent),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(AppRunner.app()).getNextStartedActivity());

        ((EditText) onScreen(R.id.et_search)).setText("天气");
        onScreen(R.id.tv_search).performClick();
        wait(300);
        Intent page = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiUrls.BAIDU_SEARCH_URL + "%E5%A4%A9%E6%B0%94", page.getStringExtra("url"));
    }

    @Test
    public void everyLauncherShortcutGetsItsTargetAndStartsIt() {
        List<ShortCutBean> beans = new ArrayList<>();
        beans.addAll(ShortCutUtils.getQuickShortCuts(AppRunner.app()));
        beans.addAll(ShortCutUtils.getEntertainmentShortCuts());
        for (String key : new String[]{"sc_scan_short", "sc_alipay_pay", "sc_dial", "sc_back_app", "sc_lock_screen",
                "sc_share_bike", "sc_common_use_app", "sc_scan_shortsc_wechat_scan", "sc_take_screen"}) {
            beans.add(ShortCutUtils.getShortCutBean(AppRunner.app(), "_I_think_none_will_use_this_packname__1024__:" + key));
        }
        List<String> targets = new ArrayList<>();
        for (ShortCutBean bean : beans) {
            ShortCutUtils.installShortcut(AppRunner.app(), bean);
            List<Intent> sent = shadowOf(AppRunner.app()).getBroadcastIntents();
            Intent target = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (target != null) {
                targets.add(target.getComponent().getShortClassName());
            }
        }
        for (String type : new String[]{"Acceleration", "AlipayPay", "BackApp", "CamouflagPhone", "CaptureShort",
                "CommonuseApp", "DialShort", "GameHelpShort", "LeVideo", "Light", "LockScreen", "ProtectEyes", "Record",
                "ScanShort", "Search", "ShareBike", "SmallAppShort", "WeChat"}) {
            assertTrue(type, targets.contains(".activity.shortcut." + type + "Activity"));
        }

        // A shortcut tap starts its trampoline, which hands on to the screen through its PendingIntent.
        Intent game = new Intent(AppRunner.app(), GameHelpShortActivity.class);
        runner.launch(game);
        runner.runFor(300);
        assertTrue(runner.top() instanceof GameHelpActivity);
    }

    @Test
    public void smallAppShortcutOpensTheMiniAppsPanel() {
        start(SmallAppShortActivity.class);
        runner.runFor(1500);
        assertTrue(runner.top() instanceof SmallAppActivity);
    }

    @Test
    public void bikeShortcutListsInstalledBikeAppsAndATapLaunchesOne() {
        install("so.ofo.labofo", "so.ofo.labofo.MainActivity");
        start(ShareBikeActivity.class);
        runner.runFor(200);
        assertEquals(View.GONE, onScreen(R.id.ll_bike_1).getRootView().findViewById(R.id.rl_share_bike_none).getVisibility());
        onScreen(R.id.ll_bike_1).performClick();
        Intent launched = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals("so.ofo.labofo", launched.getComponent().getPackageName());

        // an app uninstalled since leaves its slot blank, and the blank slot opens nothing
        install("com.mobike.mobikeapp", "com.mobike.mobikeapp.SplashActivity");
        start(ShareBikeActivity.class);
        start(ShareBikeActivity.class); // the key again closes it
        shadowOf(AppRunner.app().getPackageManager()).removePackage("so.ofo.labofo");
        start(ShareBikeActivity.class);
        runner.runFor(200);
        shadowOf(AppRunner.app()).clearNextStartedActivities();
        onScreen(R.id.ll_bike_2).performClick();
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
    }

    @Test
    public void letvShortcutOpensTheRewardPageWhileTheServerOffersIt() throws Exception {
        start(LeVideoActivity.class);
        wait(1500);
        Intent page = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(ApiUrls.letvRewardUrl + "test-aid", page.getDataString());

        // The offer is gone once its page was opened: the next tap asks for the Letv download.
        java.net.HttpURLConnection visit = (java.net.HttpURLConnection) new java.net.URL(page.getDataString()).openConnection();
        assertEquals(200, visit.getResponseCode());
        start(LeVideoActivity.class);
        runner.runFor(1500);
        assertTrue(AppRunner.texts().toString().contains(AppRunner.app().getString(R.string.dialog_downinfo)));
    }

    @Test
    public void alipayPayShortcutOpensThePayCodeOnlyWhenAlipayIsThere() {
        start(AlipayPayActivity.class);
        assertEquals(null, shadowOf(AppRunner.app()).getNextStartedActivity());

        install("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
        start(AlipayPayActivity.class);
        Intent pay = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertNotNull(pay);
        assertEquals(AppConstants.alipayPayUrl, pay.getDataString());
    }

    @Test
    public void taxiKeyOffersTheYidaoDownloadUntilItIsInstalled() {
        ShortCutUtils.handleShortcut(AppRunner.app(), "_I_think_none_will_use_this_packname__1024__:sc_on_taxi", 0);
        runner.runFor(200);
        assertTrue(AppRunner.texts().toString(), AppRunner.texts().toString().contains("yidao"));
        assertEquals(null, shadowOf(AppRunner.app()).getNextStartedActivity());

        install("com.yongche.android", "com.yongche.android.Main");
        ShortCutUtils.handleShortcut(AppRunner.app(), "_I_think_none_will_use_this_packname__1024__:sc_on_taxi", 0);
        assertEquals("com.yongche.android.YIDAO", shadowOf(AppRunner.app()).getNextStartedActivity().getAction());
        runner.runFor(800);
    }
}
