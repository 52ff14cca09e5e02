/*
 * Gson target for a response's status code, taken from the first field, or from the second when
 * the first is zero or absent.
 */
package com.veltaria.mo.volley;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    // JSON keys are "a" and "b"
    @SerializedName("a")
    public int code;
    @SerializedName("b")
    public int fallbackCode;

    public int getCode() {
        if (code != 0) {
            return code;
        } else {
            return fallbackCode;
        }
    }
}
