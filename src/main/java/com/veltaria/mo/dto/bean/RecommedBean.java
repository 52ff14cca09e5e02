package com.veltaria.mo.dto.bean;

/**
 * Answer of the serial check and of the recommend request; the code arrives as a string.
 */
public class RecommedBean {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String recommend_num;
        private String created_at;

        public String getRecommend_num() {
            return recommend_num;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
