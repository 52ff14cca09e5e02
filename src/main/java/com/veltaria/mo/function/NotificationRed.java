package com.veltaria.mo.function;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.event.SizeHolder;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Notification listener that alerts on WeChat and QQ red packets with vibration, sound, a screen
 * wake and a temporary overlay.
 */
@SuppressLint("OverrideAbstract")
public class NotificationRed extends NotificationListenerService implements View.OnClickListener {


    private String notifTitle;

    private CharSequence notifText;

    private PendingIntent contentIntent;

    private String redPackageType;

    /**
     * 是否开启了
     */
    public static boolean isRunning = false;

    public static boolean isBound = false;

    /**
     * 震动
     */
    private Vibrator vibrator;

    /**
     * 音效池
     */
    private SoundPool soundPool;

    /**
     * 声音ID
     */
    private HashMap<Integer, Integer> soundIds;

    /**
     * 电源锁
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 通知栏里的红包控件里面的控件
     */
    private TextView nameText;

    private TextView contentText;

    private View closeButton;

    private View openButton;

    /**
     * 悬浮窗管理器
     */
    private WindowManager windowManager;

    /**
     * 拆红包的view是否被移除
     */
    private boolean viewRemoved;

    /**
     * what 1 releases the wake lock, what 2 removes the overlay unless it is already gone, and
     * what 3 clears the shutdown flag in memory and in prefs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        wakeLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    // viewRemoved stops the timed removal from removing a view that a click
                    // already removed.
                    if (!viewRemoved) {
                        viewRemoved = true;
                        if (redPackageView != null) {
                            windowManager.removeView(redPackageView);
                            redPackageView = null;
                        }
                    }
                    break;

                case 3:
                    systemShutdown = false;
                    SpUtils.putPref(MoApplication.getInstance(), "system_shutdown", false);
                    handler.removeMessages(3);
                    break;
            }
        }
    };

    /**
     * 通知栏的红包的部分
     */
    private View redPackageView;

    /**
     * 拆红包的界面
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * 显示悬浮窗口
     */
    private void showRedPackageWindow(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        if (windowManager == null) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        // A system-level overlay drawn 114 px below the top edge; FLAG_NOT_FOCUSABLE leaves key
        // input with the app underneath.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 114;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.windowAnimations = R.style.top_anim_style;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The view and its child references are inflated once and reused until a removal sets
        // redPackageView back to null.
        if (redPackageView == null) {
            redPackageView = LayoutInflater.from(this).inflate(R.layout.dialog_red_package,
                    null);
            nameText = (TextView) redPackageView
                    .findViewById(R.id.name);
            contentText = (TextView) redPackageView
                    .findViewById(R.id.content);
            closeButton = redPackageView
                    .findViewById(R.id.image_x);
            openButton = redPackageView
                    .findViewById(R.id.image_red_package);
            closeButton.setOnClickListener(this);
            openButton.setOnClickListener(this);
        }
        String name = notifTitle;
        try {
            // A QQ title such as "Group(3条新消息)" splits on "(" into ["Group", "3条新消息)"]; joining
            // all but the last piece gives "Group".
            if ("QQ红包".equals(redPackageType) && notifTitle.contains("新消息)")) {
                name = "";
                String[] group = notifTitle.split("\\(");
                for (int j = 0; j < group.length - 1; j++) {
                    name += group[j];
                }
            }
            // This is the text before the "[type]" marker; when it is empty, the chat is
            // one-to-one and the text after the marker is the greeting.
            String splitStr = notifText.toString().split("\\[" + redPackageType + "\\]")[0];
            if (TextUtils.isEmpty(splitStr)) //个人微信、QQ 2人聊天
            {
                contentText.setText(notifText.toString().split("\\[" + redPackageType + "\\]")[1]);
                nameText.setText(name + "发红包了!");
            } else if (splitStr.contains("]")) //微信群聊
            {
                // Group-chat text has a "]" before the marker; the sender is taken from the part
                // after that "]" and before ":".
                String[] group = splitStr.split("\\]")[1].split("\\:");
                if (group[0].equals(notifTitle))
                {
                    contentText.setText(notifText.toString().split("\\[" + redPackageType + "\\]")[1]);
                    nameText.setText(group[0] + "发红包了!");
                } else {
                    contentText.setText(notifTitle);
                    nameText.setText(group[0] + "发红包了!");
                }
            } else //QQ群聊
            {
                contentText.setText(notifTitle);
                nameText.setText(splitStr.split("\\:")[0] + "发红包了!");
            }
        } catch (Exception e) {
            contentText.setText(notifText);
            nameText.setText(name);
        }
        // Reset before adding so the removal message sent 10 s later removes this view.
        viewRemoved = false;
        windowManager.addView(redPackageView, layoutParams);
        // Each display schedules its own removal after 10 s; older pending removals are
        // cancelled.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 10000);
    }

