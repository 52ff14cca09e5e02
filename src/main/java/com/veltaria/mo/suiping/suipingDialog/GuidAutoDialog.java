/*
 * Shows a centered dialog-style activity that guides the user through device-specific settings
 * screens. It picks a list of instruction strings and screenshots by device brand and model, then
 * launches the matching system or vendor settings screen. onCreate builds the list through init
 * and sizes the window. The OK button runs gotoSet, which uses the same brand chain to pick a
 * launch target. On each resume, checkOp queries the app-op in OP_SYSTEM_ALERT_WINDOW, and the
 * answer drives the toasts, the floating ball and, for launch type 1, whether the activity closes
 * itself.
 */
package com.veltaria.mo.suiping.suipingDialog;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.MOContext;
import com.veltaria.mo.function.MyAccessibility;
import com.veltaria.mo.MyProgress.MyCoverFloatView;
import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.reflect.Method;

public class GuidAutoDialog extends Activity implements View.OnClickListener {

    /**
     * App-op code passed to checkOp by every permission check in this class.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    private TextView tvOk;
    private TextView tvCancel;
    private ListView lv;

    /**
     * Application context set in onCreate before init runs; init reads string arrays through it,
     * the adapter inflates rows with it, and several launches start from it.
     */
    Context mContext;
    /**
     * Instruction strings for the detected device. MyAdapter reads this field directly, so it must
     * be set before the adapter is attached, and the adapter's code array needs at least as many
     * entries as this array.
     */
    String[] arr;
    MyAdapter adapter;
    /**
     * Cover overlay created lazily in onCreate or openToast, shown by openToast and hidden on
     * resume once the permission is granted under type 1.
     */
    MyCoverFloatView conver;
    /**
     * Fetched in onCreate before setWindow, which reads the display size from it.
     */
    WindowManager mWindowManager = null;
    /**
     * Launch mode from the "type" intent extra, defaulting to 0. A value of 1 changes how resume,
     * cancel and Back behave, and gotoSet's early return tests for -1.
     */
    int type = 0;
    /**
     * Stays true until the first onResume completes, so the resume right after onCreate never
     * finishes the activity even when the permission is already granted.
     */
    boolean isfirstonsume = true;

