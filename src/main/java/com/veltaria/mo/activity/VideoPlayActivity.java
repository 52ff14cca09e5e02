/*
 * Plays either a single video opened by URI from the intent data or one entry of a serialized
 * VideoItem list, with top and bottom control bars, a clock, a battery icon, volume and progress
 * bars, and touch gestures. One Handler runs three jobs keyed by message code: 0 refreshes the
 * clock, 1 slides the bars away, and 2 refreshes playback progress. MediaPlayer callbacks from the
 * VideoView feed duration, buffering and play state into the views. Vertical swipes change the
 * system music volume on the left half of the screen and the cover view's alpha on the right half.
 * onDestroy unregisters the battery receiver and clears every pending handler message.
 */
package com.veltaria.mo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseVideoActivity;
import com.veltaria.mo.dto.bean.VideoItem;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.view.VideoView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class VideoPlayActivity extends BaseVideoActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

	private VideoView videoView;
	private ImageView playStateButton;
	private TextView titleText;
	private ImageView batteryIcon;
	private TextView timeText;
	private SeekBar volumeSeekBar;
	private ImageView muteButton;
	private View coverView;
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;
	private TextView progressText;
	private SeekBar progressSeekBar;
	private TextView durationText;
	private ImageView previousButton;
	private ImageView nextButton;
	private ImageView screenButton;
	private LinearLayout loadingLayout;
	private ProgressBar bufferProgress;

	// 当前播放位置
	private int position;
	// 播放列表
	private ArrayList<VideoItem> videoItems;

	private BatteryReceiver batteryReceiver;

	// 系统音量管理
	private AudioManager audioManager;
	// 最大音量
	private int maxVolume;
	// 静音功能缓存音量
	private int savedVolume;

	private int topHeight;
	private int bottomHeight;
	// 当前视频总时长
	private int duration;

	private int screenWidth;
	private int screenHeight;

	// 放大前视频宽度
	private int savedWidth;
	// 放大前视频高度
	private int savedHeight;

	// 手指按下时y值
	private float touchStartY;
	/**
	 * Volume and cover alpha captured at ACTION_DOWN; each move event applies the whole swipe
	 * distance to these start values, so changes do not pile up across move events.
	 */
	private int startVolume;
	private float startAlpha;

	private GestureDetector gestureDetector;

	private VideoItem currentItem;

	/**
	 * 顶部底部控制视图是否已隐藏
	 */
	private boolean controlsHidden = false;

	/**
	 * 是否被放大
	 */
	private boolean isZoomed = false;

	/**
	 * Codes 0 and 2 reschedule themselves from the methods they call, so each keeps running until
	 * it is removed. Code 1 fires once per showControls call or seek-bar release.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 更新时间
				updateTime();
				break;
			case 1:
				// 隐藏视图
				hideControls();
				break;
			case 2:
				// 跟新进度
				startProgressUpdates();
				break;
			}
		}

	};

	/**
	 * 更新时间
	 */
	private void updateTime() {
		// Called once from setupPlayer and then every 500 ms through message 0, forming a loop
		// that only the handler clear in onDestroy stops.
		timeText.setText(DateUtils.getCurrentTime());
		// 半秒后再次更新时间
		handler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	protected void onDestroy() {
		// The handler must be cleared because the clock and progress jobs requeue themselves;
		// otherwise they would keep updating views after the activity is destroyed.
		super.onDestroy();
		// 注销广播接收者
		unregisterReceiver(batteryReceiver);
		// 移除所有消息和回调
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 设置蒙层透明度
	 * 
	 * @param alpha
	 */
	private void setCoverAlpha(float alpha) {
		// Values outside 0..1 are ignored rather than clamped, so a swipe that overshoots leaves
		// the cover at its last in-range alpha.
		if (alpha < 0 || alpha > 1) {
			return;
		}
		ViewCompat.setAlpha(coverView, alpha);
	}

	/**
	 * 更新滑块位置并设置音量
	 * 
	 * @param volume
	 */
	private void setVolume(int volume) {
		// Keeps the volume bar and the system music stream in step; the flags argument 0 changes
		// the level without showing the system volume panel.
		volumeSeekBar.setProgress(volume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * 更新进度条和文本
	 * 
	 * @param position
	 */
	private void updateProgress(int position) {
		// position is in milliseconds, the same unit as progressSeekBar, whose max is set to the
		// duration in onPrepared.
		progressText.setText(DateUtils.formatMillisDuration(position));
		progressSeekBar.setProgress(position);
	}

	/**
	 * 更新电池电量显示图片
	 * 
	 * @param level
	 */
	private void updateBattery(int level) {
		// The level is bucketed down to the nearest drawable: for example 55 fails the <40 test,
		// passes <60 and shows ic_battery_40. Exactly 100 gets ic_battery_100, and any value above
		// 100 leaves the icon unchanged.
		if (level < 10) {
			batteryIcon.setImageResource(R.drawable.ic_battery_0);
		} else if (level < 20) {
			batteryIcon.setImageResource(R.drawable.ic_battery_10);
		} else if (level < 40) {
			batteryIcon.setImageResource(R.drawable.ic_battery_20);
		} else if (level < 60) {
			batteryIcon.setImageResource(R.drawable.ic_battery_40);
		} else if (level < 80) {
			batteryIcon.setImageResource(R.drawable.ic_battery_60);
		} else if (level < 100) {
			batteryIcon.setImageResource(R.drawable.ic_battery_80);
		} else if (level == 100) {
			batteryIcon.setImageResource(R.drawable.ic_battery_100);
		}
	}

	/**
	 * 加载视频
	 * 
	 */
	private void loadCurrentVideo() {
		// Previous is enabled only when the index is above 0 and the list is non-empty; next is
		// enabled only when the index is not the last one. With 3 items and position 2, previous
		// is on and next is off. An index of -1 disables both.
		previousButton.setEnabled(position != -1 && position != 0
				&& videoItems != null && videoItems.size() != 0);
		nextButton.setEnabled(position != -1 && videoItems != null
				&& videoItems.size() != 0 && position != videoItems.size() - 1);
		// Nothing is loaded when no list arrived or the index is -1, the default used when the
		// intent has no position extra.
		if (videoItems != null && videoItems.size() != 0 && position != -1) {
			currentItem = videoItems.get(position);
			videoView.setVideoPath(currentItem.getPath());
			titleText.setText(currentItem.getTitle());
		}
	}

	/**
	 * 初始化音量
	 */
	private void initVolume() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// 得到最大音量
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The bar uses the stream's own scale, so its progress can be passed straight to
		// setStreamVolume.
		volumeSeekBar.setMax(maxVolume);
		// 初始化滑动条
		setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * 全屏
	 */
	private void toggleFullscreen() {
		// The first call saves the view's current pixel size and stretches it to the screen size
		// captured in setupPlayer; the next call restores the saved size. isZoomed flips on every
		// call, so the two branches alternate.
		if (isZoomed) {
			videoView.getLayoutParams().width = savedWidth;
			videoView.getLayoutParams().height = savedHeight;
		} else {
			savedWidth = videoView.getWidth();
			savedHeight = videoView.getHeight();
			videoView.getLayoutParams().width = screenWidth;
			videoView.getLayoutParams().height = screenHeight;
		}
		videoView.requestLayout();
		isZoomed = !isZoomed;
	}

	/**
	 * 播放下一个视频
	 */
	private void nextVideo() {
		// The index is not range-checked here; this depends on loadCurrentVideo having disabled
		// the next button on the last item.
		position++;
		loadCurrentVideo();
	}

	/**
	 * 播放上一个
	 */
	private void previousVideo() {
		// Depends on the previous button being disabled at index 0, as loadCurrentVideo sets it.
		position--;
		loadCurrentVideo();
	}

	/**
	 * 切换静音
	 */
	private void toggleMute() {
		// Muting stores the current level in savedVolume and sets 0. When the level is already 0,
		// the stored value is restored; if nothing was stored yet, that value is 0.
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 当前音量不为0
		if (volume != 0) {
			// 缓存音量
			savedVolume = volume;
			// 音量设为0
			setVolume(0);
		} else {
			// 恢复静音前音量
			setVolume(savedVolume);
		}
	}

	/**
	 * 切换播放暂停
	 */
	private void togglePlayPause() {
		// Shared by the play button and by a long press. updatePlayButton then makes the icon and
		// the progress job follow the new state.
		if (videoView.isPlaying()) {
			videoView.pause();
		} else {
			videoView.start();
		}
		updatePlayButton();
	}

	/**
	 * 根据播放状态改变图标
	 */
	private void updatePlayButton() {
		// While playing, this schedules a progress tick in 500 ms. Otherwise it cancels pending
		// ticks, so the bar stops on pause or completion.
		if (videoView.isPlaying()) {
			playStateButton.setImageResource(R.drawable.video_play_selector);
			handler.sendEmptyMessageDelayed(2, 500);
		} else {
			playStateButton.setImageResource(R.drawable.video_pause_selector);
			handler.removeMessages(2);
		}
	}

	/**
	 * 每隔半秒更新进度条
	 */
	private void startProgressUpdates() {
		// Reads the current playback position and requeues message 2, which leads back here,
		// giving one update every half second.
		updateProgress(videoView.getCurrentPosition());
		handler.sendEmptyMessageDelayed(2, 500);
	}

	/**
	 * 切换视图显示
	 */
	private void toggleControls() {
		if (controlsHidden) {
			showControls();
		} else {
			hideControls();
		}
	}

	/**
	 * 隐藏视图，动画
	 */
	private void hideControls() {
		// Moves each bar off screen by its own measured height, the top one up and the bottom one
		// down. The heights come from onWindowFocusChanged; until then they are 0, and the bars do
		// not move.
		ViewCompat.animate(topLayout).translationY(-topHeight);
		ViewCompat.animate(bottomLayout).translationY(bottomHeight);
		controlsHidden = true;
	}

	/**
	 * 显示视图，动画
	 */
	private void showControls() {
		// Cancels any earlier hide, so the five-second countdown restarts from this call.
		handler.removeMessages(1);
		ViewCompat.animate(topLayout).translationY(0);
		ViewCompat.animate(bottomLayout).translationY(0);
		controlsHidden = false;
		// 五秒后隐藏
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	protected void setupPlayer() {
		// A URI in the intent data is played directly, with its path as the title. The loading
		// layout stays visible until onPrepared hides it, and the list fields stay unset.
		Uri data = getIntent().getData();
		if (data != null) {
			videoView.setVideoURI(data);
			titleText.setText(data.getPath());
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			// 获取当前视频
			videoItems = (ArrayList<VideoItem>) getIntent()
					.getSerializableExtra("videoItems");
			position = getIntent().getIntExtra("position", -1);
			loadCurrentVideo();
		}

		// Registering for the sticky battery broadcast delivers the current state right away;
		// later changes also reach BatteryReceiver until onDestroy unregisters it.
		batteryReceiver = new BatteryReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, intentFilter);

		// The screen size is read only once, here; toggleFullscreen and the swipe math in
		// onTouchEvent both use these values.
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		screenWidth = outSize.x;
		screenHeight = outSize.y;

		// Starts the clock loop. initVolume must run before any touch or mute, because
		// onTouchEvent and toggleMute use audioManager and maxVolume.
		updateTime();
		initVolume();
		// 初始化蒙层并隐藏
		coverView.setAlpha(0);
	}

	@Override
	protected void onControlClick(View v) {
		switch (v.getId()) {
		case R.id.video_player_mute:
			toggleMute();
			break;
		case R.id.video_player_pre:
			previousVideo();
			break;
		case R.id.video_player_next:
			nextVideo();
			break;
		case R.id.video_player_screen:
			// The screen button flips the requested orientation; this is separate from the
			// double-tap zoom in toggleFullscreen.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.video_player_playState:
			togglePlayPause();
			break;
		}
	}

	@Override
	protected void bindListeners() {
		// The detector is not attached to a view; onTouchEvent forwards every event to it.
		gestureDetector = new GestureDetector(this, new GestureListener());
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnInfoListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnBufferingUpdateListener(this);
		playStateButton.setOnClickListener(this);
		volumeSeekBar.setOnSeekBarChangeListener(this);
		progressSeekBar.setOnSeekBarChangeListener(this);
		muteButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		screenButton.setOnClickListener(this);
	}

	@Override
	protected void findViews() {
		videoView = (VideoView) findViewById(R.id.videoView);
		playStateButton = (ImageView) findViewById(R.id.video_player_playState);
		titleText = (TextView) findViewById(R.id.video_polayer_title);
		batteryIcon = (ImageView) findViewById(R.id.video_player_battery);
		timeText = (TextView) findViewById(R.id.video_polayer_time);
		volumeSeekBar = (SeekBar) findViewById(R.id.video_player_volume_sk);
		muteButton = (ImageView) findViewById(R.id.video_player_mute);
		coverView = findViewById(R.id.vodeo_player_cover);
		topLayout = (LinearLayout) findViewById(R.id.video_player_top);
		bottomLayout = (LinearLayout) findViewById(R.id.video_player_bottom);
		progressText = (TextView) findViewById(R.id.video_player_progress);
		progressSeekBar = (SeekBar) findViewById(R.id.video_player_progress_sk);
		durationText = (TextView) findViewById(R.id.video_player_duration);
		previousButton = (ImageView) findViewById(R.id.video_player_pre);
		nextButton = (ImageView) findViewById(R.id.video_player_next);
		screenButton = (ImageView) findViewById(R.id.video_player_screen);
		loadingLayout = (LinearLayout) findViewById(R.id.video_player_loading);
		bufferProgress = (ProgressBar) findViewById(R.id.video_player_bufferUpdate);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_player;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent refers to the whole file, so it is scaled to milliseconds: 40 percent of a
		// 120000 ms video marks 48000 as buffered. duration is 0 until onPrepared, so this gives 0
		// before then.
		int bufferedPosition = (int) (percent / 100.0f * duration);
		progressSeekBar.setSecondaryProgress(bufferedPosition);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 播放结束恢复图标
		updatePlayButton();
		// Playback has stopped at this point, so updatePlayButton cancels the progress ticks, and
		// the bar is pinned to the full duration.
		updateProgress(duration);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("视频播放出错");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				finish();
			}
		});
		builder.show();
		// Returning true tells MediaPlayer the error was handled, so it does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Only buffering start and end are handled. This spinner is separate from loadingLayout,
		// which covers only the initial load of a URI.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			bufferProgress.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			bufferProgress.setVisibility(View.GONE);
			break;
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts as soon as the video is prepared. The duration is read before the bar
		// max is set and before progress ticks begin, because progress and buffering positions are
		// measured against it.
		loadingLayout.setVisibility(View.GONE);
		videoView.start();
		updatePlayButton();
		// 获得视频总时长
		duration = videoView.getDuration();
		durationText.setText(DateUtils.formatMillisDuration(duration));
		progressSeekBar.setMax(duration);
		// 更新进度条并每隔半秒更新
		startProgressUpdates();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
		// Only user drags are acted on. updateProgress and setVolume also move these bars in code,
		// and without this check every tick would seek and every volume change would re-apply
		// itself.
		if (fromUser) {
			if (seekBar.getId() == R.id.video_player_volume_sk) {
				setVolume(progress);
			} else if (seekBar.getId() == R.id.video_player_progress_sk) {
				videoView.seekTo(progress);
				updateProgress(progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Cancels the pending auto-hide while a bar is being dragged; onStopTrackingTouch queues a
		// new one five seconds out.
		handler.removeMessages(1);
	}

	@Override
	@Instrumented
	public void onStopTrackingTouch(SeekBar seekBar) {
		VdsAgent.onStopTrackingTouch(this, seekBar);
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 加载布局完成后再计算高度
		topHeight = topLayout.getHeight();
		bottomHeight = bottomLayout.getHeight();
		// 默认隐藏底部和顶部
		hideControls();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, for taps, double taps and long presses; the switch
		// below then handles vertical swipes.
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getY();
			// 当前音量
			startVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// 当前蒙层透明度
			startAlpha = coverView.getAlpha();
			break;
		case MotionEvent.ACTION_MOVE:
			// Upward movement gives a positive offset. On the left half, the swipe's fraction of
			// the screen height scales maxVolume and is added to the start volume: a 480 px rise
			// on a 1920 px screen with max 15 adds (int)3.75 = 3. On the right half, the same
			// fraction is subtracted from the start alpha, so swiping up lightens the cover and
			// swiping down darkens it.
			float offsetY = touchStartY - event.getY();
			// 在原来基础上叠加
			float percent = offsetY / screenHeight;
			if (event.getX() < screenWidth / 2) {
				int newVolume = (int) (percent * maxVolume) + startVolume;
				setVolume(newVolume);
			} else {
				setCoverAlpha(startAlpha - percent);
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			toggleFullscreen();
			return super.onDoubleTap(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			togglePlayPause();
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap is confirmed only once a double tap has been ruled out, so zooming does not
			// also toggle the bars.
			toggleControls();
			return super.onSingleTapConfirmed(e);
		}

	}

	/**
	 * 内部电量接收者
	 */
	class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The level extra is passed to updateBattery unchanged; if the extra is missing, it
			// defaults to 0 and the empty icon is shown.
			int level = intent.getIntExtra("level", 0);
			updateBattery(level);
		}

	}

}
