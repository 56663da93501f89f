/*
 * Base of most response types here, holding the shared error code and message. Subclasses add
 * their own fields, and several override toString using the getters below.
 */
package com.cydara.entity;

import java.io.Serializable;

/**
 * 接口返回结果的公共部分，error_code 为 "0" 表示成功
 */
public class HttpResult implements Serializable {
    private String error_code;
    private String error;

    public String getError_code() {
        return error_code;
    }

    public String getError() {
        return error;
    }

    /**
     * The only setter, so the message can be replaced locally while error_code stays unchanged.
     */
    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "HttpResult{" +
                "error_code='" + error_code + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}
