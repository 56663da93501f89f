/* Stand-in for the sound-wave Wi-Fi SDK's listener (not served). */
package com.lsemtmf.genersdk.tools.emtmf;

public interface EMTMFSDKListener {
    /** result 1: a camera took the Wi-Fi set (ssid) */
    void didSetWifiResult(int result, String ssid);

    void didSDKErrcode();

    /** the sound has been played once */
    void didEndOfPlay();
}
