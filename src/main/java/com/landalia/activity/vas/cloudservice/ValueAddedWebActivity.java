/*
 * Hosts a cloud-service H5 page in a WebView and acts on the JSON messages that the page posts
 * back to the app. initData reads the launch extras and the saved token, and builds a script that
 * copies them into the page's sessionStorage after each same-origin page load. It then opens the
 * start URL, rerouted to a debug host when the stored settings ask for it. PayJsInteface.postMsg
 * parses each message and, mostly by posting work to the UI thread, shares links, closes the
 * screen, switches full screen, starts Alipay or WeChat payment through the presenter, or opens
 * device and playback screens. Messages of type "page" store backWay, alertMsg and pageName, which
 * the title-bar back button and onDestroy read later, and a broadcast receiver registered in
 * initData runs the device password check.
 */
package com.landalia.activity.vas.cloudservice;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.cydara.http.HttpSender;
import com.cydara.utils.SharedPrefreUtils;
import com.landalia.VasPlayBackListActivity;
import com.landalia.activity.AddContactNextActivity;
import com.landalia.activity.BaseActivity;
import com.landalia.activity.ConfigurationDeviceActivity;
import com.landalia.activity.MainControlActivity;
import com.landalia.activity.ModifyNpcPasswordActivity;
import com.landalia.data.Contact;
import com.landalia.entity.LocalDevice;
import com.landalia.entity.pay.PayType;
import com.landalia.fragment.message.cloud.CloudMsgModelImpl;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.interfac.BaseMvpActivity;
import com.landalia.interfac.BasePresenter;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.CheckActivityUseableUtil;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.VasGetInfoUtils;
import com.landalia.utils.VasSPUtils;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.NormalDialog;
import com.p2p.core.P2PClient;
import com.valtano.share.SharePopWindow;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 在线h5增值服务界面
 */
public class ValueAddedWebActivity extends BaseMvpActivity implements ValueAddedContact.IValueAddedView, View.OnClickListener {

    /**
     * Carries out payments for postMsg and onRequestPermissionsResult, and is handed to the base
     * class through bindPresenter.
     */
    private ValueAddedContact.IValueAddedPresenter presenter = new ValueAddedPresenterImpl(this);
    private TextView tvTitle;
    private TextView tvCancelLive;
    private ProgressBar pbLoadProgress;
    /**
     * Progress value at which the load bar hides; WebChromeClient reports progress from 0 to 100.
     */
    private static final int TOTAL_PROGRESS = 100;
    /**
     * Set once the page reports a page named "pay"; onDestroy then queries value-added permissions
     * again for all devices.
     */
    private boolean isPay = false;
    /***** 支付宝 支付接口的data*/
    private String alipaydata;
    /**
     * Ties the permission request made in requestPermission to its answer in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    /**
     * Delay in milliseconds before a WeChat payment attempted without WeChat installed is reported
     * as failed.
     */
    private static final int NO_WX_TO_RESULTPAGE_TIMEOUT = 1000;

    /***
     * 后台参数
     */
    private String backWay;
    private String targetUrl;
    /**
     * Filled from a "page" message; optionBack shows it in a confirm dialog before closing, and
     * closes at once when it is empty.
     */
    private String alertMsg;
    /**
     * Name of the current H5 page from its last "page" message: "pay" sets isPay, "payResult"
     * makes optionBack reload cloud alarm permission, and "live" shows the cancel-live text.
     */
    private String pageName;

    /**
     * Device passed in the "currentDevice" extra; an openCloudPlayback message replaces it with
     * the local contact for the named device when one is found.
     */
    private Contact contact;
    /**
     * Device named by the last updateVersion message, looked up in the local contact list; the
     * password-check replies in mReceiver act only while it is set.
     */
    private Contact curContact;

