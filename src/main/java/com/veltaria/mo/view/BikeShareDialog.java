/*
 * Shows a full-width dialog at the top of the screen that lists installed bike-share apps. Each
 * filled slot shows an app's icon and label, and tapping it opens that app. showShareDialog drives
 * the flow. refreshShareApps probes seven fixed package ids through CommonUtils.getLaunchInfo,
 * clears the eight slots, fills them in probe order, resizes the main panel by the count and
 * reports whether anything was found. That result toggles the empty-state layout. getInstance
 * hands out one shared dialog, built from the first Context it receives.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.utils.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class BikeShareDialog extends Dialog {
    /**
     * Shared dialog created lazily by getInstance; nothing in this class sets it back to null.
     */
    public static BikeShareDialog instance = null;
    /**
     * The Context given at construction; it is used for inflating, PackageManager lookups and
     * click-time launches.
     */
    private final Context context;
    private WindowManager windowManager;
    private LinearLayout item1Layout, item2Layout, item3Layout, item4Layout, item5Layout, item6Layout, item7Layout, item8Layout;
    private final LinearLayout shareTwoLayout;
    private final RelativeLayout noneLayout;
    private final LinearLayout mainLayout;
    private ImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8;
    private TextView label1, label2, label3, label4, label5, label6, label7, label8;
    private ArrayList<ResolveInfo> shareApps;

    /**
     * The content view must be set before the findViewById calls below, because
     * Dialog.findViewById searches the content view set here. Run earlier, every lookup would
     * return null.
     */
    public BikeShareDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_shaow_bike, null);
        setContentView(view);
        // The window width is taken from the display once, here; later showings reuse it.
        adjustWindow();

        item1Layout = (LinearLayout) findViewById(R.id.ll_bike_1);
        item2Layout = (LinearLayout) findViewById(R.id.ll_bike_2);
        item3Layout = (LinearLayout) findViewById(R.id.ll_bike_3);
        item4Layout = (LinearLayout) findViewById(R.id.ll_bike_4);
        item5Layout = (LinearLayout) findViewById(R.id.ll_bike_5);
        item6Layout = (LinearLayout) findViewById(R.id.ll_bike_6);
        item7Layout = (LinearLayout) findViewById(R.id.ll_bike_7);
        item8Layout = (LinearLayout) findViewById(R.id.ll_bike_8);
        shareTwoLayout = (LinearLayout) findViewById(R.id.ll_share_bike_two);

        icon1 = (ImageView) findViewById(R.id.iv_bike_1);
        icon2 = (ImageView) findViewById(R.id.iv_bike_2);
        icon3 = (ImageView) findViewById(R.id.iv_bike_3);
        icon4 = (ImageView) findViewById(R.id.iv_bike_4);
        icon5 = (ImageView) findViewById(R.id.iv_bike_5);
        icon6 = (ImageView) findViewById(R.id.iv_bike_6);
        icon7 = (ImageView) findViewById(R.id.iv_bike_7);
        icon8 = (ImageView) findViewById(R.id.iv_bike_8);

        label1 = (TextView) findViewById(R.id.tv_bike_1);
        label2 = (TextView) findViewById(R.id.tv_bike_2);
        label3 = (TextView) findViewById(R.id.tv_bike_3);
        label4 = (TextView) findViewById(R.id.tv_bike_4);
        label5 = (TextView) findViewById(R.id.tv_bike_5);
        label6 = (TextView) findViewById(R.id.tv_bike_6);
        label7 = (TextView) findViewById(R.id.tv_bike_7);
        label8 = (TextView) findViewById(R.id.tv_bike_8);

        noneLayout = (RelativeLayout) findViewById(R.id.rl_share_bike_none);
        mainLayout = (LinearLayout) findViewById(R.id.ll_share_bike_main);
    }

    /**
     * synchronized so that concurrent first calls create a single dialog. Once instance exists,
     * the context argument is ignored.
     */
    public static synchronized BikeShareDialog getInstance(Context context) {
        if (null == instance) {
            instance = new BikeShareDialog(context);
        }
        return instance;
    }

    /**
     * 打开一个app
     */
    public static void launchApp(Context context, ResolveInfo bestApp) {
        // Builds an explicit launcher intent for the resolved activity and fires it through a
        // PendingIntent owned by the application object. Any exception, for example a ResolveInfo
        // with no activityInfo, is caught and dropped, so the caller gets no error when a launch
        // fails.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets the launch start outside any caller task. CLEAR_TOP removes activities
            // above the target if it already runs in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(bestApp.activityInfo.packageName, bestApp.activityInfo.name);
            intent.setComponent(cn);
            // Request code 13 with FLAG_UPDATE_CURRENT reuses a PendingIntent only when the intent
            // matches, and the component is part of that match. So each target app gets its own
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 13, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // send() starts the activity at once; the PendingIntent is not kept.
            pendingIntent.send();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds shareApps from scratch on each call and returns true when at least one probed
     * package resolves.
     */
    private boolean refreshShareApps() {
        // A fresh list on every call, so an app uninstalled since the last showing drops out.
        shareApps = new ArrayList<ResolveInfo>();
        // Probe order fixes slot order. The first id found takes slot 1, the next takes slot 2,
        // and so on. For example, if only the second and fifth ids resolve, they fill slots 1 and
        // 2.
        ResolveInfo rMobike = CommonUtils.getLaunchInfo("com.mobike.mobikeapp", context);
        if (rMobike != null) {
            shareApps.add(rMobike);
        }

        ResolveInfo rOfo = CommonUtils.getLaunchInfo("so.ofo.labofo", context);
        if (rOfo != null) {
            shareApps.add(rOfo);
        }

        ResolveInfo rBlue = CommonUtils.getLaunchInfo("com.beastbike.bluegogo", context);
        if (rBlue != null) {
            shareApps.add(rBlue);
        }

        ResolveInfo rXiaoming = CommonUtils.getLaunchInfo("com.xiaoming.bike", context);
        if (rXiaoming != null) {
            shareApps.add(rXiaoming);
        }

        ResolveInfo rYouBike = CommonUtils.getLaunchInfo("com.yl.ubike", context);
        // Logged before the null check, so a package that does not resolve is logged as null.
        LogUtils.log("hlb", "测试优拜单车:" + rYouBike);
        if (rYouBike != null) {
            shareApps.add(rYouBike);
        }

        ResolveInfo rFunbike = CommonUtils.getLaunchInfo("cn.funbike", context);
        if (rFunbike != null) {
            shareApps.add(rFunbike);
        }

        ResolveInfo rBaibike = CommonUtils.getLaunchInfo("com.baicycle.app", context);
        if (rBaibike != null) {
            shareApps.add(rBaibike);
        }

        // Every slot is reset to a transparent icon, an empty label and no click listener before
        // filling. A slot used on an earlier showing but not needed now therefore stays blank and
        // ignores taps.
        icon1.setImageResource(R.drawable.shape_transparent);
        label1.setText("");
        item1Layout.setOnClickListener(null);
        icon2.setImageResource(R.drawable.shape_transparent);
        label2.setText("");
        item2Layout.setOnClickListener(null);
        icon3.setImageResource(R.drawable.shape_transparent);
        label3.setText("");
        item3Layout.setOnClickListener(null);
        icon4.setImageResource(R.drawable.shape_transparent);
        label4.setText("");
        item4Layout.setOnClickListener(null);
        icon5.setImageResource(R.drawable.shape_transparent);
        label5.setText("");
        item5Layout.setOnClickListener(null);
        icon6.setImageResource(R.drawable.shape_transparent);
        label6.setText("");
        item6Layout.setOnClickListener(null);
        icon7.setImageResource(R.drawable.shape_transparent);
        label7.setText("");
        item7Layout.setOnClickListener(null);
        icon8.setImageResource(R.drawable.shape_transparent);
        label8.setText("");
        item8Layout.setOnClickListener(null);
        final PackageManager manager = context.getPackageManager();

        // Index i picks the slot: i = 0 fills slot 1, and so on up to i = 7 for slot 8. Entries
        // past index 7 would get no slot.
        for (int i = 0; i < shareApps.size(); i++) {
            // Declared final so each anonymous listener captures its own ResolveInfo rather than
            // the loop index.
            final ResolveInfo appInfo = shareApps.get(i);

            if (i == 0) {
                // Icon and label are loaded from the PackageManager on the calling thread every
                // time the dialog is refreshed.
                icon1.setImageDrawable(appInfo.loadIcon(manager));
                label1.setText(appInfo.loadLabel(manager));
                item1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        // Reports the click to the analytics agent before the launch.
                        VdsAgent.onClick(this, v);
                        BikeShareDialog.launchApp(context, appInfo);
                        // launchApp catches its own exceptions, so the dialog is dismissed even
                        // when the launch fails.
                        dismiss();
                    }
                });
            } else if (i == 1) {
                icon2.setImageDrawable(appInfo.loadIcon(manager));
                label2.setText(appInfo.loadLabel(manager));
                item2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        BikeShareDialog.launchApp(context, appInfo);
                        dismiss();
                    }
                });
            } else if (i == 2) {
                icon3.setImageDrawable(appInfo.loadIcon(manager));
                label3.setText(appInfo.loadLabel(manager));
                item3Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        BikeShareDialog.launchApp(context, appInfo);
                        dismiss();
                    }
                });
            } else if (i == 3) {
                icon4.setImageDrawable(appInfo.loadIcon(manager));
                label4.setText(appInfo.loadLabel(manager));
                item4Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        BikeShareDialog.launchApp(context, appInfo);
                        dismiss();
                    }
                });
            } else if (i == 4) {
                icon5.setImageDrawable(appInfo.loadIcon(manager));
                label5.setText(appInfo.loadLabel(manager));
                item5Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        BikeShareDialog.launchApp(context, appInfo);
                        dismiss();
                    }
                });
            } else if (i == 5) {
                icon6.setImageDrawable(appInfo.loadIcon(manager));
                label6.setText(appInfo.loadLabel(manager));
                item6Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        BikeShareDialog.launchApp(context, appInfo);
                        dismiss();
                    }
                });
            } else if (i == 6) {
                icon7.setImageDrawable(appInfo.loadIcon(manager));
                label7.setText(appInfo.loadLabel(manager));
                item7Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        BikeShareDialog.launchApp(context, appInfo);
                        dismiss();
                    }
                });
            } else if (i == 7) {
                icon8.setImageDrawable(appInfo.loadIcon(manager));
                label8.setText(appInfo.loadLabel(manager));
                item8Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        BikeShareDialog.launchApp(context, appInfo);
                        dismiss();
                    }
                });
            }
        }

        LogUtils.log("hlb", "测试优拜单车:" + shareApps.size());
        LinearLayout.LayoutParams rl;
        // 0 or more than 4 apps gives a 246dp panel, 1 to 4 apps gives 160dp. The single | still
        // evaluates both sides, which is harmless here.
        if (shareApps.size() > 4 | shareApps.size() == 0) {
            // The cast needs mainLayout's parent to be a LinearLayout; any other parent type
            // throws ClassCastException here.
            rl = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            // 246 dp converted through DensityUtils for this context; the 160 dp branch below is
            // converted the same way.
            int height = DensityUtils.dpToPx(context, 246);
            rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rl.height = height;
            mainLayout.setLayoutParams(rl);
        } else if (shareApps.size() <= 4 && shareApps.size() != 0) {
            rl = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            int height = DensityUtils.dpToPx(context, 160);
            rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rl.height = height;
            mainLayout.setLayoutParams(rl);
        }

        if (shareApps.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Stretches the dialog window to the default display's width, lets the height wrap its content
     * and pins the window to the top. The WindowManager is fetched once and cached in its field.
     */
    private void adjustWindow() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width of the default display in pixels, so the dialog spans the screen edge to edge.
        lp.width = display.getWidth(); // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setAttributes(lp);
    }

    /**
     * The slots are filled before show(), so the first draw already reflects the installed apps.
     * The empty-state view is set just after the dialog is shown.
     */
    public void showShareDialog() {

        boolean hasApps = refreshShareApps();
        show();
        // noneLayout is visible only when refreshShareApps found no package.
        if (hasApps == true) {
            noneLayout.setVisibility(View.GONE);
        } else {
            noneLayout.setVisibility(View.VISIBLE);
        }
    }
}
