/*
 * Shows a list of strings as a drop-down popup anchored to a given view. The constructor stores
 * the anchor, the strings and the click listener. init then makes the window focusable and
 * dismissible by outside touches, and replaces the passed content view with an inflated ListView
 * whose RankListAdapter builds one centered TextView per string. show() sizes the window from the
 * original content view's width and the item count before displaying it.
 */
package com.veltaria.mo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;

import java.util.List;

@SuppressWarnings("deprecation")
public class PopupWindows extends PopupWindow {
	
	/**
	 * 上下文
	 * */
	private Context context;
	/**
	 * 弹出位置所依附的 View
	 * */
	private View view;
	/**
	 *  内容 View
	 * */
	private View mView;
	/**
	 * 显示数据源
	 * */
	private List<String> strList;
	/**
	 * 条目点击事件
	 * */
	private AdapterView.OnItemClickListener mOnItemClickListener;


	/**
	 * contentView supplies the Context and the base width used in show(), but initView replaces it
	 * as the window's content.
	 */
	public PopupWindows(View contentView,View view, List<String> strs,
			AdapterView.OnItemClickListener mOnItemClickListener){
		 super(contentView);
		 this.mView = contentView;
		 this.view = view;
		 context = mView.getContext();
		 this.mOnItemClickListener = mOnItemClickListener;
		 strList = strs;
		 init(contentView);
	}

	private void init(View contentView){

		setFocusable(true); //要为popWindow设置一个背景才有效
		initView();
		update();
		setOutsideTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
	}
	
	@SuppressLint("NewApi")
	public void show(){
		setWidth(mView.getWidth()*4);
		int height =  context.getResources().getDimensionPixelSize(R.dimen.rank_tab_height);
		// More than six strings cap the height at six rows of rank_tab_height; for example, 10
		// strings and a 40px row give 240px and the list scrolls. Six or fewer strings, or a null
		// list, wrap their content.
		if(strList !=null && strList.size()>6){
			setHeight(height*6);
		 }else{
			 setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		 }
		View view = this.view;
		// This object is always a PopupWindow, so the test is false and the popup is shown through
		// VdsAgent, below the anchor with no offset and right gravity.
		if (!(this instanceof PopupWindow)) {
			showAsDropDown(view,0,0,Gravity.RIGHT);
		} else {
			VdsAgent.showAsDropDown(this, view, 0, 0, Gravity.RIGHT);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		
		ListView lv = (ListView) LayoutInflater.from(context).inflate(R.layout.listview, null);
		lv.setBackgroundResource(R.drawable.rank_list_background);
		lv.setDivider(context.getResources().getDrawable(R.color.divider_color));
		int divider_size = context.getResources().getDimensionPixelSize(R.dimen.divider_size);
		lv.setDividerHeight(divider_size);
		lv.setAdapter(new RankListAdapter() );
		lv.setPadding(divider_size,divider_size,divider_size,divider_size);
		lv.setOnItemClickListener(mOnItemClickListener);
		setContentView(lv);
	}
	
	class RankListAdapter extends BaseAdapter{

		@SuppressWarnings("deprecation")
		@SuppressLint("ResourceAsColor") 
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
				// A new TextView is built on every call and convertView is not reused; each row is
				// at least sns_popup_text_height tall and uses rank_list_selector as its
				// background.
				TextView  tv = new TextView(context);
				int height = 	context.getResources().getDimensionPixelSize(R.dimen.sns_popup_text_height);
			    tv.setMinHeight(height);
			    tv.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			    String str = strList.get(position);
				tv.setText(str);

				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.content_size));
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(context.getResources().getColor(R.color.black));

				tv.setBackgroundResource(R.drawable.rank_list_selector);
				return tv;
		
		}

		@Override
		public int getCount() {
			return strList!=null?strList.size():0;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0, so click handlers must use the
			// position to find the string in the list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
