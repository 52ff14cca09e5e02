/*
 * Shows the files found under a fixed folder on external storage, grouped by a date key built from
 * each file's last-modified time, and lets the user open, multi-select, delete, share or inspect
 * them. A background scan on ThreadPools' heavy pool builds NineFileBean groups and a path-to-type
 * map, then posts them to the main thread. There, GroupAdapter renders one row per group and each
 * row's DetailAdapter renders that group's files. Selection state lives in the shared
 * selectedPaths list and the selectMode flag. Row clicks, EventBus CountHolder events and the
 * bottom-bar buttons all change it, then refresh the adapters and the host FileCacheActivity's
 * counters. loadData must run first, because it creates the collections, the share dialog and the
 * adapter that later refreshes and events rely on.
 */
package com.veltaria.mo.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.FileCacheActivity;
import com.veltaria.mo.activity.ImagePagerActivity;
import com.veltaria.mo.activity.VideoPlayActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.CountHolder;
import com.veltaria.mo.event.FilesDeletedEvent;
import com.veltaria.mo.dto.bean.NineFileBean;
import com.veltaria.mo.dto.bean.VideoItem;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.FileIntentUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.MediaFileFinder;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.view.CacheFileListView;
import com.veltaria.mo.view.OptionPickerDialog;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.ShareDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the refresh listener for picRefresh and as the click listener for the three bottom-bar
 * buttons, dispatching by view id in onClick; picRefreshTwo gets its own anonymous listener.
 */
