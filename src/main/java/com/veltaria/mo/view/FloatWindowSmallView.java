/*
 * A transparent overlay view that draws a half-disc touch area and turns taps on it into shortcut
 * actions for one slot. ACTION_DOWN stores the start position. ACTION_MOVE past a threshold may
 * expand the status bar and show a hint. A release goes to checkGestureTrigger, which decides
 * whether it counts as a single or double tap, and then performAction runs whatever is bound to
 * slotIndex. Touch state (touchDownY, lastClickTime, gestureReady, doubleClick) carries over
 * between events, so the calls depend on the order in which touch events arrive.
 */
package com.veltaria.mo.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.HomeActivity;
import com.veltaria.mo.activity.NullActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.PointDTO;
import com.veltaria.mo.dto.bean.FeatureKey;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.event.IndexHolder;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.HintViewManager;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.SpUtils;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowSmallView extends View {

    private float touchDownX;
    /**
     * Y of the last ACTION_DOWN; it is the baseline for the vertical offsets measured in
     * checkGestureTrigger and ACTION_MOVE.
     */
    private float touchDownY;
    /**
     * 0 or 1 selects single-tap handling and 2 selects double-tap handling; any other value makes
     * checkGestureTrigger return false.
     */
    private int gestureType;
    /**
     * Zero-based slot; the FeatureKey lookup and click tracking use slotIndex + 1.
     */
    private int slotIndex;
    private Context context;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Set by performAction when it shows the "not set" message, so the final step there leaves the
     * hint view visible.
     */
    private boolean reminded;
    /**
     * When true, only a second finger lifting (ACTION_POINTER_UP with two pointers) can trigger;
     * when false, only a single-finger ACTION_UP can.
     */
    private boolean doubleClick;
    /**
     * 0 means no first tap of a double tap is pending; otherwise it holds the time of that first
     * tap in milliseconds.
     */
    long lastClickTime = 0;
    /**
     * Limits the status-bar expansion to once per touch sequence; ACTION_UP resets it.
     */
    private boolean gestureReady = true;
    private boolean enabled = true;
    /**
     * Compared against 20 to choose which edge the arc is drawn from and whether a swipe expands
     * the status bar.
     */
    private int dotY;
    /**
     * Height of dot A; a release only counts when its y is below this value, and it is also the
     * arc radius in onDraw.
     */
    private final int triggerHeight;
    private boolean useNullActivity;

    /**
     * Holds the pending double-tap hint so a completed double tap can cancel it.
     */
    Handler delayHandler = new Handler();

    // 收到消息时打开主页
    Handler openHomeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            cancelTimers();
            enabled = true;
            ShortCutUtils.vibrateIfEnabled(context);
            CommonUtils.collapseStatusBar(context);
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 2 keeps this PendingIntent separate from the ones performAction builds
            // with codes 1 and 3; FLAG_UPDATE_CURRENT refreshes an existing one that has the same
            // code.
            PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (Exception e) {
                // If sending fails, the activity is started directly, and a delayed dialog appears
                // only while a cooldown remains.
                context.startActivity(intent);
                if (ShortCutUtils.getRemainingCooldown(context) != 0) {
                    ShortCutUtils.showDelayedDialog(context, ShortCutUtils.getRemainingCooldown(context));
                }
            }
        }
    };

    /**
     * Used only to delay showing the return button window.
     */
    private Handler uiHandler = new Handler();

    /**
     * A non-zero click type from settings overrides the passed gestureType; for example, a setting
     * of 2 with an argument of 1 gives double-tap mode. The null-activity step is on only when its
     * setting equals exactly 1.
     */
    public FloatWindowSmallView(Context context, int slotIndex,int gestureType,PointDTO pointDTO) {
        super(context);
        setWillNotDraw(false);
        this.context = context;
        int clickType = SettingsUtils.getClickType(this.context);
        this.gestureType = clickType != 0 ? clickType : gestureType;
        this.slotIndex = slotIndex;
        if (SettingsUtils.getNeedNullActivity(this.context) != 1) {
            this.useNullActivity = false;
        } else {
            this.useNullActivity = true;
        }
        triggerHeight = pointDTO.dotA.h;
        dotY = pointDTO.dotA.y;
    }

    /**
     * Both fields are null-checked before cancelling, so this can run when nothing is scheduled,
     * and both end up null.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
    }

    /**
     * May first start NullActivity, then launches the resolved app; ShortCutUtils.launchApp runs
     * on every call.
     */
    private void launchResolvedApp(ResolveInfo info) {
        launchNullActivity();
        String appName = info.loadLabel(context.getPackageManager()).toString();
        int remindTimes = SettingsUtils.getFirstClick(context);
        // A first-click count below 1 means the return button has never been offered. It is shown
        // 3000 ms later and the count is raised, so later launches skip this block.
        if (remindTimes < 1) {
            final ReturnButtonWindow returnWindow = new ReturnButtonWindow(context, appName);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    returnWindow.show();
                }
            }, 3000L);
            SettingsUtils.setFirstClick(context, ++remindTimes);
        }
        ShortCutUtils.launchApp(context, info, slotIndex);
    }

    /**
     * Returns true only when the release is above triggerHeight and the shortcut setting is on.
     * Any other release returns false and leaves lastClickTime unchanged.
     */
    private boolean checkGestureTrigger(MotionEvent upEvent) {
        boolean triggered = false;
        int currentUpY = (int) upEvent.getY();
        if (currentUpY < triggerHeight && SettingsUtils.getOpenShortcut(context)) {
            float offsetY = currentUpY - touchDownY;
            // Single-tap modes also require little vertical travel between down and up.
            if (gestureType == 1 || gestureType == 0) {
                triggered = true;
                String model = MoApplication.getInstance().getModel();
                // A fixed set of four device models uses a flat 10 px limit.
                if (model.equals("KNT-AL10") || model.equals("KNT-TL10") || model.equals("KNT-UL10") || model.equals("KNT-AL20")) {
                    if (Math.abs(offsetY) < 10.0F) {
                        triggered = true;
                    } else {
                        triggered = false;
                    }
                } else {
                    // Other devices allow one fiftieth of the display height; for example, a 1920
                    // px display gives 38.4 px.
                    Float threshold = getDisplay().getHeight() / 50.0F;
                    if (Math.abs(offsetY) < threshold) {
                        triggered = true;
                    } else {
                        triggered = false;
                    }
                }
            } else if (gestureType == 2) {
                if (Math.abs(offsetY) < 10.0F) {
                    // Queues a hint that a second tap would open the slot. A second tap within the
                    // window clears it via removeCallbacksAndMessages below. The runnable runs on
                    // the thread that created delayHandler 1600 ms after the tap, then checks
                    // lastClickTime.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lastClickTime != 0) {
                                String shortCutLabel = ShortCutUtils.getShortCutLabel(context,
                                        slotIndex);
                                if (shortCutLabel != null) {
                                    showMessage(context, getResources().getString(
                                            R.string.doubule_click_can_open) + shortCutLabel);
                                }
                            }
                        }
                    }, 1600);
                }
                // The first tap of a pair only records its time. Movement gates the hint above but
                // not this timing check.
                if (lastClickTime == 0) {
                    lastClickTime = System.currentTimeMillis();
                    return false;
                }
                // Example: a first tap at 1000 ms and a second at 1500 ms gives 500 ≤ 800, so it
                // triggers and the pair resets. A second tap at 2000 ms gives 1000, so that tap
                // becomes the new first tap.
                long time = System.currentTimeMillis() - lastClickTime;
                if (time <= 800) {
                    triggered = true;
                    lastClickTime = 0;
                    delayHandler.removeCallbacksAndMessages(null);
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return  false;
                }
            }
        }
        return triggered;
    }

    /**
     * Reads the shortcut setting again, so a disabled setting makes the whole call do nothing. The
     * binding for the slot is looked up in a fixed order: first a stored ShortPackageInfo, then a
     * FeatureKey, then a fallback that depends on whether the hint view exists.
     */
    private void performAction() {
        final boolean gestureEnabled = SettingsUtils.getOpenShortcut(context);
        reminded = false;
        if (gestureEnabled) {
            String lastDate = SettingsUtils.getLastDate(context);
            // Date-scoped settings are cleared when the stored date is not today, before today is
            // saved and action flag 4 is recorded.
            if (!DateUtils.getCurrentDate().equals(lastDate)) {
                SettingsUtils.clearDate(context);
            }
            SettingsUtils.saveDate(context, DateUtils.getCurrentDate());
            FeatureKeyProvider.updateActionFlag(DateUtils.getCurrentDate(), 4);
            SettingsUtils.setNumber(context);
            // Open menus and dialogs are dismissed first so the action that follows is not covered
            // by them.
            ShortCutUtils.dismissMenuDialog();
            ShortCutUtils.vibrateIfEnabled(context);
            ShortCutDao shortCutDao = new ShortCutDao(context);
            ShortPackageInfo shortPackageInfo =
                    shortCutDao.getShortPackageInfo(slotIndex, 0);
            FeatureKey featureKey = FeatureKeyProvider
                    .loadFeatureKey(slotIndex + 1);
            HintViewManager hintViewManager = HintViewManager.getInstance(context);
            CommonUseAppDialog.getInstance(context).dismiss();
            DialDialog.getInstance(context).dismiss();
            ScanDialog.getInstance(context).dismiss();
            QuickFileDialog.getInstance(context).dismiss();
            if (shortPackageInfo != null) {
                if (SettingsUtils.getGuideNum(context) != 2) {
                    SettingsUtils.setGuideNum(context, 2);
                }
                // Subscribers on the default EventBus receive the slot index of the shortcut being
                // run.
                IndexHolder indexHolder = new IndexHolder(slotIndex);
                EventBus.getDefault().post(indexHolder);
                // Only the part before the first colon is compared with the sentinel name, but the
                // full stored string is passed on.
                String curPackageName = shortPackageInfo.getPackageName().split(":")[0];
                if (curPackageName != null && curPackageName.equals("_I_think_none_will_use_this_packname__1024__")) {
                    ShortCutUtils.handleShortcut(context,
                            shortPackageInfo.getPackageName(), slotIndex);
                } else {
                    // When the stored name resolves to no launchable activity, HomeActivity opens
                    // if the hint view exists; otherwise the user is told the key is unset and the
                    // hint is shown.
                    ResolveInfo launchInfo = CommonUtils.getLaunchInfo(shortPackageInfo.getPackageName(), context);
                    if (launchInfo != null) {
                        launchResolvedApp(launchInfo);
                    } else {
                        if (hintViewManager.hintView != null) {
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 3, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                            try {
                                pendingIntent.send();
                            } catch (Exception e) {
                                context.startActivity(intent);
                                if (ShortCutUtils.getRemainingCooldown(context) != 0) {
                                    ShortCutUtils.showDelayedDialog(context, ShortCutUtils.getRemainingCooldown(context));
                                }
                            }
                        } else {
                            showMessage(context,"该快捷键尚未设置");
                            reminded = true;
                            SpUtils.putPref(context, "remind_time", Integer.valueOf(1));
                            HintViewManager.getInstance(context).show();
                        }
                    }
                }
            } else if (featureKey != null) {
                String flag = featureKey.packname.split(":")[0];
                // The guide number becomes 2 whenever it is not already 3.
                if (SettingsUtils.getGuideNum(context) != 3) {
                    SettingsUtils.setGuideNum(context, 2);
                }
                IndexHolder indexHolder = new IndexHolder(slotIndex);
                EventBus.getDefault().post(indexHolder);
                if (flag != null && flag.equals("_I_think_none_will_use_this_packname__1024__")) {
                    ShortCutUtils.handleShortcut(context, featureKey.packname, slotIndex);
                } else if (featureKey.packname.equals("5")) {
                    ShortCutUtils.showFolderDialog(featureKey.url);
                } else if (featureKey.packname.equals("6")) {
                    ShortCutUtils.showShortcutMenu(context, 1, featureKey.url);
                } else if (featureKey.packname.equals("7")) {
                    ShortCutUtils.showShortcutMenu(context, 2, featureKey.url);
                } else if (featureKey.packname.equals("8")) {
                    ShortCutUtils.showShortcutMenu(context, 3, featureKey.url);
                } else {
                    ResolveInfo launchInfo = CommonUtils.getLaunchInfo(featureKey.packname, context);
                    if (launchInfo != null) {
                        launchResolvedApp(launchInfo);
                    } else {
                        ShortCutUtils.showDownloadDialog(context, featureKey, slotIndex);
                    }
                }
                if (hintViewManager.hintView != null) {
                    CommonUtils.collapseStatusBar(context);
                    hintViewManager.hide();
                }
            } else if (hintViewManager.hintView != null) {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (Exception e) {
                    context.startActivity(intent);
                    if (ShortCutUtils.getRemainingCooldown(context) != 0) {
                        ShortCutUtils.showDelayedDialog(context, ShortCutUtils.getRemainingCooldown(context));
                    }
                }
                // Logs an analytics event through TCAgent only for project types 1 and 2; the
                // default of -1 logs nothing.
                int moreProjectType = (Integer) SpUtils.getPref(context, "more_project_type", Integer.valueOf(-1));
                if (moreProjectType == 1) {
                    TCAgent.onEvent(context, "通知栏快捷键", "未设置");
                } else if (moreProjectType == 2) {
                    TCAgent.onEvent(context, "多任务快捷键", "未设置");
                }
                if (hintViewManager.hintView != null) {
                    CommonUtils.collapseStatusBar(context);
                    hintViewManager.hide();
                }
            } else {
                showMessage(context,"该快捷键尚未设置");
                ShortCutUtils.trackQuickKeyClick(context,"未设置", slotIndex + 1);
                reminded = true;
                SpUtils.putPref(context, "remind_time", Integer.valueOf(1));
                HintViewManager.getInstance(context).show();
            }
            // Runs after every branch; skipping it when reminded is set keeps the hint that was
            // just shown on screen.
            if (!reminded && hintViewManager.hintView != null) {
                CommonUtils.collapseStatusBar(context);
                hintViewManager.hide();
            }
        }
    }

    /**
     * Does nothing unless the null-activity setting was 1 when the view was built.
     */
    private void launchNullActivity() {
        if (useNullActivity) {
            Intent intent = new Intent();
            intent.setClass(context, NullActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ifAppShow", MoApplication.getInstance().ifAppShow());
            context.startActivity(intent);
        }
    }

    /**
     * Uses FloatToast only on ROM_EMUI when the version property, after dropping its first 10
     * characters if it is longer than 10, starts with "5". Otherwise it shows a plain toast with
     * this view's context rather than ctx.
     */
    public void showMessage(Context ctx,String message) {
        String rom = MoApplication.getInstance().getRom().toUpperCase();
        String emuiVersion = CommonUtils.getSystemProperty("ro.build.version.emui");
        if (emuiVersion != null && emuiVersion.length() > 10) {
            emuiVersion = emuiVersion.substring(10);
        }
        if (rom.equals(AppConstants.ROM_EMUI) && emuiVersion != null
                    && emuiVersion.startsWith("5")) {
            FloatToast.create(ctx, message).show();
        } else {
            CommonUtils.showToast(this.context, message);
        }
    }

    /**
     * 在视图上绘制半圆形的感应区域
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int offsetX = 0;

        Paint paint = new Paint();// 开启画笔

        canvas.drawColor(Color.TRANSPARENT);// 设置背景色,透明

        paint.setColor(Color.RED);// 设置画笔的颜色
        paint.setStyle(Paint.Style.FILL);// 设置绘制模式，是空心还是实心

        int width = this.getWidth();
        int height = this.getHeight();

        RectF rectF = new RectF();
        LogUtils.logDebug("FloatWindow",""+MoApplication.getInstance().getRom());
        // On ROM_SPECIAL with dotY above 20, the oval is centred on the bottom edge and the 180 to
        // 360 degree sweep draws its upper half. For example, with height 60 and triggerHeight 40,
        // the oval spans y 20 to 100, so the half-disc covers y 20 to 60.
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.ROM_SPECIAL)&&dotY>20) {
            rectF.left = offsetX;
            rectF.top = height-triggerHeight;
            rectF.right = width;
            rectF.bottom = triggerHeight+height;
            canvas.drawArc(rectF, 180, 180, true, paint);
        } else {
            // Otherwise the oval is centred on the top edge and the 0 to 180 degree sweep draws
            // its lower half, hanging from y 0 down to triggerHeight.
            rectF.left = offsetX;
            rectF.top = -triggerHeight;
            rectF.right = width;
            rectF.bottom = triggerHeight;
            canvas.drawArc(rectF, 0, 180, true, paint);
        }
    }

    /**
     * Returns false for every event; all the work happens as side effects of the switch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // In double-click mode the trigger is the second of exactly two fingers lifting.
                if (pointerCount == 2 && doubleClick && checkGestureTrigger(event)) {
                    performAction();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Re-arms the status-bar expansion for the next touch sequence whether or not this
                // release triggers.
                gestureReady = true;
                if (pointerCount == 1 && !doubleClick && checkGestureTrigger(event)) {
                    performAction();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) event.getY();
                float offsetY = moveY - touchDownY;
                float statusBarHeight = CommonUtils.getStatusBarHeight(context);
                // The swipe threshold is 0.6 of the status bar height, so a 72 px bar gives 43.2
                // px; one model uses a fixed 13 px.
                Float threshold = statusBarHeight * 0.6F;
                String model = MoApplication.getInstance().getModel();
                if (model.equals("SM-G9350")) {
                    threshold = 13.0F;
                }
                if (Math.abs(offsetY) >= threshold) {
                    // The status bar expands at most once per touch sequence, and not on
                    // ROM_SPECIAL or when dotY is 20 or more.
                    if (gestureReady) {
                        gestureReady = false;
                        if (!MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.ROM_SPECIAL)&&dotY<20) {
                            CommonUtils.expandStatusBar(context);
                        }
                    }
                    // With the remind toggle on, the hint is shown again on every move event past
                    // the threshold, not just once per touch.
                    if ((Boolean) SpUtils.getPref(context, "remind_toggle", Boolean.valueOf(false)) && !MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.ROM_SPECIAL)&& dotY<20) {
                        SpUtils.putPref(context, "remind_time", Integer.valueOf(1));
                        HintViewManager.getInstance(context).show();
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Chooses between the two-finger and one-finger release paths in onTouchEvent.
     */
    public void setDoubleClick(boolean doubleClick) {
        this.doubleClick = doubleClick;
    }
}
