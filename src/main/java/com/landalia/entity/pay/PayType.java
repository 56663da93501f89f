/*
 * Selects which of the two payment services, Alipay or WeChat Pay, handles a payment.
 */
package com.landalia.entity.pay;

public enum PayType {
    ALIPAY,
    WXPAY
}
