/*
 * Holds a decoded API reply: an item count, a list of typed items and an error code. All three are
 * boxed, so they read null until set. Because the class is Serializable, the element type must
 * also be serializable for the list to serialize.
 */
package com.veltaria.volley.api;

import java.io.Serializable;
import java.util.List;

public class BQSSApiResponseObject<T> implements Serializable {
    private Integer count;
    private List<T> datas;
    private Integer errorCode;

    public Integer getCount() {
        return count;
    }

    public List<T> getDatas() {
        return datas;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }
}
