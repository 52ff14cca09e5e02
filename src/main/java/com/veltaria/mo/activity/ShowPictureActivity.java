/*
 * Full-screen pager that shows a list of image paths, one ImageDetailFragment per page. onCreate
 * builds the views, loads the paths and starting page from the launching intent, and then restores
 * the saved page if there is one. It listens on EventBus for LevelHolder events that delete a
 * page; the pager is rebuilt after each deletion, and the screen closes once the last image would
 * be removed.
 */
package com.veltaria.mo.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.veltaria.mo.R;
import com.veltaria.mo.event.LevelHolder;
import com.veltaria.mo.fragment.ImageDetailFragment;
import com.veltaria.mo.view.ProtectViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShowPictureActivity extends FragmentActivity {

    private ProtectViewPager pager;
    private int position;
    private ArrayList<String> imagePaths;
    private List<Integer> positions;
    private PictureAdapter pictureAdapter;

    private void initHook() {
    }

    private void initData() {

        String mPath = "";
        // Paths come from path_list. When that extra is absent, a single only_one_pic_show path is
        // used instead, and if that one is empty or missing the list stays empty and the pager
        // shows no pages.
        if (getIntent() != null) {
            position = getIntent().getIntExtra("STATE_POSITION", 0);
            imagePaths = getIntent().getStringArrayListExtra("path_list");
            mPath = getIntent().getStringExtra("only_one_pic_show");
        }

        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
            if (!TextUtils.isEmpty(mPath)) {
                imagePaths.add(mPath);
            }
        }

        positions = new ArrayList<Integer>();

        pictureAdapter = new PictureAdapter(getSupportFragmentManager(), imagePaths);

        pager.setAdapter(pictureAdapter);
        // The pager must already exist here, which is why initViews runs before this method in
        // onCreate.
        pager.setCurrentItem(position);

    }

    private class PictureAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> imagePaths;

        public PictureAdapter(FragmentManager fm, ArrayList<String> imagepaths) {
            super(fm);
            this.imagePaths = imagepaths;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page whenever the list is not empty makes
            // notifyDataSetChanged drop and recreate all fragments, so pages after a removed one
            // pick up their new paths.
            return imagePaths.size() > 0 ? POSITION_NONE :
                    super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public Fragment getItem(int position) {

            return ImageDetailFragment.newInstance(imagePaths.get(position), position);
        }

    }

    private void initViews() {

        pager = (ProtectViewPager) this.findViewById(R.id.pager);
        // 顶部状态栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.main_color_blue));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpicture);
        // This registration is matched by unregister in onDestroy, so events stop reaching the
        // activity once it is destroyed.
        EventBus.getDefault().register(this);

        // 透明状态栏
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        initViews();
        initData();
        initHook();

        // A saved page overrides the intent's STATE_POSITION, since this runs after initData has
        // already moved to that page.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("STATE_POSITION");
            pager.setCurrentItem(position);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Subscribe
    public void onMessagEvent(LevelHolder event) {
        // With two or more images, the entry chosen by event.getLevel() is removed and the pages
        // are rebuilt. With one or none left, the screen closes instead of showing an empty pager.
        if (imagePaths.size() > 1) {
            imagePaths.remove(event.getLevel());
            pictureAdapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the intent uses, and read back in onCreate.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

}
