/*
 * Targets a public music web API. One method builds a song-links URL from a songIds value. The
 * other two fill RequestParams and hand them, with the caller's ApiCallback, to
 * RequestHelper.sendRequest on the same REST endpoint, selecting the operation by the method
 * parameter.
 */
package com.veltaria.mo.volley;

public class MusicApi {

    public static String getSongLinksUrl(String params) {
        // params is appended unencoded, so it must already be in the form the songIds query
        // expects.
        return "http://ting.baidu.com/data/music/links?songIds=" + params;
    }

    /**
     * The first argument is ignored; the request always asks for 100 entries starting at offset 0.
     */
    public static void getBillboardList(String unused, ApiCallback apiCallback) {
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("format", "json");
        requestParams.addParam("calback", "");
        requestParams.addParam("from", "webapp_music");
        requestParams.addParam("method", "baidu.ting.billboard.billList");
        // The int values pass RequestParams' type check as Integer and are sent as "1", "100" and
        // "0".
        requestParams.addParam("type", 1);
        requestParams.addParam("size", 100);
        requestParams.addParam("offset", 0);
        RequestHelper.sendRequest("http://tingapi.ting.baidu.com/v1/restserver/ting", requestParams, apiCallback);
    }

    public static void requestSongPlay(String songId, ApiCallback apiCallback) {
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("format", "json");
        requestParams.addParam("method", "baidu.ting.song.play");
        requestParams.addParam("songid", songId);
        requestParams.addParam("bit", "128");
        RequestHelper.sendRequest("http://tingapi.ting.baidu.com/v1/restserver/ting", requestParams, apiCallback);
    }
}
