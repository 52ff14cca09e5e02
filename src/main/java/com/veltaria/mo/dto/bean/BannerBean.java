package com.veltaria.mo.dto.bean;

import java.util.List;

/**
 * Banner pictures of the "mine" page: each entry has a picture and the page it opens.
 */
public class BannerBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String icon;
        private String url;

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