    public void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "TAG");
        }
        // The release is scheduled 1 s ahead, so the screen is woken briefly rather than held on.
        handler.sendEmptyMessageDelayed(1, 1000);
        wakeLock.acquire();
    }

    /**
     * 用于利用震动反馈消息信息
     */
    public void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // The pattern waits 0 ms, vibrates 800 ms, pauses 200 ms, then vibrates 800 ms.
        long[] pattern = {0, 800, 200, 800};
        // -1 = 不重复
        vibrator.vibrate(pattern, -1);
    }

    private String romName;

    private boolean systemShutdown;

    @Override
    public IBinder onBind(Intent intent) {
        try {
            isBound = true;
            LogUtils.debug("NotificationRed", "mListenerBind:" + isBound);
        } catch (Exception e) {
        }
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            isRunning = true;
            LogUtils.debug("NotificationRed", "mListenerCreate:" + isRunning);
            // At most two sounds play at once on the ring stream; the alert sound is stored under
            // key 1.
            soundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
            soundIds = new HashMap<Integer, Integer>();
            soundIds
                    .put(1, soundPool.load(this, R.raw.red_package, 1));

            romName = MoApplication.getInstance().getRom().toUpperCase();
            // A persisted shutdown flag suppresses alerts after a restart until message 3 clears
            // it.
            systemShutdown = (boolean) SpUtils.getPref(this, "system_shutdown", false);

        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
        while (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (redPackageView != null && windowManager != null) {
            windowManager.removeView(redPackageView);
            redPackageView = null;
        }
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtils.debug("hlb", "notificationTitle:+接收到通知消息");
        try {
            // If the preference is on, the floating window service is restarted whenever it is
            // found not running.
            if ((Boolean) SpUtils.getPref(this, "notification_auto_open", true)) {
                if (!ShortCutUtils.isServiceRunning(getApplicationContext(),
                        "com.veltaria.mo.service.FloatWindowService")) {
                    LogUtils.debug("NotificationRed", "open:重启服务");
                    startService(new Intent(this, FloatWindowService.class));
                }
            }
            boolean masterOpen = (boolean) SpUtils.getPref(this, "master_toggle", false);
            boolean wechatRedBagOpen = (boolean) SpUtils.getPref(this, "wechat_toggle", false);
            LogUtils.debug("hlb", "微信红包开关:" + wechatRedBagOpen);
            int mode = (int) SpUtils.getPref(this, "red_remind", 1);
            boolean qqRedBag = (boolean) SpUtils.getPref(this, "qq_toggle", false);

            Bundle extras = sbn.getNotification().extras;
            // Title, text and tap intent are captured for any red-packet notification, even while
            // alerts are suppressed.
            if (extras.getString(Notification.EXTRA_TEXT) != null &&
                    (extras.getString(Notification.EXTRA_TEXT).contains("[微信红包]") ||
                            extras.getString(Notification.EXTRA_TEXT).contains("[QQ红包]"))) {
                notifTitle = extras.getString(Notification.EXTRA_TITLE);
                notifText = extras.getCharSequence(Notification.EXTRA_TEXT);
                CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
                contentIntent = sbn.getNotification().contentIntent;
            }
            if (systemShutdown) {
                // While shut down, a notification gives no alert and only schedules the flag to be
                // cleared 5 s later.
                handler.sendEmptyMessageDelayed(3, 5000);
            } else {
                if (extras.getString(Notification.EXTRA_TEXT) != null &&
                        (extras.getString(Notification.EXTRA_TEXT).contains("[微信红包]") ||
                                extras.getString(Notification.EXTRA_TEXT).contains("[QQ红包]"))) {
                    if (extras.getString(Notification.EXTRA_TEXT).contains("[微信红包]")) {
                        redPackageType = "微信红包";
                    } else if (extras.getString(Notification.EXTRA_TEXT).contains("[QQ红包]")) {
                        redPackageType = "QQ红包";
                    }
                    // A WeChat alert needs master_toggle on and qq_toggle off.
                    if (masterOpen && !qqRedBag && "微信红包".equals(redPackageType)) {
                        TCAgent.onEvent(MoApplication.getInstance(), "红包提醒", "红包提醒次数");
                        // 震动
                        vibrate();
                        // 锁屏唤醒
                        acquireWakeLock();
                        // The persisted count increases by one per alert, and the new total is
                        // posted to subscribers.
                        int number = (int) SpUtils.getPref(MoApplication.getInstance(), "red_number", 0);
                        SpUtils.putPref(MoApplication.getInstance(), "red_number", number + 1);
                        EventBus.getDefault().post(new SizeHolder(number + 1));
                        // 播放音效
                        if (mode == 1) {
                            soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
                        }
                        // If an overlay is already showing, it is removed and the new one is shown
                        // 100 ms later.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 显示拆开红包悬浮框
                                if (redPackageView != null && windowManager != null) {
                                    windowManager.removeView(redPackageView);
                                    redPackageView = null;
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRedPackageWindow(MoApplication.getInstance());
                                        }
                                    }, 100);
                                } else {
                                    showRedPackageWindow(MoApplication.getInstance());
                                }
                            }
                        });
                    }
                    // A QQ alert needs master_toggle on and wechat_toggle off.
                    if (masterOpen && !wechatRedBagOpen && "QQ红包".equals(redPackageType)) {
                        TCAgent.onEvent(MoApplication.getInstance(), "红包提醒", "红包提醒次数");
                        // 震动
                        vibrate();
                        // 锁屏唤醒
                        acquireWakeLock();
                        int number = (int) SpUtils.getPref(MoApplication.getInstance(), "red_number", 0);
                        SpUtils.putPref(MoApplication.getInstance(), "red_number", number + 1);
                        EventBus.getDefault().post(new SizeHolder(number + 1));
                        // 播放音效
                        if (mode == 1) {
                            soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 显示拆开红包悬浮框
                                if (redPackageView != null && windowManager != null) {
                                    windowManager.removeView(redPackageView);
                                    redPackageView = null;
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRedPackageWindow(MoApplication.getInstance());
                                        }
                                    }, 100);
                                } else {
                                    showRedPackageWindow(MoApplication.getInstance());
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.image_red_package:
                try {
                    // Opens the captured notification target, then removes the overlay if it is
                    // still showing.
                    if (contentIntent != null && redPackageView != null) {
                        contentIntent.send();
                        if (!viewRemoved) {
                            viewRemoved = true;
                            if (redPackageView != null) {
                                windowManager.removeView(redPackageView);
                                redPackageView = null;
                            }
                        }
                    }
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.image_x:
                // Closing removes the overlay directly, without checking or setting viewRemoved.
                windowManager.removeView(redPackageView);
                redPackageView = null;
                break;

            default:
                break;
        }
    }

}
