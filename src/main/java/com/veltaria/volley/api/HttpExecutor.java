/*
 * Runs each request as a POST task on a shared cached thread pool, so listener callbacks arrive on
 * a pool thread rather than the caller's thread.
 */
package com.veltaria.volley.api;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpExecutor {
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public interface ResponseListener {
        void onSuccess(String response);

        void onFailure(String error);
    }

    private static class JsonPostTask extends HttpRequestTask {
        public JsonPostTask(RequestData data) {
            super(data);
        }

        @Override
        protected void prepareConnection(HttpURLConnection conn) {
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try {
                conn.setRequestMethod("POST");
            } catch (ProtocolException e) {
                // The exception is wrapped as unchecked to fit the abstract signature. Because the
                // wrapper is not an IOException, run() does not catch it and the listener is not
                // told.
                throw new IllegalStateException(e);
            }
            // This is needed before run() can call getOutputStream when a body is set.
            conn.setDoOutput(true);
        }
    }

    public static void execute(RequestData data) {
        final HttpRequestTask postTask = new JsonPostTask(data);
        executor.execute(postTask);
    }
}
