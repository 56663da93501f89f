/*
 * Two-value mode read back from HttpSender; HttpMethods only tests it for DEBUG.
 */
package com.cydara.entity;

/**
 * 服务器模式：正式服务器或调试服务器
 */
public enum HttpMode {
    RELEASE,
    DEBUG
}
