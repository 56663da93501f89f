package com.cydara.entity;

/**
 * 设备是否支持AI
 */
public class SupportAIResult extends HttpResult {
}
