/*
 * Response envelope with an int code, a msg string and a nested DataBean, all reached through
 * getters and setters. DataBean stores all eleven of its fields as strings, id, company_id,
 * sprofit, cprofit and recommend_num among them. Callers must therefore parse any value they use
 * as a number.
 */
package com.veltaria.mo.dto.bean;

public class ShopInfoBean {

    /**
     * Starts at 0, so an unset code reads the same as a response that sent 0.
     */
    private int code;
    private String msg;
    /**
     * Null until setData runs; check getData before reading any DataBean field.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class; instances can be built on their own and attached with setData.
     */
    public static class DataBean {

        private String id;
        private String headimg;
        private String nickname;
        private String company_id;
        private String cname;
        private String sname;
        /**
         * Held as text, so converting it with Integer.parseInt or new BigDecimal throws on null or
         * non-numeric values. Conversion code must handle both cases.
         */
        private String sprofit;
        private String cprofit;
        private String remark;
        private String status;
        /**
         * Also text; an absent value stays null rather than becoming "0".
         */
        private String recommend_num;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public String getSname() {
            return sname;
        }

        public void setSname(String sname) {
            this.sname = sname;
        }

        public String getSprofit() {
            return sprofit;
        }

        public void setSprofit(String sprofit) {
            this.sprofit = sprofit;
        }

        public String getCprofit() {
            return cprofit;
        }

        public void setCprofit(String cprofit) {
            this.cprofit = cprofit;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Returns the raw string; to use it as a count, parse it, for example
         * Integer.parseInt("12") gives 12.
         */
        public String getRecommend_num() {
            return recommend_num;
        }

        public void setRecommend_num(String recommend_num) {
            this.recommend_num = recommend_num;
        }
    }
}
