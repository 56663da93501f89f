/*
 * Holds app-wide static state that several classes read and write: the signed-in account, whether
 * local devices are listed, and the network type. verifyNetwork classifies the active connection
 * into one of three kinds and reports whether any connection exists.
 */
package com.landalia.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 全局运行状态
 */
public class NpcCommon {
    // 当前登录账号ID，未登录为null或""
    public static String mThreeNum;
    // 设备列表是否显示局域网内的设备
    public static boolean isShowLocalDevice = true;
    public static NETWORK_TYPE mNetWorkType = NETWORK_TYPE.NETWORK_NONE;

    public enum NETWORK_TYPE {
        NETWORK_NONE, NETWORK_2GOR3G, NETWORK_WIFI
    }

    /**
     * 根据当前连接更新 mNetWorkType，返回是否有网络连接
     */
    public static boolean verifyNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            mNetWorkType = NETWORK_TYPE.NETWORK_NONE;
            return false;
        }
        // Any connected type other than Wi-Fi, e.g. mobile or ethernet, counts as NETWORK_2GOR3G.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            mNetWorkType = NETWORK_TYPE.NETWORK_WIFI;
        } else {
            mNetWorkType = NETWORK_TYPE.NETWORK_2GOR3G;
        }
        return true;
    }
}
