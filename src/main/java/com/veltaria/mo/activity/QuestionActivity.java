/*
 * Shows contact options and a buy button. Tapping the phone row dials the app number, the WeChat
 * row copies an id to the clipboard and shows a toast, and buy asks the server for a purchase link
 * to open in WebActivity. initData inflates the layout and finds the views, and afterInit, which
 * needs those views, then sets this activity as their click listener.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联系方式与购买入口的界面
 */
public class QuestionActivity extends BaseActivity {
    //打电话的
    private RelativeLayout telLayout;
    private RelativeLayout weixinLayout;
    private Button buyButton;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_question);
        setTitle2(getResources().getString(R.string.fake_bar_question_title));
        telLayout = (RelativeLayout) findViewById(R.id.rl_tel);
        weixinLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
        buyButton = (Button) findViewById(R.id.btn_buy);
    }

    /**
     * Left empty because the click listeners are attached in afterInit instead.
     */
    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterInit() {
        telLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }
    
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_tel:
                CommonUtils.dialNumber(this,R.string.app_tel);
                break;
            case R.id.rl_weixin:
                //复制微信
                CommonUtils.copyToClipboard(getResources().getString(R.string.app_weixin), getApplicationContext());
                CommonUtils.showToastById(this,R.string.app_weixin_copy_sucess);
                break;
            case R.id.btn_buy:
                // The request body carries only the device model, taken from the application
                // object.
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("model", MoApplication.getInstance().getModel());
                JsonObjectRequest request = AppRequests.getBuyUrlRequest(map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // optString returns an empty string rather than null when message is
                            // missing, so WebActivity always receives a url extra.
                            String url = response.optString("message");
                            Intent intent = new Intent(QuestionActivity.this, WebActivity.class);
                            // The success and failure intents get the same two flags, so the web
                            // page opens the same way in both cases.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                }, new Response.ErrorListener() {

                    // On any network or server error the buy page still opens, using a fixed store
                    // address in place of the server's link.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //request fail
                        Intent intent = new Intent(QuestionActivity.this, WebActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.putExtra("url", "https://store.example/buy");
                        startActivity(intent);
                    }
                });
                // The request is only queued here. Both listeners run later, on the main thread,
                // because Volley delivers its responses there.
                VolleyManager.getInstance(this).addToRequestQueue(request);
                break;
        }
    }
}
