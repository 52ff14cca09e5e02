/*
 * Shows cached video files as date-grouped rows in a list, with pull-to-refresh rescanning,
 * multi-select, sharing one file, a detail dialog and deletion. Rows come from a JSON cache file,
 * which is read at load time if a preference says the scan is done, or else when a local broadcast
 * arrives; scanVideos rebuilds that file from two external-storage folders on a pool thread and
 * posts the new list to the main thread. Selection lives in the application-wide allCheckMap (row
 * position to a map of url index to path) plus checkedPositions, and LimitHolder events from the
 * bus switch modes and recount. Deleted rows are remembered in the application's
 * grideQQVideoItemList so they stay hidden when the cache file is read again. createView must run
 * before loadData, and loadData before any scan, because loadData creates gson, checkedPositions
 * and the dialog.
 */
package com.veltaria.mo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.QQCacheActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.LimitHolder;
import com.veltaria.mo.dto.bean.NineVideoBean;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.FileScanner;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.view.NineGridQQLayout;
import com.veltaria.mo.view.ShareDialog;
import com.veltaria.mo.view.OptionPickerDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QQVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

	private SwipeRefreshLayout refreshLayout;
	private ListView videoList;
	private ProgressBar loadingBar;
	private IntentFilter filter;
	private VideoCacheReceiver receiver;
	private RelativeLayout emptyLayout;
	/**
	 * Set true once the cached list has been shown from loadData; the broadcast receiver does
	 * nothing while it is true.
	 */
	private boolean loaded;
	/**
	 * Bound to the Looper of the thread that constructs the fragment; scanVideos posts its view
	 * updates here so that views are not touched from the pool thread.
	 */
	private Handler mainHandler=new Handler();
	
	/**
	 * 底部弹出分享控件
	 */
	private  ShareDialog shareMenu;
	/**
	 * 下拉刷新控件
	 */
	private SwipeRefreshLayout refreshLayoutTwo;
	/**
	 * 底部bottom
	 */
	private LinearLayout bottomBar;
	/**
	 * 底部分享三方
	 */
	private TextView shareButton;
	/**
	 * 底部删除控件
	 */
	private TextView deleteButton;
	/**
	 * 底部全选控件
	 */
	private TextView allButton;
	/**
	 * 记录选择状态的状态值
	 */
	private int mode;
	private VideoAdapter adapter;
	private Gson gson;
	/**
	 * The list on screen; its indexes are the row positions used as keys in allCheckMap and
	 * checkedPositions.
	 */
	private List<NineVideoBean>videos;
	/**
	 * Count of checked files, refreshed by the selection event and by the share click before it is
	 * read.
	 */
	private int checkedCount;
	/**
	 * 记录已经选中的位置
	 */
	private List<Integer> checkedPositions;
	/**
	 * Only looks up views; listeners, adapter and data are attached later in loadData, which
	 * relies on these fields being set.
	 */
	@Override
	public View createView() {
		//初始化控件
		View view=View.inflate(activity, R.layout.fragment_cache_video, null);
		//1.初始化控件
		refreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
		videoList=(ListView) view.findViewById(R.id.lv_cache_video);
		loadingBar=(ProgressBar) view.findViewById(R.id.pic_loading);
		emptyLayout=(RelativeLayout) view.findViewById(R.id.rl_no_cache);
		refreshLayoutTwo=(SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
		bottomBar=(LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
		deleteButton=(TextView) view.findViewById(R.id.tv_cache_pic_delete);
		shareButton=(TextView) view.findViewById(R.id.tv_cache_pic_share);
		allButton=(TextView) view.findViewById(R.id.tv_cache_pic_all);
		
		return view;
	}
	/**
	 * 事件监听
	 */
	private void initListeners() {
		// Called at the end of loadData; the three bottom buttons start disabled and only bus
		// events or select-all enable them.
		allButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		//设置初始按钮的可点击性
		deleteButton.setEnabled(false);
		shareButton.setEnabled(false);
		allButton.setEnabled(false);
	
		// Only the detail button is greyed here; share and delete keep their text color until an
		// event sets it.
		allButton.setTextColor(Color.parseColor("#55333333"));
		
		//滚动监听下拉刷新
		videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Pull-to-refresh is allowed only when the list sits at its very top; it stays off
				// when the list has no children.
				refreshEnabled = false;
				if(videoList != null && videoList.getChildCount() > 0){
					// 第一个可见元素是否为第一个条目
					boolean firstItemVisible = videoList.getFirstVisiblePosition() == 0;
					// 第一个元素的顶部是否在顶部
					boolean topOfFirstItemVisible = videoList.getChildAt(
							0).getTop() == DensityUtils.dpToPx(getActivity(), 10);
					
					refreshEnabled = firstItemVisible && topOfFirstItemVisible;
			}
			
				// Applied on every scroll callback, so the layout's enabled state always tracks
				// the latest position.
				refreshLayout.setEnabled(refreshEnabled);
		}
	});
}
	
	/**
	 * 4.初始化下拉刷新控件
	 */
	private void initRefresh() {
		// The fragment itself handles this layout's refresh through onRefresh; the second layout
		// below gets its own listener, and both paths end in scanVideos, which stops both
		// spinners.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		
		refreshLayoutTwo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
		           
		            LogUtils.debug("hlb","empty图片的下拉刷新");
		            refreshLayoutTwo.setRefreshing(true);
		            scanVideos();
			}
		});
