/*
 * Generic response holding HttpResult error fields plus one typed data payload, such as a list or
 * a plain string.
 */
package com.cydara.entity;

/**
 * 增值服务接口的返回结果，数据放在 data 中
 */
public class VasBaseResult<T> extends HttpResult {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
