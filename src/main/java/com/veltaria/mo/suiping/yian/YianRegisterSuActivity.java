/*
 * Shows the outcome of an insurance registration and fetches the current policy status for this
 * device's IMEI as soon as the screen is created. onCreate runs init, initListener, initdata and
 * checkInsurance in that order; init must come first because it creates the loading dialog and
 * looks up the views that the other steps and the request callbacks use. The callback switches
 * between a success panel and a failure panel depending on the returned policy status. The phone,
 * download and failure rows start a call or open a web page through callPhone and gotoWeb.
 */
package com.veltaria.mo.suiping.yian;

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
import com.veltaria.mo.dto.result.TParasJson;
import com.veltaria.mo.TBase.Utils.LYHttpManager;
import com.veltaria.mo.suiping.BaseActivity;
import com.veltaria.mo.view.LoadingDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class YianRegisterSuActivity extends BaseActivity implements View.OnClickListener{
	
	
	private TextView tvInfo1, tvInfo2, tvInfo3, tvInfo4;
	private TextView tvInfoFail, tvInfoFail1, tvInfoFail2;
	private TextView tvPhoneNum, tvDownload;
	private LinearLayout llsu,llFail;
	/**
	 * Taken from the "type" intent extra; 1 reveals the failure panel before the request returns,
	 * any other value leaves the layout's default.
	 */
	private int type = 0;

    LYHttpManager mHttpClient; 
    LoadingDialog myLoadingDialog;

    /**
     * Callbacks for the status request; both completion paths first close the loading dialog if it
     * is still showing.
     */
    private LYHttpManager.OnQueueComplete onComplete = new LYHttpManager.OnQueueComplete() {
        @Override
        public void onCompleteSu(TResultBean result, int tag) {
        	Log.i("titou", "sucess");
		if(myLoadingDialog.isShowing())
				myLoadingDialog.dismiss();
        	// Only code 200 is parsed; any other code shows the server's msg as a toast and leaves
        	// both panels as they were.
        	switch (result.code) {
			case 200:
				InsuranceBean temp = (InsuranceBean)TParasJson.getObjectByJson(result.data, InsuranceBean.class);
				// Status 1 and any value other than 2 or 3 show the success panel; status 1 labels
				// the dates as insurance dates with a voucher number, while the fallback uses
				// coverage labels and a policy number.
				if (temp.policyStatus == 1) {
					llsu.setVisibility(View.VISIBLE);
					llFail.setVisibility(View.GONE);
					String data = "保险开始日期:"+temp.policyStartLine+"\n"+"保险截止日期:"+temp.policyEndLine;
					tvInfo4.setText(data);
					tvInfo3.setText("保险凭证号:"+temp.policyCode);
				}else if (temp.policyStatus == 3) {
                    // Status 3 builds its text from string resources around the policy code and
                    // end date, separated by blank lines, and shows it in tvInfoFail2 while
                    // tvInfoFail is hidden.
                    String timtout = getResources().getString(R.string.insurance_su_orderum)+temp.policyCode+"\n\n"+getResources().getString(R.string.insurance_su_end_date)+temp.policyEndLine+"\n\n"+getResources().getString(R.string.insurance_titouout_3_yian);
					llsu.setVisibility(View.GONE);
					llFail.setVisibility(View.VISIBLE);
					tvInfoFail.setVisibility(View.GONE);
					tvInfoFail2.setVisibility(View.VISIBLE);
					tvInfoFail2.setText(timtout);
					tvInfoFail1.setText(getResources().getString(R.string.insurance_fail_info1_timeout));
				}
				else if (temp.policyStatus == 2) {
					// Status 2 shows the failure panel with tvInfoFail visible and tvInfoFail2
					// hidden.
					llsu.setVisibility(View.GONE);
					llFail.setVisibility(View.VISIBLE);
					tvInfoFail.setVisibility(View.VISIBLE);
					tvInfoFail2.setVisibility(View.GONE);
					tvInfoFail2.setText(getResources().getString(R.string.insurance_fail_result));
					tvInfoFail1.setText(getResources().getString(R.string.insurance_fail_info1));
					tvInfoFail.setText(R.string.insurance_titouout_3_yian);
				}else {
					llsu.setVisibility(View.VISIBLE);
					llFail.setVisibility(View.GONE);
					String data = "保障开始日期:"+temp.policyStartLine+"\n"+"保障截止日期:"+temp.policyEndLine;
					tvInfo4.setText(data);
					tvInfo3.setText("保单号:"+temp.policyCode);
				}
				break;
			default:
				MoApplication.getInstance().ShowToast(result.msg);
				break;
			}
        }

        @Override
        public void onCompleteFail(VolleyError volleryError, int tag) {
        	if(myLoadingDialog.isShowing())
				myLoadingDialog.dismiss();
			Log.i("titou", "onCompleteFail");
		    // A network or transport failure only shows a toast; the panels keep their current
		    // state.
		    MoApplication.getInstance().ShowToast("保险状态查询失败");
        }
        @Override
        public void onQueueStart(int tag) {
        	Log.i("titou", "onQueueStart");
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_register_su);
		init();
		initListener();
		initdata();
		checkInsurance();
		
	}
	private void checkInsurance() {
		// A new LYHttpManager is built on each call, and the listener is attached before
		// startQueue; tag 1 identifies this request.
		mHttpClient = new LYHttpManager(getApplicationContext());
		mHttpClient.setOnQueueCompleteListener(onComplete);
		mHttpClient.startQueue("http://www.api-host.example/api/viewyianinsured?imei="+MoApplication.getInstance().getIMEI(), 1);
		// The dialog is shown after the request is queued; both callbacks check isShowing before
		// dismissing it.
		myLoadingDialog.show();
	}
	
	private void init() {
		myLoadingDialog = new LoadingDialog(this);
		tvInfo1 = (TextView)findViewById(R.id.tv_info1);
		tvInfo2 = (TextView)findViewById(R.id.tv_info2);
		tvInfo3 = (TextView)findViewById(R.id.tv_info3);
		tvInfo4 = (TextView)findViewById(R.id.tv_info4);
		tvPhoneNum = (TextView)findViewById(R.id.tv_phonenum);
		tvDownload = (TextView)findViewById(R.id.tv_down);
		
		tvPhoneNum.setText(getResources().getString(R.string.insurance_phone_yian));
		tvDownload.setText(getResources().getString(R.string.insurance_down_yian));
		tvInfo2.setText(getResources().getString(R.string.insurance_su_info2_yian));
        
		llsu = (LinearLayout)findViewById(R.id.ll_su);
		llFail = (LinearLayout)findViewById(R.id.ll_fail);
		findViewById(R.id.ll_info_fail).setOnClickListener(this);
		tvInfoFail = (TextView)findViewById(R.id.tv_info3_fail);
		tvInfoFail2 = (TextView)findViewById(R.id.tv_info2_fail);
		tvInfoFail1 = (TextView)findViewById(R.id.tv_info1_fail);
		//判断 注册成功还是注册失败
		type = getIntent().getIntExtra("type", 0);
		// The failure panel is made visible here; the success panel is left as the layout defines
		// it.
		if(type==1)
			llFail.setVisibility(View.VISIBLE);
	}
	
	
	private void initdata() {
		setTopTitle(R.string.insurance_title);
		SpannableStringBuilder builder = new SpannableStringBuilder(tvDownload.getText().toString());
		ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources().getColor(R.color.gray));
		// Grays the download text from character index 6 to its end, so a 20-character text has
		// characters 6 to 19 gray; the text set in init must be at least 6 characters long or
		// setSpan throws.
		builder.setSpan(graySpan, 6, tvDownload.getText().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvDownload.setText(builder);		
	}
	
	private void initListener(){
		tvPhoneNum.setOnClickListener(this);
		tvDownload.setOnClickListener(this);
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// The phone row and the failure panel both dial the same number resource, while the
		// download row opens a web page.
		switch (v.getId()) {
		case R.id.tv_phonenum:
			callPhone(R.string.insurance_zhongan_phone_yian);
			break;
		case R.id.tv_down:
			gotoWeb(R.string.insurance_zhongan_web);
			break;
		case R.id.ll_info_fail:
			callPhone(R.string.insurance_zhongan_phone_yian);
			break;
		default:
			break;
		}
	}
	
}
