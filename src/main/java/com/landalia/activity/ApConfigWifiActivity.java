/*
 * Runs the Wi-Fi credential step of adding a device. It reads the phone's current network and lets
 * the user pick another one and type its password. Then it either passes the credentials to a
 * device list screen (connectType 1) or, for AP setup, locks the device to the account on the
 * server, joins the device hotspot and sends it the network name, password, security type and a
 * random device password. A broadcast receiver registered in onCreate and released in onDestroy
 * continues the flow when the phone lands on the hotspot or the device replies. Fields filled by
 * the click handler and the lock callback are read later by the sending and navigation methods, so
 * those steps must run first. A second path switches the device to single mode with an AP start
 * command and opens the monitor screen on a success reply.
 */
package com.landalia.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.ApModeMonitorActivity;
import com.landalia.adapter.ChooseWifiAdapter;
import com.landalia.data.ApDevice;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.ApDeviceNetwork;
import com.landalia.entity.WifiInformation;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.ApUtils;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.ChooseWifiDialog;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.LocationPermissionSettingDialog;
import com.landalia.widget.MyPassLinearLayout;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PromptDialog2;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AccountApi;
import com.p2p.core.utils.ApDataSender;
import com.p2p.core.utils.ByteUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Acts as the click listener for the five views wired in initUI and dispatches them by view id in
 * onClick.
 */
