/*
 * Shows the packages of one stored list in a grid and lets the user add or remove them. data_type
 * 1 loads the black list (apps hidden from the common or recent list) and 2 loads the white list
 * (apps kept shown), while the change_common_recent_app preference only picks the wording. Besides
 * package names, appList carries two sentinel entries, APP_add and APP_sub, drawn as an add tile
 * and an edit tile. The add tile opens a picker with request code 1 and onActivityResult reloads;
 * the edit tile toggles editMode, which strips the sentinels and shows delete icons until finish
 * is pressed.
 */
package com.veltaria.mo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.CommonUseAppDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * 常用应用黑名单页/常用应用白名单页
 */
public class CommonBlackAndeWhiteActivity extends Activity  {
    private ImageView backImage;
    private TextView finishButton;
    private GridView appGrid;
    /**
     * Package names from the store followed by the sentinels: with at least one package the tail
     * is APP_add, APP_sub; with none it is just APP_add; in edit mode neither sentinel is present.
     */
    private List<String> appList;
    /**
     * 1 selects the black list and 2 the white list; it is read from the data_type extra, which
     * defaults to 1.
     */
    private int dataType;
    private AppGridAdapter adapter;
    /**
     * When true the sentinels are removed from appList, every tile shows a delete icon and the
     * finish button is visible.
     */
    private boolean editMode;
    private ShortCutDao appStore;
    private RelativeLayout mainLayout;
    private TextView titleText;
    private TextView remindText;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, used by both picker launches, is handled; the result code is not
        // checked, so the list is reloaded even when the picker returns without a choice.
        switch (requestCode) {
            case 1:
                appList.clear();
                if (dataType == 1) {
                    appList=appStore.getRecentBlackPackages();
                } else if (dataType ==2) {
                    appList=appStore.getRecentWhitePackages();
                }
                // Re-adds the sentinels to the fresh list; for example two stored packages give
                // [p1, p2, APP_add, APP_sub], while an empty store gives [APP_add] with no edit
                // tile.
                appList.add("APP_add");
                if (appList.size() > 1) {
                    appList.add("APP_sub");
                }
                // Lets the dialog pick up the changed stored list.
                CommonUseAppDialog.reloadRecentApps();
                adapter.notifyDataSetChanged();
                mainLayout.postInvalidate();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before loadData, which writes into titleText and sets the grid
        // adapter, and loadData before setListeners, whose handlers use appList and adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_black);
        findViews();
        loadData();
        setListeners();
    }

