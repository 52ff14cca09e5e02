// Stand-in for the GrowingIO SDK's entry point: starts nothing and records nothing.
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.widget.EditText;

import org.json.JSONObject;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static void startWithConfiguration(Application application, Configuration configuration) {
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void trackEditText(EditText editText) {
    }
}
