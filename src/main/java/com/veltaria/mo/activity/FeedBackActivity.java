/*
 * Provides a feedback form with a content box capped at 300 characters and an optional phone box.
 * Clicking the view with id tv_setting sends both, plus version, active days, IMEI, model and ROM,
 * as one Volley request built by AppRequests.setWqFeedRequest. A response with ret 0 shows a
 * success toast, empties both boxes and closes the page; any other ret, or a network error, shows
 * a failure toast and leaves the form as it was.
 */
package com.veltaria.mo.activity;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private EditText contentEdit, phoneEdit;
    /**
     * Shows the character count as "length/300", kept current by TextLimitWatcher.
     */
    private TextView numberText;


    /**
     * Removes every space character (other whitespace is kept) before checking, so input of only
     * spaces counts as empty and is never sent.
     */
    private void submitFeedback() {
        String content = contentEdit.getText().toString().replaceAll(" ", "");
        if(TextUtils.isEmpty(content)) {      //反馈内容不能为空
            CommonUtils.showToastById(this, R.string.feedback_str_input_content);
        } else {
            String phone = phoneEdit.getText().toString().replaceAll(" ", "");
            if(TextUtils.isEmpty(phone)) {
                // An empty phone is sent as the placeholder "空" instead of an empty value.
                phone = "空";
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("version", CommonUtils.getVersionName(this));
            // Sends the day count with the suffix "天" as one string, e.g. 12 becomes "12天".
            params.put("active_days", ShortCutUtils.getDaysSinceFirstUse(this) + "天");
            params.put("imei", MoApplication.getInstance().getIMEI());
            params.put("contents", content);
            params.put("tel", phone);
            params.put("phone_type", MoApplication.getInstance().getModel());
            params.put("source", "无");
            params.put("brands", MoApplication.getInstance().getRom());
            params.put("remark", "无");
            params.put("type", "1");
            JsonObjectRequest request = AppRequests.setWqFeedRequest(params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // optInt gives 0 when "ret" is missing, so a response without it is
                            // treated as success.
                            int ret = response.optInt("ret");
                            switch (ret) {
                                case 0:
                                    CommonUtils.showToastById(FeedBackActivity.this, R.string.feedback_su);
                                    contentEdit.setText("");
                                    phoneEdit.setText("");
                                    finish();
                                    break;
                                default:
                                    CommonUtils.showToast(FeedBackActivity.this, "提交失败!");
                                    break;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CommonUtils.showToastById(FeedBackActivity.this, R.string.service_err);
                        }
                    });
            // The request is queued, not run here; the listeners above run when the response
            // arrives.
            VolleyManager.getInstance(this).addToRequestQueue(request);
        }
    }


    @Override
    protected void initData() {
        // Inflates the form into the base layout first, since every findViewById below looks into
        // it.
        addContentView(R.layout.activity_feedback);
        settingButton.setText(getResources().getString(R.string.feedback_str_commit));
        settingButton.setVisibility(View.VISIBLE);

        setTitle2(getResources().getString(R.string.feedback_title));
        contentEdit = (EditText)findViewById(R.id.et_content);
        phoneEdit = (EditText)findViewById(R.id.et_phone);
        numberText = (TextView) findViewById(R.id.tv_num);
        // The watcher writes to numberText, so numberText must be found before text changes
        // arrive.
        contentEdit.addTextChangedListener(new FeedBackActivity.TextLimitWatcher(300, contentEdit));

        // Shows the keyboard for the content box 200 ms later; a java.util.Timer runs the task on
        // its own thread, not the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) FeedBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentEdit, 0);
            }
        }, 200);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterInit() {
        // Clicks reach onClick below, which submits only for id tv_setting.
        settingButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_setting:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * Inner class so it can update numberText; it cuts the text back to maxLength whenever it
     * grows past it.
     */
    public class TextLimitWatcher implements TextWatcher {

        private int maxLength = 0;
        private EditText editText = null;

        public TextLimitWatcher(int maxLength, EditText editText) {
            this.maxLength = maxLength;
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = editText.getText();
            int len = editable.length();
            // Updated on every change, so deleting text also lowers the count.
            numberText.setText(len + "/" + maxLength);
            if (len > maxLength) {
                numberText.setText(maxLength + "/" + maxLength);
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, maxLength);
                editText.setText(newStr);
                editable = editText.getText();
                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }
}
