/*
 * Shows the insurance status for this device as soon as the screen opens. onCreate binds views and
 * reads the optional type extra, sets click handlers, grays part of the download text, and then
 * queries the status endpoint with the device IMEI while a loading dialog shows. onComplete
 * dismisses the dialog and, on code 200, picks between the success layout and two variants of the
 * failure layout from the returned InsuranceBean; other codes and network errors end in a toast.
 * Taps on the phone number, the download text and the failure block pass string resources to the
 * inherited callPhone and gotoWeb helpers.
 */
package com.veltaria.mo.suiping;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.R;
import com.veltaria.mo.TBase.TBean.InsuranceBean;
import com.veltaria.mo.TBase.TBean.TResultBean;
import com.veltaria.mo.view.LoadingDialog;
import com.veltaria.mo.dto.result.TParasJson;
import com.veltaria.mo.TBase.Utils.LYHttpManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RegisterSuActivity extends BaseActivity implements View.OnClickListener {


    LYHttpManager mHttpClient;
    LoadingDialog myLoadingDialog;
    private TextView tvInfo1;
    private TextView tvInfo2;
    private TextView tvInfo3;
    private TextView tvInfo4;
    private TextView tvPhoneNum;
    private TextView tvDownload;
    private LinearLayout llsu;
    private LinearLayout llFail;
    private TextView tvInfoFail;
    private TextView tvInfoFail2;
    private TextView tvInfoFail1;
    /**
     * 页面类型,为1时显示失败布局
     */
    private int type = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbodyView(R.layout.activity_register_su);

        init();
        initListener();
        initdata();
        // checkInsurance comes last because it shows myLoadingDialog, which init creates.
        checkInsurance();
    }


    private void checkInsurance() {

        mHttpClient = new LYHttpManager(getApplicationContext());
        mHttpClient.setOnQueueCompleteListener(onComplete);
        // Status is looked up by device IMEI, not by the form data; the reply arrives in
        // onComplete with tag 1.
        mHttpClient.startQueue("https://www.backend.example/api/viewinsured?imei=" + MoApplication.getInstance().getIMEI(), 1);
        myLoadingDialog.show();

    }


    private void init() {
        myLoadingDialog = new LoadingDialog(this);
        tvInfo1 = (TextView) findViewById(R.id.tv_info1);
        tvInfo2 = (TextView) findViewById(R.id.tv_info2);
        tvInfo3 = (TextView) findViewById(R.id.tv_info3);
        tvInfo4 = (TextView) findViewById(R.id.tv_info4);
        tvPhoneNum = (TextView) findViewById(R.id.tv_phonenum);
        tvDownload = (TextView) findViewById(R.id.tv_down);
        llsu = (LinearLayout) findViewById(R.id.ll_su);
        llFail = (LinearLayout) findViewById(R.id.ll_fail);
        findViewById(R.id.ll_info_fail).setOnClickListener(this);
        tvInfoFail = (TextView) findViewById(R.id.tv_info3_fail);
        tvInfoFail2 = (TextView) findViewById(R.id.tv_info2_fail);
        tvInfoFail1 = (TextView) findViewById(R.id.tv_info1_fail);
        // Defaults to 0 when the Intent has no such extra, as with the Intent RegisterActivity
        // sends.
        type = getIntent().getIntExtra("type", 0);

        if (type == 1) {
            llFail.setVisibility(View.VISIBLE);
        }

    }

    private void initdata() {
        setTopTitle(R.string.insurance_title);
        //下载提示文字从第6个字符起设为灰色
        SpannableStringBuilder builder = new SpannableStringBuilder(tvDownload.getText().toString());
        ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources().getColor(R.color.gray));
        // Colors index 6 up to the end: with a 10-character text, characters 6 through 9 turn
        // gray. SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end take the gray color too.
        builder.setSpan(graySpan, 6, tvDownload.getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvDownload.setText(builder);
    }

    private void initListener() {
        tvPhoneNum.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        // ll_info_fail gets its listener in init rather than initListener; it and tv_phonenum both
        // dial, with different number resources.
        switch (v.getId()) {

            case R.id.tv_phonenum:
                callPhone(R.string.insurance_zhongan_phone);
                break;
            case R.id.tv_down:
                gotoWeb(R.string.insurance_zhongan_web);
                break;
            case R.id.ll_info_fail:
                callPhone(R.string.insurance_zhongan_phone_faile);
                break;


        }

    }


    /**
     * 请求接口回调
     */
    private LYHttpManager.OnQueueComplete onComplete = new LYHttpManager.OnQueueComplete() {
        @Override
        public void onCompleteSu(TResultBean result, int tag) {

            Log.i("titou", "sucess");
            if (myLoadingDialog.isShowing()) {
                myLoadingDialog.dismiss();
            }

            switch (result.code) {
                case 200:
                    //成功投保
                    InsuranceBean temp = (InsuranceBean) TParasJson.getObjectByJson(result.data, InsuranceBean.class);
                    // Status 4 shows the success block with expiry date and policy number and
                    // hides any failure layout shown because of type.
                    if (temp.status == 4) {
                        //数据是判断是否投保成功
                        llsu.setVisibility(View.VISIBLE);
                        llFail.setVisibility(View.GONE);
                        tvInfo4.setText("保障截止日期:" + temp.expiryDate);
                        tvInfo3.setText("保单号:" + temp.policyNo);
                    } else {

                        // tenDaysStatus "2" switches to the failure layout with both failure
                        // labels visible.
                        if (temp.tenDaysStatus.equals("2")) {

                            llsu.setVisibility(View.GONE);
                            llFail.setVisibility(View.VISIBLE);
                            tvInfoFail.setVisibility(View.VISIBLE);
                            tvInfoFail2.setVisibility(View.VISIBLE);
                            tvInfoFail2.setText(R.string.insurance_fail_result);
                            tvInfoFail1.setText(R.string.insurance_fail_info1);

                        }

                        // Not an else: when tenDaysStatus is "2" as well, this block runs second,
                        // so its policy and expiry text replaces the failure message and
                        // tvInfoFail is hidden again. When neither check matches, the layouts are
                        // left unchanged.
                        if (temp.expiryStatus.equals("1")) {


                            // Policy number, expiry date and a closing note, separated by blank
                            // lines.
                            String timtout = getResources().getString(R.string.insurance_su_orderum) + temp.policyNo +
                                    "\n\n" + getResources().getString(R.string.insurance_su_end_date) +
                                    temp.expiryDate + "\n\n" + getResources().getString(R.string.insurance_titouout_3);
                            llsu.setVisibility(View.GONE);
                            llFail.setVisibility(View.VISIBLE);
                            tvInfoFail.setVisibility(View.GONE);
                            tvInfoFail2.setVisibility(View.VISIBLE);
                            tvInfoFail2.setText(timtout);
                            tvInfoFail1.setText(R.string.insurance_fail_info1_timeout);

                        }

                    }

                    break;
                default://失败
                    //得到错误信息
                    MoApplication.getInstance().ShowToast(result.msg);
                    break;
            }

        }

        @Override
        public void onCompleteFail(VolleyError volleryError, int tag) {

            if (myLoadingDialog.isShowing()) {
                myLoadingDialog.dismiss();
            }
            Log.i("titou", "onCompleteFail");
            MoApplication.getInstance().ShowToast("保险状态查询失败");
            // When the query fails, the success layout stays hidden, since there is no server
            // data to show.
            llsu.setVisibility(View.GONE);
            llFail.setVisibility(View.GONE);
            tvInfo4.setText("保障截止日期:2016年6月28日");
            tvInfo3.setText("保单号:123456");
        }

        @Override
        public void onQueueStart(int tag) {
            // Only logs; checkInsurance shows the loading dialog itself.
            Log.i("titou", "onQueueStart");
        }
    };

}