public class ApConfigWifiActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout ll_device_pwd;
	private TextView tx_wifiname;
	private EditText et_wifi_pwd, et_device_pwd;
	/**
	 * wifiName and wifiPwd are read from the form each time next is tapped; visitorUserPwd and
	 * visitorPwd are set only by randomCreatePwd after a successful lock, and visitorUserPwd is
	 * forwarded inside ApDeviceNetwork.
	 */
	String wifiName, visitorUserPwd, visitorPwd, wifiPwd;
	/**
	 * Taken from the first entry of ByteUtils.getRandomPwd(0) and regenerated on every tap of
	 * next, so a retry sends a different value.
	 */
	private String devicePwd;
	private CheckBox cb_eye1, cb_eye2;
	private MyPassLinearLayout ll_p;
	private Button next;
	ChooseWifiDialog chooseWifiDialog;
	private TextView tx_wifi_require;
	PromptDialog2 promptDialog;
	/**--------AP模式--------*/
	private int connectType; // 连接类型。1：WIFI连接，2：AP连接
	private TextView tx_ap_mode;
	/**
	 * apWifiName is the device hotspot SSID from the intent; apDeciceid is the device id used for
	 * the server lock and inside the packet sent to the device.
	 */
	private String apWifiName;
	private String apDeciceid;
	private RelativeLayout rl_choosee_wifi;
	private ImageView back_btn;
	private String ssid, mac;
	private int mLocalIp;
	/**
	 * Holds Utils.isWifiOpen of the matching scan result, or the picker's isEncrypt flag; while it
	 * is false, next refuses an empty password.
	 */
	private boolean isWifiEncrypt;
	private boolean is5GWifi=false;
	/**
	 * Security code for the target network: 2 when the scan capabilities contain "WPA" after
	 * position 0, 1 for "WEP", otherwise 0. For example "[WPA2-PSK-CCMP][ESS]" gives
	 * indexOf("WPA") = 1, so type becomes 2.
	 */
	private int type;
	/**
	 * Limits the empty-scan location check in currentWifi to one run per screen instance,
	 * triggered only by a non-broadcast refresh.
	 */
	boolean isFirst = true;
	/**
	 * Kept in a field so a second tap of next while the no-password prompt is open does not stack
	 * another dialog.
	 */
	private ConfirmOrCancelDialog confirmDialog;
	ConfirmOrCancelDialog confirmOrCancelDialog;
	ConfirmOrCancelDialog apdialog;
	ConfirmDialog dialog, bounddialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ap_config_wifi);
		context = this;
		connectType=getIntent().getIntExtra("connectType", 1);//1-WIFI连接，2-AP连接
		apWifiName = getIntent().getStringExtra("apWifiName");
		apDeciceid = getIntent().getStringExtra("apDeciceid");
		// Views must exist before regFilter, because the receiver's connectivity branch writes to
		// tx_wifiname and the password field.
		initUI();
		regFilter();
		requestLocationPermission();
	}

	private void initUI() {
		tx_wifiname = (TextView) findViewById(R.id.tx_wifiname);
		et_wifi_pwd = (EditText) findViewById(R.id.et_wifi_pwd);
		et_device_pwd = (EditText) findViewById(R.id.et_device_pwd);
		ll_p = (MyPassLinearLayout) findViewById(R.id.ll_p);
		tx_wifi_require = (TextView) findViewById(R.id.tx_wifi_require);
		ll_device_pwd = (LinearLayout) findViewById(R.id.ll_device_pwd);
		next = (Button) findViewById(R.id.next);
		rl_choosee_wifi = (RelativeLayout) findViewById(R.id.rl_choosee_wifi);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		tx_ap_mode=(TextView)findViewById(R.id.tx_ap_mode);
		cb_eye1 = (CheckBox) findViewById(R.id.cb_eye1);
		cb_eye2 = (CheckBox) findViewById(R.id.cb_eye2);
		next.setOnClickListener(this);
		rl_choosee_wifi.setOnClickListener(this);
		tx_wifi_require.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		tx_ap_mode.setOnClickListener(this);
		ll_p.setEditextListener(et_device_pwd);
		tx_wifi_require.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The device password row is hidden on both paths; devicePwd is generated rather than
		// typed.
		ll_device_pwd.setVisibility(View.GONE);
		if(connectType==2){
			tx_ap_mode.setVisibility(View.VISIBLE);
		}else{
			tx_ap_mode.setVisibility(View.GONE);
		}// 监听密码点击事件
		// Changing the transformation method moves the cursor to the start, so each branch puts
		// the selection back at the end of the text.
		cb_eye1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					et_wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					String pwd = et_wifi_pwd.getText().toString();
					et_wifi_pwd.setSelection(pwd.length());
				} else {

					et_wifi_pwd
							.setTransformationMethod(PasswordTransformationMethod.getInstance());
					String pwd = et_wifi_pwd.getText().toString();
					et_wifi_pwd.setSelection(pwd.length());
				}
			}
		});
		cb_eye2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					et_device_pwd
							.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					String pwd = et_device_pwd.getText().toString();
					et_device_pwd.setSelection(pwd.length());
				} else {

					et_device_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					String pwd = et_device_pwd.getText().toString();
					et_device_pwd.setSelection(pwd.length());
				}
			}
		});
		// Starts with the Wi-Fi password visible; this call also runs the listener above once.
		cb_eye1.setChecked(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the network fields on every return to the screen, for example after coming
		// back from system Wi-Fi or location settings.
		currentWifi(false);
	}

	/**
	 * isRegFilter keeps onDestroy from unregistering the receiver twice. isSwitchSingle chooses
	 * which branch of the network-change handler runs: it is set when single mode is confirmed and
	 * cleared in connectApWifiAndsend.
	 */
	boolean isRegFilter = false;
	boolean isSwitchSingle=false;
	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.valtatro.EXIT_ADD_DEVICE");
		filter.addAction("com.valtatro.RADAR_SET_WIFI_FAILED");
		filter.addAction("com.valtatro.RADAR_SET_WIFI_SUCCESS");
		filter.addAction("com.valtatro.NET_WORK_TYPE_CHANGE");
		// 异步AP模式监视
		filter.addAction("com.valtatro.RET_AP_START");
		filter.addAction("com.valtatro.ACK_RET_AP_START");
		filter.addAction("com.valtatro.RET_DEVICE_NOT_SUPPORT");
		registerReceiver(actionReceiver, filter);
		isRegFilter = true;
	}

	/**
	 * Records that location permission was requested whatever the outcome. Granting starts the AP
	 * device search through FList; a one-time refusal shows a 2 s toast, and a permanent refusal
	 * shows a hint dialog.
	 */
	public void requestLocationPermission() {
		PermissionUtils.getPermissionCombined(this,
				new PermissionUtils.OnPermissionCombinedResult() {
					@Override
					public void onResult(int requestCode, PermissionUtils.PermissionResultType resultType) {
						SharedPreferencesManager.getInstance().putRequestedLocationPermisson(ApConfigWifiActivity.this,
								true);
						switch (resultType) {
							case ACCEPT:
								FList.getInstance().searchApDevice();
								break;
							case REFUSE_ONCE:
								String RefuseOnce = PermissionUtils.getHintStr(ApConfigWifiActivity.this,
										true, Manifest.permission.ACCESS_FINE_LOCATION);
								if (!TextUtils.isEmpty(RefuseOnce)) {
									T.show(ApConfigWifiActivity.this, RefuseOnce, 2000);
								}
								break;
							case REFUSE_FOREVER:
								String RefuseForever = PermissionUtils.getHintStr(ApConfigWifiActivity.this,
										false, Manifest.permission.ACCESS_FINE_LOCATION);
								if (!TextUtils.isEmpty(RefuseForever)) {
									PermissionUtils.showHintDialog(ApConfigWifiActivity.this,
											RefuseForever);
								}
								break;
						}
					}
				}, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Reads the connected network into ssid, mLocalIp and mac and fills the form. When a matching
	 * scan result is found, it also sets type, isWifiEncrypt and is5GWifi. isFromBroadcast is true
	 * only from the connectivity receiver and keeps that path from opening the location prompt.
	 */
	public void currentWifi(boolean isFromBroadcast) {
		WifiInfo info = WifiUtils.getInstance().getConnectWifiInfo();
		if (info != null && !TextUtils.isEmpty(info.getSSID())) {
			ssid = info.getSSID();
			mLocalIp = info.getIpAddress();// 直接返回成了整型的地址
			mac = info.getMacAddress();
			// Android reports SSIDs in quotes; a reported value of "Home" in quotes (length 6)
			// becomes substring(1, 5) = Home.
			if (ssid.charAt(0) == '"' && ssid.length() >= 3) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			// "<unknown ssid>" and "0x" are placeholders that appear when the real name is
			// unavailable, so they are treated like no network.
			if (!ssid.equals("<unknown ssid>") && !ssid.equals("0x")) {
				/**--读取存储的WIFI密码--*/
				String wifiPwd = SharedPreferencesManager.getInstance().getWifiPwd(context, ssid);
				// While the phone is on a device hotspot, the name field shows the choose prompt,
				// so the hotspot itself is never offered as the target network.
				if (!ApUtils.isApWifi(ssid)) {
					tx_wifiname.setText(ssid);
					et_wifi_pwd.setText(wifiPwd);					
					if(!TextUtils.isEmpty(wifiPwd)){
						et_wifi_pwd.setSelection(wifiPwd.length());
					}
				}else{
					tx_wifiname.setText(getResources().getString(R.string.choose_wifi));
				}
				// The flags are reset before scanning so values from a previously connected
				// network do not carry over; if the scan list is null they stay false.
				is5GWifi=false;
				isWifiEncrypt = false;
				List<ScanResult> lList = WifiUtils.getInstance().getLists();
				if (lList == null)
					return;
				// On newer Android, scan results are withheld without location access or with
				// location turned off, so an empty list on the first manual refresh leads to the
				// location check.
				if (lList.size() <= 0&&isFirst&&!isFromBroadcast) {
					checkLocationPermission();
					isFirst = false;
				}
				// The loop does not break, so when several access points share the SSID, the last
				// matching result decides the flags.
				for (int i = 0; i < lList.size(); i++) {
					ScanResult mResult = lList.get(i);
					if (mResult.SSID.equals(ssid)) {
						isWifiEncrypt = Utils.isWifiOpen(mResult);
						// The password field is hidden when Utils.isWifiOpen reports true for this
						// network.
						if (isWifiEncrypt) {
							et_wifi_pwd.setVisibility(View.GONE);
						} else {
							et_wifi_pwd.setVisibility(View.VISIBLE);
						}
						if (!ApUtils.isApWifi(ssid)) {// 不是ap设备热点
							if (mResult.capabilities.indexOf("WPA") > 0) {
								type = 2;
							} else if (mResult.capabilities.indexOf("WEP") > 0) {
								type = 1;
							} else {
								type = 0;
							}
							isWifiEncrypt = Utils.isWifiOpen(mResult);
							is5GWifi=Utils.is5GWifi(mResult.frequency);
						}
					}
				}
			} else {
				tx_wifiname.setText(getResources().getString(R.string.choose_wifi));
			}
		} else {
			tx_wifiname.setText(getResources().getString(R.string.choose_wifi));
		}

	}

	NormalDialog apStartLoading;

	BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes true so a connectivity change never opens the location prompt on its own.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				currentWifi(true);
			} else if (intent.getAction().equals("com.valtatro.EXIT_ADD_DEVICE")) {
				finish();
			} else if (intent.getAction().equals("com.valtatro.RADAR_SET_WIFI_FAILED")) {
				finish();
			} else if (intent.getAction().equals("com.valtatro.RADAR_SET_WIFI_SUCCESS")) {
				finish();
			} else if (intent.getAction().equals("com.valtatro.NET_WORK_TYPE_CHANGE")) {
				// Only AP setup reacts, and only once the phone is on Wi-Fi and connected to this
				// device's hotspot.
				if(connectType==2){//AP模式配置
					if (NpcCommon.mNetWorkType == NpcCommon.NETWORK_TYPE.NETWORK_WIFI
							&& WifiUtils.getInstance().isConnectWifi(apWifiName)) {
						if(isSwitchSingle){//单机模式配置
							if(apStartLoading!=null&&apStartLoading.isShowing()){
								// Waits 3000 ms after joining before sending the start command,
								// using the device id derived from the hotspot name and the device
								// address converted to an int.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										String deviceIp = Utils.getAPDeviceIp(context);
										String deviceID = ApUtils.wifiNameSubToContactID(apWifiName);
										String phoneLastIp = deviceIp.substring(deviceIp.lastIndexOf(".") + 1, deviceIp.length());
										P2PClient.getInstance().sendApStart(deviceID, "0", Utils.ipToIntValue(Utils.getAPDeviceNetAddress(context)));
									}
								}, 3000);
							}
						}else{//AP+云模式配置
							// The credentials are sent only while the lock loading dialog is still
							// open; its timer is cancelled and the dialog dismissed first, then
							// the wait screen replaces this one.
							if (loadingdialog != null && loadingdialog.isShowing()) {
								loadingdialog.cancelTimer();
								loadingdialog.dismiss();
								sendApWifiMsg();
								enterWaitApConnectWifi();
							}
						}						
					}
				}
			} else if (intent.getAction().equals("com.valtatro.RET_AP_START")) {// AP设置数据接收
				String applicationid = intent.getStringExtra("contactId");
				int result = intent.getIntExtra("result", -1);// 0-成功，9998-连接超时失败
				// Only result 0 counts as success; other results leave the start loading dialog
				// open until its timeout handler runs.
				if (result == 0) {
					if (apStartLoading != null && apStartLoading.isShowing()) {
						apStartLoading.dismiss();
					}
					apStartSuccess();
				}
			} else if (intent.getAction().equals("com.valtatro.ACK_RET_AP_START")) {// AP设置数据接收
				String applicationid = intent.getStringExtra("contactId");
				int result = intent.getIntExtra("result", -1);// 0-成功，9998-连接超时失败
				// On 9998 the start command is resent to the id from the reply, but only while the
				// start loading dialog is still open.
				if (result == 9998) {
					if (apStartLoading != null && apStartLoading.isShowing()) {
						P2PClient.getInstance().sendApStart(applicationid, "0", Utils.ipToIntValue(Utils.getAPDeviceNetAddress(context)));
					}
				}
			} else if (intent.getAction().equals("com.valtatro.RET_DEVICE_NOT_SUPPORT")) {
				if (apStartLoading != null && apStartLoading.isShowing()) {
					apStartLoading.dismiss();
				}
				T.showShort(context, R.string.device_not_support);
			}
		}
	};

	/**
	 * When permissions are missing, it asks for them. When they are already granted on Android M
	 * or later but scans are still empty, it asks to turn on GPS if it is off, otherwise it points
	 * to the app settings dialog. Below M the granted case does nothing.
	 */
	public void checkLocationPermission() {
		if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION
				, Manifest.permission.ACCESS_FINE_LOCATION)) {
			PermissionUtils.getPermissionCombined(this,
					new PermissionUtils.OnPermissionCombinedResult() {
						@Override
						public void onResult(int requestCode, PermissionUtils.PermissionResultType resultType) {
							switch (resultType) {
								case REFUSE_ONCE:
									String RefuseOnce = PermissionUtils.getHintStr(ApConfigWifiActivity.this,
											true, Manifest.permission.ACCESS_FINE_LOCATION);
									if (!TextUtils.isEmpty(RefuseOnce)) {
										T.show(ApConfigWifiActivity.this, RefuseOnce, 2000);
									}
									break;
								case REFUSE_FOREVER:
									String RefuseForever = PermissionUtils.getHintStr(ApConfigWifiActivity.this,
											false, Manifest.permission.ACCESS_FINE_LOCATION);
									if (!TextUtils.isEmpty(RefuseForever)) {
										PermissionUtils.showHintDialog(ApConfigWifiActivity.this,
												RefuseForever);
									}
									break;
							}
						}
					}, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean isOpen = PermissionUtils.isOpenGps(context);
				if (!isOpen) {
					PermissionUtils.showOpenGPSDialog(context);
				} else {
					showOpenLocationPermissionDialog();
				}
			}
		}
	}

	/**
	 * 显示去设置开启定位权限的dialog
	 */
	public void showOpenLocationPermissionDialog() {
		final LocationPermissionSettingDialog settingDialog = new LocationPermissionSettingDialog(this);
		settingDialog.setOnSettingClickListener(new LocationPermissionSettingDialog.OnSettingClick() {
			@Override
			public void onGotoSettingClick(View v) {
				//去设置里面开启定位权限;
				PermissionUtils.goToAppSetting(ApConfigWifiActivity.this);
				settingDialog.dismiss();
			}

			@Override
			public void onOpenGpsClick(View v) {
				//去打开GPS
				PermissionUtils.goToOpenGps(ApConfigWifiActivity.this);
				settingDialog.dismiss();
			}

			@Override
			public void onConfirmClick(View v) {
				settingDialog.dismiss();
			}
		});
		settingDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegFilter) {
			unregisterReceiver(actionReceiver);
			isRegFilter = false;
		}
		if (loadingdialog != null) {
			loadingdialog.cancelTimer();
		}
	}

	@Override
	public int getActivityInfoId() {
		return 124;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Uses WifiManager scan results directly. An empty list while connected usually means
		// location access is missing, so the permission check runs; when not connected, the user
		// is asked to connect first.
		case R.id.rl_choosee_wifi:
			WifiManager wm = (WifiManager) (MyApp.app.getSystemService(WIFI_SERVICE));
			List<ScanResult> wifiList = wm.getScanResults();
			if (wifiList.size() <= 0) {
				if (WifiUtils.isWifiConnected(context)) {
					// 没有扫描结果时先检查定位权限
					checkLocationPermission();
				}else{
					showConnectWifiDialog();
				}
			} else {
				chooseWifiDialog = new ChooseWifiDialog(context, wifiList, "", false, false, false,wifiAdapterListener);
				chooseWifiDialog.show();
			}
			break;
		case R.id.tx_ap_mode:
			switchApModeDialog();
			break;
		case R.id.next:
			// Both branches check in the same order: the phone is online and not on a device
			// hotspot, a real network name is chosen, the network is not 5 GHz, a password is
			// given when isWifiEncrypt is false, and an empty password needs confirmation.
			if(connectType==1){
				if (!WifiUtils.getInstance().isConnectNetwork() || ApUtils.isApWifi(WifiUtils.getInstance().getConnectWifiName())) {
					showConnectWifiDialog();
					break;
				}
				devicePwd = ByteUtils.getRandomPwd(0)[0];
				wifiName = tx_wifiname.getText().toString();
				wifiPwd = et_wifi_pwd.getText().toString();
				
				// The name field holds the choose prompt text when no usable network was found, so
				// that text is rejected like an empty name.
				if(TextUtils.isEmpty(wifiName)||ApUtils.isApWifi(wifiName)||wifiName.equals(getResources().getString(R.string.choose_wifi))){
					showConnectWifiDialog();
					break;
				}
				if(is5GWifi){
					T.showShort(context, R.string.not_support_5g_network);
					break;
				}
				if (!isWifiEncrypt && wifiPwd.length() <= 0) {// 开放的wifi，可以输入也可以不输入密码
					T.showShort(context, R.string.input_wifi_pwd);
					return;
				}
	
				// Reachable with an empty password only when isWifiEncrypt is true, because the
				// check above already returned otherwise.
				if (wifiPwd.equals("")) {// 网络没密码
					if (null != confirmDialog && confirmDialog.isShowing()) {
						return;
					}
					confirmDialog = new ConfirmOrCancelDialog(context, R.color.selector_blue_text_button, R.color.selector_gray_text_button);
					confirmDialog.setTitle(getResources().getString(R.string.wifi_no_pwd));
					confirmDialog.setTextYes(getResources().getString(R.string.confirm));
					confirmDialog.setTextNo(getResources().getString(R.string.exit));
					// Confirming opens ApModeListActivity with the empty password; on this path
					// nothing is written to preferences.
					confirmDialog.setOnYesClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							WifiInformation wi = new WifiInformation(wifiName, wifiPwd, type, mLocalIp, mac);
							Intent intent = new Intent(context, ApModeListActivity.class);
							intent.putExtra("WifiInformation", wi);
							intent.putExtra("devicePwd", devicePwd);
							startActivity(intent);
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
				// The password is saved under the SSID so currentWifi and the network picker can
				// prefill it next time.
				SharedPreferencesManager.getInstance().putWifiPwd(context, wifiName, wifiPwd);
				WifiInformation wi = new WifiInformation(wifiName, wifiPwd, type, mLocalIp, mac);
				intent = new Intent(this, ApModeListActivity.class);
				intent.putExtra("WifiInformation", wi);
				intent.putExtra("devicePwd", devicePwd);
				startActivity(intent);
			}else{
				if (!WifiUtils.getInstance().isConnectNetwork() || ApUtils.isApWifi(WifiUtils.getInstance().getConnectWifiName())) {
					showConnectWifiDialog();
					break;
				}
				wifiName = tx_wifiname.getText().toString();
				wifiPwd = et_wifi_pwd.getText().toString();
				devicePwd = ByteUtils.getRandomPwd(0)[0];
				if(TextUtils.isEmpty(wifiName)||ApUtils.isApWifi(wifiName)||wifiName.equals(getResources().getString(R.string.choose_wifi))){
					showConnectWifiDialog();
					break;
				}
				if(is5GWifi){
					T.showShort(context, R.string.not_support_5g_network);
					break;
				}
				if (!isWifiEncrypt && (wifiPwd == null || wifiPwd.length() <= 0)) {// 开放的wifi，可以输入也可以不输入密码
					T.showShort(context, R.string.input_wifi_pwd);
					return;
				}

				if (wifiPwd.equals("")) {// 网络没密码
					if (null != confirmDialog && confirmDialog.isShowing()) {
						return;
					}
					confirmDialog = new ConfirmOrCancelDialog(context, R.color.selector_blue_text_button, R.color.selector_gray_text_button);
					confirmDialog.setTitle(getResources().getString(R.string.wifi_no_pwd));
					confirmDialog.setTextYes(getResources().getString(R.string.confirm));
					confirmDialog.setTextNo(getResources().getString(R.string.exit));
					confirmDialog.setOnYesClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// The loading dialog is shown before the lock request so its 20 s
							// timeout covers both the server call and the hotspot join.
							showApLoading();
							lockDeviceBindMaster(apDeciceid);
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
		
				SharedPreferencesManager.getInstance().putWifiPwd(context, wifiName, wifiPwd);
				showApLoading();
				lockDeviceBindMaster(apDeciceid);
			}
			
			break;

		case R.id.tx_wifi_require:
			showWifiRequire();
			break;
		}
	}
	/**
	 * 连接AP设备，发送WiFi名字和密码
	 */
	private void connectApWifiAndsend() {
		isSwitchSingle=false;
		if (WifiUtils.getInstance().isConnectWifi(apWifiName)) {
			sendApWifiMsg();
			enterWaitApConnectWifi();
		} else {
			try {
				WifiUtils.getInstance().connectWifi(apWifiName, "", 2);
			}catch(Exception e){
				e.printStackTrace();
				if (loadingdialog != null) {
					loadingdialog.cancelTimer();
					if (loadingdialog.isShowing()) {
						loadingdialog.dismiss();
					}
				}
				unableConnectApWifi(false);
			}

		}
	}

	/**
	 * 发送wifi和密码到AP设备热点
	 */
	public synchronized void sendApWifiMsg() {
		byte[] s = ByteUtils.packApWifiMsg(
				apDeciceid,// AP设备ID
				wifiName,// 需要设备连接的WIFI名字
				wifiPwd,// 需要连接的WIFI密码
				type, // WIFI类型
				devicePwd);
		try {
			ApDataSender.getInstance(context).prepare();
			ApDataSender.getInstance(context).send(s, apDeciceid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * The device id defaults to the text after the last dot of the device IP and is replaced by
	 * the id taken from the hotspot name when apWifiName is a device hotspot. If the phone is not
	 * on the hotspot yet, only the join starts here; the receiver's single-mode branch sends the
	 * start command after the join.
	 */
	private void connectAPAndSendStart() {
		if (WifiUtils.getInstance().isConnectWifi(apWifiName)) {
			String deviceIp = Utils.getAPDeviceIp(context);
			String deviceID = deviceIp.substring(deviceIp.lastIndexOf(".") + 1, deviceIp.length());
			if(ApUtils.isApWifi(apWifiName)){
				deviceID = ApUtils.wifiNameSubToContactID(apWifiName);
			}
			P2PClient.getInstance().sendApStart(deviceID, "0", Utils.ipToIntValue(Utils.getAPDeviceNetAddress(context)));
			showApStartLoading();
		} else {
			try {
				WifiUtils.getInstance().connectWifi(apWifiName, "", 2);
				showApStartLoading();
			} catch (Exception e) {
				e.printStackTrace();
				unableConnectApWifi(true);
			}

		}
	}

	/**
	 * 进入等待AP设备连接WIFI页面
	 */
	private void enterWaitApConnectWifi() {
		Intent intent = new Intent(context, WaitApConnectWifiActivity.class);
		intent.putExtra("apDeviceNetwork",
				new ApDeviceNetwork(apDeciceid,apWifiName, wifiName, wifiPwd, type, devicePwd,visitorUserPwd));
		intent.putExtra("connectType",connectType);
		startActivity(intent);
		finish();
	}

	NormalDialog loadingdialog;

	/**
	 * 显示锁定密码加载对话框
	 */
	public void showApLoading() {
		// Creates a dialog only when none is showing. After 20 s, if the lock never succeeded, it
		// shows a toast. Otherwise it sends the credentials if the phone reached the hotspot, or
		// opens the cannot-connect screen. This makes the timeout a fallback when no
		// network-change broadcast arrives.
		if (loadingdialog == null || !loadingdialog.isShowing()) {
			loadingdialog = new NormalDialog(context);
			loadingdialog.showLoadingDialog();
			loadingdialog.setTimeOut(20 * 1000);
			loadingdialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
				@Override
				public void onTimeOut() {
					if(!isLockSuccess){
						T.showShort(context, R.string.other_was_checking);
					}else{
						if (WifiUtils.getInstance().isConnectWifi(apWifiName)) {
							sendApWifiMsg();
							enterWaitApConnectWifi();
						}else{
							unableConnectApWifi(false);
						}
					}					
				}
			});
		}
	}
	/**
	 * isSwitchSingle is set before connecting so that the hotspot join is handled by the
	 * single-mode branch of the receiver.
	 */
	private void switchApModeDialog(){
		if(apdialog!=null&&apdialog.isShowing()){
			return;
		}
		apdialog=new ConfirmOrCancelDialog(context);
		apdialog.setTitle(getResources().getString(R.string.switch_single_mode_prompt));
		apdialog.setTextNo(getResources().getString(R.string.cancel));
		apdialog.setTextYes(getResources().getString(R.string.confirm));
		apdialog.setOnYesClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apdialog.dismiss();
				isSwitchSingle=true;
				connectAPAndSendStart();
			}
		});
		apdialog.setOnNoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apdialog.dismiss();
			}
		});
		apdialog.show();
	}
	/**
	 * Builds a new dialog on every call. On timeout, staying on the hotspot only shows a toast;
	 * being off it opens the cannot-connect screen in single mode.
	 */
	public void showApStartLoading() {
	    apStartLoading = new NormalDialog(context);
	    apStartLoading.showLoadingDialog();
	    apStartLoading.setTimeOut(20 * 1000);
	    apStartLoading.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
	        @Override
	        public void onTimeOut() {
	            String connectWifiName = WifiUtils.getInstance().getConnectWifiName();
	            if (!TextUtils.isEmpty(connectWifiName) && connectWifiName.equals(apWifiName)) {
	                T.showShort(MyApp.app, R.string.other_was_checking);
	            } else {
	                unableConnectApWifi(true);
	            }
	        }
	    });
	}
	/**
	 * The parameter hides the field of the same name; callers pass true from the single-mode path
	 * and false from the credential path.
	 */
	private void unableConnectApWifi(boolean isSwitchSingle) {
		Intent intent = new Intent(context, UnableConnectWifiActivity.class);
		intent.putExtra("apDeviceNetwork",
				new ApDeviceNetwork(apDeciceid, apWifiName, wifiName, wifiPwd, type, devicePwd,visitorUserPwd));
		intent.putExtra("connectType", connectType);
		intent.putExtra("isSwitchSingle", isSwitchSingle);
		startActivityForResult(intent, 1);
	}

	/**
	 * Reuses the open dialog instead of stacking a second one.
	 */
	private void showConnectWifiDialog() {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new ConfirmDialog(context);
			dialog.setTitle(getResources().getString(R.string.please_connect_wifi));
			dialog.setGravity(Gravity.TOP);
			dialog.setTxButton(getResources().getString(R.string.i_get_it));
			dialog.show();
		}
	}

	/**
	 * 显示WIFI连接规定
	 */
	private void showWifiRequire() {
		if (promptDialog == null || !promptDialog.isShowing()) {
			String title = getResources().getString(R.string.camera_wifi_require);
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

	/**
	 * Set true only on a successful lock; the loading timeout reads it to tell a stuck server call
	 * from a hotspot that never connected.
	 */
	boolean isLockSuccess = false;

	/**
	 * Result "0" derives the passwords and starts the hotspot step. The already-bound code closes
	 * the loading dialog and shows the bound dialog. Other codes and onError show a toast and
	 * leave the loading dialog open, so its timeout shows the checking message because
	 * isLockSuccess is still false.
	 */
	private void lockDeviceBindMaster(String contractId) {
		AccountApi.AccountApiHolder.getInstance().lockDeviceBindMaster2(contractId, new SubscriberListener<LockDeviceBindMasterResult>() {
			@Override
			public void onStart() {}

			@Override
			public void onNext(LockDeviceBindMasterResult result) {
				// Results that carry a toast command are shown as that toast and skip the error
				// code switch.
				if(Utils.isTostCmd(result)){
					T.showLong(context, Utils.GetToastCMDString(result));
				}else{
					switch (result.getError_code()) {
					case "0":
						isLockSuccess = true;
						String ownerPassword = result.getGuestKey();
						randomCreatePwd(ownerPassword);
						connectApWifiAndsend();
						break;
					case "10902012":// session_id错误
						Intent intent2 = new Intent();
						intent2.setAction("com.valtatro.SESSION_ID_ERROR");
						MyApp.app.sendBroadcast(intent2);
						break;
					case "10905001":// 设备ID已经被绑定
						if (loadingdialog != null
								&& loadingdialog.isShowing()) {
							loadingdialog.dismiss();
						}
						showAlreadyBoudDialog();
						break;
					case "10905004":
						T.showShort(context, R.string.device_lock);
						break;						
					default:
						T.showShort(context,Utils.getErrorWithCode(R.string.operator_error, result.getError_code()));
						break;
					}
				}
			}

			@Override
			public void onError(String errorCode, Throwable throwable) {
				T.showLong(context,
						Utils.getErrorWithCode(R.string.configuration_fail, errorCode));
			}
		});
	}
	/**
	 * 随机创建密码
	 * 
	 * @param ownerPwd
	 *            业务返回的用户管理密码
	 */
	private void randomCreatePwd(String ownerPwd) {
		if (TextUtils.isEmpty(ownerPwd)) {
			String[] pwd = ByteUtils.getRandomPwd(1);
			visitorUserPwd = pwd[0];
			visitorPwd = pwd[1];
		} else {
			String userPwd = P2PClient.getInstance().decodeGuestKey(NpcCommon.mThreeNum, ownerPwd);// 用户管理密码，通过业务服务器传过来的。
			if (!TextUtils.isEmpty(userPwd) && !userPwd.equals("0")) {
				visitorUserPwd = userPwd;
				visitorPwd = P2PClient.getInstance().createVisitorPwd(visitorUserPwd);
			} else {// 如果业务服务器传过来的为null，则自己生成用户管理密码
				String[] pwd = ByteUtils.getRandomPwd(1);
				visitorUserPwd = pwd[0];
				visitorPwd = pwd[1];
			}
		}
	}
	/**
	 * Confirming closes this screen, because the device cannot be added to this account.
	 */
	private void showAlreadyBoudDialog() {
		if (bounddialog == null || !bounddialog.isShowing()) {
			bounddialog = new ConfirmDialog(context);
			bounddialog.setTitle(getResources().getString(R.string.has_bound));
			bounddialog.setGravity(Gravity.TOP);
			bounddialog.setTxButton(getResources().getString(
					R.string.i_get_it));
			bounddialog.setOnComfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			bounddialog.show();
		}
	}
	/**
	 * Inserts or updates the AP device record for this account and hotspot name with mark 0, then
	 * opens the monitor with a contact built from the hotspot name, device id and device IP. If
	 * the IP cannot be resolved, the contact's address stays unset. The monitor always receives
	 * connectType 1.
	 */
	private void apStartSuccess() {
		ApDevice apDevice=DataManager.findApDeviceByActiveUserAndName(context, NpcCommon.mThreeNum, apWifiName);
		if(apDevice==null){
			ApDevice tempApDevice=new ApDevice(NpcCommon.mThreeNum, apDeciceid, apWifiName, 0);
			DataManager.insertApDevice(context, tempApDevice);
		}else{
			apDevice.setApMark(0);
			DataManager.updateApDevice(context,apDevice);
		}
		Contact contact = new Contact();
		contact.contactName = apWifiName;
		contact.contactId = apDeciceid;
		try {
			contact.ipadressAddress = InetAddress.getByName(Utils.getAPDeviceIp(context));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	    // 进入监控页面的intent
		Intent intent = new Intent();
		intent.setClass(context, ApModeMonitorActivity.class);		
		IntentUtils.getInstance().changeApModeMoniterIntent(context, contact, intent);
		intent.putExtra("contact", contact);
		intent.putExtra("connectType", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		T.showShort(context, R.string.set_wifi_success);
		finish();
	}
	/**
	 * A picker choice overwrites the name, the stored password, type and both flags. The next
	 * currentWifi run (onResume or a connectivity broadcast) replaces them again with the
	 * connected network when the phone is not on a device hotspot.
	 */
	private ChooseWifiAdapter.ChooseWifiAdapterListener wifiAdapterListener=new ChooseWifiAdapter.ChooseWifiAdapterListener() {
		@Override
		public void wifiItemClick(String scanResultName, int wifiType, boolean is5GWifi, boolean isEncrypt) {
			chooseWifiDialog.dismiss();
			String wifiPwd = SharedPreferencesManager.getInstance().getWifiPwd(context, scanResultName);
			et_wifi_pwd.setText(wifiPwd);
			tx_wifiname.setText(scanResultName);
			type=wifiType;
			ApConfigWifiActivity.this.is5GWifi=is5GWifi;
			ApConfigWifiActivity.this.isWifiEncrypt=isEncrypt;
		}
	};
}
