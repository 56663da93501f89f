package com.cydara.entity;

/**
 * 微信订阅消息请求体
 */
public class WXSubscribePostReq {
}
