package com.veltaria.mo.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.utils.DateUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 伪装来电界面：显示来电人姓名、号码和身份（extra camouflag_name / camouflag_phone / camouflag_people），
 * 按系统铃声模式响铃或振动。接听后显示通话计时，拒接或挂断即关闭。
 */
public class CamouflagDetailActicity extends Activity implements View.OnClickListener {
    private TextView stateText;
    private View answerButton;
    private MediaPlayer ringPlayer;
    private Vibrator vibrator;
    private long talkSeconds;
    private final Handler handler = new Handler();

    // 接听后每秒刷新一次通话时长
    private final Runnable talkTimer = new Runnable() {
        @Override
        public void run() {
            talkSeconds++;
            stateText.setText(DateUtils.formatMillisDuration(talkSeconds * 1000));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 来电界面的布局，华为机型换成华为样式
     */
    protected int getLayoutId() {
        return R.layout.activity_camouflag_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 锁屏时也像真来电一样亮屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutId());

        TextView nameText = (TextView) findViewById(R.id.tv_camouflag_name);
        TextView phoneText = (TextView) findViewById(R.id.tv_camouflag_phone);
        TextView peopleText = (TextView) findViewById(R.id.tv_camouflag_people);
        stateText = (TextView) findViewById(R.id.tv_camouflag_state);
        answerButton = findViewById(R.id.tv_camouflag_answer);
        View refuseButton = findViewById(R.id.tv_camouflag_refuse);

        String name = getIntent().getStringExtra("camouflag_name");
        String phone = getIntent().getStringExtra("camouflag_phone");
        String people = getIntent().getStringExtra("camouflag_people");
        // 没有姓名时用号码当标题，两者都没有时显示"未知来电"
        if (TextUtils.isEmpty(name)) {
            name = TextUtils.isEmpty(phone) ? "未知来电" : phone;
        }
        nameText.setText(name);
        phoneText.setText(phone);
        // 身份选"无"时不显示
        if (TextUtils.isEmpty(people) || "无".equals(people)) {
            peopleText.setVisibility(View.GONE);
        } else {
            peopleText.setText(people);
        }
        stateText.setText("来电");

        answerButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        startRing();
    }

    /**
     * 响铃模式放系统来电铃声（循环），响铃时振动打开或处于振动模式则振动，静音模式不响也不振
     */
    private void startRing() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            try {
                ringPlayer = new MediaPlayer();
                ringPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                ringPlayer.setLooping(true);
                ringPlayer.prepare();
                ringPlayer.start();
            } catch (Exception e) {
                // 没有可用铃声时不响铃
                e.printStackTrace();
                ringPlayer.release();
                ringPlayer = null;
            }
        }
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE
                || (ringerMode == AudioManager.RINGER_MODE_NORMAL
                && Settings.System.getInt(getContentResolver(), "vibrate_when_ringing", 0) == 1)) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{800, 1000}, 0);
        }
    }

    private void stopRing() {
        if (ringPlayer != null) {
            try {
                ringPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            ringPlayer.release();
            ringPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_camouflag_answer: //接听
                stopRing();
                answerButton.setVisibility(View.GONE);
                talkSeconds = 0;
                stateText.setText(DateUtils.formatMillisDuration(0));
                handler.postDelayed(talkTimer, 1000);
                break;
            case R.id.tv_camouflag_refuse: //拒接/挂断
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        stopRing();
        handler.removeCallbacks(talkTimer);
        super.onDestroy();
    }
}
