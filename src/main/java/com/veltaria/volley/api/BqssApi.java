package com.veltaria.volley.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltaria.mo.dto.bqssbean.BQSSHotTag;
import com.veltaria.mo.dto.bqssbean.BQSSWebSticker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 表情开放接口 (open-api.biaoqingmm.com): 按关键词分页搜索表情, 取热门标签.
 * 请求经 ApiRequest 签名发出; 结果在主线程回调.
 */
public class BqssApi {

    /**
     * 搜索表情: page 从 1 开始, 每页 size 个.
     */
    public static void searchStickers(String keyword, int page, int size, ApiCallback<BQSSWebSticker> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        request("/stickers/search", params, new TypeToken<BQSSApiResponseObject<BQSSWebSticker>>() {
        }.getType(), callback);
    }

    /**
     * 热门标签
     */
    public static void getHotTags(ApiCallback<BQSSHotTag> callback) {
        request("/tags/hot", new HashMap<String, String>(), new TypeToken<BQSSApiResponseObject<BQSSHotTag>>() {
        }.getType(), callback);
    }

    private static <T> void request(String path, Map<String, String> params, final Type type, final ApiCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ApiRequest.post(path, params, new HttpExecutor.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                final BQSSApiResponseObject<T> result;
                try {
                    result = new Gson().fromJson(response, type);
                } catch (RuntimeException e) {
                    onFailure("bad response: " + e.getMessage());
                    return;
                }
                if (result == null || (result.getErrorCode() != null && result.getErrorCode() != 0)) {
                    onFailure("error code " + (result == null ? null : result.getErrorCode()));
                    return;
                }
                if (result.getDatas() == null) {
                    result.setDatas(new ArrayList<T>());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(final String error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }
        });
    }
}
