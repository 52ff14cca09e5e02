/*
 * Turns a Volley error into a short Chinese message for the user: timeout, server error or network
 * problem. Any other value, including null, gets the app's generic_error string resource, which is
 * why a Context is needed.
 */
package com.veltaria.mo.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.veltaria.mo.R;

public class ErrorMessages {

    public static String getErrorMessage(Object error, Context ctx) {

        // The timeout test comes first, so a TimeoutError always gets the timeout message.
        if (error instanceof TimeoutError) {
            return "请求超时";
        } else if (isServerError(error)) {
            return "服务器错误";
        } else if (isNetworkError(error)) {
            return "网络异常";
        } else {
            return ctx.getResources().getString(R.string.generic_error);
        }

    }

    private static boolean isNetworkError(Object error) {
        // In Volley, NoConnectionError extends NetworkError, so the first test already covers it.
        return (error instanceof NetworkError || error instanceof NoConnectionError);
    }

    private static boolean isServerError(Object error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }
}
