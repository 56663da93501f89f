package com.cydara.entity;

/**
 * 轮播图
 */
public class BannerListResult extends HttpResult {
}
