/*
 * Holds the URL, query parameters, optional body and listener for one request.
 */
package com.veltaria.volley.api;

import java.util.Map;

public class RequestData {
    protected String url;
    protected Map<String, String> params;
    protected byte[] body;
    protected HttpExecutor.ResponseListener listener;

    /**
     * Copies references only, so the copy shares the same params map, body array and listener with
     * the source.
     */
    public RequestData(RequestData data) {
        url = data.url;
        params = data.params;
        body = data.body;
        listener = data.listener;
    }

    public RequestData(String url, Map<String, String> params, byte[] body, HttpExecutor.ResponseListener listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.body = body;
    }
}
