/*
 * Performs one HTTP exchange on the thread that runs it. Parameters are encoded into the query
 * string, the subclass configures the connection, and an optional body is written. The reply or an
 * error text is then handed to the listener, if one is set.
 */
package com.veltaria.volley.api;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public abstract class HttpRequestTask extends RequestData implements Runnable{
    public HttpRequestTask(RequestData data) {
        super(data);
    }

    protected abstract void prepareConnection(HttpURLConnection conn);

    @Override
    public void run() {

        try {
            if (params != null) {
                List<String> keyVs = new ArrayList<>();

                for(String key : params.keySet()) {
                    // URLEncoder turns spaces into +, which is rewritten as %20; a literal + is
                    // already encoded as %2B, so it is unaffected. Keys are not encoded and follow
                    // the map's iteration order.
                    keyVs.add(key + "=" + URLEncoder.encode(params.get(key), "UTF-8").replace("+", "%20"));
                }

                // The query is appended to this task's own url field, and an empty map still adds
                // a bare ?.
                url += "?" + TextUtils.join("&", keyVs);
            }

            URL postUrl = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();

            prepareConnection(connection);

            if (body != null) {
                // Content-Length is set before the output stream is opened, since request headers
                // cannot change after that.
                connection.setRequestProperty("Content-Length", String.valueOf(body.length));

                OutputStream wr = connection.getOutputStream();
                wr.write(body);
                wr.close();
            }

            int code = connection.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx codes, goes to
            // onFailure.
            if (code == HttpURLConnection.HTTP_OK) {
                StringBuilder sb = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                try {
                    String line;
                    // readLine strips line terminators, so a multi-line reply is joined without
                    // newlines.
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    in.close();
                    connection.disconnect();
                }

                if (listener != null) {
                    listener.onSuccess(sb.toString());
                }
            } else {
                if (listener != null) {
                    listener.onFailure("Post failed with error code " + code);
                }
            }

        } catch (IOException e) {
            if (listener != null) {
                listener.onFailure(e.toString());
            }
        }
    }
}
