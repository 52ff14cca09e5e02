package com.veltaria.mo.dto.result;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltaria.mo.dto.bean.ChannelBean;
import com.veltaria.mo.dto.bean.MobileBean;
import com.veltaria.mo.dto.bean.TResultBean;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Json解析工具. Every method returns null when the text cannot be parsed.
 */
public class TParasJson {

    /**
     * code/message/msg of a server answer, with "data" kept as json text.
     */
    public static TResultBean getResult(JSONObject json) {
        if (json == null) {
            return null;
        }
        TResultBean bean = new TResultBean();
        bean.code = json.optInt("code", -1);
        bean.message = json.optString("message", "");
        bean.msg = json.optString("msg", "");
        bean.data = json.optString("data", "");
        return bean;
    }

    /**
     * mobileconfig data: each part is kept as json text for a later parse.
     */
    public static MobileBean getMobileBean(String json) {
        try {
            JSONObject object = new JSONObject(json);
            MobileBean bean = new MobileBean();
            bean.broken = object.optString("broken", "");
            bean.points = object.optString("points", "");
            bean.floats = object.optString("floats", "");
            bean.prompt = object.optString("prompt", "");
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ChannelBean getChannelByJson(String json) {
        return (ChannelBean) getObjectByJson(json, ChannelBean.class);
    }

    public static Object getObjectByJson(String json, Class<?> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> ArrayList<T> getListByJson(String json, Class<T> cls) {
        try {
            ArrayList<T> list = new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
