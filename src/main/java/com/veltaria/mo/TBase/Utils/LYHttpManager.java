package com.veltaria.mo.TBase.Utils;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltaria.mo.TBase.TBean.TResultBean;
import com.veltaria.mo.volley.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 旧版网络请求：GET 或表单 POST，把 {code, message, msg, data} 形式的应答交给 OnQueueComplete。
 * tag 原样传回回调，用来区分同一个监听下的多个请求。
 */
public class LYHttpManager {

    private Context mContext;
    private OnQueueComplete mOnQueueComplete;

    public LYHttpManager(Context context) {
        mContext = context;
    }

    public void setOnQueueCompleteListener(OnQueueComplete onQueueComplete) {
        mOnQueueComplete = onQueueComplete;
    }

    /**
     * GET 请求，参数已拼在 url 上
     */
    public void startQueue(String url, int tag) {
        start(new StringRequest(Request.Method.GET, url, new ResultListener(tag), new FailListener(tag)), tag);
    }

    /**
     * POST 请求，params 以表单形式提交
     */
    public void startQueuePost(String url, final Map<String, String> params, int tag) {
        start(new StringRequest(Request.Method.POST, url, new ResultListener(tag), new FailListener(tag)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        }, tag);
    }

    private void start(StringRequest request, int tag) {
        if (mOnQueueComplete != null) {
            mOnQueueComplete.onQueueStart(tag);
        }
        VolleyManager.getInstance(mContext).addToRequestQueue(request);
    }

    private class ResultListener implements Response.Listener<String> {
        private int tag;

        ResultListener(int tag) {
            this.tag = tag;
        }

        @Override
        public void onResponse(String response) {
            if (mOnQueueComplete == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                TResultBean result = new TResultBean();
                result.code = json.optInt("code", -1);
                result.message = json.optString("message", "");
                result.msg = json.optString("msg", "");
                result.data = json.optString("data", "");
                mOnQueueComplete.onCompleteSu(result, tag);
            } catch (JSONException e) {
                mOnQueueComplete.onCompleteFail(new ParseError(e), tag);
            }
        }
    }

    private class FailListener implements Response.ErrorListener {
        private int tag;

        FailListener(int tag) {
            this.tag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (mOnQueueComplete != null) {
                mOnQueueComplete.onCompleteFail(error, tag);
            }
        }
    }

    public interface OnQueueComplete {
        void onQueueStart(int tag);

        void onCompleteSu(TResultBean result, int tag);

        void onCompleteFail(VolleyError volleyError, int tag);
    }
}
