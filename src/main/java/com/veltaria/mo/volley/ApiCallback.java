/*
 * Adapts Volley's response and error listeners to a simpler callback that works on JSON strings. A
 * string response is parsed into an ApiResponse. A status code of 22001 is sent down the error
 * path. Any other response runs onFinish and then onSuccess with the raw JSON. Errors are logged,
 * a no-connection error also shows a long toast through the application context, and onFinish
 * runs. Subclasses must implement onSuccess and may override onStart and onFinish.
 */
package com.veltaria.mo.volley;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltaria.mo.base.MoApplication;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;

abstract public class ApiCallback implements Response.ErrorListener, Response.Listener {

    private Context context;

    public ApiCallback() {
        // The application instance is used instead of an activity so the toast can be shown after
        // the screen that started the request has gone.
        context = MoApplication.getInstance();
    }

    public void onStart() {
    }

    /**
     * 接收返回的结果
     *
     * @param str json
     */
    public abstract void onSuccess(String str);

    /**
     * 请求结束时调用
     */
    public void onFinish() {
    }

    public void handleResponse(String json) {
        ApiResponse response = new Gson().fromJson(json, ApiResponse.class);
        if (response != null) {
            // A body such as {"a":22001} makes onErrorResponse run and return early, so onSuccess
            // is skipped and onFinish runs once, inside the error path; a body that parses to null
            // skips the switch.
            switch (response.getCode()) {
                case 22001:
                    VolleyError error = new VolleyError("ERROR CODE:22001");
                    onErrorResponse(error);
                    return;
            }
        }
        onFinish();
        onSuccess(json);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        Log.e("hlb","error:"+error.getMessage());
        if (error instanceof NoConnectionError) {
            Toast toast = Toast.makeText(context, "网络连接异常", Toast.LENGTH_LONG);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
        }
        onFinish();
    }

    @Override
    public void onResponse(Object response) {
        // Volley hands over whatever the request produced, so this callback only fits string
        // requests; any other type throws ClassCastException here.
        handleResponse((String) response);
    }

}
