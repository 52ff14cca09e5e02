/*
 * Records microphone audio in segments, one per start or resume, and on finish joins them into one
 * AMR file. All state is static: recordState (0 idle, 1 recording, 2 paused), the MediaRecorder,
 * the one-second Timer and the segment list. toggleRecording starts or finishes a recording. The
 * notification buttons reach ButtonBroadcastReceiver, which pauses, resumes or finishes. Each
 * Timer tick sends the elapsed time through timeHandler to the float window and the ongoing
 * notification.
 */
package com.veltaria.mo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.FileManageActivity;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.view.RecordFloatWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 录音工具类
 */
public class RecordUtils {
    /**
     * One id for both the recording and the completed notification, so each notify replaces the
     * previous one.
     */
    private static final int NOTIFICATION_ID = 1101;
    public static int recordState = 0; //0:未录音 1:录音中 2:暂停
    /**
     * Set by toggleRecording. timeHandler and the pause button use it, so it must be set before
     * they run.
     */
    public static Context recordContext;
    public static ButtonBroadcastReceiver buttonReceiver;
    private static long startTime = 0;
    private static long elapsedTime = 0;
    private static MediaRecorder recorder;
    private static Timer timer;
    /**
     * One file per start or resume, in recording order; mergeFiles relies on that order.
     */
    private static ArrayList<File> segmentFiles = new ArrayList<>();
    /**
     * Guards against registering a second receiver.
     */
    private static boolean receiverRegistered = false;
    /**
     * Receives the Timer ticks. Ticks that arrive after recordState went back to 0 are dropped, so
     * a late tick cannot turn the completed notification back into a recording one.
     */
    public static Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (recordState == 0) {
                return;
            }
            String text = msg.getData().getString("time");
            if (RecordFloatWindow.getInstance(recordContext).isShowing()) {
                RecordFloatWindow.getInstance(recordContext).setTime(text);
            }
            showNotification(recordContext, text, false, null);
        }
    };

    /**
     * 结束录音
     *
     * @param context
     */
    public static void finishRecording(Context context) {
        // Stops the Timer and recorder first so the last segment file is closed before merging;
        // false skips the paused notification.
        RecordUtils.pauseRecording(context, false);
        try {
            elapsedTime = 0;
            RecordUtils.recordState = 0;
            // There are three outcomes. A non-empty merged file deletes the segments. A null
            // result keeps the segment files on disk but empties the list. An empty file keeps
            // both, and the next new recording deletes them.
            File file = RecordUtils.mergeFiles(segmentFiles);
            if (file != null && file.length() > 0) {
                RecordUtils.deleteFiles(segmentFiles);
            } else if (file == null) {
                // A failed merge keeps the segments, and the next recording must not delete them.
                segmentFiles.clear();
            }
            RecordFloatWindow.getInstance(context).dismiss();
            // The tip and the completed notification appear whatever mergeFiles returned.
            ShortCutUtils.showRomTip(context, "已保存录音，可通过通知栏打开");
            Intent notificationIntent = new Intent(context, FileManageActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("Type", "Record");
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // true cancels the ongoing notification first; with recordState 0 the completed layout
            // is shown.
            RecordUtils.showNotification(context, null, true, contentIntent);
        } catch (Exception e) {
            ShortCutUtils.showRomTip(context, "请打开录音权限后重启APP");
        }
    }

    /**
     * Toggle Start and Pause
     *
     * @param context
     * @param position
     */
    public static synchronized void toggleRecording(Context context, int position) {
        // Stored for timeHandler and the notification buttons, which use it instead of their own
        // context.
        recordContext = context;
        // Any state other than 0, recording or paused, finishes the recording.
        if (recordState == 0) {
            if (AudioRecordChecker.isMicrophoneAvailable(context)) {
                try {
                    startRecording(context, true);
                } catch (Exception e) {
                    ShortCutUtils.showRomTip(context, "请打开录音权限后重启APP");
                }
                // position is zero-based and is tracked one-based, e.g. 0 is reported as 1.
                ShortCutUtils.trackQuickKeyClick(context, "开始录音", position + 1);
            } else {
                // On this ROM the app opens HomeActivity and checks the microphone a second time
                // before giving up.
                if (MoApplication.getInstance().getRom().equals(AppConstants.ROM_RECORD_PERMISSION_RETRY)) {
                    //该ROM下先拉起主界面，再重新检测录音权限
                    Intent notificationIntent = new Intent(RecordUtils.recordContext, HomeActivity.class);
                    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent contentIntent = PendingIntent.getActivity(MoApplication.getInstance(), 3, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        // If sending the PendingIntent fails, the activity is started directly,
                        // and a delay dialog shows when a cooldown remains.
                        contentIntent.send();
                    } catch (Exception e) {
                        RecordUtils.recordContext.startActivity(notificationIntent);
                        if (ShortCutUtils.getRemainingCooldown(RecordUtils.recordContext) != 0) {
                            ShortCutUtils.showDelayedDialog(RecordUtils.recordContext, ShortCutUtils.getRemainingCooldown(RecordUtils.recordContext));
                        }
                    }
                    if (AudioRecordChecker.isMicrophoneAvailable(context)) {
                        try {
                            startRecording(context, true);
                        } catch (Exception e) {
                            ShortCutUtils.showRomTip(context, "请打开录音权限后重启APP");
                        }
                    } else {
                        ShortCutUtils.showRomTip(context, "请打开录音权限后重启APP");
                    }
                } else {
                    ShortCutUtils.showRomTip(context, "请打开录音权限后重启APP");
                }
            }
        } else {
            try {
                finishRecording(context);
            } catch (Exception e) {
                ShortCutUtils.showRomTip(context, "请打开录音权限后重启APP");
            }
            ShortCutUtils.trackQuickKeyClick(context, "停止录音", position + 1);
        }
    }

    /**
     * 显示Notification
     *
     * @param context
     * @param time
     * @param cancelCompleteNotification if true, cancel complete Notification first
     * @param contentIntent
     */
    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, String time, boolean cancelCompleteNotification, PendingIntent contentIntent) {
        // Builds the custom view from recordState. Recording and paused show the time and both
        // buttons; any other state shows the completed text and hides the buttons.
        int icon = R.drawable.record_icon_white;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.record_icon);
        RemoteViews contentView;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (cancelCompleteNotification) {
            nm.cancel(NOTIFICATION_ID);     //先取消原来的消息
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        //RemoteView
        contentView = new RemoteViews(context.getPackageName(), R.layout.record_remote_view);

        //显示时间
        if (time != null) {
            // A null time leaves the layout's own time text, e.g. when pausing.
            contentView.setTextViewText(R.id.tv_time, time);
        }
        //显示标题，按钮背景
        if (recordState == 1) {     //正在录音
            contentView.setTextViewText(R.id.tv_recording, "正在录音");
            contentView.setImageViewResource(R.id.iv_pause_continue, R.drawable.record_pause_normal);
            contentView.setViewVisibility(R.id.iv_stop_record, View.VISIBLE);
            contentView.setViewVisibility(R.id.iv_pause_continue, View.VISIBLE);
        } else if (recordState == 2) {  //暂停
            contentView.setTextViewText(R.id.tv_recording, "录音暂停");
            contentView.setImageViewResource(R.id.iv_pause_continue, R.drawable.record_continue_normal);
            contentView.setViewVisibility(R.id.iv_stop_record, View.VISIBLE);
            contentView.setViewVisibility(R.id.iv_pause_continue, View.VISIBLE);
        } else {                        //录音完成
            contentView.setTextViewText(R.id.tv_recording, "录音已完成");
            contentView.setTextViewText(R.id.tv_time, "点击可查看录音文件");
            contentView.setViewVisibility(R.id.iv_stop_record, View.GONE);
            contentView.setViewVisibility(R.id.iv_pause_continue, View.GONE);
        }
        //按钮点击事件
        Intent intent = new Intent("com.veltaria.mo.intent.action.ButtonClick");
        intent.putExtra("ButtonId", 2);
        PendingIntent pI_one = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.iv_stop_record, pI_one);
        intent.putExtra("ButtonId", 1);
        PendingIntent pI_two = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.iv_pause_continue, pI_two);

        mBuilder.setContent(contentView)
                .setSmallIcon(icon)
                .setLargeIcon(bitmap);

        mBuilder.setAutoCancel(true);
        if (contentIntent != null) {
            mBuilder.setContentIntent(contentIntent);
        }
        Notification notification = mBuilder.build();
        // With a content intent (completed) the notification clears on click. Otherwise the flags
        // are replaced by ONGOING_EVENT alone, which also drops the auto-cancel set above.
        if (contentIntent != null) { //录音完成时点击后自动取消，录音中常驻通知栏
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        nm.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Start Recording
     *
     * @param context
     * @param startNewFile if true, create a new play file
     */
    public static void startRecording(Context context, boolean startNewFile) {

        // Without mounted external storage nothing happens and recordState keeps its value.
        boolean isSdCardMounted = CommonUtils.isSdCardMounted();
        try {
            if (isSdCardMounted) {
                RecordUtils.registerButtonReceiver(context);
                // A new recording deletes old segments and resets the clock; a resume keeps both
                // so the time continues.
                if (startNewFile) {
                    RecordUtils.deleteFiles(segmentFiles);
                    elapsedTime = 0;
                }
                RecordUtils.recordState = 1;
                String currentFilePath = ShortCutUtils.getRecordFilePath();
                File currentFile = new File(currentFilePath);

                // pauseRecording releases and nulls the recorder, so each segment gets a fresh
                // MediaRecorder.
                if (recorder == null) {
                    recorder = new MediaRecorder();
                }
                // MediaRecorder needs source, then format, then output file and encoder, then
                // prepare and start; these steps follow that order.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setOutputFile(currentFile.getAbsolutePath());
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.prepare();
                recorder.start();

                // The segment is listed only after start succeeded, so a failed start adds no
                // file.
                if (currentFile != null) {
                    segmentFiles.add(currentFile);
                }

                // Asks the media scanner to index the new file; older releases rescan the whole
                // external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(currentFilePath)));
                    context.sendBroadcast(intent);
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

                // The tip is shown only when the float window setting is off.
                if (!SettingsUtils.getShowRecordDialog(context)) {
                    ShortCutUtils.showRomTip(context, "开始录音，可通过通知栏停止");
                }
                timer = new Timer();
                // Back-dating startTime by the saved elapsedTime lets the clock continue after a
                // resume. Example: paused at 65,000 ms, the next tick shows 01:05.
                startTime = System.currentTimeMillis() - elapsedTime;
                timer.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       elapsedTime = System.currentTimeMillis() - startTime;
                                       // Example: 125,000 ms gives 2 minutes and 5 seconds, shown
                                       // as 02:05. Minutes are not capped, so 100 minutes show as
                                       // 100:00.
                                       long seconds = elapsedTime / 1000 % 60;
                                       long minutes = elapsedTime / 1000 / 60;
                                       String timeText = "" + (minutes >= 10 ? minutes : ("0" + minutes));
                                       timeText += ":";
                                       timeText += seconds >= 10 ? seconds : ("0" + seconds);
                                       Message message = new Message();
                                       Bundle bundle = new Bundle();
                                       bundle.putString("time", timeText);
                                       message.setData(bundle);
                                       // This runs on the Timer's thread, so the UI work is handed
                                       // to timeHandler.
                                       timeHandler.sendMessage(message);
                                   }
                               }, 0, 1000
                );
                if (!RecordFloatWindow.getInstance(context).isShowing() && SettingsUtils.getShowRecordDialog(context)) {
                    RecordFloatWindow.getInstance(context).show();
                }
            }
        } catch (Exception e) {
            if (recorder != null) {
                recorder.reset();
                RecordUtils.recordState = 0;
            }
            RecordUtils.startTime = 0;
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            ShortCutUtils.showRomTip(context, "请打开录音权限后重启APP");
        }
    }

    /**
     * Clearing the list after deleting leaves no stale entries for the next merge.
     */
    private static void deleteFiles(ArrayList<File> files) {
        for (File file : files) {
            file.delete();
        }
        files.clear();
    }

    /**
     * Writes every segment into one new file at a record path. The first segment is copied whole,
     * and later ones skip their 6-byte header so the result has a single header. Returns null if
     * any segment failed to copy, otherwise the joined file.
     */
    private static File mergeFiles(ArrayList<File> files) {
        File playFile = new File(ShortCutUtils.getRecordFilePath());
        if (!playFile.exists()) {
            try {
                playFile.createNewFile();
            } catch (IOException e) {
            }
        }

        FileOutputStream playStream = null;
        try {
            playStream = new FileOutputStream(playFile);
        } catch (IOException e) {
        }
        // One failed segment marks the whole merge failed, but the remaining segments are still
        // copied.
        boolean failed = false;
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            try {
                FileInputStream stream = new FileInputStream(file);
                // 把数据读入到buffer中.
                byte[] buffer = new byte[stream.available()];
                int length = buffer.length;
                if (i == 0) {
                    while ((stream.read(buffer)) > 0) {
                        playStream.write(buffer, 0, length);
                    }
                } else {
                    // 后续分段跳过6字节的文件头
                    while ((stream.read(buffer)) > 0) {
                        playStream.write(buffer, 6, length - 6);
                    }
                }
                playStream.flush();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }

        try {
            playStream.close();
        } catch (IOException e) {
        }
        return failed ? null : playFile;
    }

    /**
     * Registers on the application context so the receiver outlives the context passed in.
     */
    public static void registerButtonReceiver(Context context) {
        if (!receiverRegistered) {
            buttonReceiver = new ButtonBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.veltaria.mo.intent.action.ButtonClick");
            MoApplication.getInstance().registerReceiver(buttonReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Sets state 2 even when called from finishRecording, which sets 0 right afterwards.
     */
    public static void pauseRecording(Context context, boolean showNotification) {
        RecordUtils.recordState = 2;
        if (showNotification) {
            RecordUtils.showNotification(context, null, false, null);
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid audio was recorded yet, e.g. right
                // after start; release runs in any case.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                recorder.release();
            }
        }
        // Null makes the next startRecording build a new recorder.
        recorder = null;
    }

    /**
     * Handles the notification buttons: ButtonId 1 toggles pause and resume, 2 finishes, and any
     * other id is ignored.
     */
    public static class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.veltaria.mo.intent.action.ButtonClick")) {
                int id = intent.getIntExtra("ButtonId", 0);
                switch (id) {
                    case 1:
                        // Resuming starts a new segment without deleting the earlier ones.
                        if (RecordUtils.recordState == 2) {
                            RecordUtils.startRecording(context, false);
                            if (RecordFloatWindow.getInstance(context).isShowing()) {
                                RecordFloatWindow.getInstance(context).showRecordingState();
                            }
                        } else if (RecordUtils.recordState == 1) {
                            RecordUtils.pauseRecording(recordContext, true);
                            if (RecordFloatWindow.getInstance(context).isShowing()) {
                                RecordFloatWindow.getInstance(context).showPausedState();
                            }
                        }
                        break;
                    case 2:
                        try {
                            // In state 0 the stop button does nothing, so a stale notification
                            // cannot finish twice.
                            if (RecordUtils.recordState == 1 || RecordUtils.recordState == 2) {

                                RecordUtils.finishRecording(context);

                                RecordFloatWindow.getInstance(context).dismiss();
                            }
                        } catch (ActivityNotFoundException e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
