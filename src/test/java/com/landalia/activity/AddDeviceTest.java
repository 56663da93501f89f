/*
 * Robolectric tests that drive the app's add-device screens as a user would: log in, open the "+"
 * menu, then follow the QR, sound-wave, AP-hotspot and wired ways until a simulated camera is
 * named and bound on a local account server. setUp starts the server, reloads the simulated
 * devices, takes an exclusive file lock on the shared simulated LAN and puts the phone on the home
 * Wi-Fi; tearDown stops the server, reloads the devices and releases the lock last. The radio
 * helpers fake scan results and the active connection through Robolectric shadows. next() turns
 * each intent a screen started into a built activity kept in screens and destroys screens that
 * finished. Each test chains next/await from screen to screen and most end in nameIt, which checks
 * that the server, the contact list and the device list agree.
 */
package com.landalia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.landalia.data.Contact;
import com.landalia.activity.vas.cloudservice.ValueAddedWebActivity;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.lele.menulibrary.AddMenuView;
import com.p2p.core.P2PClient;
import com.p2p.core.sim.SimDevice;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static com.valtatro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a device to the network. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * SSID the phone is on by default; air() always lists it first, and the flows check that the
     * camera ends up with this SSID.
     */
    private static final String HOME = "HomeNet";
    /**
     * Robolectric's application, used for every system-service lookup, permission grant and
     * broadcast in this class.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh in setUp and stopped in tearDown; tests read device records ("Owner",
     * "RemarkName", "WifiInfo", "GuestKey") from it.
     */
    private AccountServer server;
    /** the simulated LAN (loopback UDP 9988) is the whole machine's: runs on one machine take turns on it */
    private FileChannel lan;

    @Before
    public void setUp() throws IOException {
        server = AppTestSupport.startServer();
        SimDevices.reload();
        // The lock file is in the temp directory, so every JVM on the machine opens the same path;
        // CREATE lets the first run make it, and WRITE is needed because an exclusive
        // FileChannel.lock() requires a writable channel.
        lan = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "valtatro-sim-lan.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        // Blocks until no other process holds the lock, so a second run waits here until the first
        // run's tearDown closes its channel.
        lan.lock();
        // The permissions the add-device screens check are granted up front, so they find them
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // Each test starts on the home Wi-Fi with no camera hotspot in the scan; tests that need a
        // hotspot call phoneOnWifi again with its id.
        phoneOnWifi(HOME);
    }

    @After
    public void tearDown() throws IOException {
        server.stop();
        SimDevices.reload();
        lan.close();    // the next run's turn
    }

    // ---- the phone's radio: what it scans and which network it is on ----

    private List<ScanResult> air(String... apDevices) {
        // Builds a fresh list on each call: the home AP (WPA2, -40 dBm, 2437 MHz) plus one open
        // "[ESS]" hotspot per id, named "GW_AP_" + id at 2412 MHz; e.g. air("7700004") gives
        // HomeNet and GW_AP_7700004, and all hotspots share one BSSID.
        List<ScanResult> list = new ArrayList<>();
        list.add(ShadowScanResult.newInstance(HOME, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2437));
        for (String id : apDevices) {
            list.add(ShadowScanResult.newInstance("GW_AP_" + id, "02:00:00:00:00:01", "[ESS]", -50, 2412));
        }
        return list;
    }

    /**
     * Sets the connected SSID, the scan results and an active connected Wi-Fi network, then
     * broadcasts CONNECTIVITY_ACTION so receivers registered in the app are told of the change.
     */
    private void phoneOnWifi(String ssid, String... apDevices) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(wm).setScanResults(air(apDevices));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The phone joins the network the app asked for last (WifiUtils.connectWifi). */
    private String phoneJoinsRequestedWifi(String... apDevices) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // getLastEnabledNetwork().first is the network id the app enabled last; its stored SSID
        // carries surrounding quotes, which are stripped. If the app has enabled no network yet
        // this fails, so callers first wait until getLastEnabledNetwork() is non-null.
        String ssid = shadowOf(wm).getWifiConfiguration(shadowOf(wm).getLastEnabledNetwork().first).SSID.replace("\"", "");
        phoneOnWifi(ssid, apDevices);
        return ssid;
    }

    /** Only these cameras of the device file wait for Wi-Fi. */
    private static void inConfigMode(String... ids) {
        // Every simulated device is set, not only the listed ones, so a device outside ids has
        // configMode cleared; with no ids at all, no device waits for Wi-Fi.
        for (SimDevice d : SimDevices.all()) {
            d.configMode = Arrays.asList(ids).contains(d.id);
        }
    }

    // ---- the user's way through the app ----

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Builds the screen that from started last (it must be of class expected) and, as Android does
     * soon after, destroys the screens that finished.
     */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so each started screen is built at most
        // once; the test fails here if nothing was started or the class differs.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume, and its controller joins
        // screens in build order.
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        screens.add(c);
        // Walks every screen built so far, the new one included, and takes only those finishing
        // but not yet destroyed through pause, stop and destroy; already destroyed screens are
        // skipped, so the walk can repeat on every call.
        for (ActivityController<? extends Activity> s : screens) {
            if (s.get().isFinishing() && !s.get().isDestroyed()) {
                s.pause().stop().destroy();
            }
        }
        return c.get();
    }

    private MainActivity login() {
        // mThreeNum is a static field, so it is set to the empty string before the start to keep a
        // value left by an earlier test in the same JVM out of this login.
        NpcCommon.mThreeNum = "";
        ActivityController<LogoActivity> start = Robolectric.buildActivity(LogoActivity.class).setup();
        screens.add(start);
        LogoActivity logo = start.get();
        // The logo screen starts MainActivity, which starts LoginActivity; building both through
        // next() also destroys the logo screen once it finishes.
        LoginActivity login = next(next(logo, MainActivity.class), LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Demo1234pass");
        // The empty body is enough because each call consumes one started intent; draining them
        // leaves only what the login tap starts for the peek below.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the login screen's permission request
        }
        AppTestSupport.tap(login.findViewById(R.id.btn_login));
        // peek leaves the intent in place, so next() can then consume it and check its class.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    /** "+" on the device list, then the menu entry at position. */
    private <T extends Activity> T addMenu(MainActivity main, int position, Class<T> expected) {
        // Position 0 opens NetworkModeActivity and 1 AddShareDeviceActivity, as the first test
        // checks; position 2 is the scan entry used by scanFromMenu.
        AppTestSupport.tap(main.findViewById(R.id.iv_add));
        ChooseAddDeviceWayActivity menu = next(main, ChooseAddDeviceWayActivity.class);
        menuItems(menu).items[position].performClick();
        return next(menu, expected);
    }

    /**
     * Only direct children of ll_add are checked, and the first AddMenuView found is returned.
     */
    private static AddMenuView menuItems(ChooseAddDeviceWayActivity menu) {
        ViewGroup root = (ViewGroup) menu.findViewById(R.id.ll_add);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AddMenuView) {
                return (AddMenuView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no add menu");
    }

    private static void click(Activity a, int id) {
        AppTestSupport.tap(a.findViewById(id));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * For screens started after background work: waits until from has started something, without
     * consuming it, then lets next() consume and check it.
     */
    private <T extends Activity> T await(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /**
     * The last screen: the user names the device; the account owns it under that name, and the
     * device list shows it online.
     */
    private void nameIt(MainActivity main, ConfigurationDeviceActivity config, String id, String name) {
        // The naming screen is started by the configuration screen on its own, so it is awaited
        // rather than taken at once.
        DeviceBindMasterAndAddVisitorActivity naming = await(config, DeviceBindMasterAndAddVisitorActivity.class);
        type(naming, R.id.et_name, name);
        click(naming, R.id.bt_add);
        assertTrue(naming.isFinishing());
        // Owner is checked at once after the tap, while RemarkName is polled because it reaches
        // the server later.
        assertEquals("0600000", server.device(id).get("Owner"));
        waitFor(() -> name.equals(server.device(id).get("RemarkName")));
        Contact contact = FList.getInstance().isContact(id);
        assertEquals(name, contact.contactName);
        // Each poll builds every row fresh from the adapter (null convertView), so it reads the
        // adapter's data rather than laid-out views; the first row named name decides, and the
        // poll succeeds only when its state text is the "online" string.
        ListView list = (ListView) main.findViewById(R.id.lv_contact);
        waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.tx_name)).getText().toString())) {
                    return main.getString(R.string.online).equals(((TextView) row.findViewById(R.id.tx_state)).getText().toString());
                }
            }
            return false;
        });
    }

    /** The user picks a picture of a QR code holding text, where the app asked for one to scan. */
    private static void pickQrPicture(Activity scanner, String text) throws Exception {
        // The scanner's pending intent must be a GET_CONTENT pick; reading it here consumes it.
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Each set module of the 300x300 matrix becomes a black pixel (0) and every other one
        // white (0xFFFFFF); the image is then written as PNG into memory.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // The URI ends in the text's hashCode, so two QR texts picked in one test get different
        // URIs; the supplier makes a new stream on each open, so the picture can be read more than
        // once.
        Uri picture = Uri.parse("content://media/external/images/media/" + text.hashCode());
        shadowOf(scanner.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the picture's URI to the scanner, as if the user had chosen it.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /**
     * Reads the title of the dialog shown last; this fails when no dialog has been shown or it has
     * no tx_title.
     */
    private static String latestDialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tx_title)).getText().toString();
    }

    /**
     * NATIVE graphics mode makes Robolectric decode the picked PNG into real pixels, which reading
     * the QR code needs; the tests that pick no picture run without it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addMenuOffersNetworkSetUpSharedDevicesAndScanning() throws Exception {
        MainActivity main = login();
        assertNotNull(addMenu(main, 0, NetworkModeActivity.class));
        assertNotNull(addMenu(main, 1, AddShareDeviceActivity.class));

        // Plain text that is no device code opens a screen showing the text as is, and the menu
        // screen finishes.
        ChooseAddDeviceWayActivity menu = scanFromMenu(main, "Hello camera");
        QRcodeContentActivity content = next(menu, QRcodeContentActivity.class);
        assertEquals("Hello camera", ((TextView) content.findViewById(R.id.tx_content)).getText().toString());
        assertTrue(menu.isFinishing());

        // a host device's own code: id and password; the device checks the password
        String code = android.util.Base64.encodeToString(
                "{\"DevId\":\"7700001\",\"DevType\":7,\"Password\":\"123456\"}".getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        // "HOST#" plus the Base64 JSON (NO_WRAP keeps it on one line) leads to the add-contact
        // screen; after saving, the contact keeps the password carried in the code.
        menu = scanFromMenu(main, "HOST#" + code);
        AddContactActivity add = next(menu, AddContactActivity.class);
        type(add, R.id.et_name, "Living room");
        click(add, R.id.bt_save);
        waitFor(add::isFinishing);
        assertEquals("123456", FList.getInstance().isContact("7700001").contactPassword);
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Like addMenu with entry 2, but it answers the pick with a picture and leaves building the
     * next screen to the caller.
     */
    private ChooseAddDeviceWayActivity scanFromMenu(MainActivity main, String qrText) throws Exception {
        AppTestSupport.tap(main.findViewById(R.id.iv_add));
        ChooseAddDeviceWayActivity menu = next(main, ChooseAddDeviceWayActivity.class);
        menuItems(menu).items[2].performClick();
        pickQrPicture(menu, qrText);
        return menu;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void networkModeQrOfACameraBoundToAnotherAccountLeadsToAlreadyBound() throws Exception {
        MainActivity main = login();
        NetworkModeActivity mode = addMenu(main, 0, NetworkModeActivity.class);
        click(mode, R.id.iv_san_qr_code);
        // The QR names device 7700002, whose server record has the Owner "0600099" both before and
        // after this flow, so the app shows the already-bound screen instead of binding it.
        pickQrPicture(mode, "http://cam.example.com/n?D=8801234568-7700002-1");
        DeviceAlreadyBoundActivity bound = await(mode, DeviceAlreadyBoundActivity.class);
        assertTrue(((TextView) bound.findViewById(R.id.tx_device_id)).getText().toString().contains("7700002"));
        assertEquals("0600099", server.device("7700002").get("Owner"));
        click(bound, R.id.bt_confirm);
        // Runs the work posted to the main thread so the finish caused by confirming takes effect
        // before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(mode.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void soundWaveGivesTheScannedCameraTheHomeWifiAndBindsIt() throws Exception {
        // Only these two cameras wait for Wi-Fi; the QR below names 7700003.
        inConfigMode("7700003", "7700004");
        MainActivity main = login();
        NetworkModeActivity mode = addMenu(main, 0, NetworkModeActivity.class);
        click(mode, R.id.iv_san_qr_code);
        pickQrPicture(mode, "http://cam.example.com/n?D=8801234567-7700003-3");
        SmartLinkConfigWifiActivity wifi = await(mode, SmartLinkConfigWifiActivity.class);
        assertEquals("7700003", wifi.getIntent().getStringExtra("deviceId"));
        type(wifi, R.id.et_wifi_pwd, "home-secret");
        click(wifi, R.id.next);
        SendSoundWaveGuideActivity guide = next(wifi, SendSoundWaveGuideActivity.class);
        click(guide, R.id.bt_send);
        ConfigurationDeviceActivity config = await(guide, ConfigurationDeviceActivity.class);
        assertEquals("7700003", ((Contact) config.getIntent().getSerializableExtra("contact")).contactId);
        SimDevice camera = SimDevices.byId("7700003");
        assertEquals(HOME, camera.wifiSsid);
        assertEquals("home-secret", camera.wifiPassword);
        // The server stores the Wi-Fi as SSID and password joined by "+", here
        // "HomeNet+home-secret"; it arrives later, so it is polled.
        waitFor(() -> (HOME + "+home-secret").equals(server.device("7700003").get("WifiInfo")));
        nameIt(main, config, "7700003", "Hall");
        assertEquals(FList.getInstance().isContact("7700003").contactPassword, camera.password);
        // The camera's visitor password must equal the server's GuestKey passed through
        // decodeGuestKey with an empty first argument, then encryptPassword.
        assertEquals(P2PClient.encryptPassword(P2PClient.decodeGuestKey("", server.device("7700003").get("GuestKey"))),
                camera.visitorPassword);
    }

    /** NetworkModeActivity's AP way up to the list of cameras whose hotspot the phone sees. */
    private ApModeListActivity apList(MainActivity main) {
        // The AP way: the ready checkbox must be ticked before next; the Wi-Fi screen shows the
        // SSID the phone is on, HOME, and takes the password.
        NetworkModeActivity mode = addMenu(main, 0, NetworkModeActivity.class);
        click(mode, R.id.r_ap_wifi);
        DeviceReadyActivity ready = next(mode, DeviceReadyActivity.class);
        ((CheckBox) ready.findViewById(R.id.cb_device_ready)).setChecked(true);
        click(ready, R.id.bt_next);
        ApConfigWifiActivity wifi = next(ready, ApConfigWifiActivity.class);
        assertEquals(HOME, ((TextView) wifi.findViewById(R.id.tx_wifiname)).getText().toString());
        type(wifi, R.id.et_wifi_pwd, "home-secret");
        click(wifi, R.id.next);
        return next(wifi, ApModeListActivity.class);
    }

    /**
     * The list binds no rows until measured, so each poll measures and lays it out at 1080x1920,
     * then looks for the row whose tx_phone text is the hotspot name; the one-element array lets
     * the lambda hand the row out, and the last match wins.
     */
    private static void pickCamera(ApModeListActivity apList, String hotspot) {
        RecyclerView list = (RecyclerView) apList.findViewById(R.id.list_ap);
        View[] row = {null};
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hotspot.equals(((TextView) list.getChildAt(i).findViewById(R.id.tx_phone)).getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        AppTestSupport.tap(row[0]);
    }

    @Test
    public void apModeSendsTheHomeWifiThroughTheCameraHotspot() {
        inConfigMode("7700004");
        // The scan now also shows GW_AP_7700004, the hotspot of the one camera in config mode.
        phoneOnWifi(HOME, "7700004");
        MainActivity main = login();
        ApModeListActivity apList = apList(main);
        pickCamera(apList, "GW_AP_7700004");
        // Picking the camera makes the app ask to join its hotspot; the phone joins only once that
        // request exists.
        waitFor(() -> shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getLastEnabledNetwork() != null);
        assertEquals("GW_AP_7700004", phoneJoinsRequestedWifi("7700004"));
        WaitApConnectWifiActivity waiting = await(apList, WaitApConnectWifiActivity.class);
        waitFor(() -> HOME.equals(SimDevices.byId("7700004").wifiSsid));
        // Each poll re-joins whatever the app asked for last, now with no hotspot in the scan,
        // until the app has asked for HOME again.
        waitFor(() -> HOME.equals(phoneJoinsRequestedWifi()));
        ConfigurationDeviceActivity config = await(waiting, ConfigurationDeviceActivity.class);
        nameIt(main, config, "7700004", "Porch");
        assertEquals(FList.getInstance().isContact("7700004").contactPassword, SimDevices.byId("7700004").password);
    }

    @Test
    public void wiredCameraGetsItsFirstPasswordAndIsBound() {
        MainActivity main = login();
        NetworkModeActivity mode = addMenu(main, 0, NetworkModeActivity.class);
        click(mode, R.id.r_wire);
        PrepareCameraActivity prepare = next(mode, PrepareCameraActivity.class);
        click(prepare, R.id.bt_next);
        SimDevices.plugCable("7700003");
        ConfigurationDeviceActivity config = await(prepare, ConfigurationDeviceActivity.class);
        // "wirdAdd" is the extra's key as the app spells it; this flow also asks for a first
        // password (isCreatePassword), and the camera ends up initialized.
        assertTrue(config.getIntent().getBooleanExtra("wirdAdd", false));
        assertTrue(config.getIntent().getBooleanExtra("isCreatePassword", false));
        nameIt(main, config, "7700003", "Garage");
        SimDevice camera = SimDevices.byId("7700003");
        assertTrue(camera.initialized);
        assertEquals(FList.getInstance().isContact("7700003").contactPassword, camera.password);
    }

    // A camera sold with a cloud-storage package offers its activation once it is added
    @Test
    public void aCameraWithACloudStoragePackageOffersItsActivation() {
        MainActivity main = login();
        NetworkModeActivity mode = addMenu(main, 0, NetworkModeActivity.class);
        click(mode, R.id.r_wire);
        PrepareCameraActivity prepare = next(mode, PrepareCameraActivity.class);
        click(prepare, R.id.bt_next);
        SimDevices.plugCable("7700010");
        nameIt(main, await(prepare, ConfigurationDeviceActivity.class), "7700010", "Nursery");
        // After naming, a confirm-or-cancel dialog titled with the device name appears; yes opens
        // the value-added web page for this device.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmOrCancelDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(latestDialogTitle().startsWith("Nursery"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_yes).performClick();
        ValueAddedWebActivity page = next(main, ValueAddedWebActivity.class);
        assertEquals(AppConfig.Relese.KEY_VALUEADDED_STORAGE, page.getIntent().getStringExtra("url"));
        assertTrue(page.getIntent().getStringExtra("currentDevice").contains("\"deviceId\":\"7700010\""));
    }

    @Test
    public void typedDevicePasswordIsCheckedThenReplacedAndTheDeviceBound() {
        MainActivity main = login();
        NetworkModeActivity mode = addMenu(main, 0, NetworkModeActivity.class);
        click(mode, R.id.r_wire);
        PrepareCameraActivity prepare = next(mode, PrepareCameraActivity.class);
        click(prepare, R.id.bt_next);
        SimDevices.plugCable("7700004");
        ConfigurationDeviceActivity config = await(prepare, ConfigurationDeviceActivity.class);
        SetDevicePwdActivity setPwd = await(config, SetDevicePwdActivity.class);

        // A wrong password shows the verification-fail dialog and leaves the camera's password at
        // "123"; typing "123" then lets binding go on with isSetPwd.
        type(setPwd, R.id.et_pwd, "999999");
        click(setPwd, R.id.bt_confirm);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(setPwd.getString(R.string.pwd_verification_fail), latestDialogTitle());
        assertEquals("123", SimDevices.byId("7700004").password);

        type(setPwd, R.id.et_pwd, "123");
        click(setPwd, R.id.bt_confirm);
        ConfigurationDeviceActivity binding = await(setPwd, ConfigurationDeviceActivity.class);
        assertTrue(binding.getIntent().getBooleanExtra("isSetPwd", false));
        nameIt(main, binding, "7700004", "Shed");
        assertEquals(FList.getInstance().isContact("7700004").contactPassword, SimDevices.byId("7700004").password);
    }

    // rules the AP and smart-link screens rest on
    @Test
    public void emptyPasswordForAProtectedWifiIsRefused() {
        // The smart-link and AP Wi-Fi screens both refuse an empty password with a toast and start
        // no screen.
        MainActivity main = login();
        NetworkModeActivity mode = addMenu(main, 0, NetworkModeActivity.class);
        click(mode, R.id.r_intelligent_online);
        SmartLinkConfigWifiActivity smart = next(mode, SmartLinkConfigWifiActivity.class);
        type(smart, R.id.et_wifi_pwd, "");
        click(smart, R.id.next);
        assertEquals(smart.getString(R.string.input_wifi_pwd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(smart).getNextStartedActivity());

        click(mode, R.id.r_ap_wifi);
        DeviceReadyActivity ready = next(mode, DeviceReadyActivity.class);
        ((CheckBox) ready.findViewById(R.id.cb_device_ready)).setChecked(true);
        click(ready, R.id.bt_next);
        ApConfigWifiActivity ap = next(ready, ApConfigWifiActivity.class);
        type(ap, R.id.et_wifi_pwd, "");
        // Clears the smart-link toast so the next assertion cannot pass on it.
        ShadowToast.reset();
        click(ap, R.id.next);
        assertEquals(ap.getString(R.string.input_wifi_pwd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ap).getNextStartedActivity());
    }

    @Test
    public void phoneThatCannotJoinTheHotspotIsGuidedToJoinItByHand() {
        inConfigMode("7700004");
        phoneOnWifi(HOME, "7700004");
        MainActivity main = login();
        ApModeListActivity apList = apList(main);
        pickCamera(apList, "GW_AP_7700004");
        waitFor(() -> shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getLastEnabledNetwork() != null);
        // The phone reports the home Wi-Fi again instead of the requested hotspot.
        phoneOnWifi(HOME, "7700004");   // the phone stays on the home Wi-Fi
        // Advances the main looper's clock 21 seconds with the phone still on HOME, which this
        // test expects to be long enough for the app to give up on the hotspot.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        UnableConnectWifiActivity unable = next(apList, UnableConnectWifiActivity.class);
        assertEquals("GW_AP_7700004", ((TextView) unable.findViewById(R.id.tv_ap_name)).getText().toString());
        // The user joins the hotspot by hand; the app then moves on and marks the wait as manual
        // (isManualNetwork).
        phoneOnWifi("GW_AP_7700004", "7700004");
        WaitApConnectWifiActivity waiting = await(unable, WaitApConnectWifiActivity.class);
        assertTrue(waiting.getIntent().getBooleanExtra("isManualNetwork", false));
        waitFor(() -> HOME.equals(SimDevices.byId("7700004").wifiSsid));
        assertNotNull(await(waiting, ConfigurationDeviceActivity.class));
    }
}