public class FileFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private ListView listView;
	private ProgressBar loadingBar;
	private GroupAdapter groupAdapter;
	private List<NineFileBean> fileGroups;

	/**
	 * True while the list is in multi-select mode; both adapters read it when binding, so a change
	 * only shows after notifyDataSetChanged.
	 */
	private boolean selectMode;
	/**
	 * Absolute paths the user has picked. Callers check contains before adding, so each path
	 * appears at most once; its size is compared with pathTypes.size() to decide whether
	 * everything is selected.
	 */
	private List<String> selectedPaths;
	private LinearLayout selectBar;
	private TextView deleteButton;
	private TextView shareButton;
	private TextView selectAllButton;
	private RelativeLayout emptyLayout;
	/**
	 * Maps each listed file's absolute path to the type CommonUtils.getFileType reported for it.
	 * Besides supplying the type of dot-less files in DetailAdapter, its size serves as the total
	 * file count in every "all selected" check.
	 */
	private Map<String, String> pathTypes;
	private SwipeRefreshLayout picRefresh;
	private SwipeRefreshLayout picRefreshTwo;
	/**
	 * Set by the scroll listener; true only when the first row sits at its resting offset, which
	 * is the only time swipe-to-refresh on picRefresh is allowed.
	 */
	private boolean atTop;
	private ShareDialog shareMenu;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment;
	 * background scans post their results through it so views are touched only on that thread.
	 */
	private Handler mainHandler = new Handler();

	@Override
	public View createView() {
		// Only inflates the layout and looks up views; loadData attaches listeners and data later
		// and relies on every field assigned here.
		View view = View.inflate(activity, R.layout.fragment_cache_file, null);
		listView = (ListView) view.findViewById(R.id.lv_cache_file);
		loadingBar = (ProgressBar) view.findViewById(R.id.pic_loading);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_no_cache);
		picRefresh =
				(SwipeRefreshLayout) view.findViewById(R.id.swipe_pic);
		picRefreshTwo =
				(SwipeRefreshLayout) view.findViewById(R.id.swipe_pic_two);
		selectBar = (LinearLayout) view.findViewById(R.id.ll_cache_pic_buttom_select);
		deleteButton = (TextView) view.findViewById(R.id.tv_cache_pic_delete);
		shareButton = (TextView) view.findViewById(R.id.tv_cache_pic_share);
		selectAllButton = (TextView) view.findViewById(R.id.tv_cache_pic_all);
		return view;
	}

	@Override
	public void loadData() {
		// The collections and the share dialog are created before the scan starts and before
		// EventBus registration, because events and later refreshes read selectedPaths, pathTypes
		// and shareMenu.
		selectedPaths = new ArrayList<>();
		pathTypes = new HashMap<>();
		shareMenu = new ShareDialog(getActivity()).build();
		setupRefresh();
		EventBus.getDefault().register(this);
		loadingBar.setVisibility(View.VISIBLE);
		// The footer has no content; its minimum height of 30 dp converted to pixels is what
		// leaves trailing space below the last group.
		int footer_view_h = DensityUtils.dip2px(activity, 30);
		View footer = new View(activity);
		footer.setEnabled(false);
		footer.setMinimumWidth(1);
		footer.setMinimumHeight(footer_view_h);
		listView.addFooterView(footer);
		// The first scan writes fileGroups and pathTypes directly from the pool thread, then hands
		// control back to the main thread to create GroupAdapter; later rescans in changeData and
		// loadFiles build local copies and swap them in on the main thread instead.
		ThreadPools.getHeavyPool().execute(new Runnable() {
			@Override
			public void run() {
				File mainFile = new File(Environment.getExternalStorageDirectory() + "/"
						+ "Tencent/MicroMsg");
				fileGroups = new ArrayList<NineFileBean>();
				List<File> files = MediaFileFinder.findDownloadDirs(mainFile);
				List<File> fileList = new ArrayList<>();
				for (File file : files) {
					fileList.addAll(MediaFileFinder.listAllFiles(file.getAbsolutePath()));
				}
				// Reversing compareTo sorts the date keys in descending string order, so with keys
				// "b" and "a" the "b" group comes first; iterating keySet later yields the groups
				// in that order.
				Map<String, List<String>> fileMap = new TreeMap<String, List<String>>(new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						return rhs.compareTo(lhs);
					}
				});
				for (File file : fileList) {
					String suff = CommonUtils.getFileType(file.getAbsolutePath());
					// A file is skipped when its detected type is jpg or gif, or its name contains
					// "jpg" or "gif", or the root folder's name contains a dot, unless the
					// detected type is mp4, which always passes. Example: "x.gif" of type gif is
					// skipped, while a file named "jpg_clip" detected as mp4 is kept.
					if (mainFile.getName().contains(".") || "jpg".equals(suff) || "gif".equals(suff)|| file.getName().contains("jpg") || file.getName().contains("gif")) {
						if (!"mp4".equals(suff)) {
							continue;
						}
					}
					// Names ending in "_t" are left out of both the groups and pathTypes.
					if (!file.getName().endsWith("_t")){
						pathTypes.put(file.getAbsolutePath(), suff);
						// Files with equal keys share one list and a new key starts a one-element
						// list; the put after get stores the same list object again and leaves the
						// map unchanged.
						String key = DateUtils.formatChineseDate(file.lastModified());
						if (fileMap.containsKey(key)) {
							List<String> getList = fileMap.get(key);
							getList.add(file.getAbsolutePath());
							fileMap.put(key, getList);
						} else {
							List<String> valueList = new ArrayList<String>();
							valueList.add(file.getAbsolutePath());
							fileMap.put(key, valueList);
						}
					}
				}
				Set<String> keys = fileMap.keySet();
				for (String key : keys) {
					NineFileBean bean = new NineFileBean(key, fileMap.get(key));
					fileGroups.add(bean);
				}
				// The empty layout and list visibility are decided once here, and the adapter is
				// created only at this point, so groupAdapter stays null until this runnable has
				// run.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (fileGroups.size() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							emptyLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						loadingBar.setVisibility(View.GONE);
						groupAdapter = new GroupAdapter(activity);
						groupAdapter.setGroups(fileGroups);
						listView.setAdapter(groupAdapter);
					}
				});

			}
		});

		// Runs right after the scan is queued, on the calling thread, so the buttons start
		// disabled before any data arrives.
		setupListeners();
	}

	/**
	 * Type 1 returns to normal mode and type 2 enters edit mode, telling FileCacheActivity with a
	 * second argument of 0 or 1. Every call, with any type, first empties selectedPaths, so a
	 * caller that wants a path selected must add it afterwards.
	 */
	public void setSelectionMode(int type) {
		selectedPaths.clear();
		if (type == 1) {
			// 正常模式
			selectBar.setVisibility(View.GONE);
			((FileCacheActivity) getActivity()).updateSelectionMode(type, 0);
			// "#55333333" is #333333 with an alpha byte of 0x55, the translucent color used
			// throughout for disabled buttons; the opaque "#333333" marks enabled ones.
			shareButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setEnabled(false);
			selectAllButton.setTextColor(Color.parseColor("#55333333"));
			selectAllButton.setEnabled(false);
		} else if (type == 2) {
			// 编辑模式
			selectAllButton.setTextColor(Color.parseColor("#55333333"));
			selectAllButton.setEnabled(false);
			// Only the details button is greyed here; share and delete keep their state until
			// updateSelectionButtons runs as the rows rebind.
			selectBar.setVisibility(View.VISIBLE);
			((FileCacheActivity) getActivity()).updateSelectionMode(type, 1);
		}
	}

	/**
	 * Handles CountHolder events from the EventBus, where count picks the action: 2 cancels the
	 * selection, 4 toggles select-all and 6 enters edit mode; other values do nothing. Every
	 * branch calls groupAdapter, so the event must arrive after the first scan has posted its
	 * results.
	 */
	@Subscribe
	public void ChangeEvent(CountHolder holder){
		int type = holder.count;
		if (type == 2) {
			// 取消选择
			selectedPaths.clear();
			// Cancelling hides the bar and clears selectMode without calling setSelectionMode, so
			// FileCacheActivity's updateSelectionMode is not called from this branch.
			selectBar.setVisibility(View.GONE);
			selectMode = false;
			groupAdapter.notifyDataSetChanged();
		} else if (type == 4) {
			// Collects every path across all groups so the selection can be compared with the full
			// set.
			List<String> allPaths = new ArrayList<>();
			for (int i = 0; i < fileGroups.size(); i++) {
				NineFileBean groupBean = fileGroups.get(i);
				List<String> groupPaths = groupBean.urlList;
				allPaths.addAll(groupPaths);
			}
			// Sizes, not contents, decide the toggle: with 3 files in total, 1 selected becomes
			// all 3, and 3 selected becomes none.
			if (selectedPaths.size() == allPaths.size()) {
				selectedPaths.clear();
			} else {
				selectedPaths.clear();
				selectedPaths.addAll(allPaths);
			}
			LogUtils.debug("hlb", "测试全选:" + selectedPaths.size());
			groupAdapter.notifyDataSetChanged();
		} else if (type == 6) {
			// selectMode is raised before setSelectionMode(2) clears the selection; all three bar
			// buttons are then greyed because nothing is selected yet.
			selectMode = true;
			setSelectionMode(2);
			shareButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setEnabled(false);
			selectAllButton.setTextColor(Color.parseColor("#55333333"));
			selectAllButton.setEnabled(false);
			groupAdapter.notifyDataSetChanged();
		}
	}

	private void setupListeners() {
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		// All three buttons start disabled; updateSelectionButtons enables them as paths are
		// selected.
		selectAllButton.setEnabled(false);
		deleteButton.setEnabled(false);
		shareButton.setEnabled(false);
		selectAllButton.setTextColor(Color.parseColor("#55333333"));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				// atTop is reset on every scroll callback. It becomes true only when adapter
				// position 0 is visible and the first child's top equals 10 dp in pixels. Any
				// other offset, or an empty list, disables picRefresh, so a swipe scrolls the list
				// instead of refreshing.
				atTop = false;
				if (listView != null && listView.getChildCount() > 0) {
					boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
					boolean topOfFirstItemVisible =
							listView.getChildAt(0).getTop() ==
									DensityUtils.dip2px(getActivity(), 10);
					atTop = firstItemVisible && topOfFirstItemVisible;
				}
				picRefresh.setEnabled(atTop);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
	}

	/**
	 * Renders one row per NineFileBean; each row holds a CacheFileListView fed by its own
	 * DetailAdapter listing that group's files.
	 */
	public class GroupAdapter extends BaseAdapter {
		private Context context;
		List<NineFileBean> groups;

		/**
		 * Treats a null list like an empty one, so the adapter reports 0 rows before setGroups is
		 * called.
		 */
		private int countOf(List<NineFileBean> list) {
			return list == null || list.size() == 0 ? 0 : list.size();
		}

		public GroupAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		protected LayoutInflater inflater;

		public void setGroups(List<NineFileBean> newGroups) {
			groups = newGroups;
		}

		@Override
		public int getCount() {
			return countOf(groups);
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A fresh GroupViewHolder is built on every call, even for a recycled view, so its
		 * listeners, captured position and DetailAdapter always match the row being bound; the tag
		 * only marks the view as already inflated.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder = null;
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.item_file_list, parent, false);
				viewHolder = new GroupViewHolder(convertView, position);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = new GroupViewHolder(convertView, position);
			}
			// update
			viewHolder.timeText.setText(DateUtils.getRelativeDay(groups.get(position).time));
			if (!selectMode) {
				viewHolder.checkAll.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.checkAll.setVisibility(View.VISIBLE);
			}
			// Paths come from fileGroups rather than groups; both refer to the same list after
			// setGroups(fileGroups), which every load path calls.
			List<String> paths = fileGroups.get(position).urlList;
			viewHolder.updateItems(paths);
			// Binding any row also refreshes the bottom bar and the host's selected-count text, so
			// a notifyDataSetChanged is enough to resync them with selectedPaths.
			updateSelectionButtons();
			return convertView;
		}

		/**
		 * Holds one group row's views and wires its group check icon, item long-press and item tap
		 * to the shared selection state.
		 */
		private class GroupViewHolder {
			/**
			 * groupPosition is the group's position in fileGroups. It is stored as groupIndex and
			 * used to look up the group's paths.
			 */
			public GroupViewHolder(View view, final int groupPosition) {
				fileList = (CacheFileListView) view.findViewById(R.id.layout_file_list);
				timeText = (TextView) view.findViewById(R.id.tv_time);
				checkAll = (ImageView) view.findViewById(R.id.iv_file_check_all);
				groupIndex = groupPosition;
				// paths refers to the group's own urlList, so the in-place removals in
				// deleteSelected are visible through it.
				paths = fileGroups.get(groupIndex).urlList;
				adapter = new DetailAdapter();
				adapter.setPaths(paths);
				fileList.setAdapter(adapter);
				// An empty group counts as fully selected, because the loop finds no missing path.
				boolean allContains = true;
				for (String path : paths) {
					if (!selectedPaths.contains(path)) {
						allContains = false;
						break;
					}
				}
				if (allContains) {
					checkAll.setImageResource(R.drawable.select_check_press);
				} else {
					checkAll.setImageResource(R.drawable.select_check_normal);
				}
				// Tapping the group icon selects the whole group unless all of its paths are
				// already selected, in which case the whole group is deselected; missing paths are
				// added one at a time to avoid duplicates.
				checkAll.setOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						boolean allContains = true;
						for (String path : paths) {
							if (!selectedPaths.contains(path)) {
								allContains = false;
								break;
							}
						}
						if (allContains) {
							checkAll.setImageResource(R.drawable.select_check_normal);
							selectedPaths.removeAll(paths);
						} else {
							for (String path : paths) {
								if (!selectedPaths.contains(path)) {
									selectedPaths.add(path);
								}
							}
							checkAll.setImageResource(R.drawable.select_check_press);
						}
						updateSelectionButtons();
						adapter.setPaths(paths);
						adapter.notifyDataSetChanged();
						// The host's overall check icon follows the totals: with 5 entries in
						// pathTypes, selecting a 2-file group while 3 other files are selected
						// gives 5 and marks it checked.
						FileCacheActivity fa =
								(FileCacheActivity) getActivity();
						if (selectedPaths.size() == pathTypes.size()) {
							fa.allChecked = true;
							fa.checkImage.setImageResource(R.drawable.select_check_press);
						} else {
							fa.allChecked = false;
							fa.checkImage.setImageResource(R.drawable.select_check_normal);
						}
					}
				});

				// setSelectionMode(2) clears selectedPaths, so the pressed path is added only
				// after it; a one-file group gets its icon pressed at once because that file is
				// the whole group. Returning true consumes the long press, and once in edit mode
				// further long presses do nothing.
				fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						if (!selectMode) {
							selectMode = true;
							String path = groups.get(groupPosition).urlList.get(position);
							if (groups.get(groupPosition).urlList.size() == 1) {
								checkAll.setImageResource(R.drawable.select_check_press);
							}
							setSelectionMode(2);
							selectedPaths.add(path);
							groupAdapter.notifyDataSetChanged();
							FileCacheActivity fa =
									(FileCacheActivity) getActivity();
							if (selectedPaths.size() == pathTypes.size()) {
								fa.allChecked = true;
								fa.checkImage.setImageResource(R.drawable.select_check_press);
							} else {
								fa.allChecked = false;
								fa.checkImage.setImageResource(R.drawable.select_check_normal);
							}
						}
						return true;
					}
				});
				// In edit mode a tap toggles the file's selection and updates the group icon, the
				// host check and the bar; outside edit mode it opens the file.
				fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					@Instrumented
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						VdsAgent.onItemClick(this, parent, view, position, id);
						LogUtils.debug("hlb", "测试qqqq");
						String path = paths.get(position);
						String[] pathParts = path.split("\\/");
						String title = pathParts[(pathParts.length - 1)];
						if (selectMode) {
							// 编辑模式
							if (selectedPaths.contains(path)) {
								selectedPaths.remove(path);
							} else {
								selectedPaths.add(path);
							}
							adapter.setPaths(paths);
							boolean allContains = true;
							for (String pathNormal : paths) {
								if (!selectedPaths.contains(pathNormal)) {
									allContains = false;
									break;
								}
							}
							if (allContains) {
								checkAll.setImageResource(R.drawable.select_check_press);
							} else {
								checkAll.setImageResource(R.drawable.select_check_normal);
							}
							adapter.notifyDataSetChanged();
							FileCacheActivity fa =
									(FileCacheActivity) getActivity();
							if (selectedPaths.size() == pathTypes.size()) {
								fa.allChecked = true;
								fa.checkImage.setImageResource(R.drawable.select_check_press);
							} else {
								fa.allChecked = false;
								fa.checkImage.setImageResource(R.drawable.select_check_normal);
							}
							updateSelectionButtons();
						} else {
							String pathsuff = CommonUtils.getFileType(path);
							// The image test also matches substrings anywhere in the full path, so
							// a folder name containing "png" makes its files open as images. Only
							// the tapped file goes to the pager, at index 0, with groupIndex under
							// "gride_postion".
							if ("jpg".equals(pathsuff) || path.contains("jpg")
									|| path.contains("gif") || path.contains("png") || path.contains("jpeg") || path.contains("bmp")) {
								Intent intent = new Intent(context, ImagePagerActivity.class);
								List<String> imageUrls = new ArrayList<String>();
								imageUrls.add(path);
								intent.putExtra("image_type", 3);
								intent.putExtra("gride_postion", groupIndex);
								intent.putExtra("image_urls", (Serializable) imageUrls);
								intent.putExtra("image_index", 0);
								context.startActivity(intent);
							} else if ("mp4".equals(pathsuff) || path.endsWith(".mp4")) {
								List<VideoItem> videoItems = new ArrayList<>();
								VideoItem video = new VideoItem();
								video.setPath(path);
								videoItems.add(video);
								Intent intent = new Intent(context, VideoPlayActivity.class);
								intent.putExtra("videoItems", (Serializable) videoItems);
								intent.putExtra("position", 0);
								context.startActivity(intent);
							} else {
								Intent intent;
								try {
									// Other files go through FileIntentUtils: a null intent shows
									// a toast, and any exception while building or starting it
									// falls back to the default open intent, which is started
									// without a further catch.
									intent = FileIntentUtils.getOpenFileIntent(path);
									if (intent == null) {
										CommonUtils.showToastOnUiThread(" 该文件类型暂不支持打开");
									} else {
										MoApplication.getInstance().startActivity(intent);
									}
								} catch (Exception e) {
									e.printStackTrace();
									intent = FileIntentUtils.getDefaultOpenIntent(path);
									MoApplication.getInstance().startActivity(intent);
								}
							}
						}
					}
				});
			}

			/**
			 * Replaces this holder's paths and refreshes its list. The group icon is forced
			 * pressed only when everything in pathTypes is selected and forced normal only when
			 * nothing is; in between it keeps what the constructor computed for this group.
			 */
			public void updateItems(List<String> newPaths) {
				paths = newPaths;
				adapter.setPaths(newPaths);
				adapter.notifyDataSetChanged();
				if (selectedPaths.size() == pathTypes.size()) {
					checkAll.setImageResource(R.drawable.select_check_press);
				} else if (selectedPaths.size() == 0) {
					checkAll.setImageResource(R.drawable.select_check_normal);
				}
			}

			CacheFileListView fileList;
			private DetailAdapter adapter;
			TextView timeText;
			ImageView checkAll;
			int groupIndex;
			private List<String> paths;
		}
	}

	/**
	 * Unregisters from the EventBus that loadData registered with, so no CountHolder or
	 * FilesDeletedEvent reaches a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Pull-to-refresh on picRefresh; the spinner is stopped when loadFiles posts back.
	 */
	@Override
	public void onRefresh() {
		LogUtils.info("hlb", "empty图片的下拉刷新");
		picRefresh.setRefreshing(true);
		loadFiles("one");

	}

	/**
	 * After a FilesDeletedEvent, rescans in the background with the same filtering and grouping as
	 * loadData, then swaps in new fileGroups and pathTypes objects on the main thread;
	 * groupAdapter must already exist.
	 */
	@Subscribe
	public void changeData(FilesDeletedEvent event) {
		ThreadPools.getHeavyPool().execute(new Runnable() {
			@Override
			public void run() {
				File mainFile = new File(Environment.getExternalStorageDirectory() + "/" + "Tencent/MicroMsg");
				final List<NineFileBean> list = new ArrayList<NineFileBean>();
				List<File> files = MediaFileFinder.findDownloadDirs(mainFile);
				List<File> fileList = new ArrayList<>();
				for (File file : files) {
					fileList.addAll(MediaFileFinder.listAllFiles(file.getAbsolutePath()));
				}
				Map<String, List<String>> fileMap = new TreeMap<String, List<String>>(new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						return rhs.compareTo(lhs);
					}
				});
				// Built locally so that pathTypes is replaced in one step on the main thread
				// rather than filled while rows may read it.
				final Map<String, String> types = new HashMap<>();
				for (File file : fileList) {
					String suff = CommonUtils.getFileType(file.getAbsolutePath());
					if (mainFile.getName().contains(".") || "jpg".equals(suff) || "gif".equals(suff) || file.getName().contains("jpg") || file.getName().contains("gif")) {
						if (!"mp4".equals(suff)) {
							continue;
						}
					}
					if (!file.getName().endsWith("_t")) {
						types.put(file.getAbsolutePath(), suff);
						String key = DateUtils.formatChineseDate(file.lastModified());
						if (fileMap.containsKey(key)) {
							List<String> getList = fileMap.get(key);
							getList.add(file.getAbsolutePath());
							fileMap.put(key, getList);
						} else {
							List<String> valueList = new ArrayList<String>();
							valueList.add(file.getAbsolutePath());
							fileMap.put(key, valueList);
						}
					}
				}
				Set<String> keys = fileMap.keySet();
				for (String key : keys) {
					NineFileBean bean = new NineFileBean(key, fileMap.get(key));
					list.add(bean);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						fileGroups = list;
						pathTypes = types;
						if (fileGroups.size() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							emptyLayout.setVisibility(View.GONE);
						}
						// Unlike the first load, the list is made visible whether or not any group
						// was found; only the empty layout toggles.
						listView.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.GONE);
						groupAdapter.setGroups(fileGroups);
						groupAdapter.notifyDataSetChanged();
					}
				});

			}
		});
	}

	/**
	 * Shared rescan for both swipe layouts, using the same filter and grouping as loadData and
	 * applying the results on the main thread.
	 */
	private void loadFiles(String type) {
		ThreadPools.getHeavyPool().execute(new Runnable() {
			@Override
			public void run() {
				File mainFile = new File(Environment.getExternalStorageDirectory() + "/" + "Tencent/MicroMsg");
				final List<NineFileBean> list = new ArrayList<NineFileBean>();
				List<File> files = MediaFileFinder.findDownloadDirs(mainFile);
				List<File> fileList = new ArrayList<>();
				for (File file : files) {
					fileList.addAll(MediaFileFinder.listAllFiles(file.getAbsolutePath()));
				}
				Map<String, List<String>> fileMap = new TreeMap<String, List<String>>(new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						return rhs.compareTo(lhs);
					}
				});
				// Types are gathered into a local map and swapped into pathTypes on the main
				// thread, so rows never read it while it is being filled.
				final Map<String, String> types = new HashMap<>();
				for (File file : fileList) {
					String suff = CommonUtils.getFileType(file.getAbsolutePath());
					if (mainFile.getName().contains(".") || "jpg".equals(suff) || "gif".equals(suff)|| file.getName().contains("jpg") || file.getName().contains("gif")) {
						if (!"mp4".equals(suff)) {
							continue;
						}
					}
					if (!file.getName().endsWith("_t")){
						types.put(file.getAbsolutePath(), suff);
						String key = DateUtils.formatChineseDate(file.lastModified());
						if (fileMap.containsKey(key)) {
							List<String> getList = fileMap.get(key);
							getList.add(file.getAbsolutePath());
							fileMap.put(key, getList);
						} else {
							List<String> valueList = new ArrayList<String>();
							valueList.add(file.getAbsolutePath());
							fileMap.put(key, valueList);
						}
					}

				}
				Set<String> keys = fileMap.keySet();
				for (String key : keys) {
					NineFileBean bean = new NineFileBean(key, fileMap.get(key));
					list.add(bean);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Both spinners are stopped, whichever layout started the refresh.
						picRefresh.setRefreshing(false);
						picRefreshTwo.setRefreshing(false);
						if (list.size() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							emptyLayout.setVisibility(View.GONE);
						}
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						}, 1000);
						pathTypes = types;
						// fileGroups is cleared and refilled in place, so GroupAdapter, which
						// holds the same list object, sees the new data; this needs loadData's
						// first scan to have created fileGroups and groupAdapter.
						fileGroups.clear();
						fileGroups.addAll(list);
						groupAdapter.setGroups(fileGroups);
						groupAdapter.notifyDataSetChanged();
					}
				});

			}
		});
	}

	/**
	 * VdsAgent.onClick reports the click to the GrowingIO SDK before dispatch; tv_cache_pic_all
	 * opens the details dialog rather than selecting all.
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.tv_cache_pic_delete:
				confirmDelete();
				break;
			case R.id.tv_cache_pic_share:
				prepareShare();
				break;
			case R.id.tv_cache_pic_all:
				showDetail();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the list to share from the selection and drops files that no longer exist. A file
	 * with no dot in its name is copied once into a copyfile folder under the scanned root, with
	 * its detected type as the extension, and the copy is shared instead. Other files are shared
	 * in place.
	 */
	private void prepareShare() {
		List<String> shareList = new ArrayList<String>();
		File mainFile = new File(Environment.getExternalStorageDirectory()
				+ "/" + "Tencent/MicroMsg");
		File copyFile = new File(mainFile, "/copyfile");
		copyFile.mkdirs();
		for (int i = 0; i < selectedPaths.size(); i++) {
			File shareFile = new File(selectedPaths.get(i));
			if (shareFile.exists()) {
				// With no dot, lastIndexOf returns -1, so substring starts at 0 and suffix is the
				// whole name lower-cased: "ABC123" detected as jpg becomes copyfile/abc123.jpg.
				// The value is only used in that no-dot branch.
				String suffix = "" + shareFile.getName().substring(
						shareFile.getName().lastIndexOf(".") + 1,
						shareFile.getName().length())
						.toLowerCase();
				if (!shareFile.getName().contains(".")) {
					String pathsuff = CommonUtils.getFileType(selectedPaths.get(i));
					String targetPath = copyFile.getAbsolutePath() + "/" + suffix + "."
							+ pathsuff;
					File targetFile = new File(targetPath);
					// An existing copy is reused, so sharing the same file twice copies it only
					// once.
					if (!targetFile.exists()) {
						CommonUtils.copyFile(shareFile.getAbsolutePath(),
								targetPath);
					}
					shareList.add(targetPath);
				} else {
					shareList.add(selectedPaths.get(i));
				}

			}
		}
		showShareMenu(shareList);
	}

	/**
	 * Enables delete and share for any non-empty selection, and the details button only for
	 * exactly one file, since details describes a single path. With nothing selected all three are
	 * greyed. The host's selected-count text is updated in every case.
	 */
	public void updateSelectionButtons() {
		if (selectedPaths.size() > 1) {
			shareButton.setEnabled(true);
			deleteButton.setEnabled(true);
			selectAllButton.setEnabled(false);
			deleteButton.setTextColor(Color.parseColor("#333333"));
			shareButton.setTextColor(Color.parseColor("#333333"));
			selectAllButton.setTextColor(Color.parseColor("#55333333"));
		} else if (selectedPaths.size() == 1) {
			shareButton.setEnabled(true);
			deleteButton.setEnabled(true);
			selectAllButton.setEnabled(true);
			deleteButton.setTextColor(Color.parseColor("#333333"));
			shareButton.setTextColor(Color.parseColor("#333333"));
			selectAllButton.setTextColor(Color.parseColor("#333333"));
		} else if (selectedPaths.size() == 0) {
			selectAllButton.setEnabled(false);
			deleteButton.setEnabled(false);
			shareButton.setEnabled(false);
			selectAllButton.setTextColor(Color.parseColor("#55333333"));
			deleteButton.setTextColor(Color.parseColor("#55333333"));
			shareButton.setTextColor(Color.parseColor("#55333333"));

		}
		((FileCacheActivity) getActivity()).checkCountText
				.setText("已选择" + selectedPaths.size() + "项");
	}

	/**
	 * Shows a bottom confirmation dialog with a red confirm button; confirming runs deleteSelected
	 * before dismissing, while cancelling only dismisses.
	 */
	public void confirmDelete() {
		final PermissionDialog dialog = new PermissionDialog(activity);
		dialog.showAtBottom();
		dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
		dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
		dialog.setButtonListeners(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				deleteSelected();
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

	private void deleteSelected() {
		// 找到删除的文件属于哪一天, 更新其adapter
		List<String> datePaths = new ArrayList<>();
		// The selection is copied because resetSelection clears selectedPaths at the end of this
		// method while DeleteTask may still be running on the heavy pool.
		datePaths.addAll(selectedPaths);

		List<Integer> removeIndexes = new ArrayList<Integer>();
		// Files are deleted on disk in the background while the in-memory groups are updated
		// immediately, without waiting for that task.
		ThreadPools.getHeavyPool().execute(new DeleteTask(datePaths));
		LogUtils.debug("hlb", "删除条目:" + fileGroups.size());
		for (int i = 0; i < fileGroups.size(); i++) {
			NineFileBean groupBean = fileGroups.get(i);
			List<String> groupPaths = groupBean.urlList;
			// Walking each group backwards keeps the lower indexes valid as matching paths are
			// removed.
			for (int j = (groupPaths.size() - 1); j >= 0; j--) {
				String grouItemPath = groupPaths.get(j);
				if (datePaths.contains(grouItemPath)) {
					groupPaths.remove(grouItemPath);
				}
			}
			LogUtils.debug("hlb", "删除条目:" + groupPaths.size());
			groupBean.urlList = groupPaths;
			// 得到新的beam
			fileGroups.remove(i);
			fileGroups.add(i, groupBean);
			if (groupPaths.size() == 0) {
				removeIndexes.add(i);
			}
		}
		pathTypes.clear();
		// Empty groups are removed from the highest index down so lower indexes stay valid.
		// Example: groups A=[a1,a2] and B=[b1] with a2 and b1 selected leave A=[a1], record index
		// 1, and end with fileGroups=[A].
		for (int i = (fileGroups.size() - 1); i >= 0; i--) {
			if (removeIndexes.contains(i)) {
				fileGroups.remove(i);
			}
		}

		// pathTypes is rebuilt from the remaining paths with freshly detected types, so its size
		// again equals the number of listed files; in the example it holds only a1.
		for (NineFileBean group : fileGroups) {
			List<String> gp = group.urlList;
			for (String path : gp) {
				String pathsuff = CommonUtils.getFileType(path);
				pathTypes.put(path, pathsuff);
			}
		}
		// Leaves edit mode, clears the selection and rebinds the rows, which shows the shrunk
		// groups.
		resetSelection();
	}

	/**
	 * Deletes each listed path that still exists; paths already gone are skipped.
	 */
	private class DeleteTask implements Runnable {
		public DeleteTask(List<String> paths) {
			delPaths = paths;
		}

		List<String> delPaths;

		@Override
		public void run() {
			for (String delete : delPaths) {
				File deleteFile = new File(delete);
				if (deleteFile.exists()) {
					deleteFile.delete();
				}
			}
		}
	}

	/**
	 * Views of one file row, kept as the row view's tag by DetailAdapter.
	 */
	class ViewHolder {
		public ImageView icon;
		public ImageView playIcon;
		public TextView nameText;
		public TextView sizeText;
		public ImageView checkIcon;
	}

	/**
	 * Lists one group's files. setPaths must be called before the adapter is attached, because
	 * getCount reads paths directly.
	 */
	class DetailAdapter extends android.widget.BaseAdapter {
		private List<String> paths;

		public String getPath(int pos) {
			return paths.get(pos);
		}

		public void setPaths(List<String> paths) {
			this.paths = paths;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int i) {
			return getPath(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Recycled views reuse their ViewHolder from the tag. For an existing file the size is
		 * formatted and the icon is chosen by extension; a missing file gets "0KB" and its name
		 * only.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(activity, R.layout.item_file_detail, null);
				holder.icon = (ImageView) view.findViewById(R.id.iv_file_type);
				holder.playIcon = (ImageView) view.findViewById(R.id.file_video_play);
				holder.nameText = (TextView) view.findViewById(R.id.tv_file_name);
				holder.sizeText = (TextView) view.findViewById(R.id.tv_file_size);
				holder.checkIcon = (ImageView) view.findViewById(R.id.iv_file_check);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			String path = paths.get(i);
			String[] pathParts = path.split("\\/");
			String title = pathParts[(pathParts.length - 1)];
			LogUtils.info("hlb", "detail名字:" + title);
			String sizeString = "0KB";
			File file = new File(path);
			if (file.exists()) {
				sizeString = CommonUtils.formatFileSize(file.length());
				// The extension is the text after the last dot, lower-cased; with no dot it is the
				// whole name, which normally matches none of the known extensions and falls
				// through to the later cases.
				String houtzhui = "" + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
				// The play overlay is hidden first and shown again only for video rows, since a
				// recycled view may still carry it from another file.
				holder.playIcon.setVisibility(View.INVISIBLE);
				if (houtzhui.equals("m4a") || houtzhui.equals("mp3") || houtzhui.equals("mid") ||
						houtzhui.equals("xmf") || houtzhui.equals("ogg") || houtzhui.equals("wav")) {
					holder.icon.setImageResource(R.drawable.filesystem_grid_icon_music);
				} else if (houtzhui.equals("3gp") || houtzhui.equals("mp4")) {
					// Videos and images get Glide thumbnails loaded with the application context,
					// so the loads are not tied to this fragment's lifecycle; videos also show the
					// play overlay.
					Glide.with(MoApplication.getInstance()).load(file).centerCrop()
							.crossFade().into(holder.icon);// 视频文件
					holder.playIcon.setVisibility(View.VISIBLE);
				} else if (houtzhui.equals("jpg") || houtzhui.equals("gif") || houtzhui.equals("png") ||
						houtzhui.equals("jpeg") || houtzhui.equals("bmp")) {
					Glide.with(MoApplication.getInstance()).load(file).centerCrop()
							.crossFade().into(holder.icon);
				} else if (file.getName().contains("apk")) {
					holder.icon.setImageResource(R.drawable.filesystem_grid_icon_apk);
				} else if (houtzhui.equals("ppt")) {
					holder.icon.setImageResource(R.drawable.filesystem_icon_ppt);
				} else if (houtzhui.equals("xls") || houtzhui.equals("xlsx")) {
					holder.icon.setImageResource(R.drawable.filesystem_icon_excel);
				} else if (houtzhui.equals("doc" ) || houtzhui.equals("docx")) {
					holder.icon.setImageResource(R.drawable.filesystem_icon_word);
				} else if (houtzhui.equals("pdf")) {
					holder.icon.setImageResource(R.drawable.filesystem_icon_pdf);
				} else if (houtzhui.equals("chm")) {
					holder.icon.setImageResource(R.drawable.filesystem_icon_chm);
				} else if (houtzhui.equals("txt")) {
					holder.icon.setImageResource(R.drawable.filesystem_icon_text);
				} else if (houtzhui.equals("zip") || houtzhui.equals("rar")) {
					holder.icon.setImageResource(R.drawable.filesystem_grid_icon_zip);
				} else if (houtzhui.equals("html")) {
					holder.icon.setImageResource(R.drawable.filesystem_icon_web);
				} else {
					holder.icon.setImageResource(R.drawable.shape_banner);
				}
				// A dot-less file gets a Glide thumbnail over the icon chosen above, and shows the
				// play overlay when the scan recorded its type as mp4 in pathTypes.
				if (!file.getName().contains(".")) {
					if (!title.contains(".")) {
						LogUtils.info("hlb","文件名字:"+file.getName());
						Glide.with(MoApplication.getInstance()).load(file).centerCrop()
								.crossFade().into(holder.icon);
					}
					String suff = pathTypes.get(path);
					if ("mp4".equals(suff)) {
						holder.playIcon.setVisibility(View.VISIBLE);
					}
				}
			}
			holder.sizeText.setText(sizeString);
			holder.nameText.setText(title);
			LogUtils.debug("hlb","测试长按"+selectMode);
			// Check icons appear only in edit mode; whether each is pressed comes from
			// selectedPaths in either mode.
			if (selectMode) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				// 编辑模式
			} else {
				holder.checkIcon.setVisibility(View.INVISIBLE);
				// 正常模式
			}
			if (selectedPaths.contains(path)) {
				holder.checkIcon.setImageResource(R.drawable.select_check_press);
			} else {
				holder.checkIcon.setImageResource(R.drawable.select_check_normal);
			}
			return view;
		}
	}

	/**
	 * Sends every existing path as a file URI with ACTION_SEND_MULTIPLE and any MIME type to
	 * whatever app the system resolves; this is the only share method that adds
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public void shareMultiple(List<String> paths) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				imageUris.add(uri);
			}
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		shareIntent.setType("*/*");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(shareIntent);
	}

	/**
	 * Same multi-send of existing files, but addressed to one fixed component of another app by
	 * package and class name, with an extra description string.
	 */
	public void shareToQQ(List<String> paths) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				imageUris.add(uri);
			}
		}
		Intent shareIntent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mobileqq",
				"com.tencent.mobileqq.activity.JumpActivity");
		shareIntent.setComponent(comp);
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("*/*");
		shareIntent.putExtra("Kdescription", "一键分享到QQ");
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		startActivity(shareIntent);
	}

	public void shareToWeChat(List<String> paths) {
		String suffix = CommonUtils.getFileType(paths.get(0));
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				Uri uri = Uri.fromFile(new File(path));
				imageUris.add(uri);
			}
		}
		Intent shareIntent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareImgUI");
		shareIntent.setComponent(comp);
		shareIntent.setAction(Intent.ACTION_SEND);
		if ("jpg".equals(suffix)) {
			shareIntent.setType("image/*");
		} else if ("mp4".equals(suffix)) {
			shareIntent.setType("video/*");
		} else {
			shareIntent.setType("*/*");
		}
		shareIntent.putExtra("Kdescription", "");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(0))));
		startActivity(shareIntent);
	}

	public void shareToDingTalk(List<String> paths) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				imageUris.add(uri);
			}
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("*/*");
		PackageManager pManager = getActivity().getPackageManager();
		List<ResolveInfo> appList = pManager.queryIntentActivities(
				shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (!(appList.isEmpty())) {
			boolean isDing = false;
			for (ResolveInfo mInfo : appList) {
				LogUtils.info("hlb", "测试分享:" + mInfo.activityInfo.name);
				if (mInfo.activityInfo.name.contains("com.alibaba.android.rimet.biz.BokuiActivity")) {
					isDing = true;
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					shareIntent.setPackage(mInfo.activityInfo.packageName);
					shareIntent.setClassName(
							mInfo.activityInfo.packageName,
							mInfo.activityInfo.name);
					break;
				}
			}
			if (!isDing) {
				return;
			}
		} else {
			return;
		}
		startActivity(shareIntent);
	}

	/**
	 * Multi-send of existing files to a second fixed component in the same package that
	 * shareToWeChat targets.
	 */
	public void shareToTimeline(List<String> paths) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				imageUris.add(uri);
			}
		}
		Intent shareIntent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		shareIntent.setComponent(comp);
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("*/*");
		shareIntent.putExtra("Kdescription", "");
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		startActivity(shareIntent);
	}


	/**
	 * Reuses the dialog built in loadData and registers one callback per share slot, 1 to 5; each
	 * target shares the prepared paths and then resets the selection.
	 */
	private void showShareMenu(final List<String> paths) {
		ShareDialog shareMenu;
		shareMenu = this.shareMenu;
		shareMenu.setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareToTimeline(paths);
				resetSelection();
			}
		}, 1).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareToWeChat(paths);
				resetSelection();
			}
		}, 2).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareToQQ(paths);
				resetSelection();
			}
		}, 3).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareToDingTalk(paths);
				resetSelection();
			}
		}, 4).setCallback(new ShareDialog.ShareCallback() {
			@Override
			public void onShare() {
				shareMultiple(paths);
				resetSelection();
			}
		}, 5).show();
		// 分享逻辑
		if (selectedPaths.size() > 1) {
			// The single-file entry is disabled with an explanatory label when more than one path
			// is selected, and restored for exactly one. The count checked is selectedPaths, not
			// the prepared list, which can be shorter when selected files are missing.
			shareMenu.wechatLayout.setEnabled(false);
			shareMenu.wechatLabel.setText("微信好友 (仅支持单个文件)");
			shareMenu.wechatLabel.setTextColor(Color.parseColor("#AAAAAA"));
		} else if (selectedPaths.size() == 1) {
			shareMenu.wechatLayout.setEnabled(true);
			shareMenu.wechatLabel.setText("微信好友");
			shareMenu.wechatLabel.setTextColor(Color.parseColor("#333333"));
		}
		shareMenu.hideWechat();
	}

	/**
	 * setSelectionMode(1) first hides the bar, clears the selection and greys the buttons; then
	 * the flag is dropped and the rows are rebound without check icons.
	 */
	public void resetSelection() {
		setSelectionMode(1);
		selectMode = false;
		selectedPaths.clear();
		groupAdapter.notifyDataSetChanged();
	}

	/**
	 * Both swipe layouts trigger loadFiles with the same color scheme; picRefresh uses this
	 * fragment's onRefresh, while picRefreshTwo gets its own listener.
	 */
	private void setupRefresh() {
		picRefresh.setOnRefreshListener(this);
		picRefresh.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		picRefreshTwo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogUtils.info("hlb", "empty图片的下拉刷新");
				picRefreshTwo.setRefreshing(true);
				loadFiles("two");
			}
		});
		picRefreshTwo.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * Shows a details dialog for the first selected path only, reachable through the bar only when
	 * exactly one file is selected; with an empty selection it does nothing.
	 */
	public void showDetail() {
		if (selectedPaths.size() != 0) {
			final String path = selectedPaths.get(0);
			String[] arrays = path.split("\\/");
			String title = arrays[arrays.length - 1];
			// 找到path对应的大小
			File file = new File(path);
			// File.length() and lastModified() return 0 for a file that no longer exists, so a
			// vanished file shows a zero size and the time value 0.
			String sizeStr = CommonUtils.formatFileSize(file.length());
			String timeStr = DateUtils.formatSlashDateTime(file.lastModified());
			// 弹窗显示
			final OptionPickerDialog imagePickDialog = new OptionPickerDialog(activity, R.layout.dialog_detail_file_2, new int[]{R.id.btn_imag_detail});
			imagePickDialog.show();
			// Tapping the dialog's button leaves edit mode and clears the selection.
			imagePickDialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
				@Override
				public void onSelected(OptionPickerDialog dialog, View v) {
					resetSelection();
				}
			});
			TextView titleTv = (TextView) imagePickDialog.findViewById(R.id.tv_img_title);
			TextView detailTv = (TextView) imagePickDialog.findViewById(R.id.permission_title);
			TextView locationTv = (TextView) imagePickDialog.findViewById(R.id.tv_img_location);
			TextView sizeTv = (TextView) imagePickDialog.findViewById(R.id.tv_img_size);
			TextView timeTv = (TextView) imagePickDialog.findViewById(R.id.tv_img_time);
			LinearLayout layout_ration = (LinearLayout) imagePickDialog.findViewById(R.id.ll_dialog_detail_ratio);
			detailTv.setText("文件详情");
			titleTv.setText("" + title);
			locationTv.setText("" + path);
			sizeTv.setText("" + sizeStr);
			timeTv.setText("" + timeStr);
			layout_ration.setVisibility(View.GONE);
		}
	}
}
