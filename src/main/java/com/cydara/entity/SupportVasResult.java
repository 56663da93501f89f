package com.cydara.entity;

/**
 * 设备是否支持云存储
 */
public class SupportVasResult extends HttpResult {
}
