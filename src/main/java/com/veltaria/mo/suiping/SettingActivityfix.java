/*
 * Runs the app's settings screen, where three checkboxes mirror stored switches and the rows
 * toggle a notification flag, pick the interface language, start a version check or open other
 * screens. onCreate finds the views and hides rows according to the device, loads the checkbox
 * state and only then attaches the listeners; onResume loads the state again. The shake and voice
 * switches live in MOContext settings and the wifi switch in MoApplication. The version check goes
 * out over Volley, and responseListener compares the result with the installed version code and
 * offers an AppUpdater download through a dialog.
 */
package com.veltaria.mo.suiping;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.activity.CaptureActivity;
import com.veltaria.mo.activity.FeedBackActivity;
import com.veltaria.mo.activity.FileManageActivity;
import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.MOContext;
import com.veltaria.mo.R;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.results.CheckVersionResult;
import com.veltaria.mo.service.DowloadService;
import com.veltaria.mo.suiping.suipingDialog.GuidAutoDialog;
import com.veltaria.mo.utils.AppUpdater;
import com.veltaria.mo.volley.VolleyErrorHelper;
import com.veltaria.mo.volley.VolleyManager;
import com.veltaria.mo.volley.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Settings screen: each checkbox and row writes its own preference through MOContext or
 * MoApplication, and onResume re-reads the checkbox state so it follows changes made elsewhere.
 */
public class SettingActivityfix extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, AppUpdater.UpdateCallback {
    private RelativeLayout rlVersion, rlLanguage, rlActivated, rlFileManager,
            rlAbout, rlGuid, rlNoty, rlAutoSet;
    private CheckBox ckShake, ckVoice, ckWifi;
    private TextView tvVersion, tvLanguage;
    /**
     * Created the first time showLanguage runs and reused after that; changeLanguage and
     * onDialogOkClick both dismiss it.
     */
    ListDialog listDialog;
    private CheckVersionDialog versionDialog;
    private GuidAutoDialog mGuidDialog;

    /**
     * Loaded once from the laguage_config array and used as a list indexed by the value
     * listDialog.getCheckid() returns.
     */
    String[] langugeConfig;

