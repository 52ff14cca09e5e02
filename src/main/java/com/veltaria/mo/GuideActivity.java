/*
 * Shows a four-page welcome pager. The first three pages are images from mGuide, and the last
 * inflates guide_view_4, whose start button opens MainActivity and closes the guide. onCreate
 * builds one dot per page under the pager, and onPageSelected marks the current page's dot as
 * selected and the rest as unselected.
 */
package com.veltaria.mo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {

	private ViewPager mViewPager=null;
	
	/**
	 * Drawable ids per page. Its length sets both the page count and the dot count, though the
	 * last page shows a layout instead of mGuide[3].
	 */
	private int [] mGuide=new int[4];
	
	private ViewGroup mImageCircleViewGroup;//下角标视图组
    private List<ImageView> mImageCircleViews;//下角标list
    
    
	
    private GuidePageAdapter mGuidePageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		  // 初始化小圆点
        mImageCircleViewGroup = (ViewGroup) findViewById(R.id.layout_circle_images);
        mImageCircleViews = new ArrayList<ImageView>();
        
        mGuide[0]=R.drawable.e_01;
        mGuide[1]=R.drawable.e_02;
        mGuide[2]=R.drawable.e_03;
        mGuide[3]=R.drawable.e_04;
       
        // 添加小圆点图片
        for (int i = 0; i <mGuide.length; i++) {
            // Dot i is stored at list index i, so onPageSelected can index dots by page position.
            mImageCircleViews.add(getCircleImage(i));
            mImageCircleViewGroup.addView(mImageCircleViews.get(i));
        }
        //添加viewpager视图
        mViewPager = (ViewPager) findViewById(R.id.viewpager_app);
		
        mGuidePageAdapter=new GuidePageAdapter(this);
        
        mViewPager.setAdapter(mGuidePageAdapter);
        
        
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				  // Selects the new page's dot, then resets all others; for example, moving to
				  // page 2 leaves dots 0, 1 and 3 unselected.
				  mImageCircleViews.get(arg0)
                  .setBackgroundResource(R.drawable.ico_pagelist_selected);
               
               for (int i = 0; i < mImageCircleViews.size(); i++) {
                   if (arg0 != i) {
                       mImageCircleViews.get(i)
                       .setBackgroundResource(R.drawable.ico_pagelist_noselect);
                   } 
               }
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Keeps the index from the previous scroll callback in mLastIndex and the current
				// one in mIndex.
				mLastIndex = mIndex;
				mIndex = arg0;
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
	}
	/**
	 * -1 until the first scroll callback.
	 */
	private int mIndex = -1;
    private int mLastIndex = -1;
	
	private class GuidePageAdapter extends PagerAdapter{

		private Context mContext;
	
		
		public GuidePageAdapter(Context context){
			mContext=context;
		}
		
		/**
		 * The object is the page view itself, because instantiateItem returns it as the key.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			
		}

	

		@Override
		public void finishUpdate(View arg0) {
			
		}

		@Override
		public int getCount() {
			return mGuide.length;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		/**
		 * Returns null for positions below 0 or above mGuide.length. The last page inflates the
		 * start-button layout, and earlier pages get a fit-centred ImageView of mGuide[position].
		 */
		public View getPageView(int position){
			View v = null;
			if (position<0||position>mGuide.length)
				return v;
			if(position==mGuide.length-1){
				v= LayoutInflater.from(mContext).inflate(R.layout.guide_view_4, null);
				Button btn_start = (Button) v.findViewById(R.id.btn_start);
				btn_start.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this,v);
						Intent i=new Intent(GuideActivity.this, MainActivity.class);
						// CLEAR_TOP with NEW_TASK opens MainActivity at the top, and finish()
						// removes the guide from the back stack.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						finish();
					}
				});
			}else{
				ImageView view = new ImageView(mContext);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				view.setImageResource(mGuide[position]);
				v=view;
				
			}
			
			return v;
		}


		@Override
		public View instantiateItem(View container, int position) {
			// Adds the page to the pager and returns that same view as its key.
			View v=getPageView(position);
			((ViewPager) container).addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// An identity check suffices because each page's key object is its own view.
			return arg0==arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}

	}
	 /**
	  * Builds a 10 by 10 pixel dot with a 15 pixel right margin, using LinearLayout params for the
	  * dot row. Position 0 starts selected because the pager opens on page 0.
	  */
	 private ImageView getCircleImage(int position) {
	        ImageView image = new ImageView(this);
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
	        layoutParams.rightMargin = 15;
	        image.setLayoutParams(layoutParams);
	        if (position == 0) {
	            image.setBackgroundResource(R.drawable.ico_pagelist_selected);
	        } else {
	            image.setBackgroundResource(R.drawable.ico_pagelist_noselect);
	        }
	        return image;
	    }
}
