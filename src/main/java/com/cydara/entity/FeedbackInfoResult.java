package com.cydara.entity;

/**
 * 问题反馈结果
 */
public class FeedbackInfoResult extends HttpResult {
}
