/*
 * Builds Volley JSON requests for the app's server endpoints but does not send them; callers add
 * the returned request to a RequestQueue. Each factory wires in the caller's success and error
 * listeners. Each one also sets one of two shared tags, so RequestQueue.cancelAll can drop its
 * requests as a group. The IMEI and model are read from the MoApplication singleton when the
 * request is built.
 */
package com.veltaria.mo.volley;

import android.net.Uri;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequestQueue {

	/**
	 * Used by getToken, checkVersion and getSuipingPoint.
	 */
	public final static String INIT_TOKEN_URL_TAG = "INIT_TOKEN_URL_TAG";
	/**
	 * Used by getpointconfig and activateSerial, so cancelling this tag drops both.
	 */
	public final static String ACTIVATE_SERIAL_URL_TAG = "ACTIVATE_SERIAL_URL_TAG";

	public static JsonObjectRequest getToken(Map<String,Object> params,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener responseErrorListener) {
		// Without a method argument, Volley picks GET when the body is null, so the params
		// argument does not reach the request.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.appserver.example/api/inittoken", null, responseListener, responseErrorListener);
		jsonObjectRequest.setTag(INIT_TOKEN_URL_TAG);
		return jsonObjectRequest;
	}	
	public static JsonObjectRequest getpointconfig(Response.Listener<JSONObject> responseListener,
			Response.ErrorListener responseErrorListener) {
		// Explicit GET with no body; the IMEI is appended to the query without encoding.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, "http://www.appserver.example/api/mobileconfig?imei=" + MoApplication.getInstance().getIMEI(), (JSONObject) null, responseListener, responseErrorListener);
		jsonObjectRequest.setTag(ACTIVATE_SERIAL_URL_TAG);
		return jsonObjectRequest;
	}
	public static JsonObjectRequest activateSerial(Map<String, Object> params, Response.Listener<JSONObject> responseListener,
			Response.ErrorListener responseErrorListener) {
		// Logs every parameter as key ---> value before the request is built.
		Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry entry = iter.next();
            LogUtils.i("", entry.getKey()+" ---> "+entry.getValue());
        }
		// A non-null body makes Volley use POST, sending params serialized as a JSON object.
		JsonObjectRequest request = new JsonObjectRequest("http://www.appserver.example/api/activate", new JSONObject(params), responseListener, responseErrorListener);
		request.setTag(ACTIVATE_SERIAL_URL_TAG);
		return request;
	}
	public static JsonObjectRequest checkVersion(Map<String, Object> params, Response.Listener<JSONObject> responseListener,
			Response.ErrorListener responseErrorListener) {
		// Uri.encode escapes the model name, for example turning a space into %20, so it is safe
		// in the query string.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, "http://www.appserver.example/api/checkversion?model=" + Uri.encode(MoApplication.getInstance().getModel()), new JSONObject(params), responseListener, responseErrorListener);
		jsonObjectRequest.setTag(INIT_TOKEN_URL_TAG);
		return jsonObjectRequest;
	}
	public static JsonObjectRequest getSuipingPoint(Map<String, Object> params, Response.Listener<JSONObject> responseListener,
			Response.ErrorListener responseErrorListener){
		// A non-null body makes this a POST, with params sent as a JSON object.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.appserver.example/api/brokenscreen?imei=", new JSONObject(params), responseListener, responseErrorListener);
		jsonObjectRequest.setTag(INIT_TOKEN_URL_TAG);
		return jsonObjectRequest;
	}
}