    /**
     * imgnoty shows the TTNOTIFY flag: radio_blue_h when it is 1 and radio_blue for any other
     * value.
     */
    private ImageView imgnoty,imgLineNoAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbodyView(R.layout.activity_setting_fix);
        init();
        // setData runs before setListener, so these first setChecked calls reach no listener and
        // write nothing back to storage.
        setData();
        setListener();
    }

    private void init() {
        versionDialog = new CheckVersionDialog(this);
        rlNoty = (RelativeLayout) findViewById(R.id.rl_noty);
        imgnoty = (ImageView) findViewById(R.id.img_noty);
        ckShake = (CheckBox) findViewById(R.id.ck_shake);
        ckVoice = (CheckBox) findViewById(R.id.ck_voice);
        ckWifi = (CheckBox) findViewById(R.id.ck_wifi);
        rlLanguage = (RelativeLayout) findViewById(R.id.rl_language);
        rlActivated = (RelativeLayout) findViewById(R.id.rl_activated);
        tvLanguage = (TextView) findViewById(R.id.tv_language);
        rlFileManager = (RelativeLayout) findViewById(R.id.rl_recode_file);
        rlGuid = (RelativeLayout) findViewById(R.id.rl_guid);
        rlAbout = (RelativeLayout) findViewById(R.id.rl_aboutus);
        // Brand and model are upper-cased so they match the upper-case constants below whatever
        // case the device reports; a brand given in lower case still matches.
        String brank = MoApplication.getInstance().getBrand().toUpperCase();
        String model = MoApplication.getInstance().getModel().toUpperCase();
        // The auto-start guide row stays visible and clickable only when the brand equals one of
        // the listed values or the model equals the one listed model; on every other device it is
        // GONE.
        if (!brank.equals(MOContext.XIAOMI)
                && !brank.equals(MOContext.SAMSUNG)
                && !brank.equals(MOContext.HUAWEI_EMT8)
                && !brank.equals("MEIZU")
                && !brank.equals("OPPO")
                && !brank.equals("VIVO")
                && !brank.equals("360")
                && !brank.equals("ZUK")
                && !model.equals("LEX720")) {
            findViewById(R.id.rl_guid_auto).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_guid_auto).setOnClickListener(this);
        }
        rlAutoSet = (RelativeLayout) findViewById(R.id.rl_noaction);
        imgLineNoAction = (ImageView) findViewById(R.id.img_line_noaction);
        // Hides the no-action row.
        hasAppConfig();
        initNotyToggle();
        // These model checks use the raw model string without upper-casing, so only an exact match
        // hides the notification row.
        if (MoApplication.getInstance().getModel().equals("KOOMII-FOT9")
                || MoApplication.getInstance().getModel().equals("LL-U5")) {
            rlNoty.setVisibility(View.GONE);
        }

    }

    /**
     * Hides rlAutoSet on every call and checks nothing. setListener still attaches a click
     * listener to the same view, which only matters if the row is made visible again.
     */
    private void hasAppConfig() {

        rlAutoSet.setVisibility(View.GONE);

    }

    private void setListener() {
        ckWifi.setOnCheckedChangeListener(this);
        rlLanguage.setOnClickListener(this);
        ckShake.setOnCheckedChangeListener(this);
        ckVoice.setOnCheckedChangeListener(this);
        rlActivated.setOnClickListener(this);
        rlFileManager.setOnClickListener(this);
        rlGuid.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        // Looks up the same rl_noaction view that init stored in rlAutoSet.
        findViewById(R.id.rl_noaction).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        rlNoty.setOnClickListener(this);

    }

    /**
     * onResume also follows onCreate on first start, so setData runs twice then; the second pass
     * has listeners attached and writes only when a checkbox changes.
     */
    protected void onResume() {
        super.onResume();
        setData();
    }

    /**
     * Runs from both onCreate and onResume. Calling setChecked here fires onCheckedChanged only
     * when the state actually changes, and that handler writes isChecked to the stored value.
     */
    private void setData() {
        setTopTitle(R.string.insurance_title_setting);
        int shacke = MOContext.getSetting(this, "shaking");
        // Only a stored 1 means checked; any other value leaves the box unchecked.
        ckShake.setChecked((shacke == 1) ? true : false);
        int voice = MOContext.getSetting(this, "voice");
        ckVoice.setChecked((voice == 1) ? true : false);

        // Unlike the two switches above, the wifi switch comes from MoApplication rather than
        // MOContext.
        ckWifi.setChecked(MoApplication.getInstance().isWifiDown());

    }

    /**
     * Reads TTNOTIFY only to pick the image and writes nothing. It runs from init alone, not from
     * onResume, so a change made elsewhere shows only when the activity is created again.
     */
    private void initNotyToggle() {
        int notyOld = MOContext.getSetting(this,
                "TTNOTIFY");
        boolean isOpen;
        if (notyOld == 1) {
            isOpen = true;
        } else {
            isOpen = false;
        }
        if (isOpen) {
            imgnoty.setImageResource(R.drawable.radio_blue_h);
        } else {
            imgnoty.setImageResource(R.drawable.radio_blue);
        }
    }

    /**
     * Flips TTNOTIFY and its image. A stored 1 becomes 0; any other value becomes 1. For example,
     * a stored 0 is written as 1 and radio_blue_h is shown.
     */
    private void setNoty() {

        int notyOld = MOContext.getSetting(this,
                "TTNOTIFY");
        boolean isOpen;
        if (notyOld == 1) {
            isOpen = true;
        } else {
            isOpen = false;
        }
        if (isOpen) {
            // 当前为打开状态，点击后关闭
            MOContext.setSetting(this, "TTNOTIFY",
                    0);
            imgnoty.setImageResource(R.drawable.radio_blue);
        } else {
            // 当前为关闭状态，点击后打开
            MOContext.setSetting(this, "TTNOTIFY",
                    1);
            imgnoty.setImageResource(R.drawable.radio_blue_h);

        }
        // Runs in both directions of the toggle: FloatWindowService is started whenever it is not
        // already running and ShortCutUtils.isActdZero returns true.
        if (!ShortCutUtils.isServiceRunning(getApplicationContext(), FloatWindowService.class.getName())
                && ShortCutUtils.isActdZero(getApplicationContext())) {
            Intent serviceIntent = new Intent(this, FloatWindowService.class);
            startService(serviceIntent);
        }

    }

    private void toggleNoty() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_version:
                checkUpade();
                break;
            case R.id.rl_guid:
                // Marks the guide as requested from settings, sets the guide value to 0 and
                // finishes this screen, so control goes back to the previous activity.
                MoApplication.getInstance().guidFormSetting(true);
                MoApplication.getInstance().setGuid(0);
                finish();
                break;


            case R.id.rl_noty:
                setNoty();
                break;
            case R.id.rl_activated:
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("isFinish", true);
                startActivity(intent);
                // The same animation pair follows each startActivity for the capture, file,
                // no-action, about and feedback screens.
                overridePendingTransition(R.anim.a_to_b_of_in_1,
                        R.anim.a_to_b_of_out_1);
                break;
            case R.id.rl_guid_auto:
                // GuidAutoDialog is started as an activity through an Intent, not shown as a
                // dialog object.
                Intent in = new Intent(SettingActivityfix.this, GuidAutoDialog.class);
                SettingActivityfix.this.startActivity(in);
                break;
            case R.id.rl_recode_file:
                Intent intentfile = new Intent(this, FileManageActivity.class);
                startActivity(intentfile);
                overridePendingTransition(R.anim.a_to_b_of_in_1,
                        R.anim.a_to_b_of_out_1);
                break;
            case R.id.rl_noaction:
                Intent intentnoaction = new Intent(this,AppNoActionActivity.class);
                startActivity(intentnoaction);
                overridePendingTransition(R.anim.a_to_b_of_in_1,
                        R.anim.a_to_b_of_out_1);

                break;
            case R.id.rl_language:
                showLanguage();
                break;
            case R.id.rl_aboutus:
                Intent intentabout = new Intent(this, AboutActivity.class);
                startActivity(intentabout);
                overridePendingTransition(R.anim.a_to_b_of_in_1,
                        R.anim.a_to_b_of_out_1);
                break;
            case R.id.rl_feedback:
                Intent intentfeed = new Intent(this, FeedBackActivity.class);
                startActivity(intentfeed);
                overridePendingTransition(R.anim.a_to_b_of_in_1,
                        R.anim.a_to_b_of_out_1);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog and the language array are both created lazily. The dialog is shown first and
     * then given its button labels and the onDialogOkClick handler.
     */
    private void showLanguage() {
        if (listDialog == null) {
            listDialog = new ListDialog(this);
        }

        if (langugeConfig == null) {
            langugeConfig = getResources().getStringArray(R.array.laguage_config);
        }
        listDialog.show();
        listDialog.setData(getResources().getString(R.string.dialog_cancel),
                getResources().getString(R.string.dialog_ok),
                new onDialogOkClick());
    }

    /**
     * Handles only the right button; any other view id falls to default and does nothing.
     */
    private class onDialogOkClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int checkid;
            switch (v.getId()) {
                case R.id.btn_right:
                    checkid = listDialog.getCheckid();
                    // A check id of -1 means no entry was chosen, so nothing is saved and the
                    // dialog is only dismissed.
                    if (checkid != -1) {
                        MoApplication.getInstance().saveLanuage(
                                langugeConfig[checkid]);
                        MoApplication.getTLog().i(
                                "Save Language Config = "
                                        + langugeConfig[checkid]);
                        // changeLanguage finishes the activity, and the dismiss that follows runs
                        // on a dialog it has already dismissed.
                        changeLanguage(langugeConfig[checkid]);
                    }
                    listDialog.dismiss();
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onCancelled() {

    }

    /**
     * Maps "CN" to simplified Chinese, "US" to English and "flSystem" to curLanguage(). Any other
     * string leaves the locale unchanged, but the configuration is still rewritten and the
     * activity still finishes.
     */
    private void changeLanguage(String language) {
        if (listDialog != null) {
            listDialog.dismiss();
        }
		/* 获取更改语言配置所需的参数 */
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The current language is only logged and takes no part in the choice.
        String temp = config.locale.getLanguage();
        Log.i("temp", temp);
        if (language.equals("CN")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("US")) {
            config.locale = Locale.ENGLISH;
        } else if (language.equals("flSystem")) {
            config.locale = curLanguage();
        }
		/* 将更改完成的语言配置重写加入，并重新初始化资源 */
        resources.updateConfiguration(config, displayMetrics);
        // The result matters only when the launching activity used startActivityForResult, and it
        // tells that activity the language was changed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns English only when the stored current language is "en"; an empty string or any other
     * value gives simplified Chinese. Both branches overwrite the initial value.
     */
    private Locale curLanguage() {
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        String curLangauge = MoApplication.getInstance().getCurLanuage();
        if (TextUtils.isEmpty(curLangauge)) {
            // An empty value is saved back unchanged before the comparison below.
            MoApplication.getInstance().saveCurLanuage(curLangauge);
        }
        if (curLangauge.equals("en")) {
            locale = Locale.ENGLISH;
        } else {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        return locale;
    }

    /**
     * Skips the check for one brand and two models and returns before any request is made.
     * Otherwise it queues a checkVersion request with an empty parameter map, and the reply goes
     * to responseListener or responseErrorListener.
     */
    private void checkUpade() {
        // This brand test compares the raw brand without the upper-casing init applies.
        if (MoApplication.getInstance().getBrand().equals("ZUK")
                || MoApplication.getInstance().getModel()
                .equals("KOOMII-FOT9") || MoApplication.getInstance().getModel()
                .equals("LL-U5")) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        JsonObjectRequest req = VolleyRequestQueue.checkVersion(paramsMap,
                responseListener, responseErrorListener);
        VolleyManager.getInstance(this).addToRequestQueue(req);
    }

    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            // Code 200 leads to the version comparison; any other return code shows the server's
            // message in a toast.
            CheckVersionResult checkVersionResult = new CheckVersionResult();
            checkVersionResult.parseJsonObject(response);
            int code = checkVersionResult.getReturnCode();
            switch (code) {
                case 200:
                    // Starts at 1 so that any exception while parsing leaves 1, including a null
                    // or non-numeric version string. For example, "12 " has its space removed and
                    // becomes 12.
                    int new_code = 1;

                    try {
                        new_code = Integer.parseInt(checkVersionResult.getVersion_code().replace(" ",""));
                        Log.e("newcode",new_code + "");
                    } catch (Exception e) {

                    }

                    Log.e("newcode",new_code + "");
                    int old_code = CommonUtils.getVersionCode(SettingActivityfix.this);
                    // The comparison is strict, so equal codes show nothing and no toast appears.
                    // A version_code of 12 against an installed 11 shows the dialog.
                    if (new_code > old_code) {
                        versionDialog.show();
                        // Both buttons get handlers built from the same url and result;
                        // versionDialogClick tells them apart by button id.
                        versionDialog.setData(
                                getResources()
                                        .getString(R.string.update_title)
                                        + checkVersionResult.name,
                                checkVersionResult.getDescription(),
                                getResources().getString(R.string.update_cancel),
                                getResources().getString(R.string.update_now),
                                new versionDialogClick(checkVersionResult
                                        .getUrl(), checkVersionResult),
                                new versionDialogClick(checkVersionResult
                                        .getUrl(), checkVersionResult));
                    }
                    break;
                default:
                    Toast.makeText(SettingActivityfix.this,
                            checkVersionResult.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    /**
     * The left button only dismisses the dialog. The right button dismisses it and hands
     * AppUpdater the version, url, name and description taken from the stored result.
     */
    private class versionDialogClick implements View.OnClickListener {
        String url;
        CheckVersionResult result;

        public versionDialogClick(String url, CheckVersionResult reuslut) {
            this.url = url;
            result = reuslut;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    if (versionDialog != null) {
                        versionDialog.dismiss();
                    }
                    break;
                case R.id.btn_right:
                    if (versionDialog != null) {
                        versionDialog.dismiss();
                    }
                    AppUpdater manager = new AppUpdater(
                            SettingActivityfix.this);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("version", result.getVersion());
                    map.put("url", result.getUrl());
                    map.put("name", result.name);
                    map.put("description", result.getDescription());
                    // This activity is passed as the AppUpdater.UpdateCallback.
                    manager.startUpdate(map, SettingActivityfix.this);
                    break;

                default:
                    break;
            }
        }
    }

    Response.ErrorListener responseErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // The toast text is whatever VolleyErrorHelper derives from the error for this
            // context.
            Toast.makeText(SettingActivityfix.this,
                    VolleyErrorHelper.getMessage(error, SettingActivityfix.this),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Each case copies isChecked to the stored value, so the stored state matches the checkbox.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.ck_shake:
                if (!isChecked) {
                    MOContext.setSetting(SettingActivityfix.this,
                            "shaking", 0);
                } else {
                    MOContext.setSetting(SettingActivityfix.this,
                            "shaking", 1);
                }
                break;
            case R.id.ck_voice:
                if (!isChecked) {
                    MOContext
                            .setSetting(SettingActivityfix.this,
                                    "voice", 0);

                } else {
                    MOContext
                            .setSetting(SettingActivityfix.this,
                                    "voice", 1);
                }
                break;
            case R.id.ck_wifi:
                if (!isChecked) {
                    MoApplication.getInstance().setWifiDown(false);
                } else {
                    MoApplication.getInstance().setWifiDown(true);
                }

                // Starts DowloadService only when wifi is connected, the switch is now on and the
                // service is not already running. Turning the switch off stops nothing.
                if (CommonUtils.isWifiConnected(getApplication())
                        && MoApplication.getInstance().isWifiDown()
                        && !ShortCutUtils.isServiceRunning(getApplicationContext(),
                        "com.veltaria.mo.service.DowloadService")) {
                    Intent intent = new Intent(this, DowloadService.class);
                    startService(intent);

                }
                break;
        }
    }

}
