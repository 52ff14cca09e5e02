/*
 * Lets the user pick a quick-folder shortcut from a grid and bind it to the key slot given by the
 * "number" intent extra. initListeners reads that slot, fills slotPackNames with one entry for
 * each of the four slots from stored ShortPackageInfo rows or FeatureKey defaults, and then
 * attaches the adapter, which badges grid items already bound to a slot with that key number. A
 * tap saves the item into the current slot through ShortCutDao, posts two EventBus events and
 * finishes; a long press opens an action sheet with help, preview and desktop-shortcut options. A
 * bottom panel grows or shrinks by animating its height, with the shared expanded flag choosing
 * the direction; it opens once on the first resume.
 */
package com.veltaria.mo.activity;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.dto.bean.ShortCutHelpBean;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.event.IconEntry;
import com.veltaria.mo.event.ShortcutSavedEvent;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.ScrollGridView;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ShareActionSheet;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QuickFileActivity extends BaseActivity {
    private ScrollGridView gridView;
    /**
     * Slot index from the "number" extra, 0 when absent. It is both the ShortCutDao key for saving
     * and an index into slotPackNames in getView, so it must stay within 0..3 or the list lookup
     * throws.
     */
    private int position;
    private ShortCutDao shortcutStore;
    /**
     * Each slot gets one entry: "package:label", a bare package name, a placeholder, or "".
     * getView matches items against these by string prefix.
     */
    private List<String> slotPackNames = new ArrayList<>(4);
    private PackageManager packageManager;
    private LinearLayout bottomLayout;
    private ImageView expandIcon;
    private RelativeLayout changeTypeLayout;
    /**
     * Flipped by the first-run expansion in onResume and by each tap in onClick; after a flip,
     * true means the panel is animating open.
     */
    private boolean expanded;

    /**
     * Stores the chosen item in the current slot with state and invoke_type 0. It then records the
     * action, clears the show-point flag, moves the guide counter off 0, notifies listeners and
     * closes the screen.
     */
    private void saveShortcut(String packname, String classname, String title, Drawable drawable) {
        ShortPackageInfo packInfo = new ShortPackageInfo();
        packInfo.setPackageName(packname);
        packInfo.setPosition(position);
        packInfo.setClassName(classname);
        packInfo.setState(0);
        packInfo.setInvoke_type(0);

        // Uses the same (slot, 0) key that loadSlotPackNames reads, so a slot keeps one row: the
        // first pick inserts it and later picks overwrite it.
        if(shortcutStore.getShortPackageInfo(position, 0) == null) {
            shortcutStore.insertShortPackageInfo(packInfo);
        } else {
            shortcutStore.updateShortPackageInfo(packInfo);
        }

        FeatureKeyProvider.insertActionRecord("设置应用", title);
        ShortCutUtils.trackEvent(this, "设置快捷键", title);

        SettingsUtils.setShowPoint(this, false);

        // The guide counter only moves from 0 to 1; a value already above 0 is left alone.
        if (SettingsUtils.getGuideNum(this) == 0) {
            SettingsUtils.setGuideNum(this, 1);
        }

        // IconEntry carries the drawable, slot and title so a listener can redraw that slot. Both
        // events are posted before finish().
        EventBus.getDefault().post(new IconEntry(drawable, position, title));
        EventBus.getDefault().post(new ShortcutSavedEvent());
        finish();
    }

    /**
     * Resolves a display key for slots 0 to 3 in order. A stored row whose package has launch info
     * gives "pkg:label". Without launch info, a ShortCutBean with a name gives the bare package. A
     * bean with an empty name gives "" for package "1" and the placeholder otherwise, and no bean
     * gives "". A slot with no row falls back to its FeatureKey. add(i, …) needs the list to start
     * empty, since each pass adds exactly one entry.
     */
    private void loadSlotPackNames() {
        for (int i = 0; i < 4; i++) {

            ShortPackageInfo pkinfo = shortcutStore.getShortPackageInfo(i, 0);
            if (pkinfo != null) {
                LogUtils.log("dev", "packName = " + pkinfo.getPackageName());
                ResolveInfo info = CommonUtils.getLaunchInfo(pkinfo.getPackageName(), this);
                if (info != null) {
                    String label = info.loadLabel(packageManager).toString();
                    slotPackNames.add(i, (pkinfo.getPackageName() + ":" + label));
                } else {
                    ShortCutBean bean = ShortCutUtils.getShortCutBean(this,
                            pkinfo.getPackageName());
                    if (bean != null) {
                        if (!TextUtils.isEmpty(bean.getName())) {
                            slotPackNames.add(i, (pkinfo.getPackageName()));
                        } else {
                            // An entry of "" only prefix-matches an item whose pack name is also
                            // "", so "" leaves the slot showing on no grid item.
                            if (pkinfo.getPackageName().equals("1")) {

                                slotPackNames.add(i, "");

                            } else {
                                // placeholder that never matches a real package name
                                slotPackNames
                                        .add(i,
                                                ("_I_think_none_will_use_this_packname__1024__:sc_see_day"));
                            }
                        }

                    } else {
                        slotPackNames.add(i, "");
                    }
                }
            } else {
                // FeatureKey ids are 1-based, so slot 0 reads key 1 and slot 3 reads key 4.
                FeatureKey feature = FeatureKeyProvider.loadFeatureKey(i + 1);
                if (feature != null) {
                    slotPackNames.add(i, (feature.packname + ":" + feature.name));
                } else {
                    slotPackNames.add(i, "");
                }
            }

        }
    }

    @Override
    protected void initData() {
        // Inflates the layout and looks up the grid, the bottom panel, its toggle row and the
        // arrow icon that the later steps use.
        addContentView(R.layout.activity_quick_file);
        setTitle2("选择文件夹类型");
        gridView = (ScrollGridView) findViewById(R.id.gv_quick_file);
        bottomLayout = (LinearLayout) findViewById(R.id.tv_quick_file_buttom);
        changeTypeLayout = (RelativeLayout) findViewById(R.id.rl_change_buttom_type);
        expandIcon = (ImageView) findViewById(R.id.iv_button_expand);
    }

    @Override
    protected void initListeners() {
        // When there is no intent, or the extra is missing, position stays 0 and the first slot is
        // edited.
        if (getIntent() != null)
            position = getIntent().getIntExtra("number", 0);

        // The store and package manager must be set before loadSlotPackNames(), and
        // loadSlotPackNames() must run before the adapter is attached, because getView reads
        // slotPackNames.
        List<ShortCutBean> items = ShortCutUtils.getQuickFileShortCuts();
        shortcutStore = new ShortCutDao(this);
        packageManager = getPackageManager();
        loadSlotPackNames();

        ShortCutAdapter adapter = new ShortCutAdapter(items);

        gridView.setAdapter(adapter);

    }

    @Override
    protected void afterInit() {
        // Taps on the toggle row go to onClick below, which handles only rl_change_buttom_type.
        changeTypeLayout.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                VdsAgent.onItemClick(this, parent, view, pos, id);
                ShortCutBean bean = (ShortCutBean) parent.getAdapter().getItem(pos);
                String packname = bean.getPack_name();
                String classname = bean.getClass_name();
                // getIcon() is a drawable resource id; the loaded drawable is passed along so
                // listeners of IconEntry can show it.
                Drawable drawable = getResources().getDrawable(bean.getIcon());
                String title = bean.getName();
                saveShortcut(packname, classname, title, drawable);

            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // This position parameter hides the field of the same name; here it is the grid
                // row, not the key slot.
                final ShortCutBean item = (ShortCutBean) parent.getAdapter().getItem(position);
                final String name = item.getName();
                final PermissionDialog dialog = new PermissionDialog(QuickFileActivity.this);

                // Help text is looked up by display name; only the first sheet option uses it,
                // through help.detail.
                final ShortCutHelpBean help = ShortCutUtils.getShortCutHelp(name);

                // Listener 1 shows the help dialog, listener 2 runs handleShortcut on the item's
                // package, and listener 3 does nothing; setTexts supplies five labels for the
                // sheet.
                ShareActionSheet share = new ShareActionSheet(QuickFileActivity.this).build()
                        .setCancelable(true).setCanceledOnTouchOutside(true)
                        .setListener(new ShareActionSheet.ShareListener() {

                            @Override
                            public void onSelect() {
                                dialog.showAtBottom();
                                // The cancel button is hidden, and both button listeners just
                                // dismiss the dialog.
                                dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                                dialog.setTexts(name, help.detail, "我知道了", "取消");

                                dialog.setButtonListeners(new View.OnClickListener() {

                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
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

                        }, 1).setListener(new ShareActionSheet.ShareListener() {

                            @Override
                            public void onSelect() {
                                ShortCutUtils.handleShortcut(QuickFileActivity.this, item.getPack_name(), 0);
                            }
                        }, 2).setListener(new ShareActionSheet.ShareListener() {

                            @Override
                            public void onSelect() {
                            }
                        }, 3).setTexts("查看介绍", "预览", "在桌面生成快捷方式", "", "取消");
                // The four built-in share entries are hidden before the sheet is shown.
                share.hideSystemTwo();
                share.hideSystem();
                share.hideWechat();
                share.hideQq();
                share.show();
                // Returning true consumes the long press, so onItemClick does not also fire and
                // save the item.
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag reads false until it is first written, so this block runs only once while the
        // preference is kept.
        boolean first = (boolean) SpUtils.getPref(this, "quick_file_once", false);
        if (!first) {
            // The flag is written before the animation is posted, so leaving and returning quickly
            // does not run the expansion twice.
            SpUtils.putPref(this, "quick_file_once", true);
            // Marks the panel as open, so the next tap on the toggle row takes the collapse
            // branch.
            expanded = !expanded;
            // Runs 200 ms later and reads the grid's height at that time to size the panel.
            gridView.postDelayed(new Runnable() {

                @Override
                public void run() {

                    int gridHeight = gridView.getHeight();
                    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

                    final int collapsedHeight = DensityUtils.dpToPx(QuickFileActivity.this, 48f);
                    // Target height is the screen height minus the grid, minus 48dp twice, minus
                    // 40dp. With a 1920 px screen, a 1000 px grid and density 3, that is 1920 -
                    // 1000 - 144 - 144 - 120 = 512 px.
                    final int expandedHeight = screenHeight - gridHeight - collapsedHeight
                            - collapsedHeight - DensityUtils.dpToPx(QuickFileActivity.this, 40f);

                    RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(350);
                    // setFillAfter keeps the arrow turned 180 degrees after the animation ends
                    // instead of snapping back.
                    rotateAnimation.setFillAfter(true);
                    expandIcon.startAnimation(rotateAnimation);

                    Animation animation = new Animation() {

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            // Linear interpolation from the collapsed to the target height. With
                            // 144 and 512 px, interpolatedTime 0.5 gives 144 + 0.5 * 368 = 328 px.
                            params.height = (int) (collapsedHeight + interpolatedTime
                                    * (expandedHeight - collapsedHeight));

                            bottomLayout.setLayoutParams(params);

                        }

                    };
                    // Same 350 ms as the arrow rotation, so the arrow and the panel finish
                    // together.
                    animation.setDuration(350);
                    bottomLayout.startAnimation(animation);

                }
            }, 200);

        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.rl_change_buttom_type:

            // Sizes are recomputed on each tap from the grid's current height, with the same
            // formula as in onResume.
            int gridHeight = gridView.getHeight();
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

            final int collapsedHeight = DensityUtils.dpToPx(this, 48f);
            final int expandedHeight = screenHeight - gridHeight - collapsedHeight - collapsedHeight
                    - DensityUtils.dpToPx(QuickFileActivity.this, 40f);

            // The flag is flipped before branching, so its new value picks the direction.
            expanded = !expanded;

            // Stops any arrow rotation still running before the opposite one starts.
            expandIcon.clearAnimation();

            // Each branch assigns this, so it is non-null when started below.
            Animation animation = null;

            if (expanded) {
                RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                rotateAnimation.setDuration(350);
                rotateAnimation.setFillAfter(true);

                expandIcon.startAnimation(rotateAnimation);

                animation = new Animation() {

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                        params.height = (int) (collapsedHeight + interpolatedTime
                                * (expandedHeight - collapsedHeight));

                        bottomLayout.setLayoutParams(params);

                    }

                };

            } else {
                // Turns the arrow back from 180 to 0 degrees to match the collapse.
                RotateAnimation rotateAnimation = new RotateAnimation(180, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                rotateAnimation.setDuration(350);
                rotateAnimation.setFillAfter(true);

                expandIcon.startAnimation(rotateAnimation);

                animation = new Animation() {

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                        // Mirror of the expand formula: starts at expandedHeight and reaches
                        // collapsedHeight at interpolatedTime 1.
                        params.height = (int) (expandedHeight - interpolatedTime
                                * (expandedHeight - collapsedHeight));

                        bottomLayout.setLayoutParams(params);

                    }

                };

            }

            animation.setDuration(350);
            bottomLayout.startAnimation(animation);

            break;

        default:
            break;
        }
    }

    /**
     * Adapter over the quick-file ShortCutBean list; a null list shows as an empty grid.
     */
    class ShortCutAdapter extends BaseAdapter {
        List<ShortCutBean> items;

        public ShortCutAdapter(List<ShortCutBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return (items != null) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the same id, 0, for every row.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so the lookups run only when a
            // row is inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_guide_grid, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                holder.selectedLabel = (TextView) convertView.findViewById(R.id.selected_icon);
                holder.title = (TextView) convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShortCutBean bean = (ShortCutBean) getItem(position);
            holder.icon.setBackgroundResource(bean.getIcon());
            holder.title.setText(bean.getName());
            // The image is cleared and the badge hidden on every bind, because a recycled row may
            // still hold the previous item's badge.
            holder.icon.setImageDrawable(null);
            holder.selectedLabel.setVisibility(View.GONE);
            // A later matching slot overwrites the badge text, so an item matching slots 0 and 2
            // shows "3号键". The match is a prefix test, so "pkg:label" matches the item whose pack
            // name is pkg.
            for (int i = 0; i < 4; i++) {
                String pack = slotPackNames.get(i);
                if (pack != null && pack.startsWith(bean.getPack_name())) {
                    holder.selectedLabel.setText((i + 1) + "号键");
                    holder.selectedLabel.setVisibility(View.VISIBLE);
                }
            }

            // Checked after the loop, so a match with the slot being edited takes precedence over
            // any other matching slot.
            if (slotPackNames.get(QuickFileActivity.this.position) != null
                    && slotPackNames.get(QuickFileActivity.this.position).startsWith(bean.getPack_name())) {
                holder.selectedLabel.setText((QuickFileActivity.this.position + 1) + "号键");
                holder.selectedLabel.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView selectedLabel;
        }
    }
}
