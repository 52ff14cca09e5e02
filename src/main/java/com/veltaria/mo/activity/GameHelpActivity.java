/*
 * Shows a grid of game launchers built from the application's game list merged with package names
 * stored through FeatureKeyProvider. A trailing add tile opens AddGameActivity. On resume the
 * activity posts GetAppInfoEvent, and two things rebuild the list through loadGameList: the
 * GameListLoadedEvent reply, and a return from AddGameActivity with request code 1. A long press
 * enters edit mode, which shows delete buttons and hides the add tile. The adapter reads gameList
 * and editMode directly, so callers change them first and then call notifyDataSetChanged.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.dto.bean.AppInfoBean;
import com.veltaria.mo.event.GetAppInfoEvent;
import com.veltaria.mo.event.GameListLoadedEvent;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameHelpActivity extends BaseActivity  {
	private GridView gridView;
	private PackageManager packageManager;


	/**
	 * Created in initListeners and refilled only by loadGameList. Adapter positions index it
	 * directly, and outside edit mode position gameList.size() is the add tile.
	 */
	private List<String> gameList;       // 展示的游戏包名列表

	private GameAdapter adapter;
	/**
	 * Read by the adapter in getCount and getView. Every place that changes it then calls
	 * notifyDataSetChanged so the grid gains or drops the add tile and the delete buttons.
	 */
	boolean editMode = false;

	String[] categoryNames = new String[]{"杀", "捕鱼", "战", "斗", "死", "棋", "牌", "单机", "三国", "赛车", "麻将", "德州", "作战", "消消乐", "赢", "斗地主", "欢乐", "绝地", "争霸", "魔法", "游戏", "疯狂", "找茬", "2048", "大战", "荒岛", "摩托", "冒险", "富翁", "江湖", "找茬"};

	@Override
	protected void initData() {
		setTitle2("游戏助手");
		// Registration here is paired with unregister in onDestroy. Without it,
		// GameListLoadedEvent is never received.
		EventBus.getDefault().register(this);
		addContentView(R.layout.activity_game_help);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The inherited settingButton ends edit mode here. It is made visible when edit mode
		// starts and hidden again when it ends.
		settingButton.setText("完成");
	}

	@Override
	protected void initListeners() {
		// Must run before loadGameList, which clears this list, and before the adapter reads it.
		gameList = new ArrayList<>();
		packageManager = getPackageManager();
		loadGameList();
	}

	@Override
	protected void afterInit() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Clicks do nothing in edit mode. For example, with 3 games getCount is 4, so
				// position 3 opens AddGameActivity and positions 0 to 2 launch their package. With
				// no games the single cell always opens AddGameActivity.
				if (!editMode) {
					if (gameList != null && gameList.size() > 0) {
						if (position == parent.getAdapter().getCount() - 1) {
							Intent intent = new Intent(GameHelpActivity.this, AddGameActivity.class);
							// Request code 1 matches the check in onActivityResult, which reloads
							// the list on return.
							startActivityForResult(intent, 1);
						} else {
							String packageName = (String) parent.getAdapter().getItem(position);
							ResolveInfo launchInfo = CommonUtils.getLaunchInfo(packageName, MoApplication.getInstance());
							ShortCutUtils.launchApp(GameHelpActivity.this, launchInfo, 0);
						}
					} else {
						Intent intent = new Intent(GameHelpActivity.this, AddGameActivity.class);
						startActivityForResult(intent, 1);
					}
				}
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			                               long id) {

				// A long press on any cell, including the add tile, enters edit mode while there are
				// games to delete. The grid is redrawn so that getCount drops the add tile.
				if (gameList.size() > 0) {
					editMode = true;
					settingButton.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				return true;
			}
		});

		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				if (editMode) {
					editMode = false;
					settingButton.setVisibility(View.GONE);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FeatureKeyProvider.getPackageNames();
			FeatureKeyProvider.getTagNames();
		}
	};

	/**
	 * When the application's mInfoBeanList is empty, the list stays cleared and no adapter is
	 * attached or notified.
	 */
	private void loadGameList() {
		gameList.clear();

		if (MoApplication.getInstance().mInfoBeanList.size() != 0) {
			// 先加入应用中的游戏列表，再加入数据库中保存的包名，重复的跳过
			for (int i = 0; i < MoApplication.getInstance().mGameList.size(); i++) {
				gameList.add(MoApplication.getInstance().mGameList.get(i));
			}
			List<String> list = FeatureKeyProvider.getPackageNames();
			for (int i = 0; i < list.size(); i++) {
				String packageName = list.get(i);
				// App games keep their order first, and stored names are appended only if absent.
				// For example, app [a, b] with stored [b, c] gives [a, b, c].
				if (!gameList.contains(packageName)) {
					gameList.add(packageName);
				}
			}

			// Each load replaces any earlier adapter with a new one bound to the same gameList.
			adapter = new GameAdapter();
			gridView.setAdapter(adapter);
		}
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread because loadGameList touches the grid and its adapter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGameListLoadedEvent(GameListLoadedEvent event) {
		LogUtils.log("wxy", "收到消息");
		loadGameList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on every resume so that subscribers can refresh the game list. The answering
		// GameListLoadedEvent then triggers loadGameList.
		EventBus.getDefault().post(new GetAppInfoEvent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked, so any return from AddGameActivity reloads the list.
		if (requestCode == 1) {
			loadGameList();
		}
	}

	@Override
	public void onBackPressed() {
		if (editMode) {
			editMode = false;
			settingButton.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	class GameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (gameList != null) {
				if (gameList.size() > 0) {
					if (!editMode) {
						return gameList.size() + 1;
					} else {
						return gameList.size();
					}
				} else {
					return 1;
				}
			} else {
				return 1;
			}
		}

		@Override
		public Object getItem(int i) {
			// The click handler calls this only for positions before the add tile, so the index
			// stays within gameList.
			return gameList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			GameAdapter.ViewHolder holder;

			// Views are inflated once and their children cached in a ViewHolder on the tag, so
			// recycled cells skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_smallapp_grid, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.label = (TextView) convertView.findViewById(R.id.shortcut_tx);
				convertView.setTag(holder);
			} else {
				holder = (GameAdapter.ViewHolder) convertView.getTag();
			}

			if (editMode) {
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.INVISIBLE);
			}
			if (gameList != null && gameList.size() > 0) {
				if (!editMode) {
					// This position is one past the last game, which is the add tile counted by
					// getCount.
					if (position == gameList.size()) {
						holder.icon.setImageResource(R.drawable.add_black_app);
						holder.label.setText("添加游戏");
					} else {
						try {
							String packageName = gameList.get(position);
							ResolveInfo resolveInfo = CommonUtils.getLaunchInfo(packageName, MoApplication.getInstance());
							if (resolveInfo != null) {
								AppInfoBean info = new AppInfoBean();
								info.name = resolveInfo.loadLabel(packageManager).toString();
								info.icon = resolveInfo.loadIcon(packageManager);
								info.packageName = packageName;

								holder.icon.setImageDrawable(info.icon);
								holder.label.setText(info.name);
							} else {
								// 应用已不可启动，从列表和数据库中移除
								gameList.remove(position);
								// The package is removed from the stored names too, so the next
								// loadGameList does not bring it back from storage. The notify
								// inside getView redraws the grid with later games shifted up by
								// one.
								FeatureKeyProvider.deletePackageName(packageName);
								notifyDataSetChanged();
							}
						} catch (Exception e) {

						}
					}
				} else {
					// A game that is no longer launchable keeps its delete button here; leaving edit
					// mode drops it as above.
					String packageName = gameList.get(position);
					ResolveInfo resolveInfo = CommonUtils.getLaunchInfo(packageName, MoApplication.getInstance());
					if (resolveInfo != null) {
						AppInfoBean info = new AppInfoBean();
						info.name = resolveInfo.loadLabel(packageManager).toString();
						info.icon = resolveInfo.loadIcon(packageManager);
						info.packageName = packageName;

						holder.icon.setImageDrawable(info.icon);
						holder.label.setText(info.name);
					}
				}
			} else {
				// With no games the only cell reads 添加应用, while the trailing tile shown beside
				// games reads 添加游戏.
				holder.icon.setImageResource(R.drawable.add_black_app);
				holder.label.setText("添加应用");
			}

			// The listener keeps the position from bind time. It removes that entry, deletes the
			// name from the stored package names and records it through addTagName. Deleting the
			// last game ends edit mode, so the refreshed grid shows only the add tile.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					String packageName = gameList.get(position);
					gameList.remove(position);
					FeatureKeyProvider.deletePackageName(packageName);
					FeatureKeyProvider.addTagName(packageName);

					if (gameList.size() == 0) {
						editMode = false;
						settingButton.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			ImageView deleteButton;
			TextView label;
		}
	}
}
