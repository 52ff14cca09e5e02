/*
 * Signs and sends API requests. post() resolves a path against a fixed base URL, and sign() writes
 * a timestamp, an app id and a signature into the parameter map. The request is then queued
 * through HttpExecutor, whose listener receives the result.
 */
package com.veltaria.volley.api;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequest {
    /**
     * Hex-encodes the MD5 digest as two lowercase characters per byte, high nibble first, so a
     * 16-byte digest gives 32 characters; byte 0xA3 becomes a then 3. The message is turned into
     * bytes with the platform default charset.
     */
    private static String md5Hex (String message) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        md.update(message.getBytes());

        byte[] digest = md.digest();

        int digestLen = digest.length;
        StringBuilder sb = new StringBuilder(digestLen << 1);
        for (byte aDigest : digest) {
            sb.append(Character.forDigit((aDigest & 0xf0) >> 4, 16));
            sb.append(Character.forDigit((aDigest & 0x0f), 16));
        }

        return sb.toString();
    }

    // Adds timestamp and app id, then an upper-case MD5 signature over the url and the sorted parameters.
    private static void sign(String url, Map<String, String> params) throws NoSuchAlgorithmException {
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("app_id", "YOUR_APP_ID");

        // Drops any signature left from an earlier call so it is not hashed into the new one.
        params.remove("signature");

        List<String> keys = new ArrayList<>();
        keys.addAll(params.keySet());
        Collections.sort(keys);

        List<String> keyVs = new ArrayList<String>();
        for (String key : keys) {
            keyVs.add(key + "=" + params.get(key));
        }

        // Keys are in natural String order and values are unencoded. For example, url U with a=1
        // and b=2 hashes U followed by a=1&app_id=…&b=2&timestamp=….
        String sign = md5Hex(url + TextUtils.join("&", keyVs)).toUpperCase();

        params.put("signature", sign);
    }

    public static void post(String url, Map<String, String> params, HttpExecutor.ResponseListener listener) {
        try {
            // sign writes into the map, so a null map is replaced. A map passed in is changed in
            // place and keeps the added keys.
            if (params == null) {
                params = new HashMap<String, String>();
            }
            sign("http://open-api.biaoqingmm.com/open-api" + url, params);
            final RequestData data = new RequestData("http://open-api.biaoqingmm.com/open-api" + url, params, null, listener);
            HttpExecutor.execute(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
