/*
 * End-to-end Robolectric tests of the cloud-service web page against the local AccountServer. Each
 * test first logs in through the real screens with logIn, then opens ValueAddedWebActivity from a
 * device row's cloud button and calls the page's JavaScript bridge. The checks cover started
 * activities, toasts, the share panel, the orders the server recorded and the service deadlines of
 * devices. Before logging in, logIn stores device 7700001 ("Hall") on the phone, so the main list
 * then holds it next to "Front door" (2000001). cloudItem, openPage and bridge are the shared
 * steps every test combines; setUp only reloads the simulated devices and starts the server.
 */
package com.landalia.activity.vas.cloudservice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landalia.VasPlayBackListActivity;
import com.landalia.activity.LoginActivity;
import com.landalia.activity.LogoActivity;
import com.landalia.activity.MainActivity;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.utils.VasSPUtils;
import com.landalia.widget.devicecontrol.DeviceControlView;
import com.landalia.widget.devicecontrol.DeviceItemControl;
import com.p2p.core.sim.SimDevices;
import com.valtano.share.SharePopWindow;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud-service page and its bridge (and its share panel), paying for a package (unpaid), which devices have cloud service. */
@RunWith(RobolectricTestRunner.class)
public class ValueAddedWebTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void setUp() {
        SimDevices.reload();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A camera on the phone before the login (it goes up to the account), then LogoActivity → Login → Main. */
    private MainActivity logIn() {
        // The contact is stored through DataManager under active user 0600000 before any screen
        // starts, so the login finds it already on the phone.
        Contact c = new Contact();
        c.contactId = "7700001";
        c.contactName = "Hall";
        c.contactPassword = "123456";
        c.userPassword = "123456";
        c.activeUser = "0600000";
        c.setModifyTime("1700000000");
        DataManager.insertContact(app, c);
        // This is reset to an empty string before LogoActivity runs; the logo screen is then
        // expected to lead to MainActivity and from there to LoginActivity.
        NpcCommon.mThreeNum = "";
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        LoginActivity login = AppTestSupport.next(AppTestSupport.next(logo, MainActivity.class), LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Demo1234pass");
        // Each call pops one queued intent, so the queue is empty before the login tap. The wait
        // that follows can then only see the activity the login itself started.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the permission request of the login screen
        }
        AppTestSupport.tap(login.findViewById(R.id.btn_login));
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = AppTestSupport.next(login, MainActivity.class);
        // The wait ends only when both rows exist and each has a cloud-storage button; cloudItem
        // returns null until then.
        AppTestSupport.waitFor(() -> cloudItem(main, "Front door") != null && cloudItem(main, "Hall") != null);
        return main;
    }

