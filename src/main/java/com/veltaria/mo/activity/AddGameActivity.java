package com.veltaria.mo.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.dto.bean.AppInfoBean;
import com.veltaria.mo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加游戏：列出已安装、还不在游戏助手中的应用，点选后保存包名并返回游戏助手（请求码 1 触发重建）
 */
public class AddGameActivity extends BaseActivity {

    private GridView gridView;
    private List<AppInfoBean> apps = new ArrayList<AppInfoBean>();

    @Override
    protected void initData() {
        setTitle2("添加游戏");
        addContentView(R.layout.activity_add_game);
        gridView = (GridView) findViewById(R.id.gv_add_game);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        List<String> games = FeatureKeyProvider.getPackageNames();
        for (AppInfoBean bean : MoApplication.getInstance().mInfoBeanList) {
            if (!MoApplication.getInstance().mGameList.contains(bean.packageName)
                    && !games.contains(bean.packageName)) {
                apps.add(bean);
            }
        }
        gridView.setAdapter(new AppAdapter());
    }

    @Override
    protected void initListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeatureKeyProvider.addPackageName(apps.get(position).packageName);
                CommonUtils.showToast(AddGameActivity.this, "已添加");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void afterInit() {
    }

    @Override
    public void onClick(View v) {
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_smallapp_grid, null);
                convertView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_suggest).setVisibility(View.GONE);
            }
            AppInfoBean bean = apps.get(position);
            ((ImageView) convertView.findViewById(R.id.shortcut_icon)).setImageDrawable(bean.icon);
            ((TextView) convertView.findViewById(R.id.shortcut_tx)).setText(bean.name);
            return convertView;
        }
    }
}
