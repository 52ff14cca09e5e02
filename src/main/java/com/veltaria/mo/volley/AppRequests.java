/*
 * Static factories that build, but never enqueue, Volley requests for the app's backend and a few
 * public endpoints; the caller adds them to a queue, such as the one in VolleyManager. Query
 * strings are joined by hand, and only some values are URL-encoded first. Volley's
 * JsonObjectRequest(url, body, ...) constructor sends POST when body is non-null and GET when it
 * is null, which is how the params-taking factories choose their method. Tags group requests for
 * RequestQueue.cancelAll, but VolleyManager.addToRequestQueue replaces them.
 */
package com.veltaria.mo.volley;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.ApiUrls;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.LogUtils;
import com.veltaria.mo.utils.ShortCutUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class AppRequests {

    /**
     * 获得app基础信息
     */
    public static JsonObjectRequest getAppInfoRequest(Context context, Response.Listener<JSONObject> successCallback,
                                                      Response.ErrorListener errorCallback) {
        // If UTF-8 encoding failed, the raw Chinese text would stay in the query; URLEncoder turns
        // spaces into + and other non-ASCII bytes into %XX.
        String appName = "魔屏";
        String position = "我的";
        try {
            appName = URLEncoder.encode(appName, "utf-8");
            position = URLEncoder.encode(position, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The query carries the encoded app name and position, the version name, the days since
        // first use as activate, a fixed source=1, and the model and ROM, encoded with Uri.encode
        // (space becomes %20).
        String url = ApiUrls.APP_INFO_URL + "app=" + appName + "&position=" + position + "&version=" + CommonUtils
                .getVersionName(context) + "&activate=" + ShortCutUtils.getDaysSinceFirstUse(context) + "&source=1" +
                "&model=" + Uri.encode(MoApplication.getInstance().getModel()) + "&brand=" +
                Uri.encode(MoApplication.getInstance().getRom());

        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET,
                url, successCallback, errorCallback);
        // The logged URL is built again with the raw position and unencoded model and brand, so it
        // can differ from the URL actually requested, and the version and day count are evaluated
        // a second time.
        LogUtils.log("wxy",ApiUrls.APP_INFO_URL + "app=" + appName + "&position=" + "我的" + "&version=" + CommonUtils
                .getVersionName(context) + "&activate=" + ShortCutUtils.getDaysSinceFirstUse(context) + "&source=1" +
                "&model=" + MoApplication.getInstance().getModel() + "&brand=" + MoApplication.getInstance().getRom());
        return objRequest;
    }

    public static JsonObjectRequest getSerialRequest(Response.Listener<JSONObject> successCallback,
                                                     Response.ErrorListener errorCallback) {
        String url = "http://www.server.example/api/mobileconfig?imei=" + MoApplication.getInstance().getIMEI();
        // A null body makes this a GET; the IMEI is appended without encoding.
        JsonObjectRequest request = new JsonObjectRequest(
                url, null, successCallback, errorCallback);
        // Most factories here share this tag, so one cancelAll with it cancels all of them
        // together.
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }

    public static JsonObjectRequest getUrlRequest(String url, Response.Listener<JSONObject> successCallback,
                                                  Response.ErrorListener errorCallback) {
        // The argument is a path relative to URL_PREFIX; passing "foo" requests URL_PREFIX +
        // "foo".
        url = ApiUrls.URL_PREFIX + url;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, successCallback, errorCallback);
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }

    public static JsonObjectRequest getImeiRequest(String serial, String imei, Response.Listener<JSONObject> successCallback,
                                                   Response.ErrorListener errorCallback) {
        // serial is joined straight onto SERIAL_CHECK_URL, and &imei= plus the IMEI follows it;
        // neither value is encoded.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                ApiUrls.SERIAL_CHECK_URL + serial + "&imei=" + imei, successCallback, errorCallback);
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }

    public static JsonObjectRequest getRecommendRequest(String recommendNum, String version, String serial,
                                                        Response.Listener<JSONObject> successCallback,
                                                        Response.ErrorListener errorCallback) {

        // Values are appended unencoded, so recommendNum "10", version "2.0" and serial "abc"
        // produce RECOMMEND_URL + "recommend_num=10&version=2.0&serial=abc&imei=" and then the
        // device IMEI.
        String url = ApiUrls.RECOMMEND_URL + "recommend_num=" + recommendNum
                + "&version=" + version + "&serial=" + serial
                + "&imei=" + MoApplication.getInstance().getIMEI();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, successCallback, errorCallback);
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }

    public static JsonObjectRequest getActivateRequest(Map<String, Object> params,
                                                       Response.Listener<JSONObject> successCallback,
                                                       Response.ErrorListener errorCallback) {

        for (Map.Entry<String, Object> entry : params.entrySet()) {
        }

        // The params map becomes the JSON body, so this request is a POST.
        JsonObjectRequest request = new JsonObjectRequest(
                "http://www.server.example/api/activate", new JSONObject(params),
                successCallback, errorCallback);
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }

    /**
     * Ends with an empty pns= key so that getWandoujiaRequest can append the package list as the
     * last value.
     */
    static String appListUrl = "http://api.wandoujia.com/v1/apps?timestamp=1437530874210&id=wandoujia_android&f" +
            "=phoenix2&v=4.52" + ".1&u=YOUR_USER_ID&token=YOUR_TOKEN&opt_fields=title%2CpackageName" + "%2CappType%2Cicons.px256&vc=8061&from=phoenix&ch=wandoujia_wap&net=WIFI&pns=";

    public static StringRequest getWandoujiaRequest(Response.Listener<String> successCallback,
                                                    Response.ErrorListener errorCallback, String pns) {
        // The second argument tells Uri.encode to leave commas unescaped, so "com.a,com.b" stays a
        // comma-separated list while spaces and other reserved characters are percent-encoded.
        StringRequest request = new StringRequest(Request.Method.GET,
                appListUrl + android.net.Uri.encode(pns, ","), successCallback, errorCallback);
        return request;
    }


    /**
     * 获取推荐应用分组列表
     */
    public static JsonObjectRequest getRecAppGroupRequest(Response.Listener<JSONObject> successCallback,
                                                          Response.ErrorListener errorCallback) {
        // This one uses a different tag from most of the others, so cancelling
        // ACTIVATE_SERIAL_URL_TAG leaves it running.
        String url = "http://www.server.example/api/recappgroup?imei=" + MoApplication.getInstance().getIMEI();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, successCallback, errorCallback);
        request.setTag("INIT_TOKEN_URL_TAG");
        return request;
    }

    public static JsonObjectRequest checkVersionRequest(Map<String, Object> params,
                                                        Response.Listener<JSONObject> successCallback,
                                                        Response.ErrorListener errorCallback) {
        // Only the encoded model goes into the query, and the null body makes this a GET.
        String url = "http://www.server.example/api/checkversion?model=" + Uri.encode(MoApplication.getInstance().getModel());
        JsonObjectRequest request = new JsonObjectRequest(
                url, null, successCallback, errorCallback);
        request.setTag("INIT_TOKEN_URL_TAG");
        return request;
    }

    public static JsonObjectRequest getCommonRequest(Response.Listener<JSONObject> successCallback,
                                                     Response.ErrorListener errorCallback) {
        // get_common picks its content by title; the emoji search and hot-word factories below
        // call the same endpoint with other titles.
        String title = "购买智能膜营销标签-魔屏";
        try {
            title = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://www.server.example/api/get_common?title=" + title;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, successCallback, errorCallback);
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }

    public static JsonObjectRequest leCheckRequest(Map<String, Object> params,
                                                   Response.Listener<JSONObject> successCallback,
                                                   Response.ErrorListener errorCallback) {
        // The params map becomes the POST body.
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest("http://www.server.example/api/leCheck",
                jsonObject, successCallback, errorCallback);
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }

    public static JsonObjectRequest getFixedRequest(Response.Listener<JSONObject> successCallback,
                                                    Response.ErrorListener errorCallback) {
        // No tag is set on this request or on the next one.
        String url = ApiUrls.FIXED_REQUEST_URL;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, successCallback, errorCallback);
        return request;
    }

    public static JsonObjectRequest createSeeEveryDayRequest(Response.Listener<JSONObject> successCallback,
                                                             Response.ErrorListener errorCallback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "http://www.server.example/api/seeeveryday", successCallback, errorCallback);
        return request;
    }

    public static JsonObjectRequest getConfigRequest(Map<String, Object> params,
                                                     Response.Listener<JSONObject> successCallback,
                                                     Response.ErrorListener errorCallback) {
        JSONObject jsonObject = new JSONObject(params);
        String url = ApiUrls.CONFIG_URL;
        // A non-null body makes this a POST to CONFIG_URL.
        JsonObjectRequest request = new JsonObjectRequest(url,
                jsonObject, successCallback, errorCallback);
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }


    public static JsonObjectRequest getStaticRequest(Map<String, Object> params,
                                                     Response.Listener<JSONObject> successCallback,
                                                     Response.ErrorListener errorCallback) {
        JSONObject jsonObject = new JSONObject(params);
        String url = "https://www.server.example/api/static";
        // Unlike most endpoints here, this one uses https.
        JsonObjectRequest request = new JsonObjectRequest(url,
                jsonObject, successCallback, errorCallback);
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }


    public static StringRequest getEmojiSearchRequest(Response.Listener<String> successCallback,
                                                      Response.ErrorListener errorCallback) {

        String title = "表情搜索接口-魔屏";
        try {
            title = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://www.server.example/api/get_common?title=" + title;
        StringRequest request = new StringRequest(Request.Method.GET,
                url, successCallback, errorCallback);
        request.setTag("SCAN_URL_TAG");
        // A 3000 ms timeout with zero retries and a backoff multiplier of 1.0 means a slow reply
        // fails once, after about 3 s, with a TimeoutError.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(3000, 0, 1.0F);
        request.setRetryPolicy(retryPolicy);
        return request;
    }

    public static JsonObjectRequest setWqFeedRequest(Map<String, Object> params,
                                                     Response.Listener<JSONObject> successCallback,
                                                     Response.ErrorListener errorCallback) {
        JSONObject jsonObject = new JSONObject(params);
        String url = "http://www.server.example/api/set_wq_feed";
        JsonObjectRequest request = new JsonObjectRequest(url,
                jsonObject, successCallback, errorCallback);
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }

    public static StringRequest getHotWordRequest(Response.Listener<String> successCallback,
                                                  Response.ErrorListener errorCallback) {

        // The trailing space is part of the title; URLEncoder sends it as + at the end of the
        // query value.
        String title = "表情搜索热词 ";
        try {
            title = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://www.server.example/api/get_common?title=" + title;
        StringRequest request = new StringRequest(Request.Method.GET,
                url, successCallback, errorCallback);
        request.setTag("SCAN_URL_TAG");
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(3000, 0, 1.0F);
        request.setRetryPolicy(retryPolicy);
        return request;
    }


    public static JsonObjectRequest getBuyUrlRequest(Map<String, Object> params,
                                                     Response.Listener<JSONObject> successCallback,
                                                     Response.ErrorListener errorCallback) {
        JSONObject jsonObject = new JSONObject(params);
        String url = "http://www.server.example/api/get_buy_url";
        // The params map becomes the JSON body of a POST.
        JsonObjectRequest request = new JsonObjectRequest(url,
                jsonObject, successCallback, errorCallback);
        request.setTag("ACTIVATE_SERIAL_URL_TAG");
        return request;
    }


}
