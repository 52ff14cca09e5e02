package com.veltaria.mo.volley;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.veltaria.mo.base.MoApplication;

import java.util.Map;

/**
 * 以 GET 方式发送带参数的请求，结果交给 ApiCallback
 */
public class RequestHelper {

    public static void sendRequest(String url, RequestParams requestParams, ApiCallback apiCallback) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : requestParams.getParams().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        StringRequest request = new StringRequest(Request.Method.GET, builder.build().toString(),
                apiCallback, apiCallback);
        apiCallback.onStart();
        VolleyManager.getInstance(MoApplication.getInstance()).addToRequestQueue(request);
    }
}
