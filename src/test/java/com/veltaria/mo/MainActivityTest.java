package com.veltaria.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.bean.ShortPackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void oldHomeListsLauncherAppsAndBindsOneToASlot() throws Exception {
        Gate.activate(AppRunner.app());
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppRunner.app().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(AppRunner.app().getPackageManager()).addIntentFilterForActivity(notes, launcher);

        AppRunner runner = new AppRunner();
        Activity home = runner.launch(new Intent().setComponent(new ComponentName(AppRunner.app(), MainActivity.class)));
        runner.runFor(500);
        LinearLayout slots = home.findViewById(R.id.layout_images);
        assertEquals(4, slots.getChildCount());
        GridView grid = (GridView) ((ViewPager) home.findViewById(R.id.viewpager_app)).getChildAt(0);
        int found = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ResolveInfo) grid.getAdapter().getItem(i)).activityInfo.packageName.equals("com.example.notes")) {
                found = i;
            }
        }
        assertTrue(found >= 0 && grid.getAdapter().getCount() >= 2);

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, found, found);
        assertEquals(home.getString(R.string.prompt_choose_short_icon), ShadowToast.getTextOfLatestToast());
        slots.getChildAt(1).performClick();
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, found, found);

        assertEquals(home.getString(R.string.prompt_set_ok), ShadowToast.getTextOfLatestToast());
        ShortPackageInfo bound = new DataBaseAdapter(home).getShortPackageInfoByPosition(1);
        assertEquals("com.example.notes", bound.getPackageName());
        assertEquals("com.example.notes.Main", bound.getClassName());
        String label = ((ResolveInfo) grid.getAdapter().getItem(found)).loadLabel(home.getPackageManager()).toString();
        assertEquals(" " + label, ((Button) slots.getChildAt(1)).getText().toString());
    }

    @Test
    public void keyEditorBindsAnAppToTheChosenGesture() throws Exception {
        Gate.activate(AppRunner.app());
        AppRunner runner = new AppRunner();
        Activity editor = runner.launch(new Intent().setComponent(new ComponentName(AppRunner.app(), MainActivity2.class))
                .putExtra("key_pos", 1).putExtra("title", "右键"));
        editor.findViewById(R.id.double_click).performClick();
        runner.runFor(1000);
        GridView grid = (GridView) ((ViewPager) editor.findViewById(R.id.viewpager_app)).getChildAt(0);
        ResolveInfo app = (ResolveInfo) grid.getAdapter().getItem(0);
        grid.performItemClick(null, 0, 0);
        runner.runFor(0);

        ShortPackageInfo bound = new DataBaseAdapter(editor).getShortPackageInfoByPositionNInvokeType(1, 0);
        assertEquals(app.activityInfo.name, bound.getClassName());
        assertEquals(null, new DataBaseAdapter(editor).getShortPackageInfoByPositionNInvokeType(1, 1));
        assertEquals(editor.getString(R.string.toast_set_sucess), ShadowToast.getTextOfLatestToast());
        ImageView mark = grid.getChildAt(0).findViewById(R.id.selected_icon);
        assertTrue(mark.isShown() && mark.getDrawable() != null);
    }

    @Test
    public void guideEndsOnTheOldHome() {
        Activity guide = new AppRunner().launch(new Intent().setComponent(new ComponentName(AppRunner.app(), GuideActivity.class)));
        ViewPager pager = guide.findViewById(R.id.viewpager_app);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void touchingACrackPointAfterATemplateChangeWarnsOfABrokenScreen() throws Exception {
        Gate.activate(AppRunner.app());
        MoApplication.getInstance().setSuipingPoint("{\"A\":{\"x\":0,\"y\":0,\"w\":20,\"h\":20},"
                + "\"B\":{\"x\":300,\"y\":0,\"w\":20,\"h\":20},\"C\":{\"x\":0,\"y\":450,\"w\":20,\"h\":20},"
                + "\"D\":{\"x\":300,\"y\":450,\"w\":20,\"h\":20}}");
        AppRunner runner = new AppRunner();
        Activity home = runner.launch(new Intent().setComponent(new ComponentName(AppRunner.app(), MainActivity.class)));
        home.findViewById(R.id.img_more).performClick();
        AlertDialog templates = (AlertDialog) ShadowDialog.getLatestDialog();
        templates.getListView().performItemClick(null, 0, 0);
        runner.runFor(0);

        MonitoringPointsView point = null;
        for (View window : AppRunner.windows()) {
            point = window instanceof MonitoringPointsView ? (MonitoringPointsView) window : point;
        }
        point.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        runner.runFor(0);
        assertTrue(AppRunner.texts().toString(), AppRunner.texts().contains("您的屏幕可能碎裂，请您检查是否破碎！"));
    }
}