    /**
     * Runs after onCreate and again on each return from a settings screen, and every pass shows
     * exactly one of the two toasts. When granted under type 1, it hides the cover and stops the
     * floating ball; on any resume after the first it also finishes, so coming back from settings
     * with the grant closes the dialog. When not granted, it starts the floating ball instead.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (checkOp(getApplicationContext(), OP_SYSTEM_ALERT_WINDOW)) {
            MoApplication.getInstance().ShowToast(R.string.float_toast_open_su);
            if (type == 1) {
                if (conver != null)
                    conver.hide();
                MyAccessibility.stopFloatBall();
                if (!isfirstonsume)
                    finish();

            }
        } else {
            MoApplication.getInstance().ShowToast(R.string.float_toast_open_fail);
            MyAccessibility.startFloatBall();
        }
        // Cleared only after the checks above, so the first resume still sees true.
        isfirstonsume = false;
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with the calling uid and this
     * package name, and treats MODE_ALLOWED as granted. Below KITKAT, or when the lookup or
     * invocation throws, control falls through to the final return true, so callers then act as if
     * the permission were granted.
     */
    public static boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // 通过反射调用 AppOpsManager.checkOp
                Class c = manager.getClass();
                Method method = c.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Outside an incoming binder transaction, Binder.getCallingUid returns this
                // process's own uid, so the query is about this app.
                int isAllowNum = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                // On model LEX720 a result of MODE_DEFAULT also counts as granted. All other
                // devices need exactly MODE_ALLOWED.
                if (MoApplication.getInstance().getModel().equals("LEX720") &&
                        AppOpsManager.MODE_DEFAULT == isAllowNum)
                    return true;
                return (isAllowNum) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The order matters: the layout must be inflated before init calls findViewById, mContext must
     * be set before init reads resources, and mWindowManager must exist before setWindow. type is
     * read after init, so the list choice does not depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guid_auto);

        mContext = getApplicationContext();
        if (mWindowManager == null)
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        init();
        setWindow();
        type = getIntent().getIntExtra("type", 0);
        if (conver == null) {
            conver = new MyCoverFloatView(getApplicationContext());
        }
    }

    /**
     * Shows the cover overlay, creating it first if needed. Callers run it around launching a
     * settings screen.
     */
    private void openToast() {
        if (conver == null) {
            conver = new MyCoverFloatView(getApplicationContext());
        }
        conver.show();
    }


    /**
     * Chooses a string array and a parallel code array from the upper-cased brand, then from the
     * model. In the code array, -1 renders the row as a title, -2 as plain text, and any other
     * value as a drawable shown under the text. For example, {-1, -2, drawable, -2} gives a title,
     * a text row, a text row with a screenshot, and another text row. If no branch matches, no
     * adapter is set and the list stays empty.
     */
    private void init() {

        lv = (ListView) findViewById(R.id.lv);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvCancel.setVisibility(View.VISIBLE);
        tvOk.setText(R.string.str_i_know_open);

        String band = MoApplication.getInstance().getBrand().toUpperCase();
        String model1 = MoApplication.getInstance().getModel().toUpperCase();

        if (band.equals(MOContext.XIAOMI)) {
            arr = mContext.getResources().getStringArray(R.array.auto_setting_xiaomi_f);
            adapter = new MyAdapter(new int[]{-1, -2, R.drawable.redmi_note3_05, -2});
            lv.setAdapter(adapter);

        } else if (band.equals(MOContext.SAMSUNG)) {//三星
            arr = mContext.getResources().getStringArray(R.array.auto_setting_sumsang);
            adapter = new MyAdapter(new int[]{-2, -1, R.drawable.auto_01, R.drawable.auto_02, R.drawable.auto_03, R.drawable.auto_04});
            lv.setAdapter(adapter);

        } else if (band.equals(MOContext.HUAWEI_EMT8)) {//华为
            // This branch compares Build.BRAND upper-cased but leaves the model as returned, so
            // the model comparisons below are case-sensitive.
            String brand = Build.BRAND.toUpperCase();
            String model = MoApplication.getInstance().getModel();

            // The brand match or one of the listed models selects between two layouts; any other
            // device of this brand gets the longer default layout in the final else.
            if (brand.equals("HONOR") || model.equals("HUAWEI GRA-UL00") || model.equals("HUAWEI GRA-UL00") || model.equals("HUAWEI GRA-CL00") || model.equals("HUAWEI GRA-TL00")) {
                if (model.equals("KNT-AL10") || model.equals("KNT-TL10") || model.equals("KNT-UL10") || model.equals("KNT-AL20") || model.equals("FRD-AL10") || model.equals("FRD-AL00")) {
                    arr = mContext.getResources().getStringArray(R.array.auto_setting_huawei);
                    adapter = new MyAdapter(new int[]{-2, -1, -2, R.drawable.huawei_01, R.drawable.huawei_02, R.drawable.huawei_03, -1, -2, R.drawable.huawei_04, R.drawable.huawei_05, R.drawable.huawei_06, R.drawable.huawei_07});
                    lv.setAdapter(adapter);
                } else if (model.equals("KIW-AL10") || model.equals("KIW-TL00H") || model.equals("KIW-UL00") || model.equals("KIW-CL00")) {
                    // For this model group, an Android release string of exactly "6.0.1" selects
                    // the longer screenshot sequence; any other release gets the shorter one.
                    if (Build.VERSION.RELEASE.equals("6.0.1")) {
                        arr = mContext.getResources().getStringArray(R.array.auto_setting_huawei);
                        adapter = new MyAdapter(new int[]{-2, -1, -2, R.drawable.huawei_01, R.drawable.huawei_02, R.drawable.huawei_03, -1, -2, R.drawable.huawei_04, R.drawable.huawei_05, R.drawable.huawei_06, R.drawable.huawei_07});
                        lv.setAdapter(adapter);
                    } else {
                        arr = mContext.getResources().getStringArray(R.array.auto_setting_honor);
                        adapter = new MyAdapter(new int[]{-2, -1, -2, R.drawable.honor_1, R.drawable.huawei_03, -1, -2, R.drawable.honor_2, R.drawable.huawei_06, R.drawable.huawei_03});
                        lv.setAdapter(adapter);
                    }
                } else {
                    arr = mContext.getResources().getStringArray(R.array.auto_setting_honor);
                    adapter = new MyAdapter(new int[]{-2, -1, -2, R.drawable.honor_1, R.drawable.huawei_03, -1, -2, R.drawable.honor_2, R.drawable.huawei_06, R.drawable.huawei_03});
                    lv.setAdapter(adapter);
                }
            } else {
                arr = mContext.getResources().getStringArray(R.array.auto_setting_huawei);
                adapter = new MyAdapter(new int[]{-2, -1, -2, R.drawable.huawei_01, R.drawable.huawei_02, R.drawable.huawei_03, -1, -2, R.drawable.huawei_04, R.drawable.huawei_05, R.drawable.huawei_06, R.drawable.huawei_07});
                lv.setAdapter(adapter);
            }
        } else if (band.equals("MEIZU")) {//魅族

            // Removes spaces and the OS-name literal from Build.DISPLAY, then checks whether the
            // remaining version text starts with "4". Such a device gets the shorter guide; all
            // others get the longer guide.
            if (Build.DISPLAY.replaceAll(" ", "").replaceAll("FlymeOS", "").startsWith("4")) {//魅族4系统
                arr = mContext.getResources().getStringArray(R.array.auto_setting_vivo);
                adapter = new MyAdapter(new int[]{-2, -1, R.drawable.huawei_01, R.drawable.huawei_01, R.drawable.huawei_01});
                lv.setAdapter(adapter);
            } else {

                arr = mContext.getResources().getStringArray(R.array.auto_setting_meizu_5);
                adapter = new MyAdapter(new int[]{-2, -1, -2, R.drawable.mei_5_1, R.drawable.mei_5_2, R.drawable.mei_5_3, -1, -2, R.drawable.m_5_2_4, R.drawable.m_5_2_5,R.drawable.m_5_2_6});
                lv.setAdapter(adapter);
            }

        } else if (band.equals("OPPO")) {//oppo

            arr = mContext.getResources().getStringArray(R.array.auto_setting_oppo);
            adapter = new MyAdapter(new int[]{-2, -1, -2, R.drawable.o_1, R.drawable.o_2, R.drawable.o_3,-1,-2,R.drawable.o_4,R.drawable.o_5,R.drawable.o_6,R.drawable.o_7,
                -1,-2,R.drawable.o_8,R.drawable.o_9,R.drawable.o_010,-1,-2,R.drawable.o_011,R.drawable.o_012});
            // Marks row 18 for highlighting in getView. Counting the 21 codes above, index 18
            // holds -2, so that row is a plain text row whose second-to-last character is styled.
            adapter.setRed(18, 0);
            lv.setAdapter(adapter);

        }else if (band.equals("VIVO")) {//vivo
            arr = mContext.getResources().getStringArray(R.array.auto_setting_vivo);
            adapter = new MyAdapter(new int[]{-2,-1,-2,R.drawable.v_1,R.drawable.v_2,R.drawable.v_3,-1,-2,R.drawable.v_2_4,R.drawable.v_2_5,R.drawable.v_2_6});
            lv.setAdapter(adapter);
        }
        else if (band.equals("360")) {
            arr = mContext.getResources().getStringArray(R.array.auto_setting_360);
            adapter = new MyAdapter(new int[]{-2,-1,-2,R.drawable.n4_01,R.drawable.n4_02,R.drawable.n4_03,R.drawable.n4_04,-1,-2,R.drawable.n4_05,R.drawable.n4_06,R.drawable.n4_07});
            lv.setAdapter(adapter);
        }
        else if (band.equals("ZUK")) {
            arr = mContext.getResources().getStringArray(R.array.auto_setting_zuk);
            adapter = new MyAdapter(new int[]{-2,-1,R.drawable.zuk_01,R.drawable.zuk_02,R.drawable.zuk_03,R.drawable.zuk_04,R.drawable.zuk_05,R.drawable.zuk_06});
            lv.setAdapter(adapter);
        }
        else if (model1.equals("LEX720")) {//乐视
            arr = mContext.getResources().getStringArray(R.array.auto_setting_le);
            adapter = new MyAdapter(new int[]{-2,-1,-2,R.drawable.l_c_02,R.drawable.l_c_03,R.drawable.l_c_04,-1,-2,R.drawable.l_c_05,R.drawable.l_c_06,R.drawable.l_c_07,R.drawable.l_c_08});
            lv.setAdapter(adapter);
        }
    }

    /**
     * Forwards the click to the instrumentation agent before dispatching on the view id. OK runs
     * gotoSet(0).
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.tv_ok:
                gotoSet(0);
                break;

            case R.id.tv_cancel:
                if (type == 1) {
                    // Under type 1 with the permission already granted, the activity finishes
                    // without setting a result, so the caller receives the default
                    // RESULT_CANCELED.
                    if (checkOp(getApplicationContext(), OP_SYSTEM_ALERT_WINDOW))
                        finish();
                    else {
                        // RESULT_OK is sent only when launched with type 1 and the overlay
                        // permission is still missing, so the caller can react to the declined
                        // grant.
                        setResult(RESULT_OK);
                        finish();
                    }
                } else
                    finish();
                break;
        }
    }

    /**
     * Any key other than Back goes to the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the cancel button: with type 1 and no permission it sets RESULT_OK before
        // finishing. The key is always consumed.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (!checkOp(getApplicationContext(), OP_SYSTEM_ALERT_WINDOW)) {
                if (type == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else
                    finish();
            } else
                finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The parameter only reaches gotoMIPromission; the early-return test reads the field through
     * this.type. The brand chain mirrors init, so each guide text lines up with the screen
     * launched here. Devices of the third brand that fail the first condition start nothing.
     */
    private void gotoSet(int type) {

        if (checkOp(getApplicationContext(), OP_SYSTEM_ALERT_WINDOW) && this.type == -1) {
            return;
        }
        String band = MoApplication.getInstance().getBrand().toUpperCase();

        String model = MoApplication.getInstance().getModel();
        if (band.equals(MOContext.XIAOMI)) {//小米
            gotoMIPromission(type);
        } else if (band.equals(MOContext.SAMSUNG)) {//三星
			// openApp swallows launch exceptions, so a missing vendor component silently leaves
			// the user on this dialog.
			openApp("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
        } else if (band.equals(MOContext.HUAWEI_EMT8)) {//华为
            String brand = Build.BRAND;

            // Build.BRAND is compared as returned here, without the upper-casing that init
            // applies.
            if (brand.equals("HONOR") || model.equals("HUAWEI GRA-UL00") || model.equals("HUAWEI GRA-UL00") || model.equals("HUAWEI GRA-CL00") || model.equals("HUAWEI GRA-TL00")) {


                if (model.equals("KNT-AL10")) {
                    gotoSettingHuawei();
                } else {
                    openApp("com.huawei.systemmanager", "com.huawei.systemmanager.mainscreen.MainScreenActivity");
                }

                if (model.equals("KIW-AL10") || model.equals("KIW-TL00H") || model.equals("KIW-UL00") || model.equals("KIW-CL00")) {
                    if (Build.VERSION.RELEASE.equals("6.0.1")) {
                        gotoSettingHuawei();
                    } else {
                        openApp("com.huawei.systemmanager", "com.huawei.systemmanager.mainscreen.MainScreenActivity");
                    }
                } else {
                    gotoSettingHuawei();
                }
            }
        }
        else if (band.equals("VIVO")) {//vivo
            openApp("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");

        } else if (band.equals("OPPO")) {//oppo
            openApp("com.coloros.safecenter", "com.coloros.safecenter.SecureSafeMainActivity");

        } else if (band.equals("MEIZU")) {//魅族
            if (Build.DISPLAY.replaceAll(" ", "").replaceAll("FlymeOS", "").startsWith("4")) {
                openApp("com.meizu.safe", "com.meizu.safe.SecurityCenterActivity");
            } else
            {
                openApp("com.meizu.safe", "com.meizu.safe.SecurityMainActivity");
            }

        }
            else if (band.equals("360")) {//360
            gotoSettingNomal();
        } else if (band.equals("ZUK")) {
            // Builds an explicit intent with the default category and starts it from the
            // application context; any failure is only printed.
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.zui.safecenter", "com.lenovo.safecenter.MainTab.LeSafeMainActivity");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setComponent(comp);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                System.out.print(e.toString());
            }
        } else if (model.equals("LEX720")) {//乐视
            openApp("com.letv.android.supermanager", "com.letv.android.supermanager.activity.SuperManagerActivity");
        }
    }

    /**
     * With the permission granted and field type 0 or 1, it starts the floating ball. If the
     * accessibility service is on, it launches the security screen with a result request, shows
     * the cover and finishes. Without the permission, an enabled service leads to a plain launch
     * and the cover, with no finish. In both cases, a disabled service with argument 0 opens
     * accessibility settings under request 111, which onActivityResult then handles.
     */
    private void gotoFlymePromission(int type) {
        if (checkOp(getApplicationContext(), OP_SYSTEM_ALERT_WINDOW)) {
            MoApplication.getInstance().ShowToast(getResources().getString(R.string.float_toast_open_su));
            if (this.type == 0 || this.type == 1) {
                MyAccessibility.startFloatBall();
                if (isAccessibilitySettingsOn(mContext))//已开启 前提条件满足
                {
                    openApp("com.meizu.safe", "com.meizu.safe.SecurityMainActivity", true);
                    openToast();
                    finish();
                } else//未开启
                {
                    if (type == 0) {
                        Intent accessibilityIntent = new Intent(
                                "android.settings.ACCESSIBILITY_SETTINGS");
                        startActivityForResult(accessibilityIntent, 111);
                    }
                }

            }

        } else {
            if (isAccessibilitySettingsOn(mContext))//已开启 前提条件满足
            {
                openApp("com.meizu.safe", "com.meizu.safe.SecurityMainActivity");
                openToast();
            } else//未开启
            {
                if (type == 0) {
                    Intent accessibilityIntent = new Intent(
                            "android.settings.ACCESSIBILITY_SETTINGS");
                    startActivityForResult(accessibilityIntent, 111);
                }
            }

        }

    }

    /**
     * After the accessibility settings screen started with request 111 returns, it rechecks the
     * service. If the service is on, it shows the cover and reruns gotoSet with argument 1. The
     * helpers reopen accessibility settings only for argument 0, so this rerun cannot loop back
     * into that screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (isAccessibilitySettingsOn(mContext)) {
                openToast();
                gotoSet(1);
            } else {
                MoApplication.getInstance().ShowToast(mContext.getResources().getString(R.string.accessiblity_fail));
            }
        }
    }

    /**
     * Follows the same branching as gotoFlymePromission but targets the general settings screen.
     * In the granted branch, finish sits inside the try after startActivity, so the dialog stays
     * open when the launch throws.
     */
    private void gotoHonnor(int type) {
        if (checkOp(getApplicationContext(), OP_SYSTEM_ALERT_WINDOW)) {
            MoApplication.getInstance().ShowToast(getResources().getString(R.string.float_toast_open_su));
            if (this.type == 0 || this.type == 1) {
                MyAccessibility.startFloatBall();
                if (isAccessibilitySettingsOn(mContext))//已开启 前提条件满足
                {
                    Intent i = new Intent("android.settings.SETTINGS");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    openToast();
                    try {
                        startActivity(i);
                        finish();
                    } catch (Exception e) {

                    }
                } else//未开启
                {
                    if (type == 0) {
                        Intent accessibilityIntent = new Intent(
                                "android.settings.ACCESSIBILITY_SETTINGS");
                        startActivityForResult(accessibilityIntent, 111);
                    }
                }
            }
        } else {
            if (isAccessibilitySettingsOn(mContext))//已开启 前提条件满足
            {
                Intent i = new Intent("android.settings.SETTINGS");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    openToast();
                    startActivity(i);
                } catch (Exception e) {

                }
            } else//未开启
            {
                if (type == 0) {
                    Intent accessibilityIntent = new Intent(
                            "android.settings.ACCESSIBILITY_SETTINGS");
                    startActivityForResult(accessibilityIntent, 111);
                }
            }
        }

    }

    /**
     * Explicit component intent carrying a custom action string; the component alone picks the
     * target, and a failed launch is only printed.
     */
    private void gotoHuaweiPromission() {
        Intent intent = new Intent("com.veltaria.mo");
        ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setComponent(comp);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            System.out.print(e.toString());
        }
    }

    /**
     * When the permission is granted under field type 1, it only shows the success toast. In every
     * other case, it opens the permission editor for this package, named through the
     * "extra_pkgname" extra, so under type 0 the editor opens even when the permission is already
     * granted.
     */
    private void gotoMIPromission(int type) {
        if (checkOp(getApplicationContext(), OP_SYSTEM_ALERT_WINDOW) && this.type == 1) {
            MoApplication.getInstance().ShowToast(getResources().getString(R.string.float_toast_open_su));
        } else {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_pkgname", mContext.getPackageName());
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                System.out.print(e.toString());
            }
        }
    }

    /**
     * List adapter whose rows come from the outer arr, with img holding one display code per row
     * as described in init.
     */
    private class MyAdapter extends BaseAdapter {


        int[] img;
        /**
         * Row index whose text setRed highlights; -1 means no highlight.
         */
        int position = -1;
        int length = -1;

        public MyAdapter(int[] img) {
            this.img = img;
        }

        @Override
        public int getCount() {
            // The count comes from arr, so img must be at least this long or getView fails with an
            // index error.
            return arr.length;
        }

        private void setRed(int position, int length) {
            this.position = position;
            this.length = length;


        }

        @Override
        public Object getItem(int position) {
            return arr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through a Holder stored in the view tag. Because rows are recycled,
         * each call resets every visibility it depends on rather than relying on the previous
         * row's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_auto_item, null);
                holder = new Holder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_info);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_01);
                holder.img = (ImageView) convertView.findViewById(R.id.img_01);
                holder.imgother = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The brand is re-read on each call. Only one row for the seventh brand shows the
            // extra image view, with whatever image the layout gives it.
            String band = MoApplication.getInstance().getBrand().toUpperCase();
            if (band.equals("OPPO"))
            {
                if (position == 15)
                    holder.imgother.setVisibility(View.VISIBLE);
                else
                    holder.imgother.setVisibility(View.GONE);
            }else
                holder.imgother.setVisibility(View.GONE);

            // For this brand, row 6 shows an extra image taken from the last code; with the
            // 8-entry array from init, that is img[7], while the row's own image is img[6]. The
            // earlier block has already hidden the extra view on other rows.
            if (band.equals("ZUK"))
            {
                if (position == 6)
                {
                    holder.imgother.setVisibility(View.VISIBLE);
                    holder.imgother.setImageResource(img[img.length - 1]);
                }else
                    holder.imgother.setVisibility(View.GONE);
            }

            if (img[position] == -1) {
                holder.img.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.GONE);
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(arr[position]);
            } else if (img[position] == -2) {
                holder.img.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvTitle.setVisibility(View.GONE);
                holder.tvContent.setText(arr[position]);
            } else {
                holder.img.setVisibility(View.VISIBLE);
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvTitle.setVisibility(View.GONE);
                holder.tvContent.setText(arr[position]);
                holder.img.setImageResource(img[position]);
            }

            // Overrides the text set above with a styled copy in which only the second-to-last
            // character is made red, bold and 8dp; for a 10-character string, that is the span
            // from 8 to 9. The row text needs at least two characters. Only tvContent is restyled,
            // so the highlight shows on -2 or drawable rows, not on title rows.
            if (this.position != -1 && this.position == position) {
                SpannableStringBuilder style = new SpannableStringBuilder(arr[position]);
                style.setSpan(new ForegroundColorSpan(Color.RED), arr[position].length() - 2, arr[position].length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(8, true), arr[position].length() - 2, arr[position].length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                style.setSpan(new StyleSpan(Typeface.BOLD), arr[position].length() - 2, arr[position].length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvContent.setText(style);
            }

            return convertView;
        }

        private class Holder {
            private TextView tvTitle;
            private ImageView img;
            private ImageView imgother;
            private TextView tvContent;
        }
    }

    /**
     * Launches an explicit launcher-style intent in a new task. Every exception is discarded, so
     * an absent package or activity does nothing.
     */
    private void openApp(String pckName, String actName) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(pckName, actName);
            intent.setComponent(cn);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Same launch as the two-argument openApp, but with isresultback set it starts the activity
     * for result with request code 2. onActivityResult only acts on request 111.
     */
    private void openApp(String pckName, String actName, boolean isresultback) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(pckName, actName);
            intent.setComponent(cn);
            if (isresultback)
                startActivityForResult(intent, 2);
            else
                startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the general Settings screen from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set. Unlike openApp, a launch failure here is not caught.
     */
    private void gotoSettingNomal() {
        Intent i = new Intent("android.settings.SETTINGS");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Opens this app's details page by passing a "package:<name>" URI.
     */
    private void gotoSetting() {
        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.setData(Uri.parse("package:" + mContext.getPackageName()));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Builds the expected "<package>/<canonical class name>" entry for MyAccessibility. When the
     * global accessibility flag equals 1, it walks the colon-separated enabled-services list and
     * compares each entry case-insensitively. For example, "a/b.C:<package>/<class>" matches on
     * the second entry. A missing flag leaves 0 and returns false, as does a null list.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String service = mContext.getPackageName() + "/" + MyAccessibility.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same launch as gotoSettingNomal: general Settings in a new task, with no exception handling.
     */
    private void gotoSettingHuawei() {
        Intent i = new Intent("android.settings.SETTINGS");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Sizes the dialog window to 4/5 of the display width and 6/7 of the height, centered, using
     * integer division. For example, a 1080x1920 display gives 864x1645. mWindowManager must
     * already be set, which onCreate ensures.
     */
    private void setWindow() {
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth(); // 手机屏幕的宽度
        int screenHight = mWindowManager.getDefaultDisplay().getHeight(); // 手机屏幕的高度
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = screenWidth * 4 / 5; // 宽度
        lp.height = screenHight * 6 / 7; // 高度

        lp.gravity = Gravity.CENTER;

        getWindow().setAttributes(lp);
    }
}
