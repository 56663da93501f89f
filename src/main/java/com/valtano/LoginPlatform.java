/*
 * Platforms a LoginManager can be built for; only three get a handler.
 */
package com.valtano;

public enum LoginPlatform {
    WEIXIN,
    WEXIN_CIRCLE,
    FACEBOOK,
    LINE,
    WHATSAPP;
}
