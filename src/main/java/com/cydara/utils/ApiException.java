/*
 * Unchecked exception whose message is the code as decimal text, or "null" for a null code, so
 * catchers read the code back through getMessage.
 */
package com.cydara.utils;

/**
 * 服务器返回需要切换服务器的错误码时抛出，消息即错误码
 */
public class ApiException extends RuntimeException {
    public ApiException(Integer code) {
        super(String.valueOf(code));
    }
}
