package com.landalia.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.landalia.ApModeMonitorActivity;
import com.landalia.global.AppConfig;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.p2p.core.P2PView;
import com.p2p.core.sim.SimDevice;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

import static com.landalia.LiveViewSupport.idle;
import static com.valtatro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B11: a camera watched on its own hotspot (AP-direct mode). */
@RunWith(RobolectricTestRunner.class)
public class ApMonitorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SimDevices.reload();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The phone is on the camera's hotspot GW_AP_7700005; the camera is its gateway, 192.168.1.1. */
    private void onHotspot() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("GW_AP_7700005");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 192 | 168 << 8 | 1 << 16 | 1 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @Test
    public void cameraOnItsHotspotIsWatchedTalkedToAndRecorded() {
        onHotspot();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        MainActivity home = AppTestSupport.next(logo, MainActivity.class);
        // the hotspot camera's row
        Intent ap = new Intent(home, ApConfigWifiActivity.class);
        ap.putExtra("connectType", 2);
        ap.putExtra("apWifiName", "GW_AP_7700005");
        ap.putExtra("apDeciceid", "7700005");
        home.startActivity(ap);
        ApConfigWifiActivity config = AppTestSupport.next(home, ApConfigWifiActivity.class);
        while (shadowOf(config).getNextStartedActivity() != null) {
            // the permission request of the screen
        }
        config.findViewById(R.id.tx_ap_mode).performClick();
        ((ConfirmOrCancelDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tx_yes).performClick();
        waitFor(() -> shadowOf(config).peekNextStartedActivity() != null);
        ApModeMonitorActivity live = AppTestSupport.next(config, ApModeMonitorActivity.class);
        assertTrue(config.isFinishing());
        assertEquals(live.getString(R.string.set_wifi_success), String.valueOf(ShadowToast.getTextOfLatestToast()));

        P2PView view = (P2PView) live.findViewById(R.id.pView);
        waitFor(() -> view.getFrame() != null && live.findViewById(R.id.tx_status).getVisibility() == View.GONE);
        SimDevice cam = SimDevices.byId("7700005");
        View speak = live.findViewById(R.id.iv_speak);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        assertTrue(cam.talking);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertFalse(cam.talking);

        // the bar records the hotspot stream into the phone's video folder and takes a screenshot
        AppTestSupport.tap(live.findViewById(R.id.iv_record));
        assertEquals(live.getString(R.string.recoder_start), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_recording).getVisibility());
        File dir = new File(AppConfig.Relese.LOCALVIDEO_PATH + "/0517401/7700005");
        waitFor(() -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].length() > 100);
        AppTestSupport.tap(live.findViewById(R.id.iv_record));
        assertEquals(live.getString(R.string.recoder_stop), String.valueOf(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.tap(live.findViewById(R.id.iv_screenshot));
        waitFor(() -> live.getString(R.string.capture_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
