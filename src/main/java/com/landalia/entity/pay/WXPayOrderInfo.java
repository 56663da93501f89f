/*
 * Carries a WeChat Pay order's signed fields as strings for the payment call. With no constructor
 * arguments or setters, the fields get their values only through Gson or other reflection.
 */
package com.landalia.entity.pay;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A WeChat Pay order as the payment page signs it.
 */
public class WXPayOrderInfo implements Serializable {
    private String appid;
    private String noncestr;
    /**
     * package is a Java keyword, so the field takes another name and this annotation maps it to
     * the JSON key.
     */
    @SerializedName("package")
    private String packageX;
    private String partnerid;
    private String prepayid;
    private String sign;
    private String timestamp;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
