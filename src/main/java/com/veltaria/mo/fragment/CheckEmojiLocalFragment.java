/*
 * Shows the image files found under an emoji cache folder on external storage in a pull-to-refresh
 * grid, and lets the user open or share each one. loadData registers on the event bus, builds the
 * share menu and scans the folder on a pool thread, then creates the adapter and binds the grid
 * through handler. onRefresh rescans the same way and refills the shared imagePaths list in place.
 * Tapping a cell opens a viewer over the whole list, while a long press fills a seven-slot share
 * dialog whose actions go to the WeChat SDK, the QQ SDK, an explicit ACTION_SEND target or a plain
 * ACTION_SEND. Bus events scroll the grid to the top, or delete every listed file and empty the
 * grid.
 */
package com.veltaria.mo.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaria.mo.R;
import com.veltaria.mo.activity.EmojiDetailShowAllActivity;
import com.veltaria.mo.activity.SosoCheckAllActivity;
import com.veltaria.mo.base.BaseFragment;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.BackTopEvent;
import com.veltaria.mo.event.ClearEmojiRecordEvent;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.MediaFileFinder;
import com.veltaria.mo.utils.ThreadPools;
import com.veltaria.mo.view.LoadingDialog;
import com.veltaria.mo.view.ShareDialog2;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnRefreshListener so that a pull on refreshLayout calls onRefresh, which rescans the
 * folder.
 */
