/*
 * Receives either a typed reply object or an error string from an API call.
 */
package com.veltaria.volley.api;

public interface ApiCallback<T> {
    void onSuccess(BQSSApiResponseObject<T> result);

    void onError(String result);
}
