/*
 * Shows media files found under a directory on external storage as date groups in a list, and lets
 * the user select, delete, share or inspect them. reloadSfsCache scans the disk on a pooled thread
 * and groups paths by formatted day, newest first. It saves the groups as JSON in sfsCache.txt and
 * the video-to-thumbnail map in preferences, then posts the result to the UI thread. loadData and
 * LocalSfsReceiver read that file back, dropping group positions recorded in the application-wide
 * grideSfsItemList. Selection lives in MoApplication's allCheckMap (group position to url index to
 * path) plus checkedPositions, and CodeHolder events from the EventBus move the screen into and
 * out of edit state.
 */
package com.veltaria.mo.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.WeChatCacheActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.CodeHolder;
import com.veltaria.mo.event.IndexedItemsOnlyHolder;
import com.veltaria.mo.dto.bean.NineSfsBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.FileCopier;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.MediaFileFinder;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.view.NineGridTestLayout;
import com.veltaria.mo.view.OptionPickerDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ShareDialog;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the refresh listener for the main pull-to-refresh layout and as the click listener for
 * the three bottom-bar buttons; the second refresh layout gets its own anonymous listener.
 */
public class Sfs2Fragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
	/**
	 * Number of checked files as counted when a CodeHolder with code 3 arrives.
	 */
	private int checkedCount;
	private LocalSfsReceiver receiver;
	private IntentFilter intentFilter;
	/**
	 * Set only after loadData fills the list from the cache file; LocalSfsReceiver checks it so it
	 * does not load a second time.
	 */
	private boolean dataLoaded;
	
	private ProgressBar loadingBar;
	private LinearLayout bottomBar;
	private TextView deleteButton;
	private TextView shareButton;
	private TextView selectAllButton;
	private ListView listView;
	private SfsAdapter adapter;
	private SwipeRefreshLayout swipeRefreshPic;
	private SwipeRefreshLayout swipeRefreshPicTwo;
	private RelativeLayout noCacheLayout;
	//查询朋友圈资源
	private List<NineSfsBean> sfsList;
	/**
	 * Indexes of groups in which every url is checked, kept in step with allCheckMap by
	 * syncCheckState and by the row check icon; the adapter reads it to pick the checked or
	 * unchecked icon.
	 */
	private List<Integer> checkedPositions;
	//mode=0刚打开状态,mode=1编辑状态,mode=2非编辑状态
	private int mode;
	/**
	 * Created with the fragment, so it posts to the thread that built the fragment; reloadSfsCache
	 * uses it to get back there after its background scan.
	 */
	private Handler handler=new Handler();
	/**
	 * Recomputed on every scroll callback; true only when the list sits at its very top.
	 */
	private boolean scrolledToTop;
	private Gson gson;
	private ShareDialog shareMenu;
	/**
	 * Maps a video's absolute path to the path of its cached thumbnail. The adapter passes it to
	 * every grid, and onClick treats any selected path found among its keys as a video.
	 */
	private Map<String,String> miniPicMap;
	
	/**
	 * Runs at the end of loadData, after the views exist. All three buttons start disabled, and
	 * the event handlers turn them on as the selection changes.
	 */
	private void initListeners() {
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		//关闭编辑状态时所有按钮不能点击
		deleteButton.setEnabled(false);
		shareButton.setEnabled(false);
		selectAllButton.setEnabled(false);
		selectAllButton.setTextColor(Color.parseColor("#55333333"));
		// Top-of-list detection that turns the main pull-to-refresh on and off. Without it, a
		// downward swipe in the middle of the list would start a rescan.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			//当listview滚动时，如果单元格的第一个显示至顶部，则激活下拉刷新控件
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrolledToTop=false;
				boolean topRow=false;
				boolean hasTopOffset=false;
				// On an empty list there are no children, so scrolledToTop stays false and this
				// layout cannot refresh. The second layout's refresh is not affected by this
				// check.
				if(listView != null && listView.getChildCount() > 0){
					topRow=listView.getFirstVisiblePosition() == 0;
					// The first row counts as at the top only when its top edge equals exactly
					// what DensityUtils.dpToPx returns for 10. For example, if that is 30 px, a
					// top of 30 enables refresh, while a top of 29 after a 1 px scroll disables
					// it.
					hasTopOffset=listView.getChildAt(0).getTop() == DensityUtils.dpToPx(getActivity(), 10.0F);
					scrolledToTop=topRow && hasTopOffset;
				}
				swipeRefreshPic.setEnabled(scrolledToTop);
			}
		});
	}
	
	/**
	 * Both layouts end up in reloadSfsCache, and the runnable it posts turns off both spinners
	 * when the scan finishes.
	 */
	private void initRefreshLayouts(){
		swipeRefreshPic.setOnRefreshListener(this);
		swipeRefreshPic.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
	            android.R.color.holo_orange_light, android.R.color.holo_red_light);
		
		swipeRefreshPicTwo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogUtils.log("hlb", "empty图片的下拉刷新");
				swipeRefreshPicTwo.setRefreshing(true);
				reloadSfsCache();
			}
		});
		swipeRefreshPicTwo.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
	            android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}
	
	/**
	 * 展示选中的第一张图片的详细信息
	 */
	private void showImageDetail() {
		//弹出dialog显示图片信息
		List<File> checkedFiles = getCheckedFiles();
		// Only the first file in getCheckedFiles' iteration order is described, which need not be
		// the first one the user tapped; with nothing checked no dialog opens.
		if(checkedFiles.size()==0){
			return;
		}
		String filePath=checkedFiles.get(0).getAbsolutePath();
		// The name is the last segment after splitting on "/", e.g. "/a/b/c.jpg" gives "c.jpg".
		String[] split = filePath.split("\\/");
		//图片文件名称
		String imgFileName = split[split.length-1];
		File imgFile = new File(filePath);
		String imgSize=CommonUtils.formatFileSize(imgFile.length());
		String imgTime=DateUtils.formatSlashDateTime(imgFile.lastModified());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeFile read only the image header and fill outWidth and
		// outHeight without allocating pixels. A file that cannot be decoded leaves both at -1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int imgHeight = options.outHeight;
		int imgWidth = options.outWidth;
		OptionPickerDialog optionPickerDialog = new OptionPickerDialog(activity, R.layout.dialog_detail_file, new int[]{R.id.btn_imag_detail});
		optionPickerDialog.show();
		// Choosing the dialog's option leaves edit state through refreshAfterChange, which also
		// clears the selection.
		optionPickerDialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
			@Override
			public void onSelected(OptionPickerDialog dialog, View sourceView) {
				refreshAfterChange();
			}
		});
		//标题
		TextView imgTitle=(TextView)optionPickerDialog.findViewById(R.id.tv_img_title);
		//位置
		TextView imgLocation=(TextView)optionPickerDialog.findViewById(R.id.tv_img_location);
		//大小
		TextView imgSizeTV=(TextView)optionPickerDialog.findViewById(R.id.tv_img_size);
		//修改时间
		TextView imgModifyTime=(TextView)optionPickerDialog.findViewById(R.id.tv_img_time);
		//分辨率
		TextView imgRatio=(TextView)optionPickerDialog.findViewById(R.id.tv_img_ratio);

		imgTitle.setText(""+imgFileName);
		imgLocation.setText(""+filePath);
		imgSizeTV.setText(""+imgSize);
		imgModifyTime.setText(""+imgTime);
		imgRatio.setText(imgWidth+" × "+imgHeight);
	}
	/**
	 * 全选及复选操作
	 */
	private void toggleSelectAll() {
		//全选和反选，1,反选时把选中的checkedPostion清空，并且将checkedmap集合清空
		//2,全选时将checkedpositon集合中添加全部，并且checkedMap集合也把全部数据添加进来
		WeChatCacheActivity activity=(WeChatCacheActivity)getActivity();
		// checkAllSelected is read from the activity, which flips it before posting code 4. When
		// it is false, every group gets an empty child map instead of being removed, so every
		// position 0..n-1 stays a key in allCheckMap with zero files checked.
		if(!activity.checkAllSelected){
			activity.checkNumberText.setText("已选择0项");
			MoApplication.getInstance().allCheckMap.clear();
			checkedPositions.clear();
			for (int i = 0; i < sfsList.size(); i++) {
				Map<Integer, String> childCheckedMap=new HashMap<Integer, String>();
				MoApplication.getInstance().allCheckMap.put(i, childCheckedMap);
			}
			shareButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setEnabled(false);
			selectAllButton.setTextColor(Color.parseColor("#55333333"));
			selectAllButton.setEnabled(false);
			adapter.notifyDataSetChanged();
		}else{
			MoApplication.getInstance().allCheckMap.clear();
			checkedPositions.clear();
			// Selects everything. For example, groups with 3 and 2 urls give checkedPositions [0,
			// 1], allCheckMap {0: {0,1,2}, 1: {0,1}}, and a count of 5.
			for (int i = 0; i < sfsList.size(); i++) {
				checkedPositions.add(i);
				List<String> urlList = sfsList.get(i).urlList;
				Map<Integer, String> childCheckedMap=new HashMap<Integer, String>();
				for (int j = 0; j < urlList.size(); j++) {
					childCheckedMap.put(j, urlList.get(j));
				}
				MoApplication.getInstance().allCheckMap.put(i, childCheckedMap);
			}
			
			// The count is 0 only when every group's url list is empty. The detail button stays
			// disabled in both branches because code 3 enables it only for exactly one file.
			int length = getCheckedFiles().size();
			if(length==0){
				shareButton.setTextColor(Color.parseColor("#55333333"));
				shareButton.setEnabled(false);
				deleteButton.setTextColor(Color.parseColor("#55333333"));
				deleteButton.setEnabled(false);
				selectAllButton.setTextColor(Color.parseColor("#55333333"));
				selectAllButton.setEnabled(false);
			}else{
				shareButton.setTextColor(Color.parseColor("#333333"));
				shareButton.setEnabled(true);
				deleteButton.setTextColor(Color.parseColor("#333333"));
				deleteButton.setEnabled(true);
				selectAllButton.setTextColor(Color.parseColor("#55333333"));
				selectAllButton.setEnabled(false);
			}
			adapter.notifyDataSetChanged();
			activity.checkNumberText.setText("已选择"+length+"项");
		}
	}

	/**
	 * 删除选中的文件
	 */
	private void deleteSelected() {
		// Splits the selection into files to remove from disk and groups that become empty.
		// Emptied groups are taken out of sfsList and recorded in grideSfsItemList so later loads
		// of the cache file skip them. Groups that keep some urls are rewritten in place.
		List<String> deleteFileList = new ArrayList<String>();
		List<NineSfsBean> nineBeanList=sfsList;
		LogUtils.log("hlb", "删除数据position:原数据集合:"+sfsList.size());
		List<Integer> deleteList=new ArrayList<Integer>();
		// Snapshot taken before the loop, so positions recorded during this pass do not change how
		// later positions in the same pass are converted.
		List<Integer> removedBefore=new ArrayList<Integer>(MoApplication.getInstance().grideSfsItemList);
		// Positions index the current sfsList. Nothing is removed from it until after this loop,
		// so every position stays valid while iterating.
		for (Integer position : MoApplication.getInstance().allCheckMap.keySet()) {
			//遍历存放图片的map，取出有图片被选中的postion
			Map<Integer, String> map = MoApplication.getInstance().allCheckMap.get(position);
			Set<Integer> keySet = map.keySet();
			if(keySet.size()!=0){
				//加入保存的集合中
				NineSfsBean nineSfsBean = nineBeanList.get(position);
				List<String> urlList = nineSfsBean.urlList;
				String time = nineSfsBean.time;
				//将要删除的数据加入集合中
				for (Integer adapterPostion : keySet) {
					String imgPath = map.get(adapterPostion);
					deleteFileList.add(imgPath);
					// remove(Object) drops the first matching path from the group's own list, so
					// the bean's url list is changed in place.
					urlList.remove(imgPath);
				}
				if (urlList.size() == 0) {
					// The recorded position is converted to the cache file order, where it is
					// applied when the cache is loaded.
					MoApplication.getInstance().grideSfsItemList.add(CommonUtils.toCachedPosition(removedBefore, position));
					LogUtils.log("hlb", "删除数据position:保存的删除条目:"+position+"集合大小:"+MoApplication.getInstance().grideSfsItemList.size());
					deleteList.add(position);
				}else{
					// The remaining group is stored as a new bean that wraps the same, already
					// shortened, list and keeps the group's time label.
					NineSfsBean nineBean = new NineSfsBean(time, urlList);
					sfsList.set(position, nineBean);
				}
			}
		}
		// The disk deletes run on a separate thread, so the list updates below can finish before
		// the files are actually gone.
		DeleteThread deleteThread=new DeleteThread(deleteFileList);
		deleteThread.start();
		// Kept in ascending order after each delete pass.
		Collections.sort(MoApplication.getInstance().grideSfsItemList);
		// Removes from the highest index down so each removal cannot shift an index still to be
		// tested. For example, deleteList [1, 3] on five groups removes 3 first, then 1.
		for (int i=sfsList.size()-1;i>=0;i--) {
			if(deleteList.contains(i)){
				sfsList.remove(i);
			}
		}
		if(sfsList.size()==0){
			noCacheLayout.setVisibility(View.VISIBLE);
		}else{
			noCacheLayout.setVisibility(View.GONE);
		}
	}
	private void refreshAfterChange(){
		// setMode's parameter shadows the field, so this call clears the selection and hides the
		// bar but leaves the field alone. The next assignment then sets the field to 2, which
		// collapses the grids and hides the row check icons.
		setMode(1);
		adapter.setItems(sfsList);
		mode=2;
		MoApplication.getInstance().allCheckMap.clear();
		adapter.notifyDataSetChanged();
	}
	/**
	 * 单选点击事件后与bottombar显示
	 * @param mode
	 */
	public void setMode(int mode){
		//模式切换时，对单选的集合清空 mode=1刚进入展开状态 ,mode=2进入单选状态
		if(mode==1){
			// Works on the selection and the buttons only; the adapter's mode field is set by its
			// callers (refreshAfterChange and event codes 1 and 6).
			MoApplication.getInstance().allCheckMap.clear();
			checkedPositions.clear();
			bottomBar.setVisibility(View.GONE);
			((WeChatCacheActivity)getActivity()).setSelectionMode(mode, 0);
			//关闭编辑状态时所有按钮不能点击
			shareButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setEnabled(false);
			selectAllButton.setTextColor(Color.parseColor("#55333333"));
			selectAllButton.setEnabled(false);
		}else if(mode==2){
			selectAllButton.setTextColor(Color.parseColor("#55333333"));
			selectAllButton.setEnabled(false);
			checkedPositions.clear();
			bottomBar.setVisibility(View.VISIBLE);
			((WeChatCacheActivity)getActivity()).setSelectionMode(mode, 1);
		}
	}
	/**
	 * 分享多张照片
	 */
	public void shareImagesGeneric(List<File> files) {
		// Paths that no longer exist are dropped. An empty result still starts the send with an
		// empty stream list.
		ArrayList<Uri> finalFiles = new ArrayList<Uri>();
		for (File file : files) {
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				finalFiles.add(uri);
			}
		}
		Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, finalFiles);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * 分享照片到钉钉
	 */
	public void shareImagesToDingTalk(List<File> files) {
		// Looks for a handler of multi-image sends whose activity class name contains a fixed
		// string and pins the intent to it. With no handlers or no match, the method returns
		// without starting anything or telling the user.
		ArrayList<Uri> finalFiles = new ArrayList<Uri>();
		for (File file : files) {
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				finalFiles.add(uri);
			}
		}
		Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
		intent.setType("image/*");
		PackageManager pm = getActivity().getPackageManager();
		// The query runs before EXTRA_STREAM is added; extras play no part in intent resolution,
		// so the stream can be attached only after a match is found.
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (!matches.isEmpty()) {
			boolean isAvaliable = false;
			for (ResolveInfo resolveInfo : matches) {
				LogUtils.log("hlb", "测试分享:"+resolveInfo.activityInfo.name);
				if(resolveInfo.activityInfo.name.contains("com.alibaba.android.rimet.biz.BokuiActivity")){
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, finalFiles);
					intent.setPackage(resolveInfo.activityInfo.packageName);
					intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
					isAvaliable = true;
					break;
				}
			}
			if(!isAvaliable){
				return;
			}
		}else{
			return;
		}
		startActivity(intent);
	}

	@Override
	public View createView() {
		// Only inflates and caches the views. Listeners and data are attached later in loadData,
		// which relies on these fields being set.
		View view = View.inflate(activity, R.layout.fragment_cache_pic, null);
		listView=(ListView)view.findViewById(R.id.lv_cache_pic);
		loadingBar=(ProgressBar)view.findViewById(R.id.pic_loading);
		noCacheLayout=(RelativeLayout)view.findViewById(R.id.rl_no_cache);
		swipeRefreshPic=(SwipeRefreshLayout)view.findViewById(R.id.swipe_pic);
		swipeRefreshPicTwo=(SwipeRefreshLayout)view.findViewById(R.id.swipe_pic_two);
		bottomBar=(LinearLayout)view.findViewById(R.id.ll_cache_pic_buttom_select);
		deleteButton=(TextView)view.findViewById(R.id.tv_cache_pic_delete);
		shareButton=(TextView)view.findViewById(R.id.tv_cache_pic_share);
		selectAllButton=(TextView)view.findViewById(R.id.tv_cache_pic_all);
		return view;
	}
	@Override
	public void loadData() {
		// Order matters here: checkedPositions, the share dialog and the refresh layouts must
		// exist before data or events arrive. The EventBus registration is undone in onDestroy.
		checkedPositions=new ArrayList<Integer>();
		shareMenu = new ShareDialog(getActivity()).build();
		initRefreshLayouts();
		//默认刚打开状态
		mode=0;
		EventBus.getDefault().register(this);
		loadingBar.setVisibility(View.VISIBLE);
		dataLoaded=false;
		// This preference decides between reading sfsCache.txt right away and waiting for the
		// local broadcast that announces a finished scan.
		boolean hasLocalSfsCache=(Boolean) SpUtils.getPref(getActivity(), "scan_cache_sfs", false);
		if(hasLocalSfsCache){
			//若有缓存，则从缓存加载数据
			listView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			//JSON格式数据，反序列化
			File sfsJsonFile = new File(MoApplication.getInstance().getCacheDir(),"sfsCache.txt");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(sfsJsonFile));
				int content;
				while ((content = bis.read()) != -1) {
					baos.write(content);	
				}
			} catch (Exception e) {

			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// A missing or unreadable file leaves the buffer empty, because the read error is
			// swallowed above. Gson then returns null, which is taken as an empty list.
			String jsonStr = baos.toString();
			gson = new Gson();
			// The TypeToken keeps the generic element type, so Gson builds NineSfsBean elements
			// rather than generic maps.
			sfsList = gson.fromJson(jsonStr, new TypeToken<List<NineSfsBean>>(){}.getType());
			if(sfsList==null){
				sfsList=new ArrayList<NineSfsBean>();
			}
			//当集合不为空时，才填充数据
			if(sfsList!=null){
				// Application-wide, so groups deleted in an earlier visit stay hidden here until
				// reloadSfsCache clears the list after a rescan.
				List<Integer> deleteList=MoApplication.getInstance().grideSfsItemList;
				for (int i=sfsList.size()-1;i>=0;i--) {
					if(deleteList.contains(i)){
						sfsList.remove(i);
					}
				}
				if(sfsList.size()==0){
					noCacheLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					noCacheLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				// The thumbnail map that reloadSfsCache saves under this key.
				String videoPathJson = (String) SpUtils.getPref(getActivity(), "sys_video_path", "");
				miniPicMap=gson.fromJson(videoPathJson, new TypeToken<Map<String,String>>(){}.getType());
				adapter = new SfsAdapter(activity);
				adapter.setItems(sfsList);
				listView.setAdapter(adapter);
				//数据已加载，广播到来时不再重复加载
				dataLoaded=true;
			}
		}else{
			//没有缓存时，等待广播通知后再加载
			receiver = new LocalSfsReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction("local_broadcast_sfs");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
		}
		// A disabled, empty footer 30 dp tall (as converted by DensityUtils) adds blank space
		// below the last group.
		int pixel = DensityUtils.dpToPx(activity, 30.0F);
		View footerView=new View(activity);
		//设置其他一些属性，使其不响应触发事件如点击
		footerView.setEnabled(false);
		//设置最小宽度
		footerView.setMinimumWidth(1);
		//设置最小高度
		footerView.setMinimumHeight(pixel);
		listView.addFooterView(footerView);
		initListeners();
	}
	/**
	 * 复制到微信目录后分享视频给微信好友
	 */
	public void shareVideosToWeChat(List<File> shareFileList){
		// For each video, reuses or creates a copy named "<name before first dot>.mp4" in the
		// scanned directory; e.g. "/x/clip.v1.tmp" becomes "clip.mp4". Only the first copy is
		// attached to a single ACTION_SEND aimed at a fixed component.
		ArrayList<Uri> finalFiles = new ArrayList<Uri>();
		Intent intent = new Intent();
	    ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
	    intent.setComponent(comp);
	    intent.putExtra("Kdescription", "");
	    intent.setAction(Intent.ACTION_SEND);
	    intent.setType("video/*");
	    for (File file : shareFileList) {
	    	String imgSrc = file.getAbsolutePath();
    		String[] split = imgSrc.split("\\/");
    		//图片文件名称
    		String imgFileName = split[split.length-1];
    		String[] split2 = imgFileName.split("\\.");
    		String fileName = split2[0];
    		File file2=new File(Environment.getExternalStorageDirectory(),"/Tencent/MicroMsg/"+fileName+".mp4");
    		if(file2.exists()){
    			Uri fromFile = Uri.fromFile(file2);
    			finalFiles.add(fromFile);
    		}else{
    			FileCopier.copyFile(file.getAbsolutePath(), file2.getAbsolutePath(), false);
    			Uri fromFile = Uri.fromFile(file2);
    			finalFiles.add(fromFile);
    		}
		}
	    // Only one stream is sent; onClick opens the video menu only when exactly one video is
	    // selected.
	    intent.putExtra(Intent.EXTRA_STREAM, finalFiles.get(0));
	    startActivity(intent);
	}
	public void shareVideoGeneric(List<File> files) {
		// Missing files are skipped and only the first remaining file is sent, to whichever app
		// the user picks from the system chooser.
		ArrayList<Uri> finalFiles = new ArrayList<Uri>();
		for (File file : files) {
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				finalFiles.add(uri);
			}
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);  
		shareIntent.putExtra(Intent.EXTRA_STREAM, finalFiles.get(0));
        shareIntent.setType("video/*");  
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);    
	}
	public void shareVideosToQQ(List<File> shareFileList){
		// Uses the same copy-or-reuse step as shareVideosToWeChat, writing to the same directory,
		// then sends the first copy to a different fixed component with a description extra.
		ArrayList<Uri> finalFiles = new ArrayList<Uri>();
		for (File file : shareFileList) {
	    	String imgSrc = file.getAbsolutePath();
    		String[] split = imgSrc.split("\\/");
    		//图片文件名称
    		String imgFileName = split[split.length-1];
    		String[] split2 = imgFileName.split("\\.");
    		String fileName = split2[0];
    		File file2=new File(Environment.getExternalStorageDirectory(),"/Tencent/MicroMsg/"+fileName+".mp4");
    		if(file2.exists()){
    			Uri fromFile = Uri.fromFile(file2);
    			finalFiles.add(fromFile);
    		}else{
    			FileCopier.copyFile(file.getAbsolutePath(), file2.getAbsolutePath(), false);
    			Uri fromFile = Uri.fromFile(file2);
    			finalFiles.add(fromFile);
    		}
		}
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
	    intent.setComponent(comp);
	    intent.setAction(Intent.ACTION_SEND);
	    intent.setType("video/*");
	    intent.putExtra("Kdescription", "一键分享到QQ");
	    intent.putExtra(Intent.EXTRA_STREAM, finalFiles.get(0));
	    startActivity(intent);
	}
	/**
	 * 分享朋友圈视频
	 */
	public void shareVideoToMoments(List<File> files) {
		// Unlike the other fixed-component video shares, this one sends the original file without
		// making a copy.
		ArrayList<Uri> finalFiles = new ArrayList<Uri>();
		for (File file : files) {
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				finalFiles.add(uri);
			}
		}
		Intent intent=new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
	    intent.setType("video/*");
	    intent.putExtra("Kdescription", "");
	    intent.setAction(Intent.ACTION_SEND);
	    intent.putExtra(Intent.EXTRA_STREAM, finalFiles.get(0));
	    startActivity(intent);
	}
	/**
	 * 弹出删除确认的对话框
	 */
	public void showDeleteConfirm(){
		// On confirm, deleteSelected must run before refreshAfterChange, because it reads
		// allCheckMap and refreshAfterChange clears it.
		final PermissionDialog permissionDialog = new PermissionDialog(activity);
		permissionDialog.showAtBottom();
		permissionDialog.okButton.setTextColor(Color.parseColor("#f6350e"));
		permissionDialog.setTexts("删除提示","确定要删除?","删除","取消");
		permissionDialog.setButtonListeners(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				deleteSelected();
				refreshAfterChange();
				permissionDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				permissionDialog.dismiss();
			}
		});
	}
	public void syncCheckState(){
		//遍历原始数据集合，取出这个子条目下面的所有url大小
		//遍历所有选中的数据集合，获取每个子条目url大小
		//若相等，就添加到checkList集合中，若不等，就从checkList集合中清除掉
		//当选中的集合大小和原始数据集合大小相同的时候就设为全选
		WeChatCacheActivity activity=(WeChatCacheActivity)getActivity();
		// Rebuilds checkedPositions from allCheckMap: a group counts as fully checked when its
		// child map holds as many entries as it has urls. For example, 4 of 4 checked adds the
		// index and 3 of 4 removes it. Groups with no entry in allCheckMap keep their previous
		// state.
		for (int i=0;i<sfsList.size();i++) {
			if(MoApplication.getInstance().allCheckMap.containsKey(i)){
				List<String> list = sfsList.get(i).urlList;
				Map<Integer, String> map = MoApplication.getInstance().allCheckMap.get(i);
				//采用添加不重复原则
				if(list.size()==map.size()){
					if(!checkedPositions.contains(i)){
						checkedPositions.add(i);
					}
				}else{
					if(checkedPositions.contains(i)){
						// The Integer cast calls remove(Object), removing the value i rather than
						// the element at index i.
						checkedPositions.remove((Integer)i);
					}
				}
			}
		}
		// Compares total checked files with total urls to set the activity's select-all flag and
		// icon. With no urls at all, 0 equals 0 and the flag turns on.
		if(getCheckedFiles().size()==countAllUrls()){
			activity.checkAllSelected=true;
			activity.checkAllIcon.setImageResource(R.drawable.select_check_press);
		}else{
			activity.checkAllSelected=false;
			activity.checkAllIcon.setImageResource(R.drawable.select_check_normal);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 分享视频到钉钉
	 */
	public void shareVideosToDingTalk(List<File> files) {
		ArrayList<Uri> finalFiles = new ArrayList<Uri>();
		for (File file : files) {
			if (file.exists()) {
				// This method builds file: URIs with Uri.fromFile, as the generic shares do.
				Uri uri = Uri.fromFile(file);
				finalFiles.add(uri);
			}
		}
		// Same handler lookup as shareImagesToDingTalk, but for a single video send, and it
		// attaches only the first existing file.
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("video/*");
		PackageManager pm = getActivity().getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (!matches.isEmpty()) {
			boolean flag = false;
			for (ResolveInfo resolveInfo : matches) {
				LogUtils.log("hlb", "测试分享:"+resolveInfo.activityInfo.name);
				if(resolveInfo.activityInfo.name.contains("com.alibaba.android.rimet.biz.BokuiActivity")){
					intent.putExtra(Intent.EXTRA_STREAM, finalFiles.get(0));
					intent.setPackage(resolveInfo.activityInfo.packageName);
					intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
					flag = true;
					break;
				}
			}
			if(!flag){
				return;
			}
		}else{
			return;
		}
		startActivity(intent);
	}
	/**
	 * 计算所有图片的数量
	 */
	public int countAllUrls(){
		// Sum of every group's url count, videos included. This is the total syncCheckState
		// compares against.
		int count=0;
		for (NineSfsBean nineSfsBean: sfsList) {
			count=count+nineSfsBean.urlList.size();
		}
		return count;
	}
	
	/**
	 * 获取选中的图片文件
	 * @return
	 */
	public List<File> getCheckedFiles(){
		// Flattens allCheckMap into File objects built from the stored paths, in map iteration
		// order. Groups with empty child maps add nothing, and the files are not checked for
		// existence here.
		List<File> adapterCheckedList=new ArrayList<File>();
		//遍历存放图片的map，取出有图片被选中的postion
		for (Integer position : MoApplication.getInstance().allCheckMap.keySet()) {
			Map<Integer, String> childCheckedMap = MoApplication.getInstance().allCheckMap.get(position);
			Set<Integer> childKeySet = childCheckedMap.keySet();
			if(childKeySet.size()!=0){
				//通过选中图片的url构建一个File类型的集合
				for (Integer childPosition : childKeySet) {
					String url = childCheckedMap.get(childPosition);
					File file = new File(url);
					adapterCheckedList.add(file);
				}
			}
		}
		return adapterCheckedList;
	}
	
	public void reloadSfsCache() {
		// The whole scan, JSON write and thumbnail generation run on the heavy pool. Only the
		// final runnable touches views.
		ThreadPools.getHeavyPool().execute(new Runnable() {
			@Override
			public void run() {
				File sfsFile = new File(Environment.getExternalStorageDirectory()+"/Tencent/MicroMsg");
				List<NineSfsBean> sfsItemList = new ArrayList<NineSfsBean>();
				
				//遍历微信数据目录下的snsb文件
				List<File> snsbDirsList = MediaFileFinder.findSfsDirs(sfsFile);
				// Files from the directories findSfsDirs returns are collected through
				// listSnsbFiles; the sns directories feed two other lists.
				List<File> snsb_files= new ArrayList<File>();
				for (File file : snsbDirsList) {
					List<File> snsbFiles = MediaFileFinder.listSnsbFiles(file.getAbsolutePath());
					snsb_files.addAll(snsbFiles);
				}
				//sns目录下的图片和视频
				List<File> snsDirsList = MediaFileFinder.findSnsDirs(sfsFile);
				List<File> sns_files= new ArrayList<File>();
				List<File> sns_video_files= new ArrayList<File>();
				// Each sns directory is read twice, once for the sight-excluding file list and
				// once for the sight list. The second list is treated as videos from here on.
				for (File file : snsDirsList) {
					List<File> snsFiles = MediaFileFinder.listSnsbFilesExcludingSight(file.getAbsolutePath());
					sns_files.addAll(snsFiles);
				}
				for (File file : snsDirsList) {
					List<File> snsFiles = MediaFileFinder.listSightFiles(file.getAbsolutePath());
					sns_video_files.addAll(snsFiles);
				}
				// sfsArray is the same list object as snsb_files, so addAll appends the sns files
				// to it.
				List<File> sfsArray=snsb_files;
				//过滤后的数据
				sfsArray.addAll(sns_files);
				List<File> videosArray=sns_video_files;
				// Orders by the formatted date-time strings, newest first, not by raw
				// milliseconds. Files whose formatted strings are equal compare as equal and keep
				// their order, since Collections.sort is stable.
				Collections.sort(sfsArray,new Comparator<Object>() {
					@Override
					public int compare(Object object1, Object object2) {
						File f1 = (File) object1;
						File f2 = (File) object2;
						String timeF1 = DateUtils.formatChineseDateTime(f1.lastModified());
						String timeF2 = DateUtils.formatChineseDateTime(f2.lastModified());
						return timeF2.compareTo(timeF1);
					}
				});
				// The reversed comparator makes the TreeMap iterate its day keys in descending
				// string order. Each key becomes one group, so the bean list comes out newest
				// group first.
				final Map<String,List<String>> mapSfs=new TreeMap<String,List<String>>(new Comparator<String>(){
					@Override
					public int compare(String lhs, String rhs) {
						return rhs.compareTo(lhs);
					}
				});
				for (File file : sfsArray) {
					String groupTime =DateUtils.formatChineseDate(file.lastModified());
					if(mapSfs.containsKey(groupTime)){
						List<String> paths=mapSfs.get(groupTime);
						paths.add(file.getAbsolutePath());
						mapSfs.put(groupTime, paths);
					}else{
						List<String> paths = new ArrayList<String>();
						paths.add(file.getAbsolutePath());
						mapSfs.put(groupTime, paths);
					}
				}
				// Videos are added after all images, so within a day group the video paths come
				// after the image paths.
				for (File file : videosArray) {
					String groupTime =DateUtils.formatChineseDate(file.lastModified());
					if(mapSfs.containsKey(groupTime)){
						List<String> paths=mapSfs.get(groupTime);
						paths.add(file.getAbsolutePath());
						mapSfs.put(groupTime, paths);
					}else{
						List<String> paths = new ArrayList<String>();
						paths.add(file.getAbsolutePath());
						mapSfs.put(groupTime, paths);
					}
				}
				Set<String> keySet = mapSfs.keySet();
				for (String time : keySet) {
					List<String> urlList = mapSfs.get(time);
					NineSfsBean sfsItem = new NineSfsBean(time, urlList);
					sfsItemList.add(sfsItem);
				}
				
				//存到文件中去
				gson = new Gson();
				String jsonStr=gson.toJson(sfsItemList);
				File sfsJsonFile = new File(MoApplication.getInstance().getCacheDir(),"sfsCache.txt");
				// Deleting and recreating the file gives loadData and the receiver a file that
				// holds only this scan's JSON.
				if(sfsJsonFile.exists()){
					sfsJsonFile.delete();
				}
				try {
					sfsJsonFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// getBytes uses the platform default charset, the same one
				// ByteArrayOutputStream.toString uses when the file is read back.
				byte[] bytes = jsonStr.getBytes();
				OutputStream outputStream;
				try {
					outputStream = new FileOutputStream(sfsJsonFile);
					try {
						outputStream.write(bytes,0,bytes.length);
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				//缓存视频文件截图路径
				final Map<String,String> thumbVideo=new HashMap<String,String>();
				for (File videoImg : videosArray) {
					String videoImgName = videoImg.getAbsolutePath();
					String[] split = videoImgName.split("\\/");
					//图片文件名称
					String imgFileName = split[split.length-1];
					String[] split2 = imgFileName.split("\\.");
					String fileName = split2[0];
					File cacheVideoImg = new File(MoApplication.getInstance().getCacheDir(),fileName);
					if(!cacheVideoImg.exists()){
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoImg.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
						OutputStream videoOutputStream = null;
						boolean saved = false;
						try {
							videoOutputStream = new FileOutputStream(cacheVideoImg);	
							// saved stays false when no thumbnail bitmap was produced or
							// compression failed. The finally block then deletes the file, and the
							// map entry is still added below.
							saved = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, videoOutputStream);
							videoOutputStream.flush();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (videoOutputStream != null) {
								try {
									videoOutputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (!saved) {
								cacheVideoImg.delete();
							}
						}
						thumbVideo.put(videoImg.getAbsolutePath(), cacheVideoImg.getAbsolutePath());
					}else{
						thumbVideo.put(videoImg.getAbsolutePath(), cacheVideoImg.getAbsolutePath());
					}
				}
				LogUtils.log("hlb", "朋友圈视频:"+thumbVideo.size());
				String sysVideoPath=gson.toJson(thumbVideo);
				SpUtils.putPref(MoApplication.getInstance(), "sys_video_path", sysVideoPath);
				// Hands the results back to the UI thread, where views and sfsList are updated
				// together.
				handler.post(new Runnable() {
					@Override
					public void run() {
						swipeRefreshPic.setRefreshing(false);
						swipeRefreshPicTwo.setRefreshing(false);
						// The positions removed earlier refer to the old cache file. They are
						// cleared here because the file has been rebuilt from disk.
						MoApplication.getInstance().grideSfsItemList.clear();
						sfsList.clear();
						sfsList.addAll(sfsItemList);
						adapter.setItems(sfsList);
						miniPicMap=thumbVideo;
						//判断数据集是否为空,隐藏或显示empty图片
						if(sfsItemList.size()==0){
							noCacheLayout.setVisibility(View.VISIBLE);
						}else{
							noCacheLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						adapter.setItems(sfsList);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
	
	/**
	 * 分享图片到朋友圈
	 */
	public void shareImagesToMoments(){
		List<File> shareFileList = getCheckedFiles();
		// Counts above 10000 show a toast instead of sharing, and so does an empty selection;
		// anything else is shared in one multi-item send to a fixed component.
		if(shareFileList.size()>10000){
			Toast toast = Toast.makeText(activity, "分享的图片数量不能大于9", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}else if(shareFileList.size()==0){
			Toast toast = Toast.makeText(activity, "请选择要分享的图片", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}else{
			ArrayList<Uri> finalFiles = new ArrayList<Uri>();
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
		    intent.setComponent(comp);
		    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		    intent.setType("image/*");
		    intent.putExtra("Kdescription", "");
		    
		    // Files are copied into /imageCache2 before sharing. The name built below changes
		    // whenever an image's path or modified time changes, so a changed file gets a fresh
		    // copy.
		    for (File file : shareFileList) {
		    	String imgSrc = file.getAbsolutePath();
	    		String[] split = imgSrc.split("\\/");
	    		//图片文件名称
	    		String imgFileName = split[split.length-1];
	    		String[] split2 = imgFileName.split("\\.");
	    		String fileName = split2[0]+"_"+Integer.toHexString((imgSrc+file.lastModified()).hashCode());
	    		// Each image is copied into /imageCache2 as a .jpg named after the part of its
	    		// file name before the first dot plus a hash of its path and modified time. An
	    		// existing copy is reused.
	    		File file2=new File(Environment.getExternalStorageDirectory(),"/imageCache2/"+fileName+".jpg");
	    		if(file2.exists()){
	    			Uri fromFile = Uri.fromFile(file2);
	    			finalFiles.add(fromFile);
	    		}else{
	    			FileCopier.copyFile(file.getAbsolutePath(), file2.getAbsolutePath(), false);
	    			Uri fromFile = Uri.fromFile(file2);
	    			finalFiles.add(fromFile);
	    		}
			}
		    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, finalFiles);
		    startActivity(intent);
		}
	}
	/**
	 * 分享图片到微信
	 */
	public void shareImagesToWeChat(){
		// Same checks and /imageCache2 copy-or-reuse step as shareImagesToMoments, sent to a
		// different fixed component, so sharing the same image through both reuses one copy.
		List<File> shareFileList = getCheckedFiles();
		if(shareFileList.size()>10000){
			Toast toast = Toast.makeText(activity, "分享的图片数量不能大于9", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}else if(shareFileList.size()==0){
			Toast toast = Toast.makeText(activity, "请选择要分享的图片", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}else{
			ArrayList<Uri> finalFiles = new ArrayList<Uri>();
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
		    intent.setComponent(comp);
		    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		    intent.setType("image/*");
		    intent.putExtra("Kdescription", "");
		    for (File file : shareFileList) {
		    	String imgSrc = file.getAbsolutePath();
	    		String[] split = imgSrc.split("\\/");
	    		//图片文件名称
	    		String imgFileName = split[split.length-1];
	    		String[] split2 = imgFileName.split("\\.");
	    		String fileName = split2[0]+"_"+Integer.toHexString((imgSrc+file.lastModified()).hashCode());
	    		File file2=new File(Environment.getExternalStorageDirectory(),"/imageCache2/"+fileName+".jpg");
	    		if(file2.exists()){
	    			Uri fromFile = Uri.fromFile(file2);
	    			finalFiles.add(fromFile);
	    		}else{
	    			FileCopier.copyFile(file.getAbsolutePath(), file2.getAbsolutePath(), false);
	    			Uri fromFile = Uri.fromFile(file2);
	    			finalFiles.add(fromFile);
	    		}
			}
		    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, finalFiles);
		    startActivity(intent);
		}
	}
	/**
	 * 分享图片到QQ
	 */
	public void shareImagesToQQ(){
		// Unlike the other two fixed-component image shares, this one sends the original files
		// without copying them.
		List<File> shareFileList = getCheckedFiles();
		//分享前判断图片数量
		if(shareFileList.size()>10000){
			Toast toast = Toast.makeText(activity, "分享的图片数量不能大于9", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}else if(shareFileList.size()==0){
			Toast toast = Toast.makeText(activity, "请选择要分享的图片", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}else{
			ArrayList<Uri> finalFiles = new ArrayList<Uri>();
			for (File file : shareFileList) {
				Uri fromFile = Uri.fromFile(file);
				finalFiles.add(fromFile);
			}
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
		    intent.setComponent(comp);
		    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		    intent.setType("image/*");
		    intent.putExtra("Kdescription", "一键分享到QQ");
		    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, finalFiles);
		    startActivity(intent);
		}
	}
	//缓存扫描完成后的本地广播
	class LocalSfsReceiver extends BroadcastReceiver{
		/**
		 * dataLoaded is set only on loadData's cache path, so when loading starts here, every
		 * broadcast re-reads the cache file.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("hlb", "接收到广播");
			if(!dataLoaded){
				//从缓存加载数据
				listView.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
				//JSON格式数据，反序列化
				File sfsJsonFile = new File(MoApplication.getInstance().getCacheDir(),"sfsCache.txt");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(new FileInputStream(sfsJsonFile));
					int content;
					while ((content = bis.read()) != -1) {
						baos.write(content);	
					}
				} catch (Exception e) {

				} finally {
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				String jsonStr = baos.toString();
				Gson gson = new Gson();
				sfsList = gson.fromJson(jsonStr, new TypeToken<List<NineSfsBean>>(){}.getType());
				if(sfsList==null){
					sfsList=new ArrayList<NineSfsBean>();
				}
				//加载九宫格数据(过滤数据--->看还有多少需要展示)
				List<Integer> deleteList=MoApplication.getInstance().grideSfsItemList;
				// Removes recorded positions from the highest index down, as loadData does.
				for (int i=sfsList.size()-1;i>=0;i--) {
					if(deleteList.contains(i)){
						sfsList.remove(i);
					}
				}
				if(sfsList.size()==0){
					noCacheLayout.setVisibility(View.VISIBLE);
				}else{
					noCacheLayout.setVisibility(View.GONE);
				}
				
				String videoPathJson = (String) SpUtils.getPref(getActivity(), "sys_video_path", "");
				miniPicMap=gson.fromJson(videoPathJson, new TypeToken<Map<String,String>>(){}.getType());
						
				// The adapter is created here the first time, since loadData builds one only on
				// its cache path; later broadcasts reuse it.
				if(adapter==null){
					adapter = new SfsAdapter(activity);
					adapter.setItems(sfsList);
					listView.setAdapter(adapter);
				}else{
					adapter.setItems(sfsList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Holds the same list object it is given, so in-place changes to sfsList show up after
	 * notifyDataSetChanged.
	 */
	public class SfsAdapter extends BaseAdapter {
		private Context context;
		protected LayoutInflater inflater;
		List<NineSfsBean> items;

		public SfsAdapter(Context context) {
			this.context = context;
			inflater=LayoutInflater.from(context);
		}
		private int sizeOf(List<NineSfsBean> data) {
			// A null or unset list counts as zero rows, so the list can be bound before any data
			// has been loaded.
			if (data == null || data.size() == 0) {
				return 0;
			}
			return data.size();
		}

		public void setItems(List<NineSfsBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return sizeOf(items);
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The id is the row position; groups carry no stable id of their own.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A new row is inflated when there is no view to reuse or it carries no holder tag.
			if (convertView == null || convertView.getTag() == null) {
	    		convertView=inflater.inflate(R.layout.item_nine_grid,parent,false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Every grid property is set again on each bind because rows are recycled and may
			// still show another group's content.
			holder.nineGridLayout.setIsShowAll(true);
			holder.nineGridLayout.setFileType("sfs");
			holder.nineGridLayout.setPosition(position);
			holder.nineGridLayout.setMiniPic(miniPicMap);
			holder.nineGridLayout.setUrlList(items.get(position).urlList);
			holder.timeView.setText(DateUtils.getRelativeDay(items.get(position).time));
			LogUtils.log("hlb", "测试集合:"+checkedPositions.size());
			// Mode 1 shows the check icon and mode 2 hides it. Mode 0 sets neither, so a row keeps
			// whatever it last had.
			if(mode==1){
				holder.nineGridLayout.setDevelop("open");
				holder.checkView.setVisibility(View.VISIBLE);
				if(checkedPositions.contains(position)){
					holder.checkView.setImageResource(R.drawable.select_check_press);
				}else{
					holder.checkView.setImageResource(R.drawable.select_check_normal);
				}
			}else if(mode==2){
				holder.nineGridLayout.setDevelop("close");
				holder.checkView.setVisibility(View.GONE);
			}
			final ViewHolder holderFinal=holder;
			// Toggles a whole group. Unchecking stores an empty child map, and checking stores
			// every url index. Both post CodeHolder(3) so onChangeEvent recounts files and resyncs
			// the select-all state.
			holder.checkView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if(checkedPositions.contains(position)){
						checkedPositions.remove((Integer)position);
						holderFinal.checkView.setImageResource(R.drawable.select_check_normal);
						//将条目child数据重置
						Map<Integer, String> childDataMap=new HashMap<Integer, String>();
						MoApplication.getInstance().allCheckMap.put(position, childDataMap);
						EventBus.getDefault().post(new CodeHolder(3));
						adapter.notifyDataSetChanged();
					}else{
						checkedPositions.add(position);
						holderFinal.checkView.setImageResource(R.drawable.select_check_press);
						//当条目选中时，将条目child数据全部添加进去
						List<String> list = sfsList.get(position).urlList;
						Map<Integer, String> childDataMap=new HashMap<Integer, String>();
						for (int i = 0; i < list.size(); i++) {
							String url = list.get(i);
							childDataMap.put(i, url);
						}
						MoApplication.getInstance().allCheckMap.put(position, childDataMap);
						EventBus.getDefault().post(new CodeHolder(3));
						adapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			NineGridTestLayout nineGridLayout;
			TextView timeView;
			ImageView checkView;
			
			public ViewHolder(View view) {
				// Looks up the three row views once per inflated row; getView reuses them through
				// the tag.
				nineGridLayout=(NineGridTestLayout)view.findViewById(R.id.layout_nine_grid);
				timeView = (TextView) view.findViewById(R.id.tv_time);
				checkView = (ImageView) view.findViewById(R.id.iv_check_all);
			}
		}
	}
	private void showImageShareMenu(List<File> imagesList){
		// Slots 1 to 5 map to moments, friends, QQ, DingTalk and the generic share. Slots 1 to 3
		// re-read getCheckedFiles rather than using imagesList, which works because each runs
		// before refreshAfterChange clears the selection.
		shareMenu.setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareImagesToMoments();
				refreshAfterChange();
			}
		}, 1).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareImagesToWeChat();
				refreshAfterChange();
			}
		}, 2).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareImagesToQQ();
				refreshAfterChange();
			}
		}, 3).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareImagesToDingTalk(imagesList);
				refreshAfterChange();
			}
		}, 4).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareImagesGeneric(imagesList);
				refreshAfterChange();
			}
		}, 5).show();
		// The friends slot is reset to enabled with its label on every open, since the same dialog
		// object is also used by the video menu.
		shareMenu.wechatLayout.setEnabled(true);
		shareMenu.wechatLabel.setText("微信好友");
		// The slot labels are relabelled here rather than in the dialog. The moments slot is
		// disabled once more than 9 files are selected; with exactly 9 it stays enabled.
		if(imagesList.size()>9){
			shareMenu.wechatMomentsLayout.setEnabled(false);
			shareMenu.wechatMomentsLabel.setText("微信朋友圈(最多支持9张图片)");
			shareMenu.wechatMomentsLabel.setTextColor(Color.parseColor("#AAAAAA"));
		}else{
			shareMenu.wechatMomentsLayout.setEnabled(true);
			shareMenu.wechatMomentsLabel.setText("微信朋友圈");
			shareMenu.wechatMomentsLabel.setTextColor(Color.parseColor("#333333"));
		}
	}
	private void showVideoShareMenu(List<File> videoList){
		// Uses the same slot numbers with the video methods. onClick only reaches this with
		// exactly one video selected.
		shareMenu.setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareVideoToMoments(videoList);
				refreshAfterChange();
			}
		}, 1).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareVideosToWeChat(videoList);
				refreshAfterChange();
			}
		}, 2).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareVideosToQQ(videoList);
				refreshAfterChange();
			}
		}, 3).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareVideosToDingTalk(videoList);
				refreshAfterChange();
			}
		}, 4).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareVideoGeneric(videoList);
				refreshAfterChange();
			}
		}, 5).show();
		// Runs after show(), so it takes effect on the dialog that is already showing.
		shareMenu.hideWechat();
	}
	@Subscribe
	public void onChangeEvent(CodeHolder event){
		// Code 1 enters edit state. The field is set to 1 so rows show check icons, and setMode(2)
		// shows the bottom bar. The button enables that follow override the disabling setMode(2)
		// does.
		if(event.code==1){
			LogUtils.log("hlb", "测试事件总线");
			mode=1;
			setMode(2);
			shareButton.setTextColor(Color.parseColor("#333333"));
			shareButton.setEnabled(true);
			deleteButton.setTextColor(Color.parseColor("#333333"));
			deleteButton.setEnabled(true);
			selectAllButton.setTextColor(Color.parseColor("#333333"));
			selectAllButton.setEnabled(true);
			syncCheckState();
		}else if(event.code==2){
			mode=2;
			bottomBar.setVisibility(View.GONE);
			shareButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setEnabled(false);
			selectAllButton.setTextColor(Color.parseColor("#55333333"));
			selectAllButton.setEnabled(false);
			MoApplication.getInstance().allCheckMap.clear();
			adapter.notifyDataSetChanged();
		}else if(event.code==3){
			List<File> checkedFiles = getCheckedFiles();
			checkedCount=checkedFiles.size();
			((WeChatCacheActivity)getActivity()).checkNumberText.setText("已选择"+checkedCount+"项");
			if(checkedFiles.size()>0){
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
			LogUtils.log("hlb", "测试选中的图片:"+checkedFiles.size());
			//只选中一张时才能查看详情
			if(checkedFiles.size()==1){
				selectAllButton.setEnabled(true);
				selectAllButton.setTextColor(Color.parseColor("#333333"));
			}else{
				selectAllButton.setEnabled(false);
				selectAllButton.setTextColor(Color.parseColor("#55333333"));
			}
			syncCheckState();
		}else if(event.code==4){
			toggleSelectAll();
		}else if(event.code==6){
			mode=1;
			setMode(2);
			shareButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setEnabled(false);
			selectAllButton.setTextColor(Color.parseColor("#55333333"));
			selectAllButton.setEnabled(false);
			adapter.notifyDataSetChanged();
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
			// A file counts as a video when its path is a key in miniPicMap. For example, two
			// images and one video give hasVideo true and allVideo false, which shows the
			// mixed-selection dialog.
			List<File> shareFileList = getCheckedFiles();
			boolean hasVideo=false;
			boolean allVideo=true;
			for (File file : shareFileList) {
				if(miniPicMap.containsKey(file.getAbsolutePath())){
					hasVideo=true;
				}else{
					allVideo=false;
				}
			}
			if(hasVideo){
				if(allVideo==false){
					OptionPickerDialog wechatCacheDialog = new OptionPickerDialog(activity, R.layout.dialog_wechat_cache, new int[]{R.id.btn_imag_detail});
					wechatCacheDialog.show();
					TextView wechatCheck=(TextView)wechatCacheDialog.findViewById(R.id.tv_wechat_check_pic);
					wechatCheck.setText("不支持同时分享图片和视频，请重新选择。");
					
				}else{
					// More than one video gets an error dialog; exactly one opens the video share
					// menu.
					if(shareFileList.size()>1){
						OptionPickerDialog wechatCacheDialog = new OptionPickerDialog(activity, R.layout.dialog_wechat_cache, new int[]{R.id.btn_imag_detail});
						wechatCacheDialog.show();
						TextView wechatCheck=(TextView)wechatCacheDialog.findViewById(R.id.tv_wechat_check_pic);
						wechatCheck.setText("最多可同时分享1个视频，当前已选了"+shareFileList.size()+"个视频，请重新选择。");
					}else{
						showVideoShareMenu(shareFileList);
					}
				}
			}else{
				// Also reached with an empty selection, since then hasVideo stays false.
				showImageShareMenu(shareFileList);
			}
			break;
		case R.id.tv_cache_pic_all:
			showImageDetail();
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		// Tears down both subscriptions registered in loadData.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Subscribe
	public void onMessagEvent(IndexedItemsOnlyHolder event){
		LogUtils.log("hlb", "删除图片:"+event.getItems().size());
		// Removes the listed url indexes from the group at event.getIndex(). A group left empty is
		// removed and recorded in grideSfsItemList, just as deleteSelected does.
		List<Integer> checkedItems = event.getItems();
		if(checkedItems.size()!=0){
			NineSfsBean nineSfsBean = sfsList.get(event.getIndex());
			List<String> urlList = nineSfsBean.urlList;
			String time = nineSfsBean.time;
			for (Integer checkedItem : checkedItems) {
				// The (int) cast selects remove(int index) rather than remove(Object).
				urlList.remove((int)checkedItem);
			}
			if(urlList.size()!=0){
				NineSfsBean nineBean = new NineSfsBean(time, urlList);
				sfsList.set(event.getIndex(), nineBean);
				adapter.setItems(sfsList);
				adapter.notifyDataSetChanged();
			}else{
				MoApplication.getInstance().grideSfsItemList.add(CommonUtils.toCachedPosition(MoApplication.getInstance().grideSfsItemList, event.getIndex()));
				sfsList.remove(event.getIndex());
				adapter.setItems(sfsList);
				adapter.notifyDataSetChanged();
			}
			if(sfsList.size()==0){
				noCacheLayout.setVisibility(View.VISIBLE);
			}else{
				noCacheLayout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Shows the spinner right away; the runnable posted by reloadSfsCache turns it off when
		// the scan ends.
		swipeRefreshPic.setRefreshing(true);
		reloadSfsCache();
	}
	
	/**
	 * One thread per delete pass. Paths already gone are skipped, and the result of each delete is
	 * not checked.
	 */
	private class DeleteThread extends Thread{
		List<String> deleteFileList;
		public DeleteThread(List<String> deleteFileList) {
			this.deleteFileList=deleteFileList;
		}
		@Override
		public void run() {
			// Thread.run does nothing here since no Runnable was passed in, so the loop below does
			// all the work.
			super.run();
			for (String filePath : deleteFileList) {
				File file=new File(filePath);
				if(file.exists()){
					file.delete();
				}
			}
		}
	}
}
