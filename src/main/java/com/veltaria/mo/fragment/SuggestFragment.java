/*
 * Lists recommended small apps taken from the stored SmallAppBean, each row with icon, name,
 * description and an add button. Tapping a row opens its url in WebActivity, and the add button
 * saves the app through FeatureKeyProvider, after which the row shows its added layout instead.
 * The adapter is refreshed whenever the fragment becomes visible.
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
import com.veltaria.mo.dto.bean.SmallAppBean.DataBean.NewBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * 应用推荐界面
 */
@Instrumented
public class SuggestFragment extends Fragment  {
	private ListView listView;
	/**
	 * Stays null when no SmallAppBean is stored; getCount then returns 0, so the list is empty and
	 * no click can read it.
	 */
	public List<NewBean> appList;
	private SuggestListAdapter suggestAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hot, null);

		listView = (ListView) view.findViewById(R.id.listview);
		SmallAppBean smallAppBean = ShortCutUtils.getSmallAppBean(getActivity());
		if (smallAppBean != null) {
			appList = smallAppBean.getData().getNewX();
		}
		suggestAdapter = new SuggestListAdapter();
		listView.setAdapter(suggestAdapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				String url = appList.get(position).getUrl();
				Intent intent = new Intent(getActivity(), WebActivity.class);
				// NEW_DOCUMENT together with MULTIPLE_TASK opens each tapped url as its own task,
				// even when that url is already open.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.putExtra("url", url);
				startActivity(intent);

			}
		});
		return view;
	}

	class SuggestListAdapter extends BaseAdapter {


        @Override
		public int getCount() {
			return appList == null ? 0 : appList.size();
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
			SuggestListHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater(getArguments()).inflate(R.layout.item_add_app, null);
				holder = new SuggestListHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.addedLayout = (LinearLayout) convertView.findViewById(R.id.ll_has_add);
				holder.addButton = (Button) convertView.findViewById(R.id.btn_add);
				convertView.setTag(holder);
			} else {
				holder = (SuggestListHolder) convertView.getTag();
			}

			final NewBean app = appList.get(position);
			Glide.with(getContext())
					.load(app.getIcon())
					.into(holder.icon);
			holder.name.setText(app.getName());
			holder.desc.setText(app.getDesc());
			// Whether an app counts as added is looked up by name, so the button and the added
			// layout swap on the next rebind.
			if (FeatureKeyProvider.getAddApp(app.getName()) == null) {
				holder.addButton.setVisibility(View.VISIBLE);
				holder.addedLayout.setVisibility(View.GONE);
			} else {
				holder.addButton.setVisibility(View.GONE);
				holder.addedLayout.setVisibility(View.VISIBLE);
			}
			// Set again on every bind so that, after view recycling, the listener refers to the
			// item now shown in the row.
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					AddAppBean addApp = new AddAppBean();
					addApp.icon = app.getIcon();
					addApp.name = app.getName();
					addApp.url = app.getUrl();
					addApp.desc = app.getDesc();
					FeatureKeyProvider.insertAddApp(addApp);
					CommonUtils.showToastOnUiThread("已添加");
					// Rebinding right away switches this row to its added layout.
					notifyDataSetChanged();
					// Result code 200 lets the host activity's caller know that an app was added.
					getActivity().setResult(200);
				}
			});
			return convertView;
		}

		class SuggestListHolder {
			ImageView icon;
			TextView name;
			TextView desc;
			LinearLayout addedLayout;
			Button addButton;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	/**
	 * Refreshes the rows each time the fragment becomes visible, so additions made elsewhere
	 * appear as added.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && suggestAdapter != null) {
			suggestAdapter.notifyDataSetChanged();
		}
	}
}
