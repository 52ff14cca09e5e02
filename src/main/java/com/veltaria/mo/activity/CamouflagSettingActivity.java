package com.veltaria.mo.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.event.DelayHolder;
import com.veltaria.mo.event.IconEntry;
import com.veltaria.mo.event.TextHolder;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.utils.SpUtils;
import com.veltaria.mo.view.CamouflageDelayDialog;
import com.veltaria.mo.view.PeopleSidebarDialog;
import com.veltaria.mo.view.SelectNumDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 伪装来电设置：来电人（未知来电或通讯录联系人，存为 "姓名##号码"）、来电延迟、来电身份。
 * 从设置快捷键进入时（extra ca_index 从 1 起），点"完成"把伪装来电存到该按键。
 */
public class CamouflagSettingActivity extends BaseActivity {
    private static final int REQUEST_CONTACT = 1;

    private RelativeLayout unknownLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout delayLayout;
    private RelativeLayout peopleLayout;
    private ImageView unknownIcon;
    private ImageView contactIcon;
    private TextView contactText;
    private TextView delayText;
    private TextView peopleText;
    private TextView finishButton;
    // 按键序号从 1 起，0 表示从设置页进入，不存按键
    private int keyIndex;

    @Override
    protected void initData() {
        setTitle2("伪装来电");
        addContentView(R.layout.activity_camouflag_setting);
        unknownLayout = (RelativeLayout) findViewById(R.id.rl_camouflags_unknown);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_camouflags_contact);
        delayLayout = (RelativeLayout) findViewById(R.id.rl_camouflags_delay);
        peopleLayout = (RelativeLayout) findViewById(R.id.rl_camouflags_people);
        unknownIcon = (ImageView) findViewById(R.id.iv_camouflags_unknown);
        contactIcon = (ImageView) findViewById(R.id.iv_camouflags_contact);
        contactText = (TextView) findViewById(R.id.tv_camouflags_contact);
        delayText = (TextView) findViewById(R.id.tv_camouflags_delay);
        peopleText = (TextView) findViewById(R.id.tv_camouflags_people);
        finishButton = (TextView) findViewById(R.id.tv_camouflags_finish);
        keyIndex = getIntent().getIntExtra("ca_index", 0);
    }

    @Override
    protected void initListeners() {
        showCaller();
        delayText.setText(delayLabel((int) SpUtils.getPref(this, "camouflags_delay_time", 5)));
        peopleText.setText((String) SpUtils.getPref(this, "camouflags_people", "朋友"));
    }

    @Override
    protected void afterInit() {
        unknownLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        peopleLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 勾选当前来电人："未知来电"或 "姓名##号码" 形式的联系人
     */
    private void showCaller() {
        String caller = (String) SpUtils.getPref(this, "camouflags_count", "未知来电");
        if (caller.contains("##")) {
            unknownIcon.setImageResource(R.drawable.icon_apps_number_checkbox);
            contactIcon.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            contactText.setText(caller.replace("##", " "));
        } else {
            unknownIcon.setImageResource(R.drawable.icon_apps_number_checkbox_light);
            contactIcon.setImageResource(R.drawable.icon_apps_number_checkbox);
            contactText.setText("");
        }
    }

    /**
     * 3 和 10 是分钟，其余是秒（与读取延迟的各处一致）
     */
    private String delayLabel(int delay) {
        if (delay == 3 || delay == 10) {
            return delay + "分钟后";
        }
        return delay + "秒后";
    }

    private void saveCaller(String name, String number) {
        SpUtils.putPref(this, "camouflags_count", name + "##" + number);
        showCaller();
    }

    @Subscribe
    public void onDelayEvent(DelayHolder event) {
        delayText.setText(delayLabel(event.delay));
    }

    @Subscribe
    public void onPeopleEvent(TextHolder event) {
        peopleText.setText(event.text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消选择时 data 为空，什么也不改
        if (requestCode != REQUEST_CONTACT || data == null) {
            return;
        }
        Uri contactData = data.getData();
        try {
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            cursor.moveToFirst();
            final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            cursor.close();
            Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            List<String> numList = new ArrayList<String>();
            while (phone.moveToNext()) {
                numList.add(phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
            phone.close();
            // 一个号码直接保存，多个号码让用户选一个
            if (numList.size() == 1) {
                saveCaller(name, numList.get(0));
            } else if (numList.size() == 0) {
                CommonUtils.showToastOnUiThread("该联系人没有号码信息");
            } else {
                new SelectNumDialog(this, numList, new SelectNumDialog.NumberSelectListener() {
                    @Override
                    public void onSelect(String number) {
                        saveCaller(name, number);
                    }
                }).show();
            }
        } catch (Exception e) {
            CommonUtils.showToastOnUiThread("请先开启获取联系人权限");
        }
    }

    /**
     * 把伪装来电存到进入时的按键（每个按键只有一条 invoke_type 0 的记录），通知首页换图标
     */
    private void saveShortcut() {
        int position = keyIndex - 1;
        String label = getIntent().getStringExtra("ca_name");
        ShortPackageInfo info = new ShortPackageInfo();
        info.setPackageName(getIntent().getStringExtra("ca_packagname"));
        info.setClassName(getIntent().getStringExtra("ca_classname"));
        info.setPosition(position);
        info.setState(0);
        info.setInvoke_type(0);
        ShortCutDao shortCutDao = new ShortCutDao(this);
        if (shortCutDao.getShortPackageInfo(position, 0) == null) {
            shortCutDao.insertShortPackageInfo(info);
        } else {
            shortCutDao.updateShortPackageInfo(info);
        }
        FeatureKeyProvider.insertActionRecord("设置应用", label + "-设置");
        ShortCutUtils.trackEvent(this, "设置快捷键", label);
        SettingsUtils.setShowPoint(this, false);
        if (SettingsUtils.getGuideNum(this) == 0) {
            SettingsUtils.setGuideNum(this, 1);
        }
        Drawable icon = getResources().getDrawable(R.drawable.icon_camouflags_phone);
        EventBus.getDefault().post(new IconEntry(icon, position, label));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_camouflags_unknown: //未知来电
                SpUtils.putPref(this, "camouflags_count", "未知来电");
                showCaller();
                break;
            case R.id.rl_camouflags_contact: //从通讯录选择
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT);
                break;
            case R.id.rl_camouflags_delay: //来电延迟
                new CamouflageDelayDialog(this).show();
                break;
            case R.id.rl_camouflags_people: //来电身份
                new PeopleSidebarDialog(this).show();
                break;
            case R.id.tv_camouflags_finish:
                if (keyIndex > 0) {
                    saveShortcut();
                }
                finish();
                break;
            default:
                break;
        }
    }
}
