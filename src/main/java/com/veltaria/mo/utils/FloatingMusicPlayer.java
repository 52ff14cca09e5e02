package com.veltaria.mo.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.dto.musicbean.RankingListDetail;
import com.veltaria.mo.dto.musicbean.SongDetailInfo;
import com.veltaria.mo.volley.ApiCallback;
import com.veltaria.mo.volley.MusicApi;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Singleton overlay player: plays a ranking list fetched at construction in a floating window.
 * getInstance keeps the first Context it is given for inflating the view.
 */
public class FloatingMusicPlayer implements View.OnClickListener {
    /*
    浮窗音乐播放器
     */
    private static FloatingMusicPlayer instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    public View floatView;
    private Context context;
    private final Random random;
    private final List<RankingListDetail.SongListBean> songList;
    private int currentIndex;
    private ImageView playButton, nextButton;
    private final AudioManager audioManager;
    private final MediaPlayer mediaPlayer;
    private boolean playing;
    private int pausePosition;
    private int playMode;
    private ImageView coverView, backButton;
    private TextView songTitleView, singerView;
    private String songTitle, singer, coverUrl;
    private Handler handler = new Handler();

    /**
     * Synchronized so two threads cannot build two players; later calls ignore their context
     * argument.
     */
    public static synchronized FloatingMusicPlayer getInstance(Context context) {

        if (instance == null) {
            instance = new FloatingMusicPlayer(context);
        }
        return instance;


    }

