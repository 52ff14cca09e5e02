/*
 * Shows a feedback form with a content box and a contact box, and posts both to a feedback
 * endpoint when the title bar's right button is tapped. onCreate finds the views before the HTTP
 * manager is made, so the counter label exists before the watcher can update it. commit strips
 * every space from both inputs, rejects either one if it ends up empty, and queues a POST with tag
 * 1. The shared onComplete listener then shows a toast and, on code 200, clears both boxes.
 */
package com.veltaria.mo.suiping;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.R;
import com.veltaria.mo.TBase.TBean.TResultBean;
import com.veltaria.mo.TBase.Utils.LYHttpManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initHttp after the views. Every submission goes through this one manager, whose
     * completion callbacks land in onComplete.
     */
    private LYHttpManager mHttpClient;
    private EditText etContet;
    private EditText etPhone;
    private TextView tvNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbodyView(R.layout.activity_feedback);
        init();
        initHttp();
    }

    private void init() {
        setTopTitle(R.string.feedback_title);
        // The right title-bar button reports its clicks to this activity's onClick, which sends
        // the form when the view id is tv_right.
        setRight(R.string.feedback_str_commit,this);
        etContet = (EditText)findViewById(R.id.et_content);
        etPhone = (EditText)findViewById(R.id.et_phone);
        tvNum = (TextView)findViewById(R.id.tv_num);
        // Caps the content box at 300 characters and keeps tvNum showing the current count.
        etContet.addTextChangedListener(new MaxLengthWatcher(300, etContet));
    }

    private void initHttp(){
        mHttpClient = new LYHttpManager(getApplicationContext());
        mHttpClient.setOnQueueCompleteListener(onComplete);
    }

    /**
     * Shared by every queued request. The tag argument is ignored, so any result is treated as a
     * feedback submission.
     */
    private LYHttpManager.OnQueueComplete onComplete = new LYHttpManager.OnQueueComplete() {
        @Override
        public void onCompleteSu(TResultBean result, int tag) {
            switch (result.code){
                // Only code 200 counts as success. Both fields are cleared, and clearing the
                // content box fires the watcher, which resets the counter to 0/300.
                case 200:
                    MoApplication.getInstance().ShowToast(R.string.feedback_su);
                    etContet.setText("");
                    etPhone.setText("");
                    break;
                default:
                    // Any other code shows the server's message. String concatenation turns a null
                    // message into the text null instead of throwing.
                    MoApplication.getInstance().ShowToast(""+result.message);
                    break;
            }
        }

        @Override
        public void onCompleteFail(VolleyError volleryError, int tag) {
            // Network or HTTP failures show one generic error text, and the form keeps what the
            // user typed so it can be sent again.
            MoApplication.getInstance().ShowToast(R.string.service_err);
        }

        @Override
        public void onQueueStart(int tag) {
            // Queue start is only logged; the result callbacks show the outcome.
            Log.i("titou", "onQueueStart");
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.tv_right:
                commit();
                break;
        }
    }

    private void commit(){
        // All spaces are removed, inner ones included, so "a b" is sent as "ab". Input made only
        // of spaces counts as empty.
        String content = etContet.getText().toString().replaceAll(" ", "");
        if(TextUtils.isEmpty(content)){
            MoApplication.getInstance().ShowToast(R.string.feedback_str_input_content);
        }else{
            String phone = etPhone.getText().toString().replaceAll(" ", "");
            if(TextUtils.isEmpty(phone)){
                MoApplication.getInstance().ShowToast(R.string.feedback_str_input_phone);
            }else{
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("content", content);
                map.put("contact", phone);
                // Tag 1 marks this request, though onComplete does not look at the tag.
                mHttpClient.startQueuePost("http://www.app-service.example/api/feedback", map, 1);
            }
        }
    }

    /**
     * An inner class, so it can write to the activity's tvNum. All its work is in onTextChanged;
     * the other two callbacks do nothing.
     */
    public class MaxLengthWatcher implements TextWatcher {
        private int maxLen=0;
        private EditText editText = null;
        public MaxLengthWatcher(int maxLen, EditText editText) {
            this.maxLen = maxLen;
            this.editText = editText;
        }
        public void afterTextChanged(Editable s) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = editText.getText();
            int len = editable.length();
            tvNum.setText(len+"/"+maxLen);
            // Example: pasting 10 characters into 295 gives len 305, so the text is cut to its
            // first 300 and the counter is pinned at 300/300.
            if(len>maxLen)
            {
                tvNum.setText(maxLen+"/"+maxLen);
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0,maxLen);
                // setText fires this watcher again, but that pass sees exactly maxLen characters,
                // so it only updates the counter and does not truncate or recurse further.
                editText.setText(newStr);
                editable = editText.getText();
                //新字符串的长度
                int newLen = editable.length();
                // setText moves the cursor, so the old end position is restored. It is clamped to
                // the new length when it pointed past the cut.
                if(selEndIndex > newLen)
                {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);

            }
        }
    }
}
