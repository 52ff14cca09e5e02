/*
 * Lists the hot apps from the bean returned by ShortCutUtils; tapping a row opens its url in
 * WebActivity, and each row's add button stores the app through FeatureKeyProvider. hotApps is
 * read once in onCreateView and stays null when no bean is returned, which the adapter treats as
 * an empty list. Whether a row shows the add button or the added layout is decided on every bind
 * by looking the app up by name, so the notify in setUserVisibleHint re-checks every row when the
 * page becomes visible.
 */
package com.veltaria.mo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.WebActivity;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.dto.bean.AddAppBean;
import com.veltaria.mo.dto.bean.SmallAppBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

@Instrumented
public class HotFragment extends Fragment {


    private ListView listView;
    public List<SmallAppBean.DataBean.HotBean> hotApps;
    private HotAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot,null);
        listView = (ListView) view.findViewById(R.id.listview);
        SmallAppBean smallAppBean = ShortCutUtils.getSmallAppBean(getActivity());
        if(smallAppBean != null){
            SmallAppBean.DataBean data = smallAppBean.getData();
            hotApps = data.getHot();
        }
        adapter = new HotAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads hotApps by the clicked position; when hotApps is null the list has no
                // rows, so this is never reached.
                String url = hotApps.get(position).getUrl();
                Intent intent = new Intent(getActivity(),WebActivity.class);
                // NEW_DOCUMENT with MULTIPLE_TASK opens each page as its own document task, even
                // when the same url is opened twice.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                        .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // setUserVisibleHint can be called before onCreateView has created the adapter, hence
            // the null check.
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    class HotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hotApps == null ? 0 : hotApps.size();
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
            final ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag instead of looking the views up
            // again.
            if(convertView == null){
                convertView = getLayoutInflater(getArguments()).inflate(R.layout.item_add_app,null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.hasAddLayout = (LinearLayout) convertView.findViewById(R.id.ll_has_add);
                holder.addButton = (Button) convertView.findViewById(R.id.btn_add);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SmallAppBean.DataBean.HotBean hot = hotApps.get(position);
            Glide.with(getContext()).load(hot.getIcon()).into(holder.icon);
            holder.name.setText(hot.getName());
            holder.desc.setText(hot.getDesc());
            // A null result means the app is not stored yet, so the add button is shown; otherwise
            // the added layout replaces it.
            if(FeatureKeyProvider.getAddApp(hot.getName()) == null){
                holder.addButton.setVisibility(View.VISIBLE);
                holder.hasAddLayout.setVisibility(View.GONE);
            }else {
                holder.addButton.setVisibility(View.GONE);
                holder.hasAddLayout.setVisibility(View.VISIBLE);
            }
            // The listener is set on every bind and captures this row's hot, so a recycled view
            // never keeps the app of its previous row.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddAppBean addApp = new AddAppBean();
                    addApp.name = hot.getName();
                    addApp.url = hot.getUrl();
                    addApp.icon = hot.getIcon();
                    addApp.desc = hot.getDesc();
                    FeatureKeyProvider.insertAddApp(addApp);
                    CommonUtils.showToastOnUiThread("已添加");
                    // Notifying re-binds the rows, so this row flips to the added layout once
                    // getAddApp finds the new entry.
                    HotAdapter.this.notifyDataSetChanged();
                    // Result code 200 is set on the hosting activity, which receives it when it
                    // finishes.
                    getActivity().setResult(200);
                }
            });
            return convertView;
        }

        class ViewHolder{
            ImageView icon;
            TextView name;
            TextView desc;
            LinearLayout hasAddLayout;
            Button addButton;

        }
    }
}
