package com.cydara.entity;

/**
 * 启动页信息
 */
public class GetStartInfoResult extends HttpResult {
}