    /**
     * Each *Js string is one sessionStorage.setItem statement, or empty when its source value is
     * missing; initData joins them into the script run after page loads.
     */
    private String deviceJs;
    private String currentJs;
    private String tokenJs;
    private String currentTelJs;
    private String currentTelJsUrl;
    private String deviceJsUrl;
    private String currentJsUrl;
    private String tokenJsUrl;
    private RelativeLayout rlTitle;
    private WebView webView;
    /**
     * Milliseconds the loading dialog may stay up while waiting for a password-check reply.
     */
    private static final int TIMEOUT = 20 * 1000;

    /**
     * Created with the activity on the main thread, so its delayed runnables run there.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutResId() {
        // From API 21 the status bar is drawn opaque in the app's blue instead of translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.navigation_bar_start_blue));
        }
        AppLogger.log("\u521b\u5efa\u4e86");
        return R.layout.activity_comm_web;
    }

    @Override
    public void initView() {
        rlTitle = (RelativeLayout) findViewById(R.id.layout_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCancelLive = (TextView) findViewById(R.id.tv_canclelive);
        tvCancelLive.setOnClickListener(this);
        pbLoadProgress = (ProgressBar) findViewById(R.id.pb_load_progress);
        pbLoadProgress.setVisibility(View.GONE);
        // The H5 page of the "url" extra; it talks to the app through PayJsInteface.postMsg.
        webView = (WebView) findViewById(R.id.wv_value_added);
        // JavaScript must be on for the bridge and the injected script, and DOM storage for the
        // sessionStorage values.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page reaches postMsg by calling window.android.postMsg with a JSON string.
        webView.addJavascriptInterface(new PayJsInteface(), "android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays shown while the load is below 100 percent and hides when it
                // completes.
                pbLoadProgress.setProgress(newProgress);
                pbLoadProgress.setVisibility(newProgress < TOTAL_PROGRESS ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Shows the title bar again, locks the screen to portrait and resets the system UI visibility
     * flags; used for quitFull and portrait messages.
     */
    private void quitFullScreen() {
        rlTitle.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Hides the title bar, sets the window full screen and locks it to landscape; used for
     * enterFull and landscape messages from the page.
     */
    private void setFullScreen() {
        rlTitle.setVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void initData() {
        // Token saved by the value-added login; its statement goes into the script only when it is
        // non-empty.
        String token = VasSPUtils.getInstance().getToken();
        String url = getIntent().getStringExtra("url");
        String deviceJsonArray = getIntent().getStringExtra("deviceList");
        String currentDevice = getIntent().getStringExtra("currentDevice");
        if (!TextUtils.isEmpty(currentDevice)) {
            // Parsed device object, used later as the fallback device for cloud playback.
            contact = VasGetInfoUtils.getCurDeviceInfo(currentDevice);
        }
        String currentTel = getIntent().getStringExtra("currentTel");
        // Records only whether a token exists, as "***" or empty, never the token itself.
        AppLogger.saveToFile("token.txt", TextUtils.isEmpty(token) ? "" : "***");
        if (!TextUtils.isEmpty(deviceJsonArray)) {
            // The device list goes through jsText so quotes or line breaks in the JSON cannot end
            // the string literal early; for example a value a'b becomes 'a\'b'.
            deviceJs = "window.sessionStorage.setItem('deviceList'," + jsText(deviceJsonArray) + ");";
            deviceJsUrl = "sessionStorage.setItem('deviceList','" + deviceJsonArray + "');";
        }
        if (!TextUtils.isEmpty(currentDevice)) {
            currentJs = "window.sessionStorage.setItem('currentDevice'," + jsText(currentDevice) + ");";
            currentJsUrl = "sessionStorage.setItem('currentDevice','" + currentDevice + "');";
        }
        if (!TextUtils.isEmpty(currentTel)) {
            currentTelJs = "window.sessionStorage.setItem('currentTel'," + jsText(currentTel) + ");";
            currentTelJsUrl = "sessionStorage.setItem('currentTel','" + currentTel + "');";
        }

        if (!TextUtils.isEmpty(token)) {
            tokenJs = "window.sessionStorage.setItem('token','" + token + "');";
            tokenJsUrl = "sessionStorage.setItem('token','" + token + "');";
        }
        String packageName = "window.sessionStorage.setItem('packageName','" + MyApp.app.getPackageName() + "');";
        String packageNameUrl = "sessionStorage.setItem('packageName','" + MyApp.app.getPackageName() + "');";

        // Package name and app name are always sent, so every same-origin load gets at least
        // appVersion, packageName and appName.
        String appName = "window.sessionStorage.setItem('appName','" + getString(com.hdl.vol.R.string.app_name) + "');";
        String appNameUrl = "sessionStorage.setItem('appName','" + getString(com.hdl.vol.R.string.app_name) + "');";


        // Java concatenation turns a null into the text "null", so each missing statement is set
        // to an empty string before the script is joined.
        currentJs = TextUtils.isEmpty(currentJs) ? "" : currentJs;
        deviceJs = TextUtils.isEmpty(deviceJs) ? "" : deviceJs;
        currentTelJsUrl = TextUtils.isEmpty(currentTelJsUrl) ? "" : currentTelJsUrl;
        tokenJs = TextUtils.isEmpty(tokenJs) ? "" : tokenJs;
        currentTelJs = TextUtils.isEmpty(currentTelJs) ? "" : currentTelJs;
        // The setItem calls run in this order: token, current device, device list, current phone
        // number, appVersion fixed at 2, package name, app name.
        String js = tokenJs + currentJs + deviceJs + currentTelJs
                + "window.sessionStorage.setItem('appVersion','2');" + packageName + appName;
        String jsUrl = "javascript:(function({var sessionStorage = window.sessionStorage;" + tokenJsUrl
                + currentJsUrl + deviceJsUrl + currentTelJsUrl
                + "sessionStorage.setItem('appVersion','2');" + packageNameUrl + appNameUrl + "})();";
        AppLogger.log("currentTelJs=" + currentTelJs);
        AppLogger.log("deviceJs=" + deviceJs);
        AppLogger.log("currentJs=" + currentJs);


        AppLogger.log("token=" + (TextUtils.isEmpty(token) ? "" : "***"));
        AppLogger.log("url=" + url);
        // The receiver hears device-setting broadcasts, including the one DeviceSettingClick
        // sends; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ENTER_DEVICE_SETTING");
        mContext.registerReceiver(mReceiver, filter);

        // The page's sessionStorage exists once it has loaded; the values go in then, and only
        // for pages of the start page's origin.
        final String sessionJs = js;
        // The rerouted start URL is kept so that its scheme, host and port can be compared with
        // each page that finishes loading.
        final String startUrl = TextUtils.isEmpty(url) ? null : pageUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // A page of another origin finishes without the script, so the token and device
                // data reach only pages of the start page's origin.
                if (startUrl != null && pageUrl != null && sameOrigin(startUrl, pageUrl))
                    view.evaluateJavascript(sessionJs, null);
            }
        });
        // Without a url extra nothing loads and the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(pageUrl(url));
        }
    }

    /**
     * With the cloud-service server switched to a debug host (the login screen's debug dialog), its
     * pages are taken from that host's "vasweb/" too.
     */
    private String pageUrl(String url) {
        String host = SharedPrefreUtils.getInstance().getHttpMode(this, HttpSender.KEY_ADDED_SERVER_DEBUG_HOST);
        // Rerouting needs all three of a stored HTTP mode of "0", a non-empty debug host and a url
        // under the release VAS web host; any other url is returned as is.
        if ("0".equals(SharedPrefreUtils.getInstance().getHttpMode(this, HttpSender.KEY_HTTPMODE))
                && !TextUtils.isEmpty(host) && url.startsWith(AppConfig.Relese.VAS_WEB_HOST)) {
            // The debug host entry may carry more text after a '|'; only the part before the first
            // '|' is used.
            host = host.split("\\|")[0].trim();
            // Example: host "H|x" and a url made of VAS_WEB_HOST followed by P give "H/vasweb/"
            // followed by P; a host already ending in '/' gets no second slash.
            return (host.endsWith("/") ? host : host + "/") + "vasweb/" + url.substring(AppConfig.Relese.VAS_WEB_HOST.length());
        }
        return url;
    }

    /** the text as a single-quoted JavaScript string */
    private static String jsText(String text) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; for example a'b\c becomes 'a\'b\\c'.
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r") + "'";
    }

    private static boolean sameOrigin(String first, String second) {
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        // Scheme and host compare without case; Uri.getPort is -1 when no port is written, so an
        // explicit port such as :443 counts as a different origin from no port at all.
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    @Override
    protected BasePresenter bindPresenter() {
        return presenter;
    }

    @Override
    public int getActivityInfoId() {
        return 134;
    }

    /**
     * Handles two actions: a device-setting request starts a password check behind a loading
     * dialog, and a password-check reply acts on curContact.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("com.valtatro.ENTER_DEVICE_SETTING")) {

                final Contact contact = (Contact) intent.getSerializableExtra("contact");

                // Replaces the shared dialog field with a loading dialog that outside touches
                // cannot close; the reply handlers and the timeout below are what close it.
                dialog = new NormalDialog(mContext);
                dialog.showLoadingDialog2();
                dialog.setCanceledOnTouchOutside(false);
                // Checks the device's id, stored password and IP; the answer arrives later as a
                // check-password broadcast.
                P2PClient.getInstance().checkPassword(contact.contactId, contact.contactPassword, contact.getDeviceIp());

                // If no reply has closed the dialog after 20 seconds and the activity is still
                // usable, the dialog closes and the other_was_checking message shows.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing() && CheckActivityUseableUtil.isUseable(ValueAddedWebActivity.this)) {
                            dialog.dismiss();
                            T.showShort(ValueAddedWebActivity.this.mContext, R.string.other_was_checking);
                        }
                    }
                }, TIMEOUT);
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_CHECK_PASSWORD")) {
                // A missing result reads as -1, which matches none of the codes below, so nothing
                // happens.
                int result = intent.getIntExtra("result", -1);
                String contactId = intent.getStringExtra("deviceId");
                if (curContact != null) {
                    // Result 9997 closes the dialog and, when the reply's id matches curContact's
                    // id or IP mark, opens its main control screen with the automatic update
                    // check.
                    if (result == 9997) {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (contactId.equals(curContact.contactId) || contactId.equals(curContact.getIpMark())) {
                            Intent intent2 = new Intent(mContext, MainControlActivity.class);
                            intent2.putExtra("contact", curContact);
                            intent2.putExtra("isAutoCheckUpdate", true);
                            startActivity(intent2);
                        }
                    } else if (result == 9999) {
                        // Result 9999 closes the dialog and, for a reply matching curContact,
                        // shows the password-error dialog that lets the user enter a new password.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (contactId.equals(curContact.contactId) || contactId.equals(curContact.getIpMark())) {
                            showPasswordError(contact, new BaseActivity.pwdErrorClickListener() {
                                @Override
                                public void knowClick() {

                                }

                                @Override
                                public void cancleClick() {

                                }

                                @Override
                                public void inputPwdClick(InputPasswordDialog dialog, String contactId, String contactPwd) {
                                    // A new password is rejected when it is empty, longer than 30
                                    // characters, or starts with '0'.
                                    if (TextUtils.isEmpty(contactPwd)) {
                                        T.showShort(mContext, R.string.not_empty);
                                    } else if (contactPwd.length() > 30 || contactPwd.charAt(0) == '0') {
                                        T.showShort(mContext, R.string.device_password_invalid);
                                    } else {
                                        if (dialog != null)
                                            dialog.dismiss();
                                        // A valid entry is encrypted and stored with the plain
                                        // text on the local contact, with defence state set to 2
                                        // and modify time set in seconds, then saved locally and
                                        // synced through NetDeviceOptioner.
                                        String contactPassword = P2PClient.getInstance().encryptPassword(contactPwd);
                                        // Ids that are not in the local contact list are left
                                        // unchanged once the dialog has closed.
                                        Contact chooseContact = FList.getInstance().isContact(contactId);
                                        if (chooseContact != null) {
                                            chooseContact.userPassword = contactPwd;
                                            chooseContact.contactPassword = contactPassword;
                                            chooseContact.defenceState = 2;
                                            chooseContact.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
                                            FList.getInstance().update(chooseContact);
                                            NetDeviceOptioner.getInstance().modifyDevice(chooseContact);
                                        }

                                    }

                                }
                            });
                        }
                    } else if (result == 9998) {
                        // Result 9998 sends the same check again for curContact without touching
                        // the dialog, so the 20-second timeout still applies.
                        if (curContact != null)
                            P2PClient.getInstance().checkPassword(curContact.contactId, curContact.contactPassword, curContact.getDeviceIp());
                    } else if (result == 9996) {
                        // Result 9996 closes the dialog and shows the insufficient-permissions
                        // message.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        T.showShort(mContext, R.string.insufficient_permissions);
                    }
                }


            }
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initData.
        mContext.unregisterReceiver(mReceiver);
        // After a "pay" page was seen, value-added permissions are queried again before the
        // activity goes away.
        if (isPay) {
            loadPermission();
        }

        super.onDestroy();

    }

    /***
     * 加载增值服务的权限（进入过支付页面后退出，或转移成功后调用）
     */
    private void loadPermission() {
        // Queries every local device in one request, and makes no request when there are no device
        // ids; the null callback means no result is handled here.
        String deviceIds = VasGetInfoUtils.getDeviceIdsStr();
        if (!TextUtils.isEmpty(deviceIds))
            new CloudMsgModelImpl().queryAllDeviceVasPermission(deviceIds, null);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so none of the base class's key-down handling runs
        // in this activity.
        return false;
    }


    /***
     * 后台给的动作，关闭主界面
     */
    private void optionBack() {
        // Precondition: backWay must be non-null, since a switch on a null String throws; onClick
        // checks this first.
        switch (backWay) {
            case "exitWebView":
                // Leaving a payResult page also reloads cloud alarm permission.
                if (!TextUtils.isEmpty(pageName) && "payResult".equals(pageName)) {
                    new CloudMsgModelImpl().loadCloudAlarmPermission();
                }
                if (!TextUtils.isEmpty(alertMsg)) {
                    // With an alert, the screen closes only on OK; cancelling the dialog keeps it
                    // open.
                    showTipDialog(alertMsg, new ValueAddedContact.OnClickOkOrCancelBtnListener() {
                        @Override
                        public void onOk() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    finish();
                }
                break;
            // "back" and "redirect" are accepted but do nothing here, so on those pages the title
            // back button leaves the screen open.
            case "back":
                break;
            case "redirect":
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // When the page has set no backWay, the back button closes the screen directly.
                if (!TextUtils.isEmpty(backWay)) {
                    optionBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void showMsg(String msg) {
        T.showShort(this, msg);
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void toPayResultPager(final String resultStatus) {
        // May be called off the UI thread, as by the Timer in postMsg, so the toast is posted to
        // the UI thread.
        AppLogger.saveToFile("topayger.txt", resultStatus);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLogger.log("\u5f00\u59cb\u5237\u65b0");
                // "SUCC" shows success, "CANCEL" shows cancelled, and any other status, "FAIL"
                // included, shows failure.
                showMsg(getString("SUCC".equals(resultStatus) ? R.string.vas_pay_success
                        : "CANCEL".equals(resultStatus) ? R.string.vas_pay_cancel : R.string.vas_pay_failed));
            }
        });


    }


    /***
     * 打开选择对话框
     *
     * @param msg
     * @param clickOkCancelListener
     */
    @Override
    public void showTipDialog(String msg, final ValueAddedContact.OnClickOkOrCancelBtnListener clickOkCancelListener) {
        // OK calls onOk; cancelling the dialog, which setCancelable allows, calls onCancel.
        final NormalDialog dialog = new NormalDialog(getContext());
        dialog.setCancelable(true);
        dialog.setContentStr(msg);
        dialog.setTitle(getString(R.string.prompt));
        dialog.setbtnStr1(getString(R.string.confirm));
        dialog.setbtnStr2(getString(R.string.cancel));
        dialog.setOnButtonOkListener(
                new NormalDialog.OnButtonOkListener() {
                    @Override
                    public void onClick() {
                        clickOkCancelListener.onOk();
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clickOkCancelListener.onCancel();
            }
        });
        dialog.showNetTipDialog();
    }

    /**
     * A contact flagged isConnectApWifi only gets the change_phone_net toast; otherwise
     * isUnSetPasswordDevice may already open a setup screen, and only when it does not does type
     * 11 open the password page while other types go to device settings.
     */
    private void autoCheckUpdateVersion(Contact contact) {
        // 判断是否是从其他手机连接过来的直连设备
        if (contact.isConnectApWifi) {
            T.showShort(mContext, R.string.change_phone_net);
        } else if (!isUnSetPasswordDevice(contact)) { // 判断如果是未设置密码设备跳转到修改/创建密码页面
            // 类型为 11 的设备跳转到修改默认密码界面，否则进入设备设置
            if (contact.contactType == 11) {
                Intent intent = new Intent(mContext, ModifyNpcPasswordActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("isModifyNvrPwd", true);
                mContext.startActivity(intent);
            } else {
                DeviceSettingClick(contact);
            }
        }
    }

    /**
     * An empty id shows an error and an empty stored password asks for one; otherwise the
     * ENTER_DEVICE_SETTING broadcast goes out and mReceiver starts the password check.
     */
    private void DeviceSettingClick(final Contact contact) {
        if (contact.contactId == null || contact.contactId.equals("")) {
            T.showShort(mContext, R.string.username_error);
        } else {
            if (contact.contactPassword == null || contact.contactPassword.equals("")) {
                showPasswordError(contact);
            } else {
                Intent intent = new Intent();
                intent.putExtra("contact", contact);
                intent.setAction("com.valtatro.ENTER_DEVICE_SETTING");
                mContext.sendBroadcast(intent);
            }

        }
    }

    /**
     * Returns true when the device is listed as having no password yet, and in that case has
     * already opened a screen or dialog; otherwise returns false with no side effect.
     */
    private boolean isUnSetPasswordDevice(Contact contact) {
        boolean isUnSetPasswordDevice = true;
        LocalDevice localDevice = FList.getInstance().isContactUnSetPassword(
                contact.contactId);
        if (localDevice != null) {
            // Add type 1 goes to ConfigurationDeviceActivity to create a password, carrying the
            // local custom id, MAC and IP; type 2 asks for the password; any other type opens
            // AddContactNextActivity.
            if (contact.getAddType() == 1) {
                // 跳转到配置设备页面创建密码
                contact.setCustomId(localDevice.getCustomId());
                contact.setMac(localDevice.getMac());
                Intent intent = new Intent(mContext, ConfigurationDeviceActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("isCreatePassword", true);
                intent.putExtra("ipAddress", localDevice.ipadressAddress.getHostAddress());
                mContext.startActivity(intent);

            } else if (contact.getAddType() == 2) {
                showPasswordError(contact);
            } else {
                // The new contact takes only the id, type, a zero message count and the current
                // user from the local device.
                Contact temp = new Contact();
                temp.contactId = localDevice.contactId;
                temp.contactType = localDevice.type;
                temp.messageCount = 0;
                temp.activeUser = NpcCommon.mThreeNum;

                Intent intent = new Intent();
                intent.setClass(mContext, AddContactNextActivity.class);
                intent.putExtra("isCreatePassword", true);
                intent.putExtra("contact", temp);
                String deviceIPadress = localDevice.address.getHostAddress();
                // ipFlag is the last dotted part of the address; for an address ending in .23 it
                // is "23".
                String ipFlag = deviceIPadress.substring(deviceIPadress.lastIndexOf(".") + 1,
                        deviceIPadress.length());

                intent.putExtra("ipFlag", ipFlag);
                intent.putExtra("ip", deviceIPadress);
                mContext.startActivity(intent);
            }
        } else {
            isUnSetPasswordDevice = false;
        }
        return isUnSetPasswordDevice;
    }

    private void shareLink(final String msg, final String title, final String url) {


        // Posted to the UI thread because postMsg calls this from the WebView bridge thread;
        // String.valueOf turns a null title or message into the text "null".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SharePopWindow(mContext).hideFacebook().setLink(url, String.valueOf(title), String.valueOf(msg))
                        .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts on the orientation in effect after the change: landscape hides the title bar and
        // goes full screen without layout limits, and portrait reverses each of these steps.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rlTitle.setVisibility(View.GONE);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rlTitle.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        // Both phone-state and storage permissions are required; if either is missing, both are
        // requested and the payment waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_CODE);
            return;
        }
        // alipaydata holds the signData from the page's pay message, set just before this call.
        presenter.pay(alipaydata, PayType.ALIPAY);
    }

    /**
     * 权限请求回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, counts as a refusal.
                if (grantResults.length == 0) {
                    T.show(mContext, mContext.getString(R.string.auth_reject), 2000);
                } else {
                    // One denied permission is enough to stop the payment and show the refusal
                    // toast.
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            T.show(mContext, mContext.getString(R.string.auth_reject), 2000);
                            return;
                        }
                    }
                    presenter.pay(alipaydata, PayType.ALIPAY);
                }

                break;
        }
    }

    /**
     * Bridge object the page calls as window.android; its methods run on a WebView background
     * thread, which is why UI work is posted with runOnUiThread.
     */
    class PayJsInteface {
        @JavascriptInterface
        public void postMsg(final String jsonStr) {
            AppLogger.log("h5\u8c03\u7528\u672c\u5730\u65b9\u6cd5\uff0c\u62ff\u5230\u8ba2\u5355\u4fe1\u606f\uff1a " + jsonStr);
            // Each message must be a JSON object with a string mesgType and an object mesgContent;
            // empty text, "undefined" or a missing key shows the operator_error toast, and an
            // unknown mesgType is ignored.
            if (!TextUtils.isEmpty(jsonStr) && !"undefined".equals(jsonStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String mesgType = jsonObject.getString("mesgType");
                    JSONObject mesgContent = jsonObject.getJSONObject("mesgContent");
                    switch (mesgType) {
                        case "notificationOperation":
                            String operate = String.valueOf(mesgContent.getString("option"));
                            switch (operate) {
                                case "share":
                                    // The local names are crossed, but shareLink still gets the
                                    // message, title and link from the keys msg, title and url.
                                    String title = mesgContent.getString("url");
                                    AppLogger.log("\u8c03\u7528\u5206\u4eab\u4e86\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002" + title);
                                    String msg = mesgContent.getString("title");
                                    String url = mesgContent.getString("msg");
                                    shareLink(url, msg, title);
                                    break;
                                case "close":
                                    AppLogger.log("---------------");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                    break;
                                case "enterFull":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setFullScreen();
                                        }
                                    });
                                    break;
                                case "quitFull":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            quitFullScreen();
                                        }
                                    });
                                    break;
                                case "updateVersion":
                                    String deviceId = String.valueOf(mesgContent.getString("deviceId"));
                                    AppLogger.log("-------deviceId = " + deviceId);

                                    // curContact is set here on the bridge thread and read by the
                                    // UI runnable below and by the password-check replies in
                                    // mReceiver.
                                    curContact = FList.getInstance().isContact(deviceId);

                                    if (curContact != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A device found in the list opens its main control
                                                // screen with the automatic update check, and this
                                                // screen closes.
                                                Intent intent = new Intent(mContext, MainControlActivity.class);
                                                intent.putExtra("contact", curContact);
                                                intent.putExtra("isAutoCheckUpdate", true);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });

                                    } else {
                                        AppLogger.log("-------");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showMsg(getString(R.string.operator_error));
                                            }
                                        });
                                    }
                                    break;

                                case "transfer":
                                    // Only "success" triggers a permission reload; other results
                                    // are ignored.
                                    String result = String.valueOf(mesgContent.getString("result"));
                                    if ("success".equals(result)) {
                                        loadPermission();
                                    }
                                    break;
                                case "openCloudPlayback":
                                    String deviceId1 = String.valueOf(mesgContent.getString("deviceId"));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When the named device is not in the local list, the
                                            // startup device from the currentDevice extra is used
                                            // instead, and that may be null.
                                            if (deviceId1 != null) {
                                                Contact tempContact = FList.getInstance().isContact(deviceId1);
                                                if (tempContact != null)
                                                    contact = tempContact;
                                            }
                                            Intent intent = new Intent(mContext, VasPlayBackListActivity.class);
                                            intent.putExtra("isShowCloudPlayback", true);
                                            intent.putExtra("isOpenStorageService", true);
                                            intent.putExtra("contact", contact);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                                    break;
                                case "statistics":
                                    AppLogger.log("h5\u57cb\u70b9");
                                    String umId = mesgContent.getString("statisticsId");
                                    if (!TextUtils.isEmpty(umId))
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    break;
                                default:

                                    break;
                            }
                            break;
                        case "configuration":
                            // "landscape" and "portrait" use the same full-screen switches as
                            // enterFull and quitFull; other values do nothing.
                            String orientation = String.valueOf(mesgContent.getString("orientation"));
                            if ("landscape".equals(orientation)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setFullScreen();
                                    }
                                });
                            } else if ("portrait".equals(orientation)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        quitFullScreen();
                                    }
                                });

                            }
                            break;
                        case "pay":
                            // Both keys are required; a missing one is caught below as a JSON
                            // error.
                            String payWay = mesgContent.getString("payWay");
                            String signData = mesgContent.getString("signData");

                            switch (payWay) {
                                case "Ali":

                                    // Kept in a field because the permission callback may resume
                                    // the payment later.
                                    alipaydata = signData;
                                    requestPermission();
                                    break;
                                case "WX":
                                    // Without WeChat, the payment is reported as failed after
                                    // NO_WX_TO_RESULTPAGE_TIMEOUT, from the Timer's own thread.
                                    if (Utils.isWeixinAvilible(ValueAddedWebActivity.this.mContext)) {
                                        presenter.pay(signData, PayType.WXPAY);
                                    } else {
                                        showMsg(getString(R.string.wechat_not_install));
                                        new Timer().schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                toPayResultPager("FAIL");
                                            }
                                        }, NO_WX_TO_RESULTPAGE_TIMEOUT);
                                    }
                                    break;
                                default:
                                    showMsg(getString(R.string.vas_pay_unknow));
                                    break;
                            }

                            break;
                        case "page":
                            try {
                                // getString throws on a missing key, so fields after it keep their
                                // earlier values; for example a message without alert updates
                                // backWay but leaves alertMsg and pageName as before, and
                                // targetUrl is read only for redirect.
                                backWay = mesgContent.getString("backWay");
                                if ("redirect".equals(backWay))
                                    targetUrl = mesgContent.getString("redirect");
                                alertMsg = mesgContent.getString("alert");
                                pageName = mesgContent.getString("pageName");
                                switch (pageName) {
                                    case "pay":
                                        // Read in onDestroy to query permissions again.
                                        isPay = true;
                                        break;
                                    case "payResult":
                                        break;
                                    case "live":
                                        AppLogger.log("\u76f4\u64ad\u9875\u9762\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The cancel-live text appears only on a page named
                                                // "live".
                                                tvCancelLive.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        break;

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showMsg(getString(R.string.operator_error));

                }
            } else {
                showMsg(getString(R.string.operator_error));
            }
        }
    }

}