refreshLayoutTwo.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}
	 /**
	  * Written only by the scroll listener and then copied to refreshLayout.
	  */
	 private boolean refreshEnabled;

	/**
	 * Creates the selection list, share dialog and Gson before anything reads them, and registers
	 * on the bus here; onDestroy unregisters.
	 */
	@Override
	public void loadData() {
		checkedPositions=new ArrayList<Integer>();
		shareMenu=new ShareDialog(getActivity()).build();
		gson=new Gson();
		initRefresh();
		EventBus.getDefault().register(this);
		loadingBar.setVisibility(View.VISIBLE);
		loaded=false;
		// When this flag is true the cache file is read straight away; otherwise the list waits
		// for the local broadcast handled by VideoCacheReceiver.
		boolean scanOver=(Boolean) SpUtils.getPref(getActivity(), "scan_QQ_cache_video", false);
		if(scanOver){//数据缓存以后
			videoList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			//读取文件
			File cacheFile=new File(activity.getCacheDir(),"qq_videoCache.txt");
			BufferedInputStream in = null;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try {
				in = new BufferedInputStream(new FileInputStream(cacheFile));
				int data = -1;
				// Reads one byte at a time; any failure is swallowed and leaves whatever was read,
				// so a missing file yields an empty string.
				while ((data = in.read()) != -1) {
					buffer.write(data);
				}
			} catch (Exception e) {
				
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Decoded with the platform default charset, the same one String.getBytes() uses when
			// scanVideos writes the file.
			String json = buffer.toString();	
			videos=new Gson().fromJson(json, new TypeToken<List<NineVideoBean>>(){}.getType());
			// Gson returns null for empty input, so a missing or empty cache file ends up as an
			// empty list and shows the empty layout.
			if(videos==null){
				videos=new ArrayList<NineVideoBean>();
			}
			//根据用户选择删除的数据再做出相应删除
			if(videos!=null){
				// Holds indexes of rows deleted earlier, counted in the file's order; removal runs
				// from the end so each removal does not shift the indexes still to check. With
				// five rows and [1,3]: i=3 is removed, then i=1, leaving original rows 0, 2 and 4;
				// a forward pass would have shifted row 3 to index 2 after removing row 1.
				List<Integer>delete=MoApplication.getInstance().grideQQVideoItemList;
				for(int i=videos.size()-1;i>=0;i--){
					if(delete.contains(i)){
						videos.remove(i);
					}
				}
				if(videos.size()==0){
					emptyLayout.setVisibility(View.VISIBLE);
					videoList.setVisibility(View.GONE);
				}else{
					emptyLayout.setVisibility(View.GONE);
					videoList.setVisibility(View.VISIBLE);
				}
				adapter=new VideoAdapter(activity);
				adapter.setVideos(videos);
				videoList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Marks the list as shown so a later broadcast does not reload it.
				loaded=true;
			}
		}else{//数据未缓存
			// Registered only on the path where no cached scan exists yet.
			receiver=new VideoCacheReceiver();
			filter=new IntentFilter();
			filter.addAction("local_broadcast_qq_video");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		}
		
		//解决最后一个条目文件信息展示不全的bug
		int bottomHeight=DensityUtils.dpToPx(activity, 30);
		// A disabled blank footer 30dp tall pads the end of the list so the last row's text is not
		// cut off.
		View bottomView= new View(activity);
		bottomView.setEnabled(false);
		bottomView.setMinimumWidth(1);
		bottomView.setMinimumHeight(bottomHeight);
		videoList.addFooterView(bottomView);
		// Runs after the adapter is set because the scroll listener reads the list's children.
		initListeners();
	}
	
	/**
	 * 5.接收互传数据
	 */
	class VideoCacheReceiver extends BroadcastReceiver{
		/**
		 * Shadows the fragment's adapter; when first created it is also stored on the fragment so
		 * selection and delete code can notify it.
		 */
		private VideoAdapter adapter;
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored once loadData has already shown the cached list.
			if(!loaded){
				videoList.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
				//读取文件
				File cacheFile=new File(activity.getCacheDir(),"qq_videoCache.txt");
				BufferedInputStream in = null;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				try {
					in = new BufferedInputStream(new FileInputStream(cacheFile));
					int data = -1;
					while ((data = in.read()) != -1) {
						buffer.write(data);
					}
				} catch (Exception e) {
					
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				String json = buffer.toString();
				videos=new Gson().fromJson(json, new TypeToken<List<NineVideoBean>>(){}.getType());
				if(videos==null){
					videos=new ArrayList<NineVideoBean>();
				}
				//根据用户选择删除的数据再做出相应删除
				List<Integer>delete=MoApplication.getInstance().grideQQVideoItemList;
				// Iterates from the end for the same index-shift reason as in loadData.
				for(int i=videos.size()-1;i>=0;i--){
					if(delete.contains(i)){
						videos.remove(i);
					}
				}
				// Only the empty layout is toggled here; the list itself was made visible above.
				if(videos.size()==0){
					emptyLayout.setVisibility(View.VISIBLE);
				}else{
					emptyLayout.setVisibility(View.GONE);
				}
				if(adapter==null){
					adapter=new VideoAdapter(activity);
					adapter.setVideos(videos);	
					videoList.setAdapter(adapter);
					QQVideoFragment.this.adapter=adapter;
				}else{
					adapter.setVideos(videos);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	/**
	 * 点击分享
	 */
	private void shareSelected() {
		//点击分享
				shareMenu.setCallback(new ShareDialog.ShareCallback() {	
					@Override
					public void onShare() {
						List<File>checkFiles=getCheckedFiles();
						// Only the first checked file is sent; onClick routes here only when at
						// most one file is checked.
						shareToApp(checkFiles.get(0).getAbsolutePath(),"com.tencent.mm.ui.tools.ShareImgUI");
						exitSelectMode();
					}
				}, 1).setCallback(new ShareDialog.ShareCallback() {
					@Override
					public void onShare() {
						List<File>checkFiles=getCheckedFiles();
						shareToApp(checkFiles.get(0).getAbsolutePath(),"com.tencent.mm.ui.tools.ShareImgUI");
						exitSelectMode();
					}
				}, 2).setCallback(new ShareDialog.ShareCallback() {
					@Override
					public void onShare() {
						List<File>checkFiles=getCheckedFiles();
						shareToApp(checkFiles.get(0).getAbsolutePath(),"com.tencent.mobileqq.activity.JumpActivity");
						exitSelectMode();
					}
				}, 3).setCallback(new ShareDialog.ShareCallback() {
					@Override
					public void onShare() {
						List<File>checkFiles=getCheckedFiles();
						shareToApp(checkFiles.get(0).getAbsolutePath(), "com.alibaba.android.rimet.biz.BokuiActivity");
						exitSelectMode();
					}
				}, 4).setCallback(new ShareDialog.ShareCallback() {
					@Override
					public void onShare() {
						List<File>checkFiles=getCheckedFiles();
						shareToApp(checkFiles.get(0).getAbsolutePath(),"qita");
						exitSelectMode();
					}
				}, 5).show();
				shareMenu.hideWechat();
	}
	
	/**
	 * 显示文件详情
	 */
	private void showDetail() {
		List<File>checkFiles=getCheckedFiles();
		if(checkFiles.size()==0){
			return;
		}
		String fileUrl=checkFiles.get(0).getAbsolutePath();
		// The name is the last path segment, so "/a/b/clip.mp4" shows as "clip.mp4".
		String [] nameArr=fileUrl.split("\\/");
	    String name=nameArr[nameArr.length-1];
	    File checkFile=new File(fileUrl);	    
	    String size=CommonUtils.formatFileSize(checkFile.length());
	    String dateTime=DateUtils.formatSlashDateTime(checkFile.lastModified());
	    final OptionPickerDialog dialog = new OptionPickerDialog(activity,
				R.layout.dialog_detail_file_2, new int[]{R.id.btn_imag_detail}); 	    	
		  // 设置点击回调。
		dialog.show();
		dialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
			@Override
			public void onSelected(OptionPickerDialog optionPickerDialog,
					View v) {
				
				// Picking the dialog's option leaves selection mode, which also clears the checked
				// files.
				exitSelectMode();
			}
		});
		TextView titleText=(TextView) dialog.findViewById(R.id.tv_img_title);
		TextView locationText=(TextView) dialog.findViewById(R.id.tv_img_location);
		TextView sizeText=(TextView) dialog.findViewById(R.id.tv_img_size);
		TextView timeText=(TextView) dialog.findViewById(R.id.tv_img_time);
		TextView ratioText=(TextView) dialog.findViewById(R.id.tv_img_ratio);
		TextView modifyText=(TextView) dialog.findViewById(R.id.tv_change_ditail);
		titleText.setText(""+name);
		locationText.setText(""+fileUrl);
		sizeText.setText(""+size);
		timeText.setText(""+dateTime);
		modifyText.setText("播放时长:");
	   MediaMetadataRetriever retr = new MediaMetadataRetriever();
	   try {
		 retr.setDataSource(fileUrl);
		 String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		 // The duration metadata is a millisecond string; if it is missing, Long.valueOf throws
		 // and the catch shows the fixed text "00:10" instead.
		 ratioText.setText(DateUtils.formatMillisDuration(Long.valueOf(duration)));
	   } catch (Exception e) {
		   ratioText.setText("00:10");
	   } finally {
		   try {
			   // Released in finally so the retriever's native resources are freed on both paths.
			   retr.release();
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
	   }	     
	}
	
	/**
	 * 删除选中的文件
	 */
	private void deleteSelected() {
		List<String> deletes=new ArrayList<String>();
		// Same list object as videos, so the set calls below change the displayed data directly.
		List<NineVideoBean>models=videos;
		LogUtils.debug("hlb", "删除数据position:原数据集合:"+videos.size());
		//保存删除索引
		List<Integer>deleteIndex=new ArrayList<Integer>();
		// Snapshot taken before the loop, so every row emptied in this pass is converted by
		// toCachedPosition against the removed list as it stood before this call.
		List<Integer>removedBefore=new ArrayList<Integer>(MoApplication.getInstance().grideQQVideoItemList);
		Iterator it=MoApplication.getInstance().allCheckMap.keySet().iterator();
		while(it.hasNext()){
			int position=(Integer) it.next();
			Map<Integer,String>checkUrlMap=MoApplication.getInstance().allCheckMap.get(position);
			Set<Integer>keys=checkUrlMap.keySet();
			if(keys.size()!=0){
				//证明当前条目有选择
                List<String>urlList=models.get(position).urlList;
				String time=models.get(position).time;
				for(int key:keys){
					String url=checkUrlMap.get(key);
					deletes.add(url);	
					// Removes by string equality, taking out the first matching path.
					urlList.remove(url);
				}
				//判断当前条目是否删除彻底
				if(urlList.size()!=0){
					//更新数据
					NineVideoBean check=new NineVideoBean(time, urlList, "");
					models.set(position, check);
				}else{
					// Stored so that later reads of the cache file skip this row, since the file
					// on disk still contains it.
					MoApplication.getInstance().grideQQVideoItemList.add(CommonUtils.toCachedPosition(removedBefore, position));
					LogUtils.debug("hlb", "删除数据position:保存的删除条目:"+position+"集合大小:"+MoApplication.getInstance().grideQQVideoItemList.size());
					//记录需要从集合中移除的条目
					deleteIndex.add(position);
				}
			}
		}
	    // File deletion runs on its own thread while the in-memory lists are updated here on the
	    // calling thread.
	    new FileDeleteThread(deletes).start();
	    //从集合中删除对应条目（条目索引从小到大集合）
	    Collections.sort(MoApplication.getInstance().grideQQVideoItemList);
	    // Runs from the end so removing one row does not shift the indexes of rows still to
	    // remove.
	    for(int i=videos.size()-1;i>=0;i--){
	    	if(deleteIndex.contains(i)){
	    		videos.remove(i);
	    	}
	    }
	    if(videos.size()==0){
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Deletes each path that exists; it owns the list it is given, which is local to
	 * deleteSelected.
	 */
	private class FileDeleteThread extends Thread{
		List<String> paths;
		public FileDeleteThread(List<String> paths){
			this.paths=paths;
		}
		@Override
		public void run() {
			super.run();
			for(String path:paths){
				File deleteFile=new File(path);
				if(deleteFile.exists()){
					deleteFile.delete();
				}
			}
		}
	}
	
	/**
	 * 重新扫描的线程
	 */
	public void scanVideos(){
		ThreadPools.getHeavyPool().execute(new Runnable() {
			@Override
			public void run() {
				LogUtils.debug("hlb","触发下拉刷新");
			       // Files from the two folders are concatenated into one list before grouping.
			       List<File> videoFiles=FileScanner.listVideoFiles(new File(Environment.getExternalStorageDirectory()+
						"/Tencent/MobileQQ/shortvideo").getAbsolutePath());
			       videoFiles.addAll(FileScanner.listVideoFiles(new File(Environment.getExternalStorageDirectory()+
							"/Tencent/QQfile_recv").getAbsolutePath()));
					
				 //按日期归类整理
				//需求时间倒叙排列
				   Map<String,List<String>> timeUrlMap=new TreeMap<String,List<String>>(new Comparator<String>(){
                           public int reverseCompare(String lhs,String rhs){  
                               return rhs.compareTo(lhs);  
                           }
						@Override
						public int compare(String lhs, String rhs) {
							return reverseCompare(lhs, rhs);
						}  		                     
		              });
				   for(File file:videoFiles){
					   String time=DateUtils.formatChineseDate(file.lastModified());
					   // Files that format to the same date string share one list, in the order
					   // the scan returned them.
					   if(timeUrlMap.containsKey(time)){
						   List<String>urlValues=timeUrlMap.get(time);
						   urlValues.add(file.getAbsolutePath());
						   timeUrlMap.put(time, urlValues);
					   }else{
						   List<String>urlValues=new ArrayList<String>();
						   urlValues.add(file.getAbsolutePath());
						   timeUrlMap.put(time, urlValues);  
					   }
				   }
				   final List<NineVideoBean>beans=new ArrayList<NineVideoBean>();
				   Set<String>keys=timeUrlMap.keySet();
				   Iterator<String> it=keys.iterator();
				   // This loop only logs the keys.
				   while(it.hasNext()){
					  String temp=it.next();
					  LogUtils.debug("hlb", "时间集合:"+temp);
				   }
				   for(String key:keys){
					   // One bean per date key, in the map's reversed order; the third field is a
					   // fixed label.
					   beans.add(new NineVideoBean(key, timeUrlMap.get(key), "微信接收到的视屏"));
				   }
				   
					//转换缓存
					String result = gson.toJson(beans);

					File gridCacheFile = new File(MoApplication.getInstance().getCacheDir(), "qq_videoCache.txt");

					// The old file is deleted and recreated, then written in one go; failures are
					// only printed and leave the previous on-screen list as it is.
					if (gridCacheFile.exists()) {
						gridCacheFile.delete();
					}
					try {
						gridCacheFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					byte[] bytes = result.getBytes();

					try {
						FileOutputStream fos = new FileOutputStream(gridCacheFile);
						try {
							fos.write(bytes, 0, bytes.length);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				mainHandler.post(new Runnable() {		
					@Override
					public void run() {
					   	    // Both spinners are stopped whichever refresh layout started the scan.
					   	    refreshLayout.setRefreshing(false);
					   	    refreshLayoutTwo.setRefreshing(false);
							if(beans.size()==0){
								emptyLayout.setVisibility(View.VISIBLE);
							}else{
								emptyLayout.setVisibility(View.GONE);
								videoList.setVisibility(View.VISIBLE);
							}	
							// Replaces the adapter's data with the fresh scan result; the
							// fragment's own videos field takes the same list.
							videos=beans;
							// The rewritten file no longer contains deleted rows, so earlier
							// removal indexes are dropped; keeping them would hide the wrong rows
							// on the next load.
							MoApplication.getInstance().grideQQVideoItemList.clear();
							// Creates an adapter when none exists yet, for example when the scan
							// finishes before the broadcast path has set one.
							if(adapter==null){
								adapter=new VideoAdapter(activity);
								videoList.setAdapter(adapter);
							}
							adapter.setVideos(beans);
							adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
	
	/**
	 * 接收事件
	 */
	@Subscribe
	public void onChangeEvent(LimitHolder holder){
		
		//切换按钮状态
		if(holder.limit==1){
			LogUtils.debug("hlb", "测试事件总线");
			// The mode field uses 1 for selecting, while setMode uses 2 to enter selection, so
			// both are set here.
			this.mode=1;
			setMode(2);
			//自由选择
			shareButton.setTextColor(Color.parseColor("#333333"));
			shareButton.setEnabled(true);
			deleteButton.setTextColor(Color.parseColor("#333333"));
			deleteButton.setEnabled(true);
			allButton.setTextColor(Color.parseColor("#333333"));
			allButton.setEnabled(true);
			refreshCheckState();
		}else if(holder.limit==2){//点击取消
			this.mode=2;
			bottomBar.setVisibility(View.GONE);
			//点击取消隐藏底部
			shareButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setEnabled(false);
			allButton.setTextColor(Color.parseColor("#55333333"));
			allButton.setEnabled(false);
			// Cancelling drops every checked path.
			MoApplication.getInstance().allCheckMap.clear();
			adapter.notifyDataSetChanged();
		}else if(holder.limit==3){
			List<File>cFiles=getCheckedFiles();
			checkedCount=cFiles.size();
			// Requires the host activity to be QQCacheActivity; any other host throws
			// ClassCastException on this cast.
			QQCacheActivity parentActivity=(QQCacheActivity) getActivity();
			parentActivity.checkNumberText.setText("已选择"+checkedCount+"项");
			if(cFiles.size()>0){
				//按钮可用
				shareButton.setTextColor(Color.parseColor("#333333"));
				shareButton.setEnabled(true);
				deleteButton.setTextColor(Color.parseColor("#333333"));
				deleteButton.setEnabled(true);	
			}else{
				shareButton.setTextColor(Color.parseColor("#55333333"));
				shareButton.setEnabled(false);
				deleteButton.setTextColor(Color.parseColor("#55333333"));
				deleteButton.setEnabled(false);
			}
			LogUtils.debug("hlb", "测试选中的图片:"+cFiles.size());
			// Detail is enabled only for exactly one checked file, since showDetail reads only the
			// first file.
			if(cFiles.size()==1){
				allButton.setEnabled(true);
				allButton.setTextColor(Color.parseColor("#333333"));
			}else{
				allButton.setEnabled(false);
				allButton.setTextColor(Color.parseColor("#55333333"));
			}
			refreshCheckState();
		}else if(holder.limit==4){
			toggleSelectAll();
		}else if(holder.limit==6){
			this.mode=1;
			setMode(2);
			shareButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setEnabled(false);	
			allButton.setTextColor(Color.parseColor("#55333333"));
			allButton.setEnabled(false);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 切换全选
	 */
	private void toggleSelectAll() {
		QQCacheActivity parentActivity=(QQCacheActivity) getActivity();
		if(!parentActivity.allChecked){//取消全选
			parentActivity.checkNumberText.setText("已选择0项");
			MoApplication.getInstance().allCheckMap.clear();
			checkedPositions.clear();//清空旧数据
			for(int i=0;i<videos.size();i++){
				// Each row gets an empty map instead of no entry; getCheckedFiles and
				// deleteSelected skip empty maps, and refreshCheckState sees size 0 against a row
				// of three paths as not fully checked.
				Map<Integer,String>indexs=new HashMap<Integer,String>();
				MoApplication.getInstance().allCheckMap.put(i, indexs);
			}
			//取消全选后按钮不可用
		    shareButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setEnabled(false);	
			allButton.setTextColor(Color.parseColor("#55333333"));
			allButton.setEnabled(false);
            adapter.notifyDataSetChanged();
		}else{//全选
			checkedPositions.clear();//清空旧数据
			MoApplication.getInstance().allCheckMap.clear();
			for(int i=0;i<videos.size();i++){
				//同步视频多选状态的位置
				checkedPositions.add(i);
				//同步图片多选状态的位置
                List<String>curImgUrlList=videos.get(i).urlList;
                Map<Integer,String>indexs=new HashMap<Integer,String>();
                // Keys are indexes within the row's urlList, matching the maps built when a row's
                // check icon is tapped.
                for(int imgPos=0;imgPos<curImgUrlList.size();imgPos++){
                	indexs.put(imgPos, curImgUrlList.get(imgPos));
                }
				MoApplication.getInstance().allCheckMap.put(i, indexs);
			}
			List<File>selectedFiles=getCheckedFiles();
			int total=selectedFiles.size();
			//全选按钮可用
			if(total==0){
				shareButton.setTextColor(Color.parseColor("#55333333"));
				shareButton.setEnabled(false);
				deleteButton.setTextColor(Color.parseColor("#55333333"));
				deleteButton.setEnabled(false);	
				allButton.setTextColor(Color.parseColor("#55333333"));
				allButton.setEnabled(false);
			}else{
				shareButton.setTextColor(Color.parseColor("#333333"));
				shareButton.setEnabled(true);
				deleteButton.setTextColor(Color.parseColor("#333333"));
				deleteButton.setEnabled(true);	
				// After select-all the detail button stays disabled, even when the total is a
				// single file.
				allButton.setTextColor(Color.parseColor("#55333333"));
				allButton.setEnabled(false);	
			}
			adapter.notifyDataSetChanged();
			parentActivity.checkNumberText.setText("已选择"+total+"项");
		}
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.tv_cache_pic_delete:	
			showDeleteConfirm();			
			break;
		case R.id.tv_cache_pic_share:
			// 当前选择长度不能大于1张
			  checkedCount=getCheckedFiles().size();
			  if(checkedCount>1){
				    final OptionPickerDialog dialog = new OptionPickerDialog(activity,
							R.layout.dialog_wechat_cache, new int[]{R.id.btn_imag_detail}); 	    	
					dialog.show();
					TextView wechatCheckText=(TextView) dialog.findViewById(R.id.tv_wechat_check_pic);
					wechatCheckText.setText("最多可同时分享1个视频，当前已选了"+checkedCount+"个视频，请重新选择。");
			  }else{
				  shareSelected();
			  }
			
			break;
		case R.id.tv_cache_pic_all:
			showDetail();
			break;
		default:
			break;
		}
	}
	/**
	 * 显示删除确认
	 */
	public void showDeleteConfirm() {
		final PermissionDialog dialog = new PermissionDialog(
				activity);
		dialog.showAtBottom();
		dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
		dialog.setTexts("删除提示", "确定要删除?", "删除","取消");
		dialog.setButtonListeners(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				deleteSelected();
				exitSelectMode();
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
	
	//退出选择状态
		private void exitSelectMode(){
			setMode(1);
			adapter.setVideos(videos);
			mode=2;
			//清空选择缓存
			MoApplication.getInstance().allCheckMap.clear();
			adapter.notifyDataSetChanged();
		}
	
	@Override
	public void onDestroy() {
		// Both subscriptions made in loadData are removed before the base class tears down.
		EventBus.getDefault().unregister(this);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The spinner is cleared again in the main-thread step of scanVideos.
		refreshLayout.setRefreshing(true);
		scanVideos();
	}
	
	/**
	 * videoList的适配器
	 */
	public class VideoAdapter extends BaseAdapter{
		List<NineVideoBean> videos;	
		protected LayoutInflater inflater;
		public VideoAdapter(Context context) {
			// Writes the given context into the enclosing fragment's activity field.
			activity=context;
			inflater=LayoutInflater.from(context);
		}
		
		private int safeSize(List<NineVideoBean> photos){
			// Null and empty lists both count as zero rows.
			return photos==null||photos.size()==0?0:photos.size();
		}
		
		public void setVideos(List<NineVideoBean> videos){
			this.videos=videos;
		}
		
		@Override
		public int getCount() {
			return safeSize(videos);
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, so they change when rows are removed.
			return position;
		}
		private class ViewHolder {
			NineGridQQLayout nineGrid;
			TextView timeText;
			ImageView checkIcon;
			public ViewHolder(View view) {
				 nineGrid = (NineGridQQLayout)view.findViewById(R.id.layout_nine_grid);
				 timeText=(TextView) view.findViewById(R.id.tv_time);
				 checkIcon = (ImageView)view.findViewById(R.id.iv_check_all);
			}
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is inflated again instead of reused.
			if(convertView==null||convertView.getTag()==null){
				convertView=inflater.inflate(R.layout.item_nine_qq_grid, parent,false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}			
			// Every grid setting is reapplied on each bind because a recycled row still carries
			// the previous row's position and paths.
			holder.nineGrid.setIsShowAll(true);
			holder.nineGrid.setFileType("QQVideo");
			holder.nineGrid.setPosition(position);
			holder.nineGrid.setUrlList(videos.get(position).urlList);
			holder.timeText.setText(DateUtils.getRelativeDay(videos.get(position).time));
			// In mode 1 the icon reflects whether the row is fully checked; in mode 2 it is
			// hidden.
			if(mode==1){//选择状态
				holder.nineGrid.setDevelop("open");
				holder.checkIcon.setVisibility(View.VISIBLE);
				if(checkedPositions.contains(position)){
					holder.checkIcon.setImageResource(R.drawable.select_check_press);
				}else{
					holder.checkIcon.setImageResource(R.drawable.select_check_normal);
				}	
			}else if(mode==2){//展示状态
				holder.nineGrid.setDevelop("close");
				holder.checkIcon.setVisibility(View.GONE);
			}
			// A fresh listener is attached on every bind so it captures this row's position.
			// Unchecking stores an empty map for the row; checking stores every path of the row;
			// both then post event 3 so counts and select-all state are recomputed.
			holder.checkIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if(checkedPositions.contains(position)){
						checkedPositions.remove((Integer)position);
						holder.checkIcon.setImageResource(R.drawable.select_check_normal);	
                        Map<Integer,String>checks=new HashMap<Integer,String>();
						MoApplication.getInstance().allCheckMap.put(position, checks);
						EventBus.getDefault().post(new LimitHolder(3));
						adapter.notifyDataSetChanged();
					}else{
						checkedPositions.add(position);
						holder.checkIcon.setImageResource(R.drawable.select_check_press);
						// Paths come from the fragment's list, which is the same list the adapter
						// was given.
						List<String>checkeds=QQVideoFragment.this.videos.get(position).urlList;
						Map<Integer,String>indexs=new HashMap<Integer,String>();
						for(int j=0;j<checkeds.size();j++){
							indexs.put(j, checkeds.get(j));
						}
						MoApplication.getInstance().allCheckMap.put(position, indexs);
						EventBus.getDefault().post(new LimitHolder(3));
						adapter.notifyDataSetChanged();
					}				
				}
			});
			return convertView;
		}
	}

	/**
	 * 获取所有选中的文件
	 */
	public List<File> getCheckedFiles(){
		List<File>cFiles=new ArrayList<File>();
		Iterator it=MoApplication.getInstance().allCheckMap.keySet().iterator();
		while(it.hasNext()){
			int position=(Integer) it.next();
			Map<Integer,String>checkUrlMap=MoApplication.getInstance().allCheckMap.get(position);
			Set<Integer>keys=checkUrlMap.keySet();
			if(keys.size()!=0){
				for(int key:keys){
					String url=checkUrlMap.get(key);
					cFiles.add(new File(url));
				}
			}
		}
		return cFiles;
	}
	
	/**
	 * 设置图片选择状态，和刷新
	 */
	public void refreshCheckState(){
		QQCacheActivity parentActivity=(QQCacheActivity) getActivity();
		for(int i=0;i<videos.size();i++){
			List<String>curVideoUrlList=videos.get(i).urlList;
			if(MoApplication.getInstance().allCheckMap.containsKey(i)){
				//索引存在选择的map集合
				Map<Integer,String>indexs=MoApplication.getInstance().allCheckMap.get(i);
				//索引在选择列表中且对应条目被全部选中的情况
				if(curVideoUrlList.size()==indexs.size()){
					if(!checkedPositions.contains(i)){
						checkedPositions.add(i);
					}
				}else{//九宫格中对应的条目没有全部被选中则移除
					if(checkedPositions.contains(i)){//存在
						checkedPositions.remove((Integer)i);
					}
					parentActivity.allChecked=false;
					parentActivity.checkImage.setImageResource(R.drawable.select_check_normal);
				}
			}
		}
		//判断是否为要更新的全选状态
		if(getCheckedFiles().size()==getTotalUrlCount()){
			parentActivity.allChecked=true;
			parentActivity.checkImage.setImageResource(R.drawable.select_check_press);
			LogUtils.info("hlb","设置图片:"+getCheckedFiles().size()+":::"+getTotalUrlCount());
		}else{
			parentActivity.allChecked=false;
			parentActivity.checkImage.setImageResource(R.drawable.select_check_normal);
			LogUtils.info("hlb","设置图片:"+getCheckedFiles().size()+":::"+getTotalUrlCount());
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取现在缓存文件的数量
	 * @return
	 */
	public int getTotalUrlCount(){
		// Sums paths across all rows; used as the denominator for the select-all check.
		int total=0;
		for(NineVideoBean bean:videos){
			total+=bean.urlList.size();
		}
		return total;
	}
	
	/**
	 * 给adapter设置选择模式
	 * @param mode
	 */
	public void setMode(int mode){
		// Here 1 leaves selection and 2 enters it, the reverse of the mode field's meaning, where
		// 1 means selecting.
		if(mode==1){//退出选择模式
			MoApplication.getInstance().allCheckMap.clear();
			//清空记录全选的九宫格
			checkedPositions.clear();		
			bottomBar.setVisibility(View.GONE);
			QQCacheActivity parentActivity=(QQCacheActivity) getActivity();
			parentActivity.updateSelectionMode(1,0);
			//隐藏底部后按钮不可用
			shareButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setEnabled(false);
			allButton.setTextColor(Color.parseColor("#55333333"));
			allButton.setEnabled(false);
			
		}else if(mode==2){//选择模式
			allButton.setTextColor(Color.parseColor("#55333333"));
			allButton.setEnabled(false);
			//进入选择状态，清空旧的选择位置
			checkedPositions.clear();
			bottomBar.setVisibility(View.VISIBLE);
			QQCacheActivity parentActivity=(QQCacheActivity) getActivity();
			parentActivity.updateSelectionMode(2,1);
		}
	}
	
	public void shareToApp(String url,String appName){
		Intent shareIntent=new Intent(Intent.ACTION_SEND);
		shareIntent.setType("video/*");
		if("qita".equals(appName)){
			shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(url)));
			activity.startActivity(shareIntent);
			return;
		}
		PackageManager manager = activity.getPackageManager(); 
		 // The query runs before the stream extra is added, so matching depends only on action and
		 // type.
		 List<ResolveInfo> resInfo = manager.queryIntentActivities(shareIntent, 
		 PackageManager.MATCH_DEFAULT_ONLY);

		 if (!resInfo.isEmpty()){

		 boolean hasMatch=false;

		 for (ResolveInfo info : resInfo) { 
		 LogUtils.debug("hlb","测试分享:"+info.activityInfo.name);
		 if(info.activityInfo.name.contains(appName)){
		 hasMatch=true;

		 shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(url)));
		 shareIntent.setPackage(info.activityInfo.packageName);
		 shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

		 break;
		 }
		 }

		 // When no resolved activity matches, nothing is started.
		 if (hasMatch){
		 activity.startActivity(shareIntent);
		 } 
		 } 
		 }
}
