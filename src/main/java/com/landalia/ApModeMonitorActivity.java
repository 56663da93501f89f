package com.landalia;

import com.landalia.activity.ApMonitorActivity;

/**
 * The plain-camera AP live view that the AP start (ApConfigWifiActivity) and
 * IntentUtils.changeApModeMoniterIntent open; it is ApMonitorActivity, whose control bar
 * (MonitorOneFragment) serves it.
 */
public class ApModeMonitorActivity extends ApMonitorActivity {
}
