/*
 * Collects a name, ID number and phone number for insurance registration, checks them, and posts
 * them together with the device IMEI, model and brand. onCreate runs init, initData and
 * initListener in that order: views are bound and three text watchers attached, then device info
 * and the current date are shown and error labels hidden, then the button and info text get click
 * handlers. The register button goes through Register, which validates step by step and calls
 * commit only when every check and the consent box pass. commit queues the POST and shows the
 * loading dialog; onComplete dismisses it and either opens RegisterSuActivity or shows an error
 * toast.
 */
package com.veltaria.mo.suiping;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.R;
import com.veltaria.mo.TBase.TBean.TResultBean;
import com.veltaria.mo.view.LoadingDialog;
import com.veltaria.mo.TBase.Utils.LYHttpManager;
import com.veltaria.mo.Utils;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.suiping.suipingDialog.BXInfoDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private EditText etName;
    private EditText etPhone;
    private EditText etId;
    private TextView tvNameErr;
    private TextView tvPhoneErr;
    private TextView tvIdErr;
    private TextView tvPhoneid;
    private TextView tvPhoneModel;
    private TextView tvDate;
    private Button btnRegister;
    private TextView tvInfo;
    private CheckBox ckInfo;
    /**
     * A new manager is created on every commit, so each submission gets its own client with
     * onComplete attached.
     */
    LYHttpManager mHttpClient ;
    /**
     * Created in initData; commit and both callbacks use it, so initData must run before any
     * submission.
     */
    LoadingDialog mLoadingDialog;
    /**
     * Built on the first tap of the info text and reused on later taps.
     */
    BXInfoDialog infoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbodyView(R.layout.activity_register_insurance);
        // init must come first: initData writes to the device-info views and closeErr hides the
        // error labels that init binds.
        init();
        initData();
        initListener();
    }

    private void init()
    {
        etName = (EditText)findViewById(R.id.et_name);
        etPhone = (EditText)findViewById(R.id.et_phone);
        etId = (EditText)findViewById(R.id.et_id);
        tvNameErr = (TextView)findViewById(R.id.tv_name_err);
        tvPhoneErr = (TextView)findViewById(R.id.tv_phone_err);
        tvIdErr = (TextView)findViewById(R.id.tv_id_err);
        tvPhoneid = (TextView)findViewById(R.id.tv_phone_id_data);
        tvPhoneModel = (TextView)findViewById(R.id.tv_phone_model_data);
        tvDate = (TextView)findViewById(R.id.tv_date_data);
        btnRegister = (Button)findViewById(R.id.btn_register);
        tvInfo = (TextView)findViewById(R.id.tv_info);
        ckInfo = (CheckBox)findViewById(R.id.ck_info);

        setTopTitle(R.string.insurance_title_register);

        // The integer picks the rule set in myTextWatch.afterTextChanged: 0 name, 1 ID, 2 phone.
        etName.addTextChangedListener(new myTextWatch(0));
        etId.addTextChangedListener(new myTextWatch(1));
        etPhone.addTextChangedListener(new myTextWatch(2));
    }

    private void commit(){

        // Spaces are stripped exactly as Register and the watchers did when checking, so a phone
        // typed as "12 34" is sent as "1234".
        String idnum = etId.getText().toString().replaceAll(" ","");
        String name = etName.getText().toString().replaceAll(" ","");
        String tel = etPhone.getText().toString().replaceAll(" ","");
        String imei = MoApplication.getInstance().getIMEI();
        String model = MoApplication.getInstance().getModel();
        String brand = MoApplication.getInstance().getBrands();
        mHttpClient = new LYHttpManager(getApplicationContext());
        mHttpClient.setOnQueueCompleteListener(onComplete);
        Map<String, String> temp = new HashMap<>();
        temp.put("idnum", idnum);
        temp.put("name",name);
        temp.put("tel",tel);
        temp.put("imei",imei);
        temp.put("model",model);
        temp.put("brand",brand);
        // Posts the three form fields and three device fields; the answer comes back through
        // onComplete with tag 1, which neither callback inspects.
        mHttpClient.startQueuePost("https://www.backend.example/api/insurance",temp,1);

        // Shown after the request is queued; each callback dismisses it only if it is still
        // showing.
        mLoadingDialog.show();

    }


    private void initData(){
        mLoadingDialog = new LoadingDialog(this);
        String deviceid = MoApplication.getInstance().getIMEI();
        String model = MoApplication.getInstance().getModel();
        // The registration date shown is the current time formatted by Utils.TFormatData.
        String time = Utils.TFormatData(System.currentTimeMillis());
        MoApplication.getInstance().getBrands();
        tvPhoneModel.setText(model);
        tvPhoneid.setText(deviceid);
        tvDate.setText(time);
        // The form starts with every error label hidden until the user types or submits.
        closeErr();
    }

    private void initListener(){

        btnRegister.setOnClickListener(this);
        tvInfo.setOnClickListener(this);
    }

    private void closeErr(){

        tvNameErr.setVisibility(View.GONE);
        tvIdErr.setVisibility(View.GONE);
        tvPhoneErr.setVisibility(View.GONE);
    }

    /**
     * Checks name, then ID, then phone, then the consent box, and stops at the first failure, so
     * at most one label is visible after a tap. Example: an empty name together with a bad phone
     * shows only the name error; commit runs only when all four pass.
     */
    private void Register(){

        // Clears labels left by the text watchers or an earlier tap before checking again.
        closeErr();

        String strName = etName.getText().toString().replace(" ","");
        //验证名字

        if(TextUtils.isEmpty(strName)){

            tvNameErr.setVisibility(View.VISIBLE);
            tvNameErr.setText(R.string.insurance_register_name_errmsg);

        }else{


            String id = etId.getText().toString().replaceAll(" ","");
            if(TextUtils.isEmpty(id)){

                tvIdErr.setVisibility(View.VISIBLE);
                tvIdErr.setText(R.string.insurance_register_ids_empty);

            }else{

                // Emptiness is tested first so an empty ID and an invalid ID get different
                // messages; the same split is used for the phone.
                boolean flag = Utils.isID(id);

                if(!flag){

                    tvIdErr.setVisibility(View.VISIBLE);
                    tvIdErr.setText(R.string.insurance_register_ids_err);

                }else{

                    //验证通过
                    String Phone = etPhone.getText().toString().replace(" ","");

                    if(TextUtils.isEmpty(Phone)){
                        tvPhoneErr.setVisibility(View.VISIBLE);
                        tvPhoneErr.setText(R.string.insurance_register_phone_empty);
                    }else{

                        boolean phoneflage = CommonUtils.isMobileNumber(Phone);

                        if(!phoneflage){

                            tvPhoneErr.setVisibility(View.VISIBLE);
                            tvPhoneErr.setText(R.string.insurance_register_phone_err);

                        }else{

                            //验证通过
                            if(!ckInfo.isChecked()){

                                //还没有勾选
                                MoApplication.getInstance().ShowToast(R.string.insurance_register_check_info);

                            }else {

                                //发送请求

                                commit();


                            }

                        }
                    }


                }
            }

        }


    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v);

        switch (v.getId())
        {
            case R.id.btn_register:
                //点击注册按钮
                    Register();
                break;

            case R.id.tv_info:
                if(infoDialog == null)
                {
                    infoDialog = new BXInfoDialog(this);
                }
                infoDialog.show();
                // setData runs after show; the text is two string resources joined with no
                // separator.
                infoDialog.setData(getResources().getString(R.string.str_info)+
                        getResources().getString(R.string.str_info2),"确定");
                break;
        }



    }


    /**
     * One watcher class serves all three fields, with which fixed at construction. Each edit
     * re-checks the whole field, so a label appears or clears immediately; unlike Register, each
     * field is judged alone, so several labels can be visible at once.
     */
    private class myTextWatch implements TextWatcher{


        private int which;

        public myTextWatch(int which){
            this.which = which;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // A field holding only spaces becomes empty here and shows the empty message.
            String temp = s.toString().replaceAll(" ","");
            switch (which)
            {

                case 0:
                    if(TextUtils.isEmpty(temp)){

                        tvNameErr.setVisibility(View.VISIBLE);
                        tvNameErr.setText(R.string.insurance_register_name_errmsg);

                    }else{
                        tvNameErr.setVisibility(View.GONE);
                    }
                    break;

                case 1:



                    if(TextUtils.isEmpty(temp))
                    {

                        tvIdErr.setVisibility(View.VISIBLE);
                        tvIdErr.setText(R.string.insurance_register_ids_empty);

                    }else if(!Utils.isID(temp))
                    {
                        tvIdErr.setVisibility(View.VISIBLE);
                        tvIdErr.setText(R.string.insurance_register_ids_err);

                    }else {
                        tvIdErr.setVisibility(View.GONE);
                    }

                    break;
                case 2:

                    if(TextUtils.isEmpty(temp)){
                        tvPhoneErr.setVisibility(View.VISIBLE);
                        tvPhoneErr.setText(R.string.insurance_register_phone_empty);

                    }else {

                        boolean phoneflage = CommonUtils.isMobileNumber(temp);

                        if(!phoneflage){

                            tvPhoneErr.setVisibility(View.VISIBLE);
                            tvPhoneErr.setText(R.string.insurance_register_phone_err);

                        }else {
                            tvPhoneErr.setVisibility(View.GONE);
                        }
                    }

                    break;
            }
        }
    }


    /**
     * 请求接口回调
     */
    private LYHttpManager.OnQueueComplete onComplete = new LYHttpManager.OnQueueComplete() {
        // Code 200 opens RegisterSuActivity and finishes this form, so Back does not return to it,
        // and the app's insure status is set to 4. Any other code shows the server's msg as a
        // toast and leaves the entered data in place for another try.
        @Override
        public void onCompleteSu(TResultBean result, int tag) {

            Log.i("titou", "sucess");

            if(mLoadingDialog.isShowing())
            {
                mLoadingDialog.dismiss();
            }

            switch (result.code) {
                case 200:
                    //成功投保

                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this,RegisterSuActivity.class);
                    startActivity(intent);
                    finish();
                    MoApplication.getInstance().setinsureStatus(4);

                    break;
                default://失败

                    MoApplication.getInstance().ShowToast(result.msg);
                    break;
            }

        }

        @Override
        public void onCompleteFail(VolleyError volleryError, int tag) {
            Log.i("titou", "onCompleteFail");

            if(mLoadingDialog.isShowing())
            {
                mLoadingDialog.dismiss();
            }

            MoApplication.getInstance().ShowToast("服务器异常！");

        }

        @Override
        public void onQueueStart(int tag) {
            Log.i("titou", "onQueueStart");
        }
    };



}
