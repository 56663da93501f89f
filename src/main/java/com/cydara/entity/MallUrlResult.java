package com.cydara.entity;

/**
 * 商城地址
 */
public class MallUrlResult extends HttpResult {
}
