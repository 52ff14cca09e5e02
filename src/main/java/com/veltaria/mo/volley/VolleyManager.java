/*
 * Keeps one RequestQueue behind a process-wide singleton. The queue is created on first use from
 * the Context passed to the first getInstance call; contexts passed later are ignored.
 */
package com.veltaria.mo.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

    private static VolleyManager instance;
    private Context context;
    private RequestQueue requestQueue;

    public VolleyManager(Context context) {
        this.context = context;
    }

    public synchronized static VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }

        return instance;
    }

    /**
     * Creation is lazy and, unlike getInstance, not synchronized.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request added here gets this tag, replacing any tag set by AppRequests, so
        // cancelAll("VolleyPatterns") cancels all of them at once.
        req.setTag("VolleyPatterns");
        getRequestQueue().add(req);
    }
}
