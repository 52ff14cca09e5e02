package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.veltaria.mo.dto.bean.VideoItem;
import com.veltaria.mo.view.CacheFileListView;
import com.veltaria.mo.view.VideoView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.dto.bean.NinePicBean;
import com.veltaria.mo.view.PermissionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The WeChat/QQ media jobs on a media tree written under external storage the way WeChat and QQ keep it. */
@RunWith(RobolectricTestRunner.class)
public class MediaCacheTest {

    static final String ACCOUNT = "Tencent/MicroMsg/0123456789abcdef0123456789abcdef/";
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0};

    private final AppRunner runner = new AppRunner();

    static File write(String path, int size, byte... head) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head);
            out.write(new byte[Math.max(0, size - head.length)]);
        }
        return file;
    }

    static String cache(String name) throws Exception {
        return new String(Files.readAllBytes(new File(AppRunner.app().getCacheDir(), name).toPath()), "UTF-8");
    }

    @Before
    public void activate() throws Exception {
        Gate.activate(AppRunner.app());
    }

    /** The launcher's pre-scan, as the app runs it before any page opens. */
    private void scan() {
        runner.launch(new Intent(AppRunner.app(), ScanActivity.class));
        runner.runFor(2500);
    }

    private Activity open(Class<? extends Activity> type) {
        Activity activity = runner.launch(new Intent(AppRunner.app(), type));
        runner.runFor(800);
        settle();
        return activity;
    }

    /** Lets the frames pass that lay out the views. */
    private static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    @Test
    public void preScanWritesTheMediaCachesAndTellsThePages() throws Exception {
        File picture = write(ACCOUNT + "image2/ab/cd/photo.jpg", 40000, JPEG);
        File thumb = write(ACCOUNT + "image2/ab/th_photo", 1000, JPEG);
        File video = write(ACCOUNT + "video/clip.mp4", 1000);
        File moment = write(ACCOUNT + "sfs/a1/snsb_1", 1000);
        File qqPicture = write("Tencent/MobileQQ/diskcache/q1", 40000);
        File qqVideo = write("Tencent/MobileQQ/shortvideo/s1/q.mp4", 1000);
        final List<String> told = new ArrayList<>();
        IntentFilter filter = new IntentFilter("local_broadcast_pic");
        filter.addAction("local_broadcast_qq_video");
        LocalBroadcastManager.getInstance(AppRunner.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, filter);

        scan();

        assertTrue(cache("picCache.txt").contains(picture.getPath()));
        assertFalse(cache("picCache.txt").contains(thumb.getPath()));
        assertTrue(cache("videoCache.txt").contains(video.getPath()));
        assertTrue(cache("sfsCache.txt").contains(moment.getPath()));
        assertTrue(cache("qq_picCache.txt").contains(qqPicture.getPath()));
        assertTrue(cache("qq_videoCache.txt").contains(qqVideo.getPath()));
        assertTrue(told.contains("local_broadcast_pic") && told.contains("local_broadcast_qq_video"));
    }

    @Test
    public void weChatPicturesAreGroupedByDayAndTheSelectionIsDeletedOrShared() throws Exception {
        File today = write(ACCOUNT + "image2/ab/today.jpg", 40000, JPEG);
        File older = write(ACCOUNT + "image2/cd/older.jpg", 40000, JPEG);
        older.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        scan();
        WeChatCacheActivity page = (WeChatCacheActivity) open(WeChatCacheActivity.class);
        ListView list = (ListView) page.findViewById(R.id.lv_cache_pic);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(today.getPath(), ((NinePicBean) list.getAdapter().getItem(0)).urlList.get(0));
        assertTrue(((SwipeRefreshLayout) page.findViewById(R.id.swipe_pic)).isEnabled()); // at its top, a pull rescans

        page.findViewById(R.id.tv_manager).performClick();
        page.findViewById(R.id.ll_check_all).performClick();
        runner.runFor(100);
        assertEquals("已选择2项", page.checkNumberText.getText().toString());

        page.findViewById(R.id.tv_cache_pic_share).performClick();
        View moments = ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_dialog_2);
        moments.performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        page.findViewById(R.id.tv_manager).performClick();
        page.findViewById(R.id.ll_check_all).performClick();
        page.findViewById(R.id.tv_cache_pic_delete).performClick();
        ((PermissionDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        runner.runFor(300);
        assertFalse(today.exists() || older.exists());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_no_cache).getVisibility());
    }

    @Test
    public void dayRowsDeletedOneAfterAnotherStayGoneWhenThePageReopens() throws Exception {
        File oldest = null;
        for (int day = 0; day < 3; day++) {
            oldest = write(ACCOUNT + "image2/ab/day" + day + ".jpg", 40000, JPEG);
            oldest.setLastModified(System.currentTimeMillis() - day * 3 * 24 * 3600 * 1000L);
        }
        scan();
        WeChatCacheActivity page = (WeChatCacheActivity) open(WeChatCacheActivity.class);
        ListView list = (ListView) page.findViewById(R.id.lv_cache_pic);
        for (int round = 0; round < 2; round++) { // the newest day row, then the one that moved up into its place
            page.findViewById(R.id.tv_manager).performClick();
            settle();
            list.getChildAt(0).findViewById(R.id.iv_check_all).performClick();
            page.findViewById(R.id.tv_cache_pic_delete).performClick();
            ((PermissionDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
            runner.runFor(300);
            settle();
        }
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        ListView reopened = (ListView) open(WeChatCacheActivity.class).findViewById(R.id.lv_cache_pic);
        assertEquals(1, reopened.getAdapter().getCount() - reopened.getFooterViewsCount());
        assertEquals(oldest.getPath(), ((NinePicBean) reopened.getAdapter().getItem(0)).urlList.get(0));
    }

    @Test
    public void qqPicturesAreGroupedAndDeleted() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, a file that is no image gives no bitmap
        File picture = write("Tencent/MobileQQ/diskcache/q1", 40000);
        write("Tencent/MobileQQ/diskcache/small", 100);
        scan();
        QQCacheActivity page = (QQCacheActivity) open(QQCacheActivity.class);
        ListView list = (ListView) page.findViewById(R.id.lv_cache_pic);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        page.findViewById(R.id.tv_manager).performClick();
        page.findViewById(R.id.ll_check_all).performClick();
        page.findViewById(R.id.tv_cache_pic_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_dialog_2).performClick(); // one file that is no image, to a WeChat chat
        assertEquals("图片损坏", ShadowToast.getTextOfLatestToast());
        assertTrue(picture.exists());

        page.findViewById(R.id.tv_manager).performClick();
        page.findViewById(R.id.ll_check_all).performClick();
        page.findViewById(R.id.tv_cache_pic_delete).performClick();
        ((PermissionDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        runner.runFor(300);
        assertFalse(picture.exists());
    }

    /** WeChat is on the phone: the share rows for it show and its share screens can be reached. */
    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(AppRunner.app().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(AppRunner.app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppRunner.app().getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    @Test
    public void receivedFilesOpenInTheViewerOrTheSystemApp() throws Exception {
        write(ACCOUNT + "favorite/card.png", 2000);
        write("Tencent/MicroMsg/Download/report.pdf", 2000, (byte) '%', (byte) 'P', (byte) 'D', (byte) 'F');
        Activity page = open(FileCacheActivity.class);
        ListView groups = (ListView) page.findViewById(R.id.lv_cache_file);
        assertEquals(1, groups.getAdapter().getCount() - groups.getFooterViewsCount());
        CacheFileListView files = (CacheFileListView) groups.getChildAt(0).findViewById(R.id.layout_file_list);
        assertEquals(2, files.getAdapter().getCount());
        shadowOf(AppRunner.app()).clearNextStartedActivities();
        for (int i = 0; i < 2; i++) {
            files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
        }
        List<String> opened = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(AppRunner.app()).getNextStartedActivity()) != null) {
            opened.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getType());
        }
        assertTrue(opened.toString(), opened.contains(ImagePagerActivity.class.getName()) && opened.contains("application/pdf"));
    }

    @Test
    public void cleanerDeletesTheRowsLeftTickedAndKeepsTheOthers() throws Exception {
        File cache = write("Tencent/MicroMsg/diskcache/d1", 5000);
        File log = write("Tencent/MicroMsg/xlog/x1", 3000);
        Activity page = open(DeleteCacheActivity.class);
        ListView rows = (ListView) page.findViewById(R.id.lv_delete_cache);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(AppRunner.texts().contains("7.8"));
        rows.getChildAt(1).findViewById(R.id.iv_click).performClick();
        page.findViewById(R.id.btn_clean).performClick();
        runner.runFor(1500);
        assertFalse(cache.exists());
        assertTrue(log.exists());
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void cleanerCountsTheIconCacheOnceAndCleansTheCrashLog() throws Exception {
        write("Tencent/MicroMsg/card/k1", 2048);
        File crash = write("Tencent/MicroMsg/crash/c1", 1024);
        Activity page = open(DeleteCacheActivity.class);
        assertTrue(AppRunner.texts().contains("3.0"));
        page.findViewById(R.id.btn_clean).performClick();
        runner.runFor(1500);
        assertFalse(crash.exists());
    }

    @Test
    public void aSecondCleanDeletesOnlyTheRowUntickedSinceTheFirst() throws Exception {
        String[][] folders = {{"Tencent/MicroMsg/diskcache/d1", "Tencent/MicroMsg/xlog/x1", "Tencent/MicroMsg/CheckResUpdate/c1"},
                {"Tencent/MobileQQ/head/_hd/h1", "Tencent/QWallet/w1", "Tencent/wtlogin/l1"}};
        Class<?>[] cleaners = {DeleteCacheActivity.class, DeleteQQCacheActivity.class};
        for (int c = 0; c < 2; c++) {
            File[] files = {write(folders[c][0], 5000), write(folders[c][1], 3000), write(folders[c][2], 2000)};
            Activity page = open(cleaners[c].asSubclass(Activity.class));
            ListView rows = (ListView) page.findViewById(R.id.lv_delete_cache);
            rows.getChildAt(1).findViewById(R.id.iv_click).performClick();
            rows.getChildAt(2).findViewById(R.id.iv_click).performClick();
            page.findViewById(R.id.btn_clean).performClick();
            runner.runFor(1500);
            settle();
            rows.getChildAt(1).findViewById(R.id.iv_click).performClick(); // the user unticks the last row
            page.findViewById(R.id.btn_clean).performClick();
            runner.runFor(1500);
            assertFalse(cleaners[c].getSimpleName(), files[0].exists() || files[2].exists());
            assertTrue(cleaners[c].getSimpleName(), files[1].exists());
        }
    }

    @Test
    public void screenshotGalleryOpensThePagerWhichSharesAndDeletes() throws Exception {
        installWeChat();
        for (String name : new String[]{"shot1.png", "shot2.png"}) {
            try (FileOutputStream out = new FileOutputStream(write("Pictures/" + name, 0))) {
                android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        write("Pictures/notes.txt", 10);
        Activity gallery = open(GalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gv_gallery);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent show = shadowOf(gallery).getNextStartedActivity();
        assertEquals(2, show.getStringArrayListExtra("image_urls").size());

        ImagePagerActivity pager = (ImagePagerActivity) runner.launch(show);
        runner.runFor(1000);
        settle();
        String shown = show.getStringArrayListExtra("image_urls").get(1);
        View photo = ((ViewPager) pager.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.iv_pager);
        ((android.widget.ImageView) photo).setImageDrawable(new android.graphics.drawable.ColorDrawable(0xFF336699)); // as once the picture has loaded
        long now = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.ll_buttom_select).getVisibility());
        pager.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_two).performClick();
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals(shown, ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        pager.findViewById(R.id.tv_delete).performClick();
        ((PermissionDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        runner.runFor(300);
        assertFalse(new File(shown).exists());
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void pagerDeletesThePageShownAfterASwipeNotTheOneTapped() throws Exception {
        write("Pictures/shot1.png", 2000);
        write("Pictures/shot2.png", 2000);
        Activity gallery = open(GalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gv_gallery);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent show = shadowOf(gallery).getNextStartedActivity();
        List<String> shots = new ArrayList<>(show.getStringArrayListExtra("image_urls"));
        ImagePagerActivity pager = (ImagePagerActivity) runner.launch(show);
        runner.runFor(1000);
        settle();
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        android.widget.ImageView photo = (android.widget.ImageView) pages.getChildAt(0).findViewById(R.id.iv_pager);
        photo.setImageDrawable(new android.graphics.drawable.ColorDrawable(0xFF336699)); // as once the picture has loaded
        long now = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        pages.setCurrentItem(0); // the user swipes from the tapped screenshot to the other one
        pager.findViewById(R.id.tv_delete).performClick();
        ((PermissionDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        runner.runFor(300);
        assertTrue(new File(shots.get(1)).exists());
        assertFalse(new File(shots.get(0)).exists());
    }

    @Test
    public void videoPlayerPlaysTheChosenVideoAndPausesOnTap() throws Exception {
        File clip = write(ACCOUNT + "video/clip.mp4", 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        VideoItem item = new VideoItem();
        item.setPath(clip.getPath());
        ArrayList<VideoItem> items = new ArrayList<>();
        items.add(item);
        Activity player = runner.launch(new Intent(AppRunner.app(), VideoPlayActivity.class).putExtra("videoItems", items).putExtra("position", 0));
        runner.runFor(300);
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        assertTrue(video.isPlaying());
        assertEquals("01:05", ((TextView) player.findViewById(R.id.video_player_duration)).getText().toString());
        player.findViewById(R.id.video_player_playState).performClick();
        assertFalse(video.isPlaying());
    }

    @Test
    public void tappingAPictureInTheNineGridOpensThePagerOnIt() throws Exception {
        File first = write(ACCOUNT + "image2/ab/one.jpg", 40000, JPEG);
        File second = write(ACCOUNT + "image2/ab/two.jpg", 40000, JPEG);
        scan();
        Activity page = open(WeChatCacheActivity.class);
        ListView list = (ListView) page.findViewById(R.id.lv_cache_pic);
        android.view.ViewGroup grid = (android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.layout_nine_grid);
        shadowOf(AppRunner.app()).clearNextStartedActivities();
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).hasOnClickListeners()) {
                tiles.add(grid.getChildAt(i));
            }
        }
        assertEquals(2, tiles.size());
        tiles.get(1).performClick();
        Intent show = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(1, show.getIntExtra("image_index", -1));
        assertTrue(show.getStringArrayListExtra("image_urls").containsAll(java.util.Arrays.asList(first.getPath(), second.getPath())));
    }
}
