/*
 * Collects query parameters as strings. Only boxed numbers and String are accepted, and any other
 * type, or null, is dropped with a printed stack trace instead of an exception reaching the
 * caller.
 */
package com.veltaria.mo.volley;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    Map<String, String> params = new HashMap<String, String>();

    Class[] allowedTypes = {
            Integer.class,
            Long.class,
            Short.class,
            Float.class,
            Double.class,
            String.class,
    };

    public Map<String, String> getParams() {
        return params;
    }

    public void addParam(String key, Object value) {
        try {
            if (isAllowedType(value)) {
                // String concatenation yields the text form of the value, so 100 becomes "100" and
                // 1.5f becomes "1.5"; adding the same key again replaces the earlier value.
                params.put(key, value + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAllowedType(Object value) throws Exception {
        for (Class allowedType : allowedTypes) {
            // The class must match exactly, so Boolean or Character values are rejected, and a
            // null value throws NullPointerException here, which addParam catches.
            if (value.getClass() == allowedType) {
                return true;
            }
        }
        throw new Exception("param " + value + " is not allowed.");
    }
}
