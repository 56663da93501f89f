/*
 * Result of the update device password call, adding no fields of its own.
 */
package com.cydara.entity;

/**
 * 切换设备主人（更新设备密码）的结果
 */
public class UpdateDevicePwdResult extends HttpResult {

    /**
     * Prints only the inherited error code and message, read through the getters.
     */
    @Override
    public String toString() {
        return "UpdateDevicePwdResult{" +
                "error_code='" + getError_code() + '\'' +
                ", error='" + getError() + '\'' +
                '}';
    }
}
