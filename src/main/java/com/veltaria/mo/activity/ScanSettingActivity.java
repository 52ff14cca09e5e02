package com.veltaria.mo.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.bean.ShortCutBean;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.event.IconEntry;
import com.veltaria.mo.event.ShortcutSavedEvent;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.view.ScrollGridView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 扫一扫的打开方式：为快捷键(extra "number")选择可选菜单、微信扫一扫、支付宝扫一扫或网页扫一扫。
 * 选中后保存到该键，通知首页并结束。
 */
public class ScanSettingActivity extends BaseActivity {

    private ScrollGridView gridView;
    private ShortCutDao shortcutDao;
    private int position;
    /**
     * 当前键已保存的标识，没有时为空串
     */
    private String currentPackName = "";

    /**
     * 与其它设置页一样：每个键只有一条invoke_type为0的记录，有则更新，无则插入
     */
    private void saveShortcut(String packName, String className, String name, Drawable icon) {
        ShortPackageInfo info = new ShortPackageInfo();
        info.setPackageName(packName);
        info.setPosition(position);
        info.setClassName(className);
        info.setState(0);
        info.setInvoke_type(0);
        if (shortcutDao.getShortPackageInfo(position, 0) == null) {
            shortcutDao.insertShortPackageInfo(info);
        } else {
            shortcutDao.updateShortPackageInfo(info);
        }
        FeatureKeyProvider.insertActionRecord("设置应用", name);
        ShortCutUtils.trackEvent(this, "设置快捷键", name);
        SettingsUtils.setShowPoint(this, false);
        if (SettingsUtils.getGuideNum(this) == 0) {
            SettingsUtils.setGuideNum(this, 1);
        }
        EventBus.getDefault().post(new IconEntry(icon, position, name));
        EventBus.getDefault().post(new ShortcutSavedEvent());
        finish();
    }

    @Override
    protected void initData() {
        addContentView(R.layout.activity_scan_setting);
        setTitle2("扫一扫打开方式");
        gridView = (ScrollGridView) findViewById(R.id.gv_scan_setting);
    }

    @Override
    protected void initListeners() {
        if (getIntent() != null) {
            position = getIntent().getIntExtra("number", 0);
        }
        shortcutDao = new ShortCutDao(this);
        ShortPackageInfo info = shortcutDao.getShortPackageInfo(position, 0);
        if (info != null && info.getPackageName() != null) {
            currentPackName = info.getPackageName();
        }
        gridView.setAdapter(new GridAdapter(ShortCutUtils.getScanShortCuts()));
    }

    @Override
    protected void afterInit() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
                ShortCutBean bean = (ShortCutBean) parent.getAdapter().getItem(positions);
                saveShortcut(bean.getPack_name(), "", bean.getName(), getResources().getDrawable(bean.getIcon()));
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    class GridAdapter extends BaseAdapter {
        List<ShortCutBean> items;

        public GridAdapter(List<ShortCutBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_guide_grid, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                holder.selectedBadge = (TextView) convertView.findViewById(R.id.selected_icon);
                holder.label = (TextView) convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShortCutBean entry = (ShortCutBean) getItem(position);
            holder.icon.setBackgroundResource(entry.getIcon());
            holder.label.setText(entry.getName());
            // 当前键已选的方式标上键号
            if (currentPackName.equals(entry.getPack_name())) {
                holder.selectedBadge.setText((ScanSettingActivity.this.position + 1) + "号键");
                holder.selectedBadge.setVisibility(View.VISIBLE);
            } else {
                holder.selectedBadge.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView selectedBadge;
            TextView label;
        }
    }
}
