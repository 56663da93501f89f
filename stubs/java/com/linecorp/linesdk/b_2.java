/* Stand-in for the LINE SDK for Android 4.x (not served): LineApiResponseCode under its obfuscated name. */
package com.linecorp.linesdk;

public enum b_2 {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR,
    SERVER_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
