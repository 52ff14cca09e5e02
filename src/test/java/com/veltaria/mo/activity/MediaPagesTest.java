package com.veltaria.mo.activity;

import static com.veltaria.mo.activity.MediaCacheTest.ACCOUNT;
import static com.veltaria.mo.activity.MediaCacheTest.JPEG;
import static com.veltaria.mo.activity.MediaCacheTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.dto.bean.VideoItem;
import com.veltaria.mo.fragment.PicFragment;
import com.veltaria.mo.fragment.QQFile2Fragment;
import com.veltaria.mo.fragment.QQPicFragment;
import com.veltaria.mo.fragment.QQVideoFragment;
import com.veltaria.mo.fragment.Sfs2Fragment;
import com.veltaria.mo.fragment.VideoFragment;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.view.PermissionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The media pages reached past the first one of each screen: Moments, QQ videos and files, the QQ cleaner, the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class MediaPagesTest {

    private final AppRunner runner = new AppRunner();

    @Before
    public void activate() throws Exception {
        Gate.activate(AppRunner.app());
    }

    private Activity open(Class<? extends Activity> type) {
        Activity activity = runner.launch(new Intent(AppRunner.app(), type));
        runner.runFor(800);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        return activity;
    }

    private void scan() {
        runner.launch(new Intent(AppRunner.app(), ScanActivity.class));
        runner.runFor(2500);
    }

    /** The view with this id on the page of the given type. */
    private static View on(Activity page, Class<?> pageType, int id) {
        for (Fragment fragment : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (pageType.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError(pageType.getSimpleName());
    }

    /** Opens the tab, enters manage mode and ticks all. */
    private void selectAllOnTab(Activity page, int tab) {
        page.findViewById(tab).performClick();
        runner.runFor(500);
        page.findViewById(R.id.tv_manager).performClick();
        page.findViewById(R.id.ll_check_all).performClick();
        runner.runFor(100);
    }

    private void confirmDelete(Activity page, Class<?> pageType) {
        on(page, pageType, R.id.tv_cache_pic_delete).performClick();
        ((PermissionDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        runner.runFor(300);
    }

    /** A pull on the page's empty notice, through the listener that the pull calls. */
    private static void pullEmptyPage(Activity page, Class<?> pageType) throws Exception {
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(on(page, pageType, R.id.swipe_pic_two))).onRefresh();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void momentsPicturesAreListedSharedToMomentsAndDeleted() throws Exception {
        File moment = write(ACCOUNT + "sfs/a1/snsb_1", 1000, JPEG);
        scan();
        Activity page = open(WeChatCacheActivity.class);
        selectAllOnTab(page, R.id.tv_sfs);
        assertEquals(1, rows((ListView) on(page, Sfs2Fragment.class, R.id.lv_cache_pic)));
        assertEquals("已选择1项", ((WeChatCacheActivity) page).checkNumberText.getText().toString());

        on(page, Sfs2Fragment.class, R.id.tv_cache_pic_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_dialog_1).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        page.findViewById(R.id.tv_manager).performClick();
        page.findViewById(R.id.ll_check_all).performClick();
        confirmDelete(page, Sfs2Fragment.class);
        assertFalse(moment.exists());
        assertEquals(View.VISIBLE, on(page, Sfs2Fragment.class, R.id.rl_no_cache).getVisibility());
    }

    @Test
    public void qqVideosAreListedDetailedSharedAndDeleted() throws Exception {
        File video = write("Tencent/MobileQQ/shortvideo/s1/q.mp4", 1000);
        scan();
        Activity page = open(QQCacheActivity.class);
        selectAllOnTab(page, R.id.tv_video);
        assertEquals(1, rows((ListView) on(page, QQVideoFragment.class, R.id.lv_cache_video)));
        assertEquals("已选择1项", ((QQCacheActivity) page).checkNumberText.getText().toString());

        on(page, QQVideoFragment.class, R.id.tv_cache_pic_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_dialog_5).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(video.getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        page.findViewById(R.id.tv_manager).performClick();
        page.findViewById(R.id.ll_check_all).performClick();
        confirmDelete(page, QQVideoFragment.class);
        assertFalse(video.exists());
    }

    @Test
    public void qqVideosOpenedBeforeTheScanAreSelectedAndDeleted() throws Exception {
        File video = write("Tencent/MobileQQ/shortvideo/s1/q.mp4", 1000);
        Activity page = open(QQCacheActivity.class);
        scan();
        selectAllOnTab(page, R.id.tv_video);
        assertEquals(1, rows((ListView) on(page, QQVideoFragment.class, R.id.lv_cache_video)));
        confirmDelete(page, QQVideoFragment.class);
        assertFalse(video.exists());
        assertEquals(View.VISIBLE, on(page, QQVideoFragment.class, R.id.rl_no_cache).getVisibility());
    }

    @Test
    public void aCacheGoneSinceTheScanShowsTheEmptyPageWhosePullListsWhatItFinds() throws Exception {
        Object[][] pages = {{WeChatCacheActivity.class, R.id.tv_pic, PicFragment.class, "scan_cache_pic", ACCOUNT + "image2/ab/photo.jpg", R.id.lv_cache_pic},
                {WeChatCacheActivity.class, R.id.tv_sfs, Sfs2Fragment.class, "scan_cache_sfs", ACCOUNT + "sfs/a1/snsb_1", R.id.lv_cache_pic},
                {QQCacheActivity.class, R.id.tv_pic, QQPicFragment.class, "scan_QQ_cache_pic", "Tencent/MobileQQ/diskcache/q1", R.id.lv_cache_pic},
                {QQCacheActivity.class, R.id.tv_video, QQVideoFragment.class, "scan_QQ_cache_video", "Tencent/MobileQQ/shortvideo/s1/q.mp4", R.id.lv_cache_video}};
        for (Object[] row : pages) { // the scan was done, but the system has since emptied the app's cache folder
            Class<?> type = (Class<?>) row[2];
            SpUtils.putPref(AppRunner.app(), (String) row[3], true);
            write((String) row[4], 40000, JPEG);
            Activity page = open(((Class<?>) row[0]).asSubclass(Activity.class));
            page.findViewById((Integer) row[1]).performClick();
            runner.runFor(500);
            assertEquals(type.getSimpleName(), View.VISIBLE, on(page, type, R.id.rl_no_cache).getVisibility());
            pullEmptyPage(page, type);
            runner.runFor(1000);
            ListView list = (ListView) on(page, type, (Integer) row[5]);
            assertTrue(type.getSimpleName(), list.isShown() && rows(list) == 1);
        }
    }

    @Test
    public void aPullScanStillStoresWhatItFindsWhenThePageIsLeftMeanwhile() throws Exception {
        Object[][] pages = {{WeChatCacheActivity.class, R.id.tv_video, VideoFragment.class, "scan_cache_video", ACCOUNT + "video/clip.mp4", "videoCache.txt"},
                {WeChatCacheActivity.class, R.id.tv_sfs, Sfs2Fragment.class, "scan_cache_sfs", ACCOUNT + "sfs/a1/snsb_1", "sfsCache.txt"},
                {QQCacheActivity.class, R.id.tv_pic, QQPicFragment.class, "scan_QQ_cache_pic", "Tencent/MobileQQ/diskcache/q1", "qq_picCache.txt"},
                {QQCacheActivity.class, R.id.tv_video, QQVideoFragment.class, "scan_QQ_cache_video", "Tencent/MobileQQ/shortvideo/s1/q.mp4", "qq_videoCache.txt"}};
        for (Object[] row : pages) {
            SpUtils.putPref(AppRunner.app(), (String) row[3], true);
            File found = write((String) row[4], 40000, JPEG);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(((Class<?>) row[0]).asSubclass(Activity.class)).setup();
            controller.get().findViewById((Integer) row[1]).performClick();
            runner.runFor(500);
            final CountDownLatch busy = new CountDownLatch(1);
            for (int i = 0; i < 4; i++) { // every thread of the pool busy, so the scan runs only once the page is gone
                ThreadPools.getHeavyPool().execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
            }
            pullEmptyPage(controller.get(), (Class<?>) row[2]);
            controller.pause().stop().destroy();
            busy.countDown();
            runner.runFor(1500);
            assertTrue((String) row[5], MediaCacheTest.cache((String) row[5]).contains(found.getPath()));
        }
        assertFalse("".equals(SpUtils.getPref(AppRunner.app(), "sys_video_path", ""))); // the Moments scan also stored its video thumbnails
    }

    @Test
    public void qqReceivedFilesAreListedDetailedAndDeleted() throws Exception {
        File file = write("Tencent/QQfile_recv/report.pdf", 2000);
        Activity page = open(FileCacheActivity.class);
        selectAllOnTab(page, R.id.tv_qq_file);
        assertEquals(1, rows((ListView) on(page, QQFile2Fragment.class, R.id.lv_cache_file)));
        on(page, QQFile2Fragment.class, R.id.tv_cache_pic_all).performClick();
        assertTrue(AppRunner.texts().contains(file.getPath()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_imag_detail).performClick();

        page.findViewById(R.id.tv_manager).performClick();
        page.findViewById(R.id.ll_check_all).performClick();
        confirmDelete(page, QQFile2Fragment.class);
        assertFalse(file.exists());
    }

    @Test
    public void qqCleanerDeletesTheRowsLeftTicked() throws Exception {
        File heads = write("Tencent/MobileQQ/head/_hd/h1", 5000);
        File logs = write("Tencent/wtlogin/w1", 3000);
        Activity page = open(DeleteQQCacheActivity.class);
        ListView rows = (ListView) page.findViewById(R.id.lv_delete_cache);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(AppRunner.texts().contains("7.8"));
        rows.getChildAt(1).findViewById(R.id.iv_click).performClick();
        page.findViewById(R.id.btn_clean).performClick();
        runner.runFor(1500);
        assertFalse(heads.exists());
        assertTrue(logs.exists());
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void pictureViewerShowsThePictureAndSharesAndDeletesIt() throws Exception {
        File shot = write("Pictures/Screenshots/s.png", 0);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity viewer = runner.launch(new Intent(AppRunner.app(), ShowPictureActivity.class).putExtra("only_one_pic_show", shot.getPath()));
        runner.runFor(500);
        View photo = viewer.findViewById(R.id.image);
        ((ImageView) photo).setImageDrawable(new ColorDrawable(0xFF336699)); // as once the picture has loaded
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_buttom_select).getVisibility());

        viewer.findViewById(R.id.tv_detail).performClick();
        assertTrue(AppRunner.texts().contains(shot.getPath()));
        assertTrue(AppRunner.texts().contains("30 × 20"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_imag_detail).performClick();

        viewer.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_system_two).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(shot.getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        viewer.findViewById(R.id.tv_delete).performClick();
        ((PermissionDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        runner.runFor(300);
        assertFalse(shot.exists());
        assertTrue(viewer.isFinishing());
    }

    private Activity play(File clip) {
        VideoItem item = new VideoItem();
        item.setPath(clip.getPath());
        ArrayList<VideoItem> items = new ArrayList<>();
        items.add(item);
        Activity player = runner.launch(new Intent(AppRunner.app(), VideoPlayActivity.class).putExtra("videoItems", items).putExtra("position", 0));
        runner.runFor(300);
        return player;
    }

    @Test
    public void playerSwipeOnTheLeftSetsTheVolumeAndOnTheRightTheCover() throws Exception {
        File clip = write(ACCOUNT + "video/clip.mp4", 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        Activity player = play(clip);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        int height = player.getResources().getDisplayMetrics().heightPixels;
        int width = player.getResources().getDisplayMetrics().widthPixels;
        swipe(player, 10, height * 0.9f, height * 0.4f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        swipe(player, width - 10, height * 0.4f, height * 0.9f);
        assertTrue(player.findViewById(R.id.vodeo_player_cover).getAlpha() > 0);
    }

    @Test
    public void aVideoThatCannotBeOpenedOffersToQuit() throws Exception {
        File clip = write(ACCOUNT + "video/broken.mp4", 1000);
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new java.io.IOException("broken"));
        Activity player = play(clip);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    private static void swipe(Activity player, float x, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