    /** the cloud-service button of a device's row */
    private static DeviceItemControl cloudItem(MainActivity main, String name) {
        // The refresh broadcast plus an idle makes the list reflect FList's current devices before
        // the rows are read.
        main.sendBroadcast(new Intent(FList.ACTION_REFRESH_CONTANTS));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.lv_contact);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built fresh from the adapter with a null convertView and matched by the
            // text of tx_name.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tx_name)).getText().toString())) {
                DeviceControlView control = (DeviceControlView) row.findViewById(R.id.device_control);
                for (int j = 0; j < control.getChildCount(); j++) {
                    // The cloud button is found by comparing each child's tag with
                    // DeviceControlView.Function.CLOUD_STORAGE.
                    if ((Integer) control.getChildAt(j).getTag() == DeviceControlView.Function.CLOUD_STORAGE) {
                        return (DeviceItemControl) control.getChildAt(j);
                    }
                }
            }
        }
        // The result is null when no row has that name, or when the matching row has no cloud
        // button.
        return null;
    }

    private static int icon(DeviceItemControl item) {
        // The icon is identified by the resource id its drawable was created from, so tests
        // compare it with R.drawable values.
        return shadowOf(((ImageView) item.getImgView()).getDrawable()).getCreatedFromResId();
    }

    private static ValueAddedWebActivity openPage(MainActivity main, String name) {
        AppTestSupport.tap(cloudItem(main, name));
        return AppTestSupport.next(main, ValueAddedWebActivity.class);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\\A" delimiter makes the whole response a single token. An empty body would
            // make next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * This is the interface registered under "android", which the server's page calls as
     * window.android.postMsg.
     */
    private static ValueAddedWebActivity.PayJsInteface bridge(ValueAddedWebActivity page) {
        WebView web = (WebView) page.findViewById(R.id.wv_value_added);
        return (ValueAddedWebActivity.PayJsInteface) shadowOf(web).getJavascriptInterface("android");
    }

    @Test
    public void cloudButtonOpensThePageOfTheChosenDeviceAndThePageTalksBack() throws Exception {
        MainActivity main = logIn();
        ValueAddedWebActivity page = openPage(main, "Front door");

        // the server's cloud-storage page, which calls the app's bridge
        WebView web = (WebView) page.findViewById(R.id.wv_value_added);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "vasweb/cloudStorage/index.html", url);
        assertTrue(get(url).contains("window.android.postMsg"));
        // once loaded, the page is given the service token and the chosen device
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js.contains("setItem('token','" + VasSPUtils.getInstance().getToken() + "')"));
        // The current device passed to the page is 2000001, the "Front door" row that was tapped.
        assertTrue(js.contains("setItem('currentDevice','{\"deviceId\":\"2000001\""));

        // the page's "cloud playback" button: the cloud recordings of that device, the page closes
        bridge(page).postMsg("{\"mesgType\":\"notificationOperation\",\"mesgContent\":{\"option\":\"openCloudPlayback\",\"deviceId\":\"2000001\"}}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The openCloudPlayback message must start VasPlayBackListActivity with that device as the
        // contact extra and isOpenStorageService set to true.
        Intent playback = shadowOf(page).getNextStartedActivity();
        assertEquals(VasPlayBackListActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("2000001", ((Contact) playback.getSerializableExtra("contact")).contactId);
        assertTrue(playback.getBooleanExtra("isOpenStorageService", false));
        assertTrue(page.isFinishing());

        // the page's "close" button
        ValueAddedWebActivity again = openPage(main, "Hall");
        bridge(again).postMsg("{\"mesgType\":\"notificationOperation\",\"mesgContent\":{\"option\":\"close\"}}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void payingWithWeChatWithoutTheAppBuysNothing() throws Exception {
        MainActivity main = logIn();
        AppTestSupport.tap(cloudItem(main, "Hall"));
        // The page is built from the started intent through a controller, so the test can later
        // drive pause, stop and destroy itself.
        ActivityController<ValueAddedWebActivity> opened =
                Robolectric.buildActivity(ValueAddedWebActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ValueAddedWebActivity page = opened.get();
        // what the page's "WeChat Pay" button does: the server makes the order, the page hands it to the app
        JSONObject order = new JSONObject(get(server.getBaseUrl() + "vas/ja/v1/vas/pay/order?device_id=7700001&pay_way=WX&Token="
                + VasSPUtils.getInstance().getToken()));
        assertEquals("0", order.getString("error_code"));
        // A page message naming the pay page and the exitWebView back way comes before the pay
        // message.
        bridge(page).postMsg("{\"mesgType\":\"page\",\"mesgContent\":{\"backWay\":\"exitWebView\",\"alert\":\"\",\"pageName\":\"pay\"}}");
        bridge(page).postMsg(new JSONObject().put("mesgType", "pay").put("mesgContent", new JSONObject()
                .put("payWay", "WX").put("signData", order.getJSONObject("data").toString())).toString());

        // WeChat is not installed on the simulated phone, so the wechat_not_install toast appears
        // and no activity starts. The server still recorded the order for 7700001, unpaid.
        assertEquals(page.getString(R.string.wechat_not_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        Map<String, String> made = server.orders().get(0);
        assertEquals("7700001", made.get("device_id"));
        assertEquals("0", made.get("paid"));

        // leaving the pay page asks the server again: still no package for the device
        AppTestSupport.tap(page.findViewById(R.id.iv_back));
        assertTrue(page.isFinishing());
        // The controller takes the finished page to destroyed. The wait on 2000001's deadline
        // marks that the new server answer has arrived, and only then are Hall's empty deadline
        // and tip icon checked.
        opened.pause().stop().destroy();
        AppTestSupport.waitFor(() -> "2030-12-31".equals(FList.getInstance().isContact("2000001").getStorageDeadline()));
        assertEquals("", FList.getInstance().isContact("7700001").getStorageDeadline());
        assertEquals(R.drawable.icon_cloud_tip, icon(cloudItem(main, "Hall")));
    }

    @Test
    public void thePagesShareButtonOpensTheSharePanelWhoseLineAndWhatsAppSendTheLink() {
        MainActivity main = logIn();
        ValueAddedWebActivity page = openPage(main, "Front door");
        // A share message carries url, title and msg for the panel.
        bridge(page).postMsg("{\"mesgType\":\"notificationOperation\",\"mesgContent\":{\"option\":\"share\","
                + "\"url\":\"https://example.com/cloud\",\"title\":\"Cloud storage\",\"msg\":\"Seven days\"}}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PopupWindow panel = shadowOf((Application) app).getLatestPopupWindow();
        assertTrue(panel instanceof SharePopWindow && panel.isShowing());
        // The queue is emptied so each intent popped in the loop below comes from the tap just
        // made.
        while (shadowOf((Application) app).getNextStartedActivity() != null) {
            // screens of the start
        }

        // apps[i] belongs to entries[i]. Each app must receive the title and the url joined by a
        // newline; msg is not part of the sent text.
        String[] apps = {"jp.naver.line.android", "com.whatsapp"};
        int[] entries = {R.id.ll_line, R.id.ll_whatsapp};
        for (int i = 0; i < 2; i++) {
            AppTestSupport.tap(panel.getContentView().findViewById(entries[i]));
            Intent sent = shadowOf((Application) app).getNextStartedActivity();
            assertEquals(apps[i], sent.getPackage());
            assertEquals("Cloud storage\nhttps://example.com/cloud", sent.getStringExtra(Intent.EXTRA_TEXT));
        }

        // the page is dimmed while the panel is open, each time it opens
        assertEquals(0.4f, page.getWindow().getAttributes().alpha, 0.001f);
        AppTestSupport.tap(panel.getContentView().findViewById(R.id.tv_sharepanel_cancel));
        assertEquals(1f, page.getWindow().getAttributes().alpha, 0.001f);
        panel.showAtLocation(page.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        assertEquals(0.4f, page.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void payingWithAlipayEndsUnpaidAndThePageSaysSo() throws Exception {
        MainActivity main = logIn();
        ValueAddedWebActivity page = openPage(main, "Hall");
        // For Alipay, signData is the data object's "order" string, whereas WeChat takes the whole
        // data object.
        JSONObject order = new JSONObject(get(server.getBaseUrl() + "vas/ja/v1/vas/pay/order?device_id=7700001&pay_way=Ali&Token="
                + VasSPUtils.getInstance().getToken()));
        bridge(page).postMsg(new JSONObject().put("mesgType", "pay").put("mesgContent", new JSONObject()
                .put("payWay", "Ali").put("signData", order.getJSONObject("data").getString("order"))).toString());

        // the app asks for the phone and storage permissions; the user allows them and the cashier opens
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        shadowOf((Application) app).grantPermissions(asked.requestedPermissions);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The cashier ends with the vas_pay_cancel toast, and the server's order stays unpaid.
        AppTestSupport.waitFor(() -> ShadowToast.showedToast(page.getString(R.string.vas_pay_cancel)));
        assertEquals("0", server.orders().get(0).get("paid"));

        // an order the cashier cannot read fails
        bridge(page).postMsg("{\"mesgType\":\"pay\",\"mesgContent\":{\"payWay\":\"Ali\",\"signData\":\"no order\"}}");
        AppTestSupport.waitFor(() -> ShadowToast.showedToast(page.getString(R.string.vas_pay_failed)));
    }

    @Test
    public void devicesWithAPackageShowCloudService() {
        MainActivity main = logIn();
        // the login asked the cloud-service server which devices have a package (package/deviceown)
        AppTestSupport.waitFor(() -> "2030-12-31".equals(FList.getInstance().isContact("2000001").getStorageDeadline()));
        assertEquals("2030-12-31", FList.getInstance().isContact("2000001").getAlarmDeadline());
        assertEquals("", FList.getInstance().isContact("7700001").getStorageDeadline());
        assertTrue(VasSPUtils.getInstance().getAlarmSate());

        // Front door, which has a package, shows cloud_service; Hall shows the icon_cloud_tip
        // icon.
        assertEquals(R.drawable.cloud_service, icon(cloudItem(main, "Front door")));
        assertEquals(R.drawable.icon_cloud_tip, icon(cloudItem(main, "Hall")));
    }
}
