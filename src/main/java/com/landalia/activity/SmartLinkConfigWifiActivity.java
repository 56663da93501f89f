/*
 * Reads the phone's current Wi-Fi in onResume and after each connectivity broadcast. It shows the
 * network's name and any saved password, and notes its encryption type, isWifiEncrypt and band
 * from the scan list. Next refuses a missing or hotspot network and 5 GHz bands, then checks the
 * password against isWifiEncrypt. A nonempty password is saved per network name before sendWifi
 * starts SendSoundWaveGuideActivity. EXIT_ADD_DEVICE and both RADAR_SET_WIFI results close this
 * screen, which otherwise stays under the guide.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.WifiInformation;
import com.landalia.utils.ApUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.PromptDialog2;

import java.util.List;

/**
 * Smart link / sound wave add: the camera joins the Wi-Fi the phone is on; the user types its
 * password (another network is chosen in the system Wi-Fi settings). Next hands "WifiInformation" with "connectType" (0 or 3), "deviceId" and
 * "visitorUserPwd" from the starter to SendSoundWaveGuideActivity, which sends them to the camera.
 */
public class SmartLinkConfigWifiActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView back_btn;
    private TextView tx_wifiname, tx_wifi_require;
    private EditText et_wifi_pwd;
    private CheckBox cb_eye1;
    private RelativeLayout rl_choosee_wifi;
    private Button next;
    private PromptDialog2 promptDialog;
    private ConfirmDialog dialog;
    private ConfirmOrCancelDialog confirmDialog;

    /**
     * 3 when the starter gives no "connectType".
     */
    private int connectType;
    private String deviceId;
    private String visitorUserPwd;
    /**
     * Taken from the phone's connection; ssid has its quotes removed.
     */
    private String ssid, mac;
    /**
     * The phone's IP address as the int WifiInfo reports; it goes into WifiInformation.
     */
    private int mLocalIp;
    /**
     * 2 for WPA, 1 for WEP, 0 otherwise. It is not reset in currentWifi, so when no scan entry
     * matches, the earlier value stays.
     */
    private int type;
    /**
     * Set from Utils.isWifiOpen on the matching scan entry, and false when none matches. True lets
     * an empty password through after a confirmation.
     */
    private boolean isWifiEncrypt;
    /**
     * Makes next() refuse the network.
     */
    private boolean is5GWifi = false;
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_link_config_wifi);
        context = this;
        connectType = getIntent().getIntExtra("connectType", 3);
        deviceId = getIntent().getStringExtra("deviceId");
        visitorUserPwd = getIntent().getStringExtra("visitorUserPwd");
        initUI();
        regFilter();
    }

    private void initUI() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tx_wifiname = (TextView) findViewById(R.id.tx_wifiname);
        tx_wifi_require = (TextView) findViewById(R.id.tx_wifi_require);
        et_wifi_pwd = (EditText) findViewById(R.id.et_wifi_pwd);
        cb_eye1 = (CheckBox) findViewById(R.id.cb_eye1);
        rl_choosee_wifi = (RelativeLayout) findViewById(R.id.rl_choosee_wifi);
        next = (Button) findViewById(R.id.next);
        back_btn.setOnClickListener(this);
        tx_wifi_require.setOnClickListener(this);
        rl_choosee_wifi.setOnClickListener(this);
        next.setOnClickListener(this);
        cb_eye1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the display mode changes.
                et_wifi_pwd.setSelection(et_wifi_pwd.getText().toString().length());
            }
        });
        // Starts checked, so the password is shown in plain text.
        cb_eye1.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on each return, because the user may have changed network in the system settings.
        currentWifi();
    }

    /**
     * Shows the network the phone is on (not a camera hotspot) with its saved password, and reads
     * its encryption type and band from the scan list.
     */
    private void currentWifi() {
        WifiInfo info = WifiUtils.getInstance().getConnectWifiInfo();
        // With no connection, only the label changes; ssid and the other fields keep their earlier
        // values.
        if (info == null || TextUtils.isEmpty(info.getSSID())) {
            tx_wifiname.setText(getResources().getString(R.string.choose_wifi));
            return;
        }
        ssid = info.getSSID();
        mLocalIp = info.getIpAddress();
        mac = info.getMacAddress();
        // Strips the surrounding quotes WifiInfo puts on the name: "\"Home\"" becomes Home. The
        // length check leaves a bare "\"\"" unchanged.
        if (ssid.charAt(0) == '"' && ssid.length() >= 3) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // These placeholder names and camera hotspots are not offered; the label asks the user to
        // choose a network.
        if (ssid.equals("<unknown ssid>") || ssid.equals("0x") || ApUtils.isApWifi(ssid)) {
            tx_wifiname.setText(getResources().getString(R.string.choose_wifi));
            return;
        }
        tx_wifiname.setText(ssid);
        // The password saved by next() for this name, if any.
        String wifiPwd = SharedPreferencesManager.getInstance().getWifiPwd(context, ssid);
        et_wifi_pwd.setText(wifiPwd);
        if (!TextUtils.isEmpty(wifiPwd)) {
            et_wifi_pwd.setSelection(wifiPwd.length());
        }
        // Reset before the scan, so a network missing from the list counts as neither 5 GHz nor
        // isWifiEncrypt.
        is5GWifi = false;
        isWifiEncrypt = false;
        List<ScanResult> lList = WifiUtils.getInstance().getLists();
        if (lList == null) {
            return;
        }
        // There is no break, so when several entries share the name, for example on both bands,
        // the last one decides.
        for (ScanResult mResult : lList) {
            if (mResult.SSID.equals(ssid)) {
                // WPA is tested first, so capabilities naming both WPA and WEP give type 2.
                if (mResult.capabilities.indexOf("WPA") > 0) {
                    type = 2;
                } else if (mResult.capabilities.indexOf("WEP") > 0) {
                    type = 1;
                } else {
                    type = 0;
                }
                isWifiEncrypt = Utils.isWifiOpen(mResult);
                is5GWifi = Utils.is5GWifi(mResult.frequency);
            }
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.valtatro.EXIT_ADD_DEVICE");
        filter.addAction("com.valtatro.RADAR_SET_WIFI_SUCCESS");
        filter.addAction("com.valtatro.RADAR_SET_WIFI_FAILED");
        registerReceiver(actionReceiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A connectivity change rereads the network; every other registered action closes the
            // screen.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                currentWifi();
            } else {
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.rl_choosee_wifi:
                // The phone joins another network in the system settings; onResume shows it.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.tx_wifi_require:
                showWifiRequire();
                break;
            case R.id.next:
                next();
                break;
        }
    }

    private void next() {
        // Read from the label, so the choose prompt is caught in the check below.
        final String wifiName = tx_wifiname.getText().toString();
        final String wifiPwd = et_wifi_pwd.getText().toString();
        if (TextUtils.isEmpty(wifiName) || ApUtils.isApWifi(wifiName)
                || wifiName.equals(getResources().getString(R.string.choose_wifi))) {
            showConnectWifiDialog();
            return;
        }
        // Refused before any password check.
        if (is5GWifi) {
            T.showShort(context, R.string.not_support_5g_network);
            return;
        }
        // When isWifiEncrypt is false, an empty password is refused.
        if (!isWifiEncrypt && wifiPwd.length() <= 0) {
            T.showShort(context, R.string.input_wifi_pwd);
            return;
        }
        // An empty password only reaches this point when isWifiEncrypt is true.
        if (wifiPwd.equals("")) {
            // An open network: the user confirms that it really has no password.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }
            confirmDialog = new ConfirmOrCancelDialog(context, R.color.selector_blue_text_button, R.color.selector_gray_text_button);
            confirmDialog.setTitle(getResources().getString(R.string.wifi_no_pwd));
            confirmDialog.setTextYes(getResources().getString(R.string.confirm));
            confirmDialog.setTextNo(getResources().getString(R.string.exit));
            confirmDialog.setOnYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // An empty password is sent but never saved.
                    sendWifi(wifiName, wifiPwd);
                }
            });
            confirmDialog.setOnNoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
            return;
        }
        // Only nonempty passwords are saved, keyed by network name, and currentWifi reads them
        // back.
        SharedPreferencesManager.getInstance().putWifiPwd(context, wifiName, wifiPwd);
        sendWifi(wifiName, wifiPwd);
    }

    private void sendWifi(String wifiName, String wifiPwd) {
        // type, mLocalIp and mac come from the latest currentWifi.
        WifiInformation wi = new WifiInformation(wifiName, wifiPwd, type, mLocalIp, mac);
        Intent intent = new Intent(context, SendSoundWaveGuideActivity.class);
        intent.putExtra("WifiInformation", wi);
        intent.putExtra("connectType", connectType);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("visitorUserPwd", visitorUserPwd);
        // This screen stays open underneath; the exit and radar broadcasts close it.
        startActivity(intent);
    }

    private void showConnectWifiDialog() {
        // Shown at most once at a time.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(context);
            dialog.setTitle(getResources().getString(R.string.please_connect_wifi));
            dialog.setGravity(Gravity.TOP);
            dialog.setTxButton(getResources().getString(R.string.i_get_it));
            dialog.show();
        }
    }

    private void showWifiRequire() {
        if (promptDialog == null || !promptDialog.isShowing()) {
            String title = getResources().getString(R.string.camera_wifi_require);
            // The help text is the listed strings joined with blank lines.
            String content = getResources().getString(R.string.the_request_of_wifi_introduce)
                    + "\n\n" + getResources().getString(R.string.configuration_net_failure_reason)
                    + "\n\n1." + getResources().getString(R.string.wifi_fail_reason1) + "\n\n"
                    + getResources().getString(R.string.wifi_fail_reason2) + "\n\n"
                    + getResources().getString(R.string.wifi_fail_reason3) + "\n\n4."
                    + getResources().getString(R.string.wifi_fail_reason4);
            promptDialog = new PromptDialog2(context, title, content);
            promptDialog.setTitle(title);
            promptDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            // Unregistered only if regFilter ran, and only once.
            unregisterReceiver(actionReceiver);
            isRegFilter = false;
        }
    }

    @Override
    public int getActivityInfoId() {
        return 119;
    }
}
