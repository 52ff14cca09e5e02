package com.veltaria.mo.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.veltaria.mo.R;

/**
 *Returns appropriate message which is to be displayed to the user 
 *against the specified error object.
 *
 */
public class VolleyErrorHelper {

	/**
     * Determines whether the error is related to network
     * @param error
     * @return
     */
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	}
	
	/**
	 * Determines whether the error is related to server
	 * @param error
	 * @return
	 */
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}
	/**
	 * Handles the server error, mapping known status codes to a stock message
	 * and showing the status code otherwise.
	 *
	 * @param err
	 * @param context
	 * @return
	 */
	private static String handleServerError(Object err, Context context) {
		VolleyError error = (VolleyError) err;
		
		NetworkResponse response = error.networkResponse;
		String result = "";
		
		if (response != null) {
			switch (response.statusCode) {
			case 401:
				result = context.getResources().getString(R.string.error_401);
				break;
			case 404:
				result = context.getResources().getString(R.string.error_404);
				break;
			case 422:
				result = context.getResources().getString(R.string.error_422);
				break;
			default:
				result = String.valueOf(response.statusCode);
				break;
			}
		}else {
			result = context.getResources().getString(R.string.generic_error);
		}
		return result;
	}
	/**
     * Returns appropriate message which is to be displayed to the user 
     * against the specified error object.
     * 
     * @param error
     * @param context
     * @return
     */
	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return context.getResources().getString(R.string.request_time_out);
		}else if (isServerProblem(error)) {
			return handleServerError(error, context);
		}else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.no_internet);
		}
		return context.getResources().getString(R.string.generic_error);
	}
	
}