public class CheckEmojiLocalFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private RelativeLayout emptyView;
	/**
	 * Bound to the looper of the thread that constructs the fragment; every background scan and
	 * the QQ error callback post their view updates through it.
	 */
	private Handler handler = new Handler();
	private ShareDialog2 shareMenu;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Set in loadData and stays null before that, which is why onScroll checks it before touching
	 * backTopView.
	 */
	private SosoCheckAllActivity parentActivity;

	/**
	 * Makes a request id from the type plus the current millis, e.g. "img" at 1000 gives
	 * "img1000", and null gives just "1000".
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Starting an activity from the application context rather than an Activity requires
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private void shareImage(File file) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MoApplication.getInstance().startActivity(intent);
	}

	private CommonAdapter<String> imageAdapter;
	/**
	 * This one list instance is bound to the adapter, passed to the viewer and read by the share
	 * actions, so refresh and clear change it in place instead of replacing it.
	 */
	private ArrayList<String> imagePaths;

	/**
	 * Each cell loads its file path with Glide, using the SOURCE disk cache strategy and a
	 * cross-fade.
	 */
	private void initAdapter(List<String> imagePaths) {
		imageAdapter = new CommonAdapter<String>(getActivity(),
				R.layout.item_check_hot_emoji, imagePaths) {

			@Override
			protected void convert(ViewHolder holder, String str, int position) {

				ImageView iv_item_popular_emoji = holder
						.getView(R.id.iv_item_popular_emoji);
				Glide.with(MoApplication.getInstance()).load(str)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
						.into(iv_item_popular_emoji);

			}
		};

	}

	/**
	 * Logs the share result; on an error whose message contains one specific text it posts a toast
	 * through handler.
	 */
	class QQShareListener implements IUiListener {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			LogUtils.log("hlb", "QQ分享成功");
		}

		@Override
		public void onError(UiError e) {
			LogUtils.log("hlb", "QQ分享失败:" + e.errorMessage);
			if (e.errorMessage.contains("低版本手Q不支持该项功能")) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MoApplication.getInstance(),
								"QQ版本过低或尚未安装", Toast.LENGTH_SHORT).show();
					}
				});

			}
		}
	}

	private QQShareListener qqShareListener;

	/**
	 * req_type SHARE_TO_QQ_TYPE_IMAGE and the imageLocalUrl key make this a local image share;
	 * the listener is kept in a field so it stays referenced while the share is in progress.
	 */
	private void shareToQQ(String path) {
		final Bundle params = new Bundle();
		params.putString("imageLocalUrl", path);
		params.putString("appName", "微Q快捷助手");
		params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		qqShareListener = new QQShareListener();
		MoApplication.getInstance().mTencent.shareToQQ(getActivity(), params,
				qqShareListener);
	}

	private LoadingDialog loadingDialog;
	private GridView gridView;

	/**
	 * Must run after createView has assigned gridView and refreshLayout, and after shareMenu is
	 * built, since all three listeners use them.
	 */
	private void initListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The viewer gets the full path list and the tapped index, so it can page through
				// every image from that position.
				Intent intent = new Intent(getActivity(), EmojiDetailShowAllActivity.class);
				intent.putStringArrayListExtra("show_url", imagePaths);
				intent.putExtra("show_url_position", position);
				intent.putExtra("show_url_title", "最近");
				startActivity(intent);
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Slots 1 to 7 each get an action; every action calls imagePaths.get(position)
				// only when it runs, so it uses the list as it is at share time.
				shareMenu.setShareListener(new ShareDialog2.ShareAction() {
					@Override
					public void onShare() {
						// A null launch info for the package means it is not installed, so only a
						// toast is shown and nothing is sent.
						if (CommonUtils.getLaunchInfo("com.tencent.mm",
								MoApplication.getInstance()) == null) {
							Toast.makeText(MoApplication.getInstance(),
									"微信尚未安装", Toast.LENGTH_SHORT).show();
						} else {
							shareToWeChat(new File(imagePaths.get(position)),
									"img");
						}
					}
				}, 1)
						.setShareListener(new ShareDialog2.ShareAction() {
							@Override
							public void onShare() {
								shareToTarget(new File(imagePaths.get(position)),
										"com.tencent.mm.ui.tools.ShareToTimeLineUI");
							}
						}, 2)
						.setShareListener(new ShareDialog2.ShareAction() {
							@Override
							public void onShare() {
								shareToQQ(imagePaths.get(position));
							}
						}, 3)
						.setShareListener(new ShareDialog2.ShareAction() {
							@Override
							public void onShare() {
								shareToTarget(new File(imagePaths.get(position)),
										"com.sina.weibo.composerinde.ComposerDispatchActivity");
							}
						}, 4)
						.setShareListener(new ShareDialog2.ShareAction() {
							@Override
							public void onShare() {
								shareToTarget(new File(imagePaths.get(position)),
										"com.immomo.momo.feed.activity.SharePublishFeedActivity");
							}
						}, 5)
						.setShareListener(new ShareDialog2.ShareAction() {
							@Override
							public void onShare() {
								shareToTarget(new File(imagePaths.get(position)),
										"com.alibaba.android.rimet.biz.BokuiActivity");
							}
						}, 6)
						.setShareListener(new ShareDialog2.ShareAction() {
							@Override
							public void onShare() {
								shareImage(new File(imagePaths.get(position)));
							}
						}, 7)
						.show();

				// Returning true consumes the long press, so onItemClick does not also open the
				// viewer.
				return true;
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Pull-to-refresh is only allowed while the grid is scrolled to its top
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (gridView.getChildCount() > 0) {
					boolean firstItemVisible = gridView.getFirstVisiblePosition() == 0;
					// Comparing the first child's top with the padding top keeps refresh disabled
					// while the first row is only partly scrolled off.
					boolean topOfFirstItemVisible = gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
					if (firstItemVisible && topOfFirstItemVisible) {
						refreshLayout.setEnabled(true);
					} else {
						refreshLayout.setEnabled(false);
					}
				} else {
					refreshLayout.setEnabled(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (parentActivity != null) {
					// The back-to-top button appears once the first visible index reaches 6, e.g.
					// index 5 hides it and index 6 shows it.
					if (firstVisibleItem < 6) {
						parentActivity.backTopView.setVisibility(View.GONE);
					} else {
						parentActivity.backTopView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	// Sends the image directly to the installed activity whose name contains the given class name
	public void shareToTarget(File file, String activityName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setType("image/*");
		Uri uri = Uri.fromFile(file);
		PackageManager packageManager = MoApplication.getInstance()
				.getPackageManager();
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resInfo.isEmpty()) {
			return;
		}
		boolean isFind = false;
		for (ResolveInfo resInfoItem : resInfo) {
			LogUtils.log("hlb", "测试分享:" + resInfoItem.activityInfo.name);
			// The first handler whose class name contains activityName wins; if none matches the
			// method returns without starting anything.
			if (resInfoItem.activityInfo.name.contains(activityName)) {
				// The stream and the explicit package and class are set only on a match, so the
				// intent sent always targets that one activity.
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setPackage(resInfoItem.activityInfo.packageName);
				intent.setClassName(resInfoItem.activityInfo.packageName,
						resInfoItem.activityInfo.name);
				isFind = true;
				break;
			}
		}
		if (!isFind) {
			return;
		}
		MoApplication.getInstance().startActivity(intent);
	}

	/**
	 * A missing file does nothing; a file that cannot be decoded is reported with a toast and
	 * deleted; otherwise it is sent as an emoji to a chat session through the parent activity's
	 * wxApi.
	 */
	public void shareToWeChat(File file, final String transaction) {
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(file.toString());
			if (bmp == null) {
				Toast.makeText(activity, "图片损坏", Toast.LENGTH_SHORT).show();
				file.delete();
			} else {
				WXEmojiObject emoji = new WXEmojiObject();
				emoji.setEmojiPath(file.getAbsolutePath());
				WXMediaMessage msg = new WXMediaMessage(emoji);
				msg.mediaObject = emoji;
				// The 50x50 thumbnail is scaled with filtering regardless of the source aspect
				// ratio.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);
				msg.setThumbImage(thumbBmp);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				req.transaction = buildTransaction(transaction);
				boolean result = ((SosoCheckAllActivity) getActivity()).wxApi
						.sendReq(req);
				LogUtils.log("ShowImageWebView", "分享结果:" + result);
			}
		}
	}

	@Subscribe
	public void backTopEvent(BackTopEvent event) {
		gridView.smoothScrollToPosition(0);
	}

	/**
	 * Inflates with the application context and only looks up views here; listeners, adapter and
	 * data are set up later in loadData.
	 */
	@Override
	public View createView() {
		View view = View.inflate(MoApplication.getInstance(),
				R.layout.activity_new_emoji_coord_detail, null);
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.coord_refresh);
		gridView = (GridView) view.findViewById(R.id.gv_check_hot_emoji);
		emptyView = (RelativeLayout) view.findViewById(R.id.rl_dont_moji);
		loadingDialog = new LoadingDialog(getActivity());
		return view;
	}

	/**
	 * Deletes, on its own thread, each path in the given list whose file still exists.
	 */
	private class FileDeleteThread extends Thread {

		List<String> paths;

		public FileDeleteThread(List<String> paths) {
			this.paths = paths;
		}

		@Override
		public void run() {
			super.run();
			for (String path : paths) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * The paths are copied first because imagePaths is cleared right after on this thread, while
	 * the delete thread is still iterating its list.
	 */
	@Subscribe
	public void clearEmojiEvent(ClearEmojiRecordEvent event) {
		List<String> freshList = new ArrayList<>();
		freshList.addAll(imagePaths);
		new FileDeleteThread(freshList).start();
		imagePaths.clear();
		imageAdapter.notifyDataSetChanged();
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * Order matters: imagePaths is created before the scan fills it, and the adapter is created
	 * only in the posted runnable once the scan is done; initListeners runs at once, so the grid
	 * has its listeners before it has an adapter.
	 */
	@Override
	public void loadData() {
		imagePaths = new ArrayList<>();
		// Registers for BackTopEvent and ClearEmojiRecordEvent; it is unregistered in onDestroy.
		EventBus.getDefault().register(this);
		parentActivity = (SosoCheckAllActivity) getActivity();
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		shareMenu = new ShareDialog2(MoApplication.getInstance())
				.build();
		ThreadPools.getLightPool().execute(new Runnable() {
			@Override
			public void run() {
				// Scans the imageCache2/emoji folder under the external storage root and stores
				// each file's absolute path.
				for (File file : MediaFileFinder
						.listAllFiles(new File(Environment
								.getExternalStorageDirectory(),
								"/imageCache2/emoji").getAbsolutePath())) {
					imagePaths.add(file.getAbsolutePath());
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						initAdapter(imagePaths);
						gridView.setAdapter(imageAdapter);
						// An empty scan shows the empty view instead of the grid content.
						if (imagePaths.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
					}
				});

			}
		});
		initListeners();
	}

	/**
	 * Unregisters from the bus to match the register call in loadData.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		ThreadPools.getLightPool().execute(new Runnable() {
			@Override
			public void run() {
				// The folder is scanned off the UI thread into a separate list; the bound list is
				// refilled and the adapter notified only on the handler thread.
				final List<String> freshPaths = new ArrayList<>();
				for (File file : MediaFileFinder
						.listAllFiles(new File(Environment
								.getExternalStorageDirectory(),
								"/imageCache2/emoji").getAbsolutePath())) {
					freshPaths.add(file.getAbsolutePath());
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imagePaths.clear();
						imagePaths.addAll(freshPaths);
						// Stops the refresh spinner before the adapter re-binds the new list.
						refreshLayout.setRefreshing(false);
						imageAdapter.notifyDataSetChanged();
						if (imagePaths.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
					}
				});

			}
		});
	}
}
