/*
 * Shows three swipeable pages, each holding a QR code plus the serial number, device model and
 * IMEI, with a row of radio buttons acting as the page indicator. initView reads the stored
 * serial, builds one DeviceInfo per page whose pageColor is the page index, inflates the three
 * page views and then fills each one in initRadio, where the QR payload is the DES3-encoded JSON
 * of that page's DeviceInfo. The pager and the radio group stay in step because each radio's id
 * equals its page index. The page views are built once and handed to the adapter, which reuses
 * them instead of inflating on demand.
 */
package com.veltaria.mo.suiping.yian;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.R;
import com.veltaria.mo.TBase.TBean.DeviceInfo;
import com.veltaria.mo.Utils;
import com.veltaria.mo.dto.ActivateSerialDTO;
import com.veltaria.mo.utils.DES3;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class PicActivity extends Activity implements ViewPager.OnPageChangeListener{

	List<View> views = new ArrayList<View>();
	Bitmap[] mBitmaps;
	ViewPager mViewpager;
	RadioGroup mRadioGroup;
	RadioButton[] mRadioArr;
	ArrayList<DeviceInfo> mDeviceArr;
	String serino;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		initView();
	}
	
	private void initView(){
		ActivateSerialDTO temp = getActivateSerialDTO(PicActivity.this);
		if(temp!=null){
			// serino stays null when no activation record can be read.
			serino = temp.serial;
		}
		// Must run before initRadio, which looks up mDeviceArr by page position; both lists hold
		// three entries so every page index has a DeviceInfo.
		getDeviceInfo();
		mViewpager = (ViewPager)findViewById(R.id.viewpager);
		mRadioGroup = (RadioGroup)findViewById(R.id.radio_group);
		views.clear();
		views.add(getLayoutInflater().inflate(R.layout.layout_pic_item, null));
		views.add(getLayoutInflater().inflate(R.layout.layout_pic_item, null));
		views.add(getLayoutInflater().inflate(R.layout.layout_pic_item_witer, null));
		// Page index 1 gets a black background; the third page uses its own layout, and all three
		// must contain the ids that initRadio looks up.
		views.get(1).setBackgroundColor(getResources().getColor(R.color.black));
		initRadio();
		mViewpager.setAdapter(new myViewpageAdapter(views));
		mViewpager.setOnPageChangeListener(this);
		
		
	}
	
	/**
	 * Reads an ActivateSerialDTO kept in the default preferences under "activateDTO" as Base64
	 * text of a Java-serialized object. Any exception from decoding, deserializing or the cast is
	 * printed and null is returned, so callers must check for null as initView does.
	 */
	public static ActivateSerialDTO getActivateSerialDTO(Context context) {
		ActivateSerialDTO activateSerialDTO = null;
		try {
			String userinfoBase64 = PreferenceManager.getDefaultSharedPreferences(context).getString("activateDTO", "");
			byte[] base64Bytes = Base64.decode(userinfoBase64.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			activateSerialDTO = (ActivateSerialDTO) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activateSerialDTO;
	}
	
	private void getDeviceInfo(){
		mDeviceArr = new ArrayList<DeviceInfo>();
		DeviceInfo page1 = new DeviceInfo();
		page1.pageColor = 0;
		mDeviceArr.add(page1);
		DeviceInfo page2 = new DeviceInfo();
		page2.pageColor = 1;
		mDeviceArr.add(page2);
		DeviceInfo page3 = new DeviceInfo();
		page3.pageColor = 2;
		mDeviceArr.add(page3);
	}
	
	private String getDeviceInfoJson(int position){
		Gson gson = new Gson();
		String deviceInfo = gson.toJson(mDeviceArr.get(position)); 
		String desencrpt = "";
		try {
			// The decode that follows only logs the round trip. If encoding throws, the empty
			// string is returned and becomes that page's QR payload; if only decoding throws, the
			// encoded text is still returned.
			desencrpt = DES3.encode(deviceInfo);
			Log.i("titou_des", desencrpt);
			String desdncrpt = DES3.decode(desencrpt);
			Log.i("titou_des", desdncrpt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return desencrpt;	
	}
	
	private void initRadio() {
		mRadioGroup.removeAllViews();
		mRadioArr = new RadioButton[views.size()];
		for (int i = 0; i < views.size(); i++) {
			String deviceInfo= getDeviceInfoJson(i);
			// Each QR image is 200×200 pixels and is built with the app icon drawable passed in
			// alongside the payload.
			Bitmap qrImage = Utils.createQRImage(getResources().getDrawable(R.drawable.app_icon), 200, 200, deviceInfo, true);
			((ImageView)views.get(i).findViewById(R.id.img_qr)).setImageBitmap(qrImage);
			TextView tvmonum = (TextView)views.get(i).findViewById(R.id.tv_mo_num);
			TextView tvmodel = (TextView)views.get(i).findViewById(R.id.tv_model);
			TextView tvimei = (TextView)views.get(i).findViewById(R.id.tv_imei);
			tvmonum.setText("序列号:"+serino);
			tvmodel.setText("型号:"+MoApplication.getInstance().getModel());
			tvimei.setText("IMEI:"+MoApplication.getInstance().getIMEI());
			RadioButton radio = new RadioButton(getApplicationContext());
			// Setting the id to the loop index is what lets mRadioGroup.check(position) pick the
			// matching dot; check(0) after the loop marks the first page.
			radio.setId(i);
			radio.setButtonDrawable(getResources().getDrawable(R.drawable.btn_radio));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 5;
			radio.setLayoutParams(params);
			mRadioArr[i] = radio;
			mRadioGroup.addView(mRadioArr[i]);
		}
		mRadioGroup.check(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
	}

	@Override
	public void onPageSelected(int position) {
		// Moves the indicator to the page the pager has settled on, relying on radio ids matching
		// page indexes.
		mRadioGroup.check(position);
	}
	
	/**
	 * Serves the prebuilt views: instantiateItem attaches the view for a position and returns that
	 * view as the page key, which is why isViewFromObject compares by identity, and destroyItem
	 * detaches the same view so it can be attached again later.
	 */
	private class myViewpageAdapter extends PagerAdapter {
		public myViewpageAdapter(List<View> views){
			this.views=views;
		}
		private List<View> views;
		// 显示数目
		@Override
		public int getCount() {
			return views.size();
		}
		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
		// 使从ViewGroup中移去当前的View
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
		// 初始化position位置的界面
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}
	}


}
