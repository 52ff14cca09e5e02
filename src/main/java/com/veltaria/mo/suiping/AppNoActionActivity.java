/*
 * Lists configuration entries read through DbManager.getConifgList(false) with an icon, a type
 * label and a radio mark per row. Tapping an unmarked row stores it as set at once; tapping a
 * marked row first asks for confirmation in InfoDialog and clears it only on confirm. Each change
 * reloads mList from DbManager and notifies the adapter, which reads the field on every call and
 * so sees the new list. On Lollipop and later, a missing usage-stats permission opens a dialog
 * whose click leads to the usage-access settings screen.
 */
package com.veltaria.mo.suiping;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltaria.mo.DB.DbManager;
import com.veltaria.mo.R;
import com.veltaria.mo.TBase.TBean.FloatConfigBean;
import com.veltaria.mo.suiping.suipingDialog.InfoDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AppNoActionActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	
	InfoDialog mInFoDialog;
	ListView lv;

	ArrayList<FloatConfigBean> mList;

	private MyAdapter mAdapte;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_noaction);
		init();
		// imageLoader and options must be ready before rows are drawn, since getView uses both.
		initImagLoader();
		getData();
		checkPromotionL();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		setTopTitle(R.string.noaction_title);
		mInFoDialog = new InfoDialog(this);
		lv=(ListView)findViewById(R.id.lv_app);
	}

	private void checkPromotionL() {
		// The usage-stats op and its settings screen are checked only from Lollipop on; older
		// systems skip the prompt.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			return;
		}
		if ((isStatAccessPermissionSet())) {
			return;
		}else{
			mInFoDialog.show();
			// The activity itself is the dialog's click listener, so its onClick opens the
			// settings screen.
			mInFoDialog.setData(getResources().getString(R.string.noaction_info_set), getResources().getString(R.string.noaction_info_left),
					getResources().getString(R.string.noaction_info_right), this);
		}
	}
	private void gotoSeting(){
		startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
	}
	

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private boolean isStatAccessPermissionSet() {
		boolean hasPermission = false;
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			// checkOp throws when the op is errored; the catch then returns false, as it does for
			// any other failure.
			appOpsManager.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,info.uid, info.packageName);
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, info.uid, info.packageName);

			// Only MODE_ALLOWED counts; default, ignored or errored modes all report the
			// permission as unset.
			hasPermission = (mode == AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
		}
		return hasPermission;
	}

	private void getData() {
		mList=DbManager.getConifgList(false);
		mAdapte=new MyAdapter();
		lv.setAdapter(mAdapte);
		lv.setOnItemClickListener(this);
	}
	private void initImagLoader(){
		imageLoader =  ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
	}
	
	@Override
	public void onClick(View v) {
		gotoSeting();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		FloatConfigBean mFloatConfigBean = mList.get(position);
		// A usersetting ending in 1 marks the entry as set; getView uses the same test for the
		// radio image.
		if(mFloatConfigBean.usersetting.endsWith("1")){
			showDialogCancel(mFloatConfigBean);
		}else{
			DbManager.updateUserSetting(true, mFloatConfigBean);
			mList=DbManager.getConifgList(false);	
			mAdapte.notifyDataSetChanged();
		}
	}
	private void showDialogCancel(FloatConfigBean mFloatConfigBean) {
		mInFoDialog.show();
		mInFoDialog.setData(getResources().getString(R.string.noaction_info_cancel), getResources().getString(R.string.noaction_info_left),
				getResources().getString(R.string.noaction_info_right_cancel), new onCancelClick(mFloatConfigBean));
		
	}
	/**
	 * Confirm handler for clearing one entry: dismisses the dialog, stores the entry as unset,
	 * then reloads and redraws the list.
	 */
	private class onCancelClick implements OnClickListener {
		public FloatConfigBean configBean;
		public onCancelClick(FloatConfigBean mFloatConfigBean) {
			configBean=mFloatConfigBean;
		}

		@Override
		public void onClick(View v) {
			mInFoDialog.dismiss();
			DbManager.updateUserSetting(false,configBean);
			mList=DbManager.getConifgList(false);
			mAdapte.notifyDataSetChanged();
		}
	}
	/**
	 * Checkbox listener for one entry: unchecking is reverted at once and turned into the confirm
	 * dialog, so an entry is only cleared through onCancelClick; checking stores it directly.
	 */
	private class myCheckChange implements OnCheckedChangeListener{
		public FloatConfigBean configBean;
		public myCheckChange(FloatConfigBean mFloatConfigBean) {
			configBean=mFloatConfigBean;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if(!isChecked){
				buttonView.setChecked(true);
				showDialogCancel(configBean);
			}else{
				DbManager.updateUserSetting(isChecked, configBean);
			}
		}
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled: a new view is inflated and its views cached in a Holder only when
			// convertView is null.
			if(convertView==null){
				holder=new Holder();
				convertView=getLayoutInflater().inflate(R.layout.layout_noaction_item, null);
				holder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
				holder.tvInfo=(TextView)convertView.findViewById(R.id.tv_info);
				holder.imgIcon=(ImageView)convertView.findViewById(R.id.img_icon);
				holder.ck=(ImageView)convertView.findViewById(R.id.ck);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			FloatConfigBean mFloatConfigBean = mList.get(position);
			holder.tvName.setText(mFloatConfigBean.name);
			// Type 1 gets one label; any other type, not only 0, gets the other.
			if(mFloatConfigBean.type.equals("1")){
				holder.tvInfo.setText(R.string.noaction_type_1);
			}else{
				holder.tvInfo.setText(R.string.noaction_type_0);
			}
			
			if(mFloatConfigBean.usersetting.endsWith("1")){
				holder.ck.setImageResource(R.drawable.radio_blue_h);
			}else{
				holder.ck.setImageResource(R.drawable.radio_blue);
			}
			// Icons load from the entry's icon value using options set up in initImagLoader: no
			// memory cache, disk cache, RGB_565 bitmaps.
			imageLoader.displayImage(mFloatConfigBean.icon, holder.imgIcon, options);
			return convertView;
		}
		private class Holder{
			TextView tvName,tvInfo;
			ImageView imgIcon;
			ImageView ck;
		}
	}
}
