/*
 * Drives the app from a cold start while the phone is joined to a camera's own hotspot.
 * Robolectric shadows supply the Wi-Fi state, and the simulated devices in SimDevices answer the
 * app. Each test first runs watchFromStart, which walks the logo screen, the home list, the Wi-Fi
 * setup screen and its confirmation dialog to the AP-direct live view, and waits for a frame
 * there. The tests then act on that live view and assert both the screens' reactions and the
 * fields of the SimDevice with id 7700005. The shadowed Wi-Fi connection is the shared state: the
 * app reads it at start to find the hotspot camera, so onHotspot must run before the logo screen
 * is built.
 */
package com.landalia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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

/** A camera used straight through its own hotspot (AP-direct mode), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ApMonitorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reloads the simulated devices before each test, since the tests read fields such as
        // talking and wifiSsid that a test changes.
        SimDevices.reload();
        // Storage reads as mounted, so the recording and screenshot steps have somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted up front so no permission prompt stops the flow: audio for the talk button, and
        // location because Android ties reading the connected SSID to it.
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
        // Packs the gateway's four octets with the first in the lowest byte, the order DhcpInfo
        // uses; the sum is 192 + 43008 + 65536 + 16777216 = 16885952.
        dhcp.gateway = 192 | 168 << 8 | 1 << 16 | 1 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** From the app's start on the hotspot: the camera's row on the home screen, its AP-direct button, the live view with a picture. */
    private ApModeMonitorActivity watchFromStart() {
        onHotspot();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        MainActivity home = AppTestSupport.next(logo, MainActivity.class);
        ListView list = (ListView) home.findViewById(R.id.lv_contact);
        // The only row is the camera the app found through the shadowed hotspot connection.
        assertEquals(1, list.getCount());
        // Builds the first row straight from the adapter, so its child views can be checked and
        // the same view passed to performItemClick.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.device_control).getVisibility());    // not the account's: no settings here
        assertEquals(View.GONE, row.findViewById(R.id.iv_edit).getVisibility());
        list.performItemClick(row, 0, 0);
        ApConfigWifiActivity config = AppTestSupport.next(home, ApConfigWifiActivity.class);
        // getNextStartedActivity removes each intent it returns, so this drains whatever the
        // screen started on creation; the next intent read is then the one the AP-mode choice
        // starts.
        while (shadowOf(config).getNextStartedActivity() != null) {
            // the permission request of the screen
        }
        // Picks AP mode, then confirms it in the dialog that the tap opens.
        config.findViewById(R.id.tx_ap_mode).performClick();
        ((ConfirmOrCancelDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tx_yes).performClick();
        // The move to the live view does not happen at once, so the test waits until an intent is
        // queued; peek leaves it for AppTestSupport.next to take.
        waitFor(() -> shadowOf(config).peekNextStartedActivity() != null);
        ApModeMonitorActivity live = AppTestSupport.next(config, ApModeMonitorActivity.class);
        assertTrue(config.isFinishing());
        // String.valueOf turns a missing toast into the text null, so the comparison fails instead
        // of throwing.
        assertEquals(live.getString(R.string.set_wifi_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        P2PView view = (P2PView) live.findViewById(R.id.pView);
        // The picture counts as shown once a frame has reached the P2PView and the status text
        // over it is gone.
        waitFor(() -> view.getFrame() != null && live.findViewById(R.id.tx_status).getVisibility() == View.GONE);
        return live;
    }

    /** A camera watched on its own hotspot is talked to, recorded and snapped. */
    @Test
    public void cameraOnItsHotspotIsWatchedTalkedToAndRecorded() {
        ApModeMonitorActivity live = watchFromStart();
        SimDevice cam = SimDevices.byId("7700005");
        View speak = live.findViewById(R.id.iv_speak);
        // Holding the speak button is a touch-down; idle lets the camera's answer arrive before
        // talking is read.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        assertTrue(cam.talking);
        // Releasing the button must end the talk session on the camera.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertFalse(cam.talking);

        // the bar records the hotspot stream into the phone's video folder and takes a screenshot
        AppTestSupport.tap(live.findViewById(R.id.iv_record));
        assertEquals(live.getString(R.string.recoder_start), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_recording).getVisibility());
        File dir = new File(AppConfig.Relese.LOCALVIDEO_PATH + "/0517401/7700005");
        // Waits for exactly one file over 100 bytes, so a file that is only created does not pass;
        // list() is null until the folder exists.
        waitFor(() -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].length() > 100);
        // A second tap on the same button stops the recording.
        AppTestSupport.tap(live.findViewById(R.id.iv_record));
        assertEquals(live.getString(R.string.recoder_stop), String.valueOf(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.tap(live.findViewById(R.id.iv_screenshot));
        // The capture toast comes later than the tap, so it is waited for rather than read at
        // once.
        waitFor(() -> live.getString(R.string.capture_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** From the hotspot camera's settings, the home Wi-Fi it is to join. */
    @Test
    public void hotspotCameraIsMovedOntoTheHomeWifi() {
        ApModeMonitorActivity live = watchFromStart();
        live.findViewById(R.id.iv_set).performClick();
        MainControlActivity hub = AppTestSupport.next(live, MainControlActivity.class);
        hub.findViewById(R.id.rl_network).performClick();
        ApToSettingWifiActivity sta = AppTestSupport.next(hub, ApToSettingWifiActivity.class);
        sta.findViewById(R.id.bt_setting).performClick();
        // The first press, with both fields empty, only yields the not_empty toast.
        assertEquals(sta.getString(R.string.not_empty), String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) sta.findViewById(R.id.edt_wifi)).setText("HomeNet");
        ((EditText) sta.findViewById(R.id.edt_wifi_pwd)).setText("home-pass-1");
        sta.findViewById(R.id.bt_setting).performClick();
        // idle lets the camera's answer arrive before its stored Wi-Fi is read.
        idle();
        SimDevice cam = SimDevices.byId("7700005");
        assertEquals("HomeNet", cam.wifiSsid);
        assertEquals("home-pass-1", cam.wifiPassword);
        // The screen closes after the camera has taken the network, and it leaves RESULT_OK as its
        // result.
        waitFor(sta::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sta).getResultCode());
    }

    /** The hotspot camera's alarm settings: its notice type is chosen (the camera is on no account's list). */
    @Test
    public void hotspotCamerasNoticeTypeIsChosen() {
        ApModeMonitorActivity live = watchFromStart();
        live.findViewById(R.id.iv_set).performClick();
        MainControlActivity hub = AppTestSupport.next(live, MainControlActivity.class);
        hub.findViewById(R.id.rl_alarm_set).performClick();
        PushSetActivity push = AppTestSupport.next(hub, PushSetActivity.class);
        // idle first, so the screen holds the camera's current settings before the notice row is
        // tapped.
        idle();
        push.findViewById(R.id.rl_notify_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_no_accept_alarm).performClick();
        // The chosen option's text replaces the shown notice type.
        assertEquals(push.getString(R.string.no_accept_alarm),
                ((android.widget.TextView) push.findViewById(R.id.tx_notify_type)).getText().toString());
    }
}