    /*
    浮窗播放器监听
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            //播放完毕切换下一首
            System.out.println("测试播放");
            playing = false;
            //轮播
            if (playMode == 0) {
                // There is no wrap-around here; on the last song currentIndex becomes
                // songList.size() and loadSong's songList.get throws.
                currentIndex++;
                loadSong(currentIndex, true);
            }
            //单曲循环
            if (playMode == 2) {
                loadSong(currentIndex, true);
            }
            //随机播放
            if (playMode == 1) {
                // nextInt throws if songList is empty, so a completion before the list has loaded
                // fails.
                currentIndex = random.nextInt(songList.size());
                loadSong(currentIndex, true);

            }
        }
    };

    /*
    开始播放
    autoPlay是否自动播放
     */
    private void startPlayback(String path, final boolean autoPlay) {
        // The no-network toast appears only for plays the user did not trigger automatically;
        // playback is still attempted either way.
        if (!NetworkStatus.isNetworkAvailable(MoApplication.getInstance()) && !autoPlay) {
            Toast.makeText(MoApplication.getInstance(), "没有网络了哟，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        try {
            // A fresh source starts from the beginning, so a stale pause offset must not seek into
            // it.
            pausePosition = 0;
            // setDataSource needs the player in the idle state; loadSong calls reset() just before
            // this for that reason.
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            /*
            当播放任务结束时会回调监听的这个方法
             */
            mediaPlayer.setOnCompletionListener(completionListener);
            // When autoPlay is false the track is only prepared, and the first play tap starts it
            // through resume().
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (autoPlay) {
                        /*
                         *准备就绪，播放音乐，刷新按钮
                         */
                        mp.start();
                        playButton.setImageResource(R.drawable.play_rdi_btn_pause);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            playing = false;
            if (floatView != null) {
                playButton.setImageResource(R.drawable.play_rdi_btn_play);
            }
            Toast.makeText(MoApplication.getInstance(), "歌曲加载失败", Toast.LENGTH_SHORT).show();
        }

    }

    //构造初始化浮窗播放器
    private FloatingMusicPlayer(Context context) {
        this.context = context;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        ((Integer) SpUtils.getPref(MoApplication.getInstance(), "StatusBar_Height", 60)).intValue();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // random must exist before loadSongList, whose callback uses it to choose the first index.
        random = new Random();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = R.style.anim_show_float;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        songList = new ArrayList<>();
        // Asynchronous: songList stays empty until the callback runs, which the click handlers
        // guard against with size checks.
        loadSongList();
        // Default mode is random shuffle.
        playMode = 1;
        audioManager = (AudioManager) MoApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);/*音频管理暂未使用(如来电暂停)*/
        mediaPlayer = new MediaPlayer();

    }

    /*
    加载歌单
     */
    private void loadSongList() {
        MusicApi.getBillboardList("1", new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                RankingListDetail rankingListDetail = new Gson().fromJson(response, RankingListDetail.class);
                List<RankingListDetail.SongListBean> song_list = rankingListDetail.getSong_list();
                songList.clear();
                songList.addAll(song_list);
                // Starts on a random song but only prepares it; an empty response list makes
                // nextInt throw.
                currentIndex = random.nextInt(song_list.size());
                loadSong(currentIndex, false);

                for (RankingListDetail.SongListBean songListBean : song_list) {
                    LogUtils.log("hlb", "测试百度音乐接口:" + songListBean.getTitle());
                }
            }
        });
    }

    /*
    显示浮窗播放器
     */
    public void showFloatView() {

        if (floatView == null) {
            floatView = View.inflate(context, R.layout.activity_music_play, null);
            playButton = (ImageView) floatView.findViewById(R.id.iv_playing_play);
            nextButton = (ImageView) floatView.findViewById(R.id.iv_playing_next);
            coverView = (ImageView) floatView.findViewById(R.id.iv_playing_icon);
            backButton = (ImageView) floatView.findViewById(R.id.iv_playing_back);
            songTitleView = (TextView) floatView.findViewById(R.id.tv_playing_song);
            singerView = (TextView) floatView.findViewById(R.id.tv_playing_singer);
            playButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            // Shows whatever metadata the last loaded song left, which may still be null if no
            // song has loaded yet.
            songTitleView.setText(songTitle);
            singerView.setText(singer);
            Glide.with(MoApplication.getInstance())
                    .load(coverUrl)
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_disk_play_song)
                    .into(coverView);
            // Keeps the button icon in sync when the view is rebuilt while music is already
            // playing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.play_rdi_btn_pause);
            }
        }
        windowManager.addView(floatView, layoutParams);
    }

    /**
     * Fetches play details for songList[index], updates the overlay if it is visible, then resets
     * the player and loads the new file. index must be within 0..size-1.
     */
    public void loadSong(final int index, final boolean autoPlay) {

        MusicApi.requestSongPlay(songList.get(index).getSong_id(), new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                SongDetailInfo songDetailInfo = new Gson().fromJson(response, SongDetailInfo.class);
                songTitle = songDetailInfo.getSonginfo().getTitle();
                singer = songDetailInfo.getSonginfo().getAuthor();
                coverUrl = songDetailInfo.getSonginfo().getPic_premium();
                // Views exist only while the overlay is shown; otherwise the fields are kept for
                // the next showFloatView.
                if (floatView != null) {
                    songTitleView.setText(songTitle);
                    singerView.setText(singer);
                    Glide.with(MoApplication.getInstance())
                            .load(coverUrl)
                            .crossFade()
                            .centerCrop()
                            .placeholder(R.drawable.placeholder_disk_play_song)
                            .into(coverView);

                }
                playing = true;
                // reset() returns the player to idle so a new data source can be set, even
                // mid-playback.
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                LogUtils.log("hlb", "测试播放:" + songDetailInfo.getBitrate().getFile_link());
                startPlayback(songDetailInfo.getBitrate().getFile_link(), autoPlay);
            }
        });


    }
    /*
    隐藏悬浮窗
     */

    public void hideFloatView() {
        // Safe to call repeatedly; setting floatView to null forces a fresh inflate on the next
        // show.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;

        }
    }


    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Stored so resume can return to this point.
            pausePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            // seekTo after start jumps back to the saved position; with 0 it plays from wherever
            // the player is.
            mediaPlayer.start();
            if (pausePosition > 0) {
                mediaPlayer.seekTo(pausePosition);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_playing_play:
                // Ignores taps until the song list has loaded.
                if (songList.size() > 0) {
                    if (mediaPlayer.isPlaying()) {
                        playButton.setImageResource(R.drawable.play_rdi_btn_play);
                        pause();
                    } else {
                        playButton.setImageResource(R.drawable.play_rdi_btn_pause);
                        resume();
                    }
                }

                break;
            case R.id.iv_playing_next:
                //随机
                if (songList.size() > 0) {
                    // nextInt already returns 0..size-1, so the bounds check below always passes.
                    currentIndex = random.nextInt(songList.size());
                    if (currentIndex < songList.size()) {
                        loadSong(currentIndex, true);
                    }
                }
                break;
            case R.id.iv_playing_back:
                hideFloatView();
                break;
        }
    }
}
