package com.veltaria.mo.constants;

/**
 * Server addresses and url prefixes.
 */
public class ApiUrls {

    private static final String HOST = "http://www.server.example/api/";

    public static final String APP_INFO_URL = HOST + "get_app_info?";
    public static final String SERIAL_CHECK_URL = HOST + "check_serial?serial=";
    public static final String URL_PREFIX = HOST + "get_shop_info?recommend_num=";
    public static final String RECOMMEND_URL = HOST + "set_recommend?";
    public static final String FIXED_REQUEST_URL = HOST + "get_small_app";
    public static final String CONFIG_URL = "https://www.server.example/api/statistics";
    public static final String letvRewardUrl = HOST + "leReward?aid=";

    public static final String BUY_URL = "https://store.example/buy";

    // 搜索引擎前缀,后接关键字
    public static final String BAIDU_SEARCH_URL = "https://m.baidu.com/s?word=";
    public static final String TMALL_SEARCH_URL = "https://list.tmall.com/search_product.htm?q=";
    public static final String JD_SEARCH_URL = "https://so.m.jd.com/ware/search.action?keyword=";
    public static final String searchUrl = BAIDU_SEARCH_URL;
}
