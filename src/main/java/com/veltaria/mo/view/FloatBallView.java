/*
 * Shows a floating button in its own system-level window over other apps and turns touches on it
 * into actions. show reads the mode and saved position from settings, builds the window params and
 * adds the view. onTouchEvent uses a Handler to tell taps, long presses and drags apart: a press
 * posts a long-press task after 300 ms, a quick release cancels it and posts a tap task after 50
 * ms, and a drag moves the window and, on release, slides it to the nearer side edge and saves the
 * position. In mode 2 a tap runs openWeChat and a long press openQq; otherwise a tap sends a
 * global back through the accessibility service and a long press goes home.
 */
package com.veltaria.mo.view;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.function.MyAccessibility;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.EyeProtectManager;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SettingsUtils;

import java.util.Calendar;
import java.util.List;

/**
 * show must run before any touch, layout or animation method, because they use windowManager and
 * layoutParams, which only show assigns.
 */
public class FloatBallView extends FrameLayout {
    private View rootView;
    public ImageView iconView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private Context context;

    private boolean moved;
    private int clickCount = 0;
    /**
     * Time in ms of the last ACTION_DOWN, refreshed on each drag move; ACTION_UP compares against
     * it to decide whether a release within 300 ms counts as a tap.
     */
    private long pressTime;
    private LongPressTask longPressTask;
    private SingleClickTask clickTask;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the view; it runs the delayed tap and long-press tasks, and any message it receives just
     * reapplies layoutParams to the window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            windowManager.updateViewLayout(FloatBallView.this, layoutParams);
        }
    };
    /**
     * Kept so that showAccessibilityDialog does not stack a second prompt while one is still
     * showing.
     */
    private PermissionDialog dialog;

    public FloatBallView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns null when the package is not installed or when it has no launcher activity that
     * can be resolved.
     */
    public static ResolveInfo resolveLaunchInfo(String packageName, Context context) {
        // Looks the package up first, so a missing package returns null without querying
        // activities.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return null;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
        if (apps == null || apps.isEmpty()) {
            return null;
        }
        // Only the first match is returned, so with several launcher entries the choice follows
        // the order PackageManager gives.
        return apps.iterator().next();
    }

    /**
     * True when the last drag ended on the right half; onConfigurationChanged uses it to keep the
     * ball on the right edge after rotation.
     */
    private boolean dockedRight;

    /**
     * Picks the side by comparing x with half the screen width: on a 1080 px screen x = 540 goes
     * right and x = 539 goes left. lastX is where the slide starts.
     */
    private void snapToEdge(float lastX) {
        if (layoutParams.x >= screenWidth / 2) {
            animateToRightEdge(lastX);
            dockedRight = true;
        } else {
            dockedRight = false;
            animateToLeftEdge(lastX);
        }
    }

    /**
     * Starts the launcher activity in a new task, clearing anything above it, first by sending a
     * PendingIntent built on the application context. If sending throws, it falls back to
     * startActivity on the given context and shows the ShortCutUtils delayed dialog when a nonzero
     * cooldown remains.
     */
    private void launchApp(Context context, ResolveInfo cinfo) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.setComponent(new ComponentName(cinfo.activityInfo.packageName, cinfo.activityInfo.name));
        PendingIntent pi = PendingIntent.getActivity(MoApplication.getInstance(), 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pi.send();
        } catch (java.lang.Exception e) {
            context.startActivity(launchIntent);
            if (ShortCutUtils.getRemainingCooldown(context)!=0) {
                ShortCutUtils.showDelayedDialog(context,ShortCutUtils.getRemainingCooldown(context));
            }
        }
    }

    /**
     * Slides the window's x from lastX to screenWidth - layoutParams.width, writing each frame
     * into layoutParams, then saves the final position. For example, with a 1080 px screen and a
     * width value of 80, a start at x = 750 takes 400 * 250 / 500 = 200 ms.
     */
    private void animateToRightEdge(float lastX) {
        ValueAnimator animator = ValueAnimator.ofFloat(lastX, screenWidth - layoutParams.width);
        // Duration scales with the distance travelled: 400 ms per half screen less half of width,
        // as in animateToLeftEdge.
        animator.setDuration((int) (400 * (screenWidth - layoutParams.width - lastX) / (screenWidth / 2 - layoutParams.width / 2)));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The value is a Float because the animator was built with ofFloat; it is cut to
                // whole pixels.
                float newX = (float) valueAnimator.getAnimatedValue();
                layoutParams.x = (int) newX;
                try {
                    windowManager.updateViewLayout(FloatBallView.this, layoutParams);
                } catch (Exception e) {
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Saving x and y here lets the next show restore the docked spot instead of the
                // default one.
                SettingsUtils.setBallWmParamsX(context, layoutParams.x);
                SettingsUtils.setBallWmParamsY(context, layoutParams.y);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    // 2: WeChat mode, otherwise back mode
    private int appType;

    /**
     * Opens the system accessibility settings; FLAG_ACTIVITY_NEW_TASK is required when starting
     * from a non-Activity context. It then replaces the guide window shared in
     * ShortCutUtils.permissionDialog, hiding any old one before showing a new AccessGuideWindow,
     * and shows the cooldown dialog when time remains.
     */
    private void openAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if(ShortCutUtils.permissionDialog!=null){
            ShortCutUtils.permissionDialog.hide();
        }
        ShortCutUtils.permissionDialog=new AccessGuideWindow(this.context, 0);
        ShortCutUtils.permissionDialog.show();
        if (ShortCutUtils.getRemainingCooldown(this.context)!=0) {
            ShortCutUtils.showDelayedDialog(this.context,ShortCutUtils.getRemainingCooldown(this.context));
        }

    }

    /**
     * Screen coordinates of the latest touch event, stored before each event is handled;
     * isDragging compares them with the down position.
     */
    private int lastRawX, lastRawY;
    /**
     * Screen coordinates of the last ACTION_DOWN, the anchor for the drag threshold.
     */
    private int downRawX, downRawY;
    private float downX, downY;

    /**
     * Display size in pixels, read in show and reread on rotation; used for edge snapping, the
     * default position and setLocation.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Position read from settings in show; when both are zero it is treated as nothing saved.
     */
    private int savedX, savedY;


    private void animateToLeftEdge(float lastX) {
        // As in the right-edge version, failures are swallowed because the view may already have
        // been removed from the window while the animation is still running.
        ValueAnimator animator = ValueAnimator.ofFloat(lastX, 0);
        // The duration scales with the distance from lastX back to 0, at the same rate as the
        // right-hand slide: with the 1080 px and 80 figures above, lastX = 250 gives 400 * 250 /
        // 500 = 200 ms.
        animator.setDuration((int) (400 * lastX / (screenWidth / 2 - layoutParams.width / 2)));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float newX = (float) valueAnimator.getAnimatedValue();
                layoutParams.x = (int) newX;
                try {
                    windowManager.updateViewLayout(FloatBallView.this, layoutParams);
                } catch (Exception e) {
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                SettingsUtils.setBallWmParamsX(context, layoutParams.x);
                SettingsUtils.setBallWmParamsY(context, layoutParams.y);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Builds a new prompt only when none is showing, so repeated taps on the ball do not stack
     * prompts. The window type is set to a system alert before showAtBottom is called, since the
     * view's context need not be an Activity.
     */
    private void showAccessibilityDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new PermissionDialog(context);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.showAtBottom();
            dialog.setTexts(getResources().getString(R.string.simple_dialog), "使用悬浮球返回功能，需先开启辅助功能。（若显示已开启，请先关闭再打开）", getResources().getString(R.string.floatball_postive_button), getResources().getString(R.string.floatball_negative_button));
            // Positive button: it first turns off eye protection if it is on (clearing its setting
            // and stopping its watch), then closes the prompt, opens accessibility settings and
            // sets the static flags read by MyAccessibility.
            dialog.setButtonListeners(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EyeProtectManager.getInstance(MoApplication.getInstance()).isShowing()) {
                        Toast.makeText(context, getResources().getString(R.string.dismiss_protect_eyes), Toast.LENGTH_SHORT).show();
                        SettingsUtils.setFloatProtectEyes(context, false);
                        EyeProtectManager.getInstance(MoApplication.getInstance()).stopProtect(context);
                        EyeProtectManager.getInstance(MoApplication.getInstance()).stopWatch();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    openAccessibilitySettings(context);
                    AppConstants.floatBallReturnToast = true;
                    MyAccessibility.startFloatBall();
                    MyAccessibility.counter = 2;
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Negative button only closes the prompt; nothing else changes.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * True when the finger has moved past a threshold from the ACTION_DOWN point on either axis:
     * 50 px for one specific device model string, 20 px for all others. For example, down at (100,
     * 100) and now at (115, 130) is a drag at 20 px (30 > 20) but not at 50 px. Because it reads
     * the latest event, on ACTION_UP it tells whether the release is far from the press.
     */
    private boolean isDragging() {
        boolean result = false;
        if ("WAS-AL00".equals(MoApplication.getInstance().getModel())) {
            if (Math.abs(downRawX - lastRawX) > 50 || Math.abs(downRawY - lastRawY) > 50) {
                result = true;
            }
        } else {
            if (Math.abs(downRawX - lastRawX) > 20 || Math.abs(downRawY - lastRawY) > 20) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Posted 300 ms after each ACTION_DOWN; it runs only if neither a drag nor a quick release
     * removed it first. It vibrates if enabled, records action flag 5 for today, and then runs
     * openQq in mode 2 or goHome otherwise.
     */
    public class LongPressTask implements Runnable {
        @Override
        public void run() {
            ShortCutUtils.vibrateIfEnabled(context);
            FeatureKeyProvider.updateActionFlag(DateUtils.getCurrentDate(), 5);
            if (appType == 2) {
                openQq();
            } else {
                goHome();
            }
            clickCount = 0;
        }
    }

    /**
     * Posted 50 ms after a quick release; a new ACTION_DOWN within those 50 ms removes it, so the
     * pending tap is dropped.
     */
    public class SingleClickTask implements Runnable {
        @Override
        public void run() {
            ShortCutUtils.vibrateIfEnabled(context);
            FeatureKeyProvider.updateActionFlag(DateUtils.getCurrentDate(), 5);
            if (appType == 2) {
                openWeChat();
            } else {
                // MyAccessibility.instance is passed as it is; performBack uses it only when
                // MyAccessibility.connected is true.
                performBack(MyAccessibility.instance);
            }
            clickCount = 0;
        }
    }

    /**
     * Inflates the ball layout, starts a 200 ms grow-from-centre animation on the icon and picks
     * the normal icon for the mode. appType must already be set, which show does before calling
     * this.
     */
    public View createBallView(Context mContext) {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.float_ball_view, null);
        iconView = (ImageView) rootView.findViewById(R.id.pj_float_view_icon_imageView);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(false);
        iconView.startAnimation(scaleAnimation);
        if (appType == 2) {
            iconView.setImageResource(R.drawable.weixin_normal);
        } else {
            iconView.setImageResource(R.drawable.back_normal);
        }
        return rootView;
    }

    public void show() {
        // Read before createBallView so that the icon matches the mode.
        appType = SettingsUtils.getModleType(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        layoutParams = new WindowManager.LayoutParams();
        // A system-level window type lets the ball sit above other apps, and FLAG_NOT_FOCUSABLE
        // leaves key input with the app underneath.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // TOP | LEFT makes x and y offsets from the top-left corner, which the drag and snap
        // arithmetic relies on.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;


        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // layoutParams.x and y are still 0 on these fresh params when passed as the second
        // argument.
        savedX = SettingsUtils.getBallWmParamsX(context, layoutParams.x);
        savedY = SettingsUtils.getBallWmParamsY(context, layoutParams.y);
        // A saved position of exactly (0, 0) counts as none, so the ball starts at x =
        // screenWidth, halfway down, e.g. y = 960 on a 1920 px tall display.
        if (savedX == 0 && savedY == 0) {
            layoutParams.x = screenWidth;
            layoutParams.y = screenHeight / 2;
        } else {
            layoutParams.x = savedX;
            layoutParams.y = savedY;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The ball layout becomes this view's child before this view joins the window, so the
        // wrap-content window takes its size from that layout.
        addView(createBallView(context));
        windowManager.addView(this, layoutParams);
    }

    /**
     * When the accessibility service reports itself connected, it asks it for a global back (API
     * 16 and later only; older versions get a toast) and logs the action; otherwise it shows the
     * prompt to enable the service.
     */
    public void performBack(AccessibilityService instance) {
        if (isAccessibilityEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Toast.makeText(instance, "Android 4.1 及以上系统才支持此功能，请升级后重试 ", Toast.LENGTH_LONG).show();
            } else {
                instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                ShortCutUtils.trackEvent(context, "悬浮球点击", "返回");
                FeatureKeyProvider.insertActionRecord("悬浮球", "返回");
            }
        } else {
            showAccessibilityDialog();
            ShortCutUtils.trackEvent(context, "悬浮球点击", "跳转辅助功能");
        }
    }

    /**
     * Reads the static flag kept by MyAccessibility rather than querying system settings.
     */
    public boolean isAccessibilityEnabled() {
        return MyAccessibility.connected;
    }

    /**
     * Shrinks the ball to its centre over 200 ms and removes the window only when that animation
     * ends, so the ball is still attached right after this returns. rootView exists only after
     * show has run.
     */
    public void hideWithAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeFromWindow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(scaleAnimation);
    }

    /**
     * Exceptions from removeView, as when the view is not attached, are printed and ignored, so a
     * second removal does not crash.
     */
    private void removeFromWindow() {
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getParmsY() {
        return layoutParams.y;
    }

    /**
     * Moves the window vertically at once, without snapping and without saving the position.
     */
    public void setParmsY(int newY) {
        layoutParams.y = newY;
        windowManager.updateViewLayout(this, layoutParams);
    }


    /**
     * Rereads the display size after a configuration change. A ball docked right moves to the new
     * screenWidth so that it stays on the right; a left-docked ball keeps its coordinates. Any
     * other orientation value leaves x and y as they were, but the layout is still reapplied.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int originX = layoutParams.x;
        int originY = layoutParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (dockedRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = originY;
                } else {
                    layoutParams.x = originX;
                    layoutParams.y = originY;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (dockedRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = originY;
                } else {
                    layoutParams.x = originX;
                    layoutParams.y = originY;
                }
                break;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }


    /**
     * Returns true for every event except a move that counts as a drag, so the initial ACTION_DOWN
     * is consumed and the rest of the gesture arrives here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Raw screen coordinates are stored first so that isDragging sees the current event in
        // every branch.
        lastRawX = (int) event.getRawX();
        lastRawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                downX = event.getX();
                downY = event.getY();
                if (appType == 2) {
                    iconView.setImageResource(R.drawable.weixin_pressed);
                } else {
                    iconView.setImageResource(R.drawable.back_pressed);
                }
                layoutParams.alpha = 1.0f;
                windowManager.updateViewLayout(this, layoutParams);
                moved = false;
                pressTime = Calendar.getInstance().getTimeInMillis();
                // A new press removes a tap still waiting out its 50 ms, so a quick second press
                // cancels the first tap.
                clickCount++;
                if (clickTask != null) {
                    handler.removeCallbacks(clickTask);
                }
                // fires as a long press unless cancelled by a quick release or a drag
                longPressTask = new LongPressTask();
                handler.postDelayed(longPressTask, 300);
                break;
            case MotionEvent.ACTION_MOVE:
                if (appType == 2) {
                    iconView.setImageResource(R.drawable.weixin_pressed);
                } else {
                    iconView.setImageResource(R.drawable.back_pressed);
                }

                if (isDragging()) {
                    moved = true;
                    // The window follows the finger: x centres the ball on the touch point and y
                    // puts the ball's bottom edge at it, e.g. a 120 px ball touched at raw (600,
                    // 900) is placed at x = 540, y = 780.
                    layoutParams.x = (int) (event.getRawX() - getMeasuredWidth() / 2);
                    layoutParams.y = (int) (event.getRawY() - this.getMeasuredHeight() * 1);
                    windowManager.updateViewLayout(this, layoutParams);
                    clickCount = 0;
                    // Dragging cancels the pending long press and resets pressTime, so a release
                    // back near the start counts as a tap only within 300 ms of the last move past
                    // the threshold.
                    handler.removeCallbacks(longPressTask);
                    pressTime = Calendar.getInstance().getTimeInMillis();
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isDragging()) {
                    // A quick release near the press point cancels the long press and posts the
                    // tap; a release after 300 ms posts nothing and leaves the long press to run.
                    if (Calendar.getInstance().getTimeInMillis() - pressTime <= 300) {
                        handler.removeCallbacks(longPressTask);
                        clickTask = new SingleClickTask();
                        handler.postDelayed(clickTask, 50);
                    }
                } else {
                    // Released away from the press point: slide to the nearer edge, starting from
                    // the current x.
                    snapToEdge(layoutParams.x);
                }
                if (appType == 2) {
                    iconView.setImageResource(R.drawable.weixin_normal);
                } else {
                    iconView.setImageResource(R.drawable.back_normal);
                }
                windowManager.updateViewLayout(this, layoutParams);
                downX = downY = 0;
                break;
        }
        return true;
    }

    /**
     * Moves the ball up when the space from its top to the screen bottom, less 120 px, is smaller
     * than y; y = 0 is taken as half the screen height. For example, with screenHeight 1920, y =
     * 600 and the ball at 1300, 1920 - 1300 - 120 = 500 < 600, so y becomes 1920 - 600 - 400 =
     * 920. Otherwise nothing changes.
     */
    public void setLocation(int y) {
        if (y == 0) {
            y = screenHeight / 2;
        }
        if (screenHeight - layoutParams.y - 120 < y) {
            layoutParams.y = screenHeight - y - 400;
            windowManager.updateViewLayout(this, layoutParams);
        }

    }

    /**
     * Finds the launcher activity through CommonUtils.getLaunchInfo; if there is none, it shows a
     * not-installed toast and logs that, otherwise it launches it and records the action.
     */
    private void openWeChat() {
        ResolveInfo cinfo = CommonUtils.getLaunchInfo("com.tencent.mm", context);
        if (cinfo == null) {
            CommonUtils.showToast(context, getResources().getString(R.string.wechat_has_not_been_installed));
            ShortCutUtils.trackEvent(context, "悬浮球点击", "微信未安装");
        } else {
            launchApp(context, cinfo);
            ShortCutUtils.trackEvent(context, "悬浮球点击", "微信");
            FeatureKeyProvider.insertActionRecord("悬浮球", "微信");
        }
    }

    /**
     * Same flow as openWeChat, but resolves through resolveLaunchInfo in this class.
     */
    private void openQq() {
        ResolveInfo cinfo = resolveLaunchInfo("com.tencent.mobileqq", context);
        if (cinfo == null) {
            CommonUtils.showToast(context, getResources().getString(R.string.qq_has_not_been_installed));
            ShortCutUtils.trackEvent(context, "悬浮球点击", "QQ未安装");
        } else {
            launchApp(context, cinfo);
            FeatureKeyProvider.insertActionRecord("悬浮球", "QQ");
            ShortCutUtils.trackEvent(context, "悬浮球点击", "QQ");
        }
    }

    /**
     * Starts the home screen as a new task from the view's context, then logs and records the
     * action.
     */
    private void goHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(home);
        ShortCutUtils.trackEvent(context, "悬浮球点击", "Home键");
        FeatureKeyProvider.insertActionRecord("悬浮球", "Home键");
    }


}