    private void findViews() {
        backImage = (ImageView) findViewById(R.id.img_back);
        finishButton = (TextView) findViewById(R.id.tv_setting);
        appGrid = (GridView) findViewById(R.id.gl_recent_black);
        titleText = (TextView) findViewById(R.id.tv_title);
        remindText = (TextView) findViewById(R.id.tv_common_remind);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_recent_black_main);
    }


    private void loadData() {
        // 1, the default, selects the common-apps wording and any other value the recent-apps
        // wording; the list loaded below depends only on dataType.
        int whetherCommon = (Integer) SpUtils.getPref(this, "change_common_recent_app",1);
        editMode = false;
        appStore = new ShortCutDao(this);

        if(getIntent()!=null){
            dataType = getIntent().getIntExtra("data_type", 1);
        }
        if (dataType == 1) {
            if (whetherCommon == 1) {
                titleText.setText("不在常用应用中显示这些应用");
                remindText.setText("把应用放到这里，在“常用应用”中将会不显示");
            } else {
                titleText.setText("不在最近应用中显示这些应用");
                remindText.setText("把应用放到这里，在“最近应用”中将会不显示");
            }
            appList = appStore.getRecentBlackPackages();
        } else if (dataType ==2) {
            if (whetherCommon == 1) {
                titleText.setText("在常用应用中保持显示这些应用");
                remindText.setText("把应用放到这里，在“常用应用”中将会保持显示");
            } else {
                titleText.setText("在最近应用中保持显示这些应用");
                remindText.setText("把应用放到这里，在“最近应用”中将会保持显示");
            }
            appList = appStore.getRecentWhitePackages();
        }

        // The add tile is always appended, but the edit tile only when at least one package was
        // loaded, because size > 1 is tested after APP_add is added.
        appList.add("APP_add");
        if (appList.size() > 1) {
            appList.add("APP_sub");
        }
        adapter = new AppGridAdapter();
        appGrid.setAdapter(adapter);
    }

    private void setListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Reports the click to the GrowingIO agent before handling it.
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Leaves edit mode the same way the edit tile does: the sentinels dropped on entry
                // are appended again, so a list emptied by deletes gets only APP_add.
                editMode = false;
                appList.add("APP_add");
                if (appList.size() > 1) {
                    appList.add("APP_sub");
                }
                adapter.notifyDataSetChanged();
                finishButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 应用界面列表布局的适配器
     */
    class AppGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is never reused, so each tile
            // starts from the layout defaults with no listeners before the branches below set
            // them.
            convertView = View.inflate(MoApplication.getInstance(), R.layout.item_black_app_grid, null);
            final ViewHolder holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.shortcut_tx);
            holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delect_black_app);
            convertView.setTag(holder);

            // In edit mode appList holds only package names, so every position gets a delete icon.
            if (editMode) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // position was captured when this tile was bound; notifyDataSetChanged
                        // after the removal rebinds every tile, so later positions are refreshed.
                        final String packageName = appList.get(position);
                        // Removal from the store and the list happens even when the name no longer
                        // resolves to a launchable app.
                        if (packageName != null) {

                            if(dataType==1){
                                appStore.deleteRecentBlack(packageName);
                            }else if(dataType==2){
                                appStore.deleteRecentWhite(packageName);
                            }

                            // Removes by value, so the first entry equal to packageName is the one
                            // removed.
                            appList.remove(packageName);
                            CommonUseAppDialog.reloadRecentApps();
                            notifyDataSetChanged();
                            mainLayout.postInvalidate();
                        }
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.INVISIBLE);
                // Position of APP_add: index 0 when it is the only entry, otherwise the second to
                // last, for example index 2 in [p1, p2, APP_add, APP_sub].
                if (appList.size() == 1 || position == appList.size()-2) {
                    holder.deleteIcon.setVisibility(View.INVISIBLE);
                    holder.icon.setImageResource(R.drawable.add_black_app);
                    holder.label.setVisibility(View.INVISIBLE);
                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The test is repeated at click time because appList may have changed
                            // since this tile was bound.
                            if (appList.size() == 1 || position == appList.size()-2) {
                                if (dataType==1){
                                    Intent intent=new Intent(MoApplication.getInstance(),SelectBlackAppActivity.class);
                                    // Both pickers use request code 1, which is the code
                                    // onActivityResult reloads on.
                                    startActivityForResult(intent, 1);
                                }else if(dataType==2){
                                    Intent intent=new Intent(MoApplication.getInstance(),SelectWhiteAppActivity.class);
                                    startActivityForResult(intent, 1);
                                }
                            }
                        }
                    });
                }

                // Position of APP_sub; size > 2 excludes the list [APP_add], whose single tile is
                // the add tile.
                if (appList.size() > 2 && position == appList.size() - 1) {
                    holder.deleteIcon.setVisibility(View.INVISIBLE);
                    holder.icon.setImageResource(R.drawable.delect_black_app);
                    holder.label.setVisibility(View.GONE);
                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (appList.size() > 2 && position == appList.size() - 1) {
                                // This tile is only set up outside edit mode, so a tap normally
                                // enters it: the sentinels are dropped, delete icons appear and
                                // the finish button becomes the way out.
                                if (editMode) {
                                    finishButton.setVisibility(View.GONE);
                                    editMode = false;
                                    appList.add("APP_add");
                                    if (appList.size() > 1) {
                                        appList.add("APP_sub");
                                    }
                                } else {
                                    finishButton.setVisibility(View.VISIBLE);
                                    editMode = true;
                                    appList.remove("APP_add");
                                    appList.remove("APP_sub");
                                }
                                notifyDataSetChanged();
                                mainLayout.postInvalidate();
                            }
                        }
                    });
                }
            }
            // When launch info is found it supplies the label and icon; when it is null the tile
            // keeps what the branches above set.
            String name = appList.get(position);
            ResolveInfo info = CommonUtils.getLaunchInfo(name, MoApplication.getInstance());
            PackageManager pm=MoApplication.getInstance().getPackageManager();
            if (info != null) {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(info.loadLabel(pm).toString());
                holder.icon.setImageDrawable(info.loadIcon(pm));
            }

            return convertView;
        }

    }

    /**
     * Holds one tile's views; getView creates a fresh holder for every inflated row and stores it
     * as the view tag.
     */
    static class ViewHolder {
        TextView label;
        ImageView icon;
        ImageView deleteIcon;
    }
}
