/*
 * Models an event definition that round-trips through JSON. The JSONObject constructor reads it,
 * b() writes it back with app fields added, and a() makes a partial copy. The nested attrs and
 * filter objects are handled by j, and the screenshot by f.
 */
package com.growingio.android.sdk.b;

import android.text.TextUtils;

import com.growingio.android.sdk.collection.GConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class h {
    public String b;
    public String c;
    public String d;
    public String e;
    String h;
    public j f_3;
    public j g;
    f j_2;
    public String i;
    public boolean a;

    public h() {

    }

    /**
     * Keys id, name, eventType, platform, attrs, filter and screenshot are required, and a missing
     * one surfaces as IllegalArgumentException wrapping the JSONException. source falls back to an
     * empty string, and a is true only when status equals archived exactly.
     */
    public h(JSONObject eventObj) {
        try {
            this.b = eventObj.getString("id");
            this.c = eventObj.getString("name");
            this.d = eventObj.getString("eventType");
            this.e = eventObj.getString("platform");
            this.i = eventObj.optString("source");
            this.f_3 = j.a(eventObj.getJSONObject("attrs"));
            this.g = j.a(eventObj.getJSONObject("filter"));
            this.j_2 = f.a(eventObj.getJSONObject("screenshot"));
            this.a = TextUtils.equals(eventObj.optString("status"), "archived");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Carries over id, platform, event type, name and comment, and takes attrs and filter through
     * j.b(). The source, the archived flag and the screenshot stay at their defaults.
     */
    public h a() {
        h newDef = new h();
        newDef.b = this.b;
        newDef.e = this.e;
        newDef.d = this.d;
        newDef.c = this.c;
        newDef.h = this.h;
        newDef.f_3 = this.f_3.b();
        newDef.g = this.g.b();

        return newDef;
    }

    public JSONObject b() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", b);
            json.put("name", c);
            json.put("eventType", d);
            json.put("platform", e);
            json.put("attrs", this.f_3.a());
            json.put("filter", this.g.a());
            // The JSON constructor never sets h, and JSONObject.put drops the key when the value
            // is null, so comment only appears once h has been assigned.
            json.put("comment", this.h);
            json.put("appVersion", GConfig.sAppVersion);
            json.put("sdkVersion", "0.9.102_ca41f7c");

            if (!TextUtils.isEmpty(i)) {
                json.put("source", i);
            }

            // Without a screenshot an empty object is still written, so the key is present either
            // way.
            JSONObject screenshotObj = new JSONObject();
            if (j_2 != null) {
                screenshotObj = j_2.a();
            }
            json.put("screenshot", screenshotObj);
        } catch (JSONException e) {
        }

        return json;
    }

    @Override
    public String toString() {
        return b().toString();
    }
}
