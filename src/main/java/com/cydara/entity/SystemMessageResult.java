package com.cydara.entity;

/**
 * 系统消息
 */
public class SystemMessageResult extends HttpResult {
}
