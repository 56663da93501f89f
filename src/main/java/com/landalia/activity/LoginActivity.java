/*
 * Drives the sign-in screen: password login against the account server, third-party sign-in
 * through WeChat, Facebook and LINE, and a hidden debug dialog that overrides server hosts.
 * onCreate wires the views, restores the remembered name, password and country from preferences,
 * registers a broadcast receiver, and refreshes the country-code list at most once a day. Password
 * login runs login → requestLogin → loginSucced, which persists the account, starts a device sync
 * and opens MainActivity. Third-party flows end in loginToServer, which either completes login
 * through the LoginManager or opens WXBindActivity when the server has no matching user. The
 * dialog field is not declared here, so it comes from BaseActivity. That field, together with
 * isDialogCanel and isLoginTimeout, coordinates the loading dialog across the asynchronous
 * callbacks, and the receiver registered in onCreate is released in onDestroy.
 */
package com.landalia.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.hdl.log.AppLogger;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.Account;
import com.landalia.entity.CountryCode;
import com.landalia.entity.FBLoginResult;
import com.landalia.fragment.message.cloud.CloudMsgModelImpl;
import com.landalia.global.AccountPersist;
import com.landalia.global.CheckDeviceUpdateService;
import com.landalia.global.CountryCodeList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.listener.SyncDeviceListener;
import com.landalia.listener.ThirdLoginListener;
import com.landalia.syncdevice.SyncDeviceTaskImpl;
import com.landalia.utils.CheckClickUtil;
import com.landalia.utils.DeviceSyncSPUtils;
import com.landalia.utils.LanguageUtils;
import com.landalia.utils.NotificationManagerUtil;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.VasGetInfoUtils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.DebugDialog;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.GetCountryCodeListResult;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.LoginResult;
import com.cydara.entity.ThirdPartyLoginResult;
import com.cydara.entity.WXAccessAndRefreshToken;
import com.cydara.entity.WeChatInfo;
import com.cydara.http.HttpMethods;
import com.cydara.http.HttpRegistrant;
import com.cydara.subscribers.SubscriberListener;
import com.linecorp.linesdk.LineProfile;
import com.p2p.core.config.AccountApi;
import com.p2p.core.config.AppConfig2;
import com.p2p.core.utils.ByteUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valtano.LoginCallback;
import com.valtano.LoginPlatform;
import com.valtano.login.LoginManager;
import com.valtano.push.bind.BindStatePrefs;

import okhttp3.HttpUrl;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_regist;
    private TextView tv_regist;
    private ImageView iv_wechat, iv_facebook, iv_line;
    private ImageView iv_rem_pwd;
    private ImageView clearUserIv;
    private LinearLayout ll_rempwd;
    private RelativeLayout ll_thirdlogin;
    private EditText mAccountName;
    private EditText mAccountPwd;
    private Context mContext;
    /**
     * Country-code digits saved by the last mobile-number login. An empty value means none was
     * saved, so initRememberPass falls back to the device's current country.
     */
    private String recentCode = "";
    private String recentName = "";
    /**
     * Filled from the first non-empty of three preference keys, but shown only when "remember
     * password" is on.
     */
    private String recentPwd;
    private ImageView iv_logo, iv_arrow;
    /**
     * Trimmed input captured by login(). loginSucced later saves mInputName, so it reflects the
     * text at the moment of the click, not any later edits.
     */
    private String mInputName, mInputPwd;
    private TextView tv_forgetpwd;
    /**
     * Set when the loading dialog times out or the server answers "999", so the other_was_checking
     * message appears once per attempt. login() clears it before each new attempt.
     */
    private boolean isLoginTimeout;
    /**
     * True once the loading dialog is cancelled or times out. Error messages are then suppressed,
     * and loginSucced neither closes the dialog nor navigates. showDialog resets it to false
     * whenever it builds a new dialog.
     */
    private boolean isDialogCanel;
    /**
     * Guards unregisterReceiver in onDestroy, so the receiver is released only if regFilter
     * actually registered it.
     */
    private boolean isRegFilter;
    /**
     * Created lazily on the first WeChat click and reused for later authorization requests.
     */
    private IWXAPI api;
    private TextView tx_country;
    /**
     * Country currently selected. It comes from preferences, from the ACTION_COUNTRY_CHOOSE
     * broadcast, or from the device locale. It prefixes plain phone numbers and is passed to the
     * register and reset-password screens.
     */
    private CountryCode.CountryCodeBean countryCode;
    private boolean isCN;
    private DebugDialog debugDialog;
    /**
     * LoginManager for the platform clicked last, replaced on every third-party click.
     * onActivityResult and loginToServer both go through it, so it must be set before the SDK
     * returns a result.
     */
    private LoginManager thirdPartyStrategy;


    /**
     * Set only in login()'s local-phone branch and never cleared here, so once true it stays true
     * for later attempts in this activity. loginSucced then saves recentCode and
     * country_shorthand.
     */
    boolean isMobileLogin = false;
    /**
     * Toggled by the remember row. It is kept only in memory until loginSucced persists it with
     * putIsRememberPass.
     */
    boolean isRemPwd = false;
    private CheckBox cb_eye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_login);
        NpcCommon.isShowLocalDevice = true;
        initComponent();
        // Must run after initComponent, because it writes into the EditTexts and ImageView that
        // initComponent looks up. Running it earlier would dereference null views.
        initRememberPass();
        // Registered before any login can start, since WeChat authorization codes and country
        // choices only reach this screen through this receiver.
        regFilter();
        isLoginAnother();
        getCountryCodeList();//获取国家码列表
        createNotificationChannel();
        AppConfig2.AppConfigHolder.getInstance();
        //设置当前未登录
        HttpRegistrant.getInstance().saveIsToLogin(false);
        // Asks for all eight permissions at once. The callback handles every result type without
        // acting, so the screen behaves the same whatever the user answers.
        requestAllPermission();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any third-party loading dialog left open is closed before the new intent's credentials
        // are applied.
        closeThirdPartyLoginDialog();
        if (intent != null && intent.getExtras() != null) {
            // Each field is overwritten only when its extra is non-empty, so an intent carrying
            // just a username keeps the password already typed.
            if (!TextUtils.isEmpty(intent.getExtras().getString("username"))) {
                String userName = intent.getExtras().getString("username");
                mAccountName.setText(userName);
            }
        }
        if (intent != null && intent.getExtras() != null) {
            if (!TextUtils.isEmpty(intent.getExtras().getString("password"))) {
                String userPsw = intent.getExtras().getString("password");
                mAccountPwd.setText(intent.getExtras().getString("password"));
                // Places the cursor after the last character of the injected password.
                mAccountPwd.setSelection(userPsw.length());
            }
        }
    }


    private void requestAllPermission() {
        PermissionUtils.getPermissionEach(this, new PermissionUtils.OnPermissionEachResult() {
            @Override
            public void onResult(int requestCode, PermissionUtils.PermissionResultType resultType, List<String> acceptList, List<String> refuseOnceList, List<String> refuseForeverList) {
                // All three branches, including refusal with "don't ask again", fall through with
                // no action.
                switch (resultType) {
                    case ACCEPT:
                        //权限同意
                        break;
                    case REFUSE_ONCE:
                        //拒绝一次
                        break;
                    case REFUSE_FOREVER:
                        //拒绝并勾选了禁止再次询问
                        break;
                }

            }
        }, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO});

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initComponent() {
        iv_line = (ImageView) findViewById(R.id.iv_line);
        iv_line.setOnClickListener(this);
        // The LINE button is hidden whenever ByteUtils.shouldHideLine returns true for this
        // context. Its click listener is still attached.
        if (ByteUtils.shouldHideLine(this)) {
            iv_line.setVisibility(View.GONE);
        }

        iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        iv_facebook = (ImageView) findViewById(R.id.iv_facebook);
        // WeChat and Facebook buttons start hidden on every launch, even though their click
        // listeners are still set below.
        iv_wechat.setVisibility(View.GONE);
        iv_facebook.setVisibility(View.GONE);
        iv_facebook.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        tv_forgetpwd = findViewById(R.id.tv_forgetpwd);

        tv_forgetpwd.setOnClickListener(this);

        mAccountName = (EditText) findViewById(R.id.et_account);
        mAccountPwd = (EditText) findViewById(R.id.et_pwd);

        tv_regist = (TextView) findViewById(R.id.tv_regist);
        btn_regist = (Button) findViewById(R.id.btn_login);
        iv_rem_pwd = (ImageView) findViewById(R.id.iv_remberPwd);
        ll_rempwd = (LinearLayout) findViewById(R.id.ll_rempwd);
        ll_thirdlogin = (RelativeLayout) findViewById(R.id.ll_thirdlogin);
        tx_country = (TextView) findViewById(R.id.tx_country);
        cb_eye = (CheckBox) findViewById(R.id.cb_eye);
        // The whole third-party row is hidden unless Utils.isYooseePackge() returns true.
        if (!Utils.isYooseePackge()) {
            ll_thirdlogin.setVisibility(View.GONE);
        }
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        clearUserIv = findViewById(R.id.clear_user_iv);
        clearUserIv.setVisibility(View.GONE);
        ll_rempwd.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tx_country.setOnClickListener(this);
        //判断isCN
        isCN = LanguageUtils.isLanguage("CN", this);
        iv_arrow.setOnClickListener(this);
        iv_logo.setOnClickListener(this);
        iv_facebook.setVisibility(View.GONE);
        cb_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked swaps the password field to plain text; unchecked masks it again. Either
                // way the cursor is moved to the end.
                if (b) {
                    // 显示
                    mAccountPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    String string = mAccountPwd.getText().toString().trim();
                    // Uses the trimmed length, which is never longer than the field's text, so the
                    // selection index stays in range.
                    mAccountPwd.setSelection(string.length());

                } else {//隐藏
                    mAccountPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    String string = mAccountPwd.getText().toString().trim();
                    mAccountPwd.setSelection(string.length());
                }
            }
        });
        mAccountName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible exactly when the account field has text. Emptying the
                // field hides it again.
                if (TextUtils.isEmpty(s)) {
                    clearUserIv.setVisibility(View.GONE);
                } else {
                    clearUserIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearUserIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged above, which hides this icon.
                mAccountName.setText("");
            }
        });

    }

    /**
     * 创建通道
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26. Older devices skip the call entirely.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManagerUtil.getInstance().createNotificationChannel(NotificationManagerUtil.getInstance().getNotificationManager());
        }
    }

    public void initRememberPass() {
        // The name is looked up in the order recentName_emailorphone, recentName,
        // recentName_email, and the first non-empty value wins.
        recentName = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "recentName_emailorphone");
        if (recentName == null || "".equals(recentName)) {
            recentName = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "recentName");
        }
        if (recentName == null || "".equals(recentName)) {
            recentName = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "recentName_email");
        }

        // The password lookup order differs: recentPass_emailorphone, then recentPass_email, then
        // recentPass.
        recentPwd = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "recentPass_emailorphone");
        if (recentPwd == null || "".equals(recentPwd)) {
            recentPwd = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "recentPass_email");
        }
        if (recentPwd == null || "".equals(recentPwd)) {
            recentPwd = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "recentPass");
        }
        recentCode = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "recentCode");

        // The saved name is always restored. The password is restored only when the remember flag
        // is stored as true; otherwise the field is cleared.
        if (SharedPreferencesManager.getInstance().getIsRememberPass(mContext)) {
            isRemPwd = true;
            mAccountName.setText(recentName);
            mAccountPwd.setText(recentPwd);
            iv_rem_pwd.setImageResource(R.drawable.confirm_rember_pwd);
        } else {
            isRemPwd = false;
            mAccountName.setText(recentName);
            mAccountPwd.setText("");
            iv_rem_pwd.setImageResource(R.drawable.cancle_rember_pwd);
        }

        String country_shorthand = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "country_shorthand");
        // With a saved code, the stored country short name is preferred and the numeric code is
        // the fallback. If neither lookup finds an entry, the "AD" entry is used.
        if (!TextUtils.isEmpty(recentCode)) {
            if (TextUtils.isEmpty(country_shorthand)) {
                countryCode = CountryCodeList.getInstance().getCountryCodeInfoByCode(recentCode);
            } else {
                countryCode = CountryCodeList.getInstance().getCountryCodeInfo(country_shorthand);
            }
            if (countryCode == null) {
                countryCode = CountryCodeList.getInstance().getCountryCodeInfo("AD");
            }

        } else {
            // With no saved code, the country is derived from Utils.getCurrentCountryCodeInfo.
            countryCode = Utils.getCurrentCountryCodeInfo();
            //获取当前地区
        }
        // countryCode must be non-null here. The "AD" fallback covers the saved-code path, but the
        // device-country result is used unchecked.
        tx_country.setText(countryCode.getCountryName());

        showCursorPosition();
    }

    /**
     * 显示账号，密码用户异处
     */
    private void showCursorPosition() {
        // Focus goes to the first empty field. When both fields are filled, focus goes to the
        // password with the cursor at its end.
        String strName = mAccountName.getText().toString().trim();
        String strPwd = mAccountPwd.getText().toString().trim();
        if (TextUtils.isEmpty(strName)) {
            mAccountName.requestFocus();
        } else if (TextUtils.isEmpty(strPwd)) {
            mAccountPwd.requestFocus();
        } else {
            mAccountPwd.requestFocus();
            mAccountPwd.setSelection(strPwd.length());
        }
    }

    @Override
    public int getActivityInfoId() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Both the country label and its arrow open the country list. The receiver below
            // updates countryCode when an ACTION_COUNTRY_CHOOSE broadcast arrives.
            case R.id.tx_country:
            case R.id.iv_arrow:
                intent = new Intent(mContext, SearchListActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_logo:
                // Every logo tap is recorded by debug(), which opens the debug dialog after six
                // quick taps.
                debug();
                break;
            case R.id.ll_rempwd:
                // Flips the flag and its icon. Nothing is written to preferences until a login
                // succeeds.
                isRemPwd = !isRemPwd ? true : false;
                if (isRemPwd)
                    iv_rem_pwd.setImageResource(R.drawable.confirm_rember_pwd);
                else
                    iv_rem_pwd.setImageResource(R.drawable.cancle_rember_pwd);
                break;
            case R.id.btn_login:
                // Rapid repeated taps are dropped by CheckClickUtil, so only one login request
                // starts.
                if (!CheckClickUtil.isFastDoubleClick()) {
                    Utils.hindKeyBoard(v);
                    String connectName = WifiUtils.getInstance().getConnectWifiName();
                    // When connected to an access point, that Wi-Fi network is disconnected first.
                    // Both branches then call login().
                    if (WifiUtils.getInstance().isConnectAP()) {
                        WifiUtils.getInstance().disConnectWifi(connectName);
                        login();
                    } else {
                        login();
                    }
                }
                break;
            case R.id.tv_forgetpwd:
                // Password reset is blocked while connected to an access point; the check_wifi
                // message is passed instead.
                if (WifiUtils.getInstance().isConnectAP()) {
                    T.showLong(mContext, R.string.check_wifi);
                } else {
                    intent = new Intent(this, RetPwdActivity.class);
                    intent.putExtra("countryCode", countryCode);
                    startActivity(intent);
                }
                break;

            case R.id.tv_regist:
                intent = new Intent(mContext, RegisterActivity.class);
                intent.putExtra("countryCode", countryCode);
                startActivity(intent);
                break;
            // WeChat flow: the SendAuth request asks for snsapi_userinfo. The authorization code
            // later arrives as a GetAccessTokenTask broadcast, which starts the getWXAccessToken →
            // getWXRefreshToken → getWXUserInfo → loginToServer chain.
            case R.id.iv_wechat:
                BindStatePrefs.getInstance().setBinded(false);
                if (Utils.isWeixinAvilible(this)) {
                    if (api == null) {
                        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                    }
                    AppLogger.log("iv wechat click");
                    showThirdPartyLoginDialog();
                    // 用SendAuth.Req发送微信授权请求
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);

                    // Set after the request is sent, but before any reply can arrive through the
                    // receiver, so loginToServer finds the WEIXIN strategy in place.
                    thirdPartyStrategy = new LoginManager<>(LoginPlatform.WEIXIN);
                } else {
                    T.showShort(this, R.string.wechat_not_install);
                }
                break;
            case R.id.iv_line:
                BindStatePrefs.getInstance().setBinded(false);
                thirdPartyStrategy = new LoginManager<>(LoginPlatform.LINE);
                // LINE flow: a successful profile goes straight to loginToServer. Errors and
                // cancellation both end with auth_cancle.
                thirdPartyStrategy.login(this, new LoginCallback<LineProfile>() {
                    public void onStart() {
                        AppLogger.log("开始授权了");
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.log("授权出错了" + e);
                        T.showShort(mContext, R.string.auth_cancle);
                    }

                    @Override
                    public void onSuccess(LineProfile lineProfile) {
                        AppLogger.log("授权成功了");
                        loginToServer(FBLoginResult.FacebookLoginOptioner.OPTION_THIRD_LOGIN, lineProfile, LoginPlatform.LINE);
                    }

                    @Override
                    public void onCancel() {
                        AppLogger.log("授权取消了");
                        T.showShort(mContext, R.string.auth_cancle);
                    }
                });
                break;
            case R.id.iv_facebook:
                BindStatePrefs.getInstance().setBinded(false);
                // Facebook flow runs only when Utils.isFacebookAvilible is true. Cancellation here
                // is only logged, with no message to the user.
                if (Utils.isFacebookAvilible(this)) {
                    thirdPartyStrategy = new LoginManager<>(LoginPlatform.FACEBOOK);
                    thirdPartyStrategy.login(this, new LoginCallback<FBLoginResult>() {

                        public void onStart() {
                            AppLogger.log("开始授权了");
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLogger.log("授权出错了" + e);
                            T.showShort(mContext, R.string.facebook_oauth_error);
                        }

                        @Override
                        public void onSuccess(FBLoginResult p) {
                            AppLogger.log("授权成功了");
                            loginToServer(FBLoginResult.FacebookLoginOptioner.OPTION_THIRD_LOGIN, p, LoginPlatform.FACEBOOK);
                        }

                        @Override
                        public void onCancel() {
                            AppLogger.log("授权取消了");
                        }
                    });
                } else {
                    T.showShort(this, R.string.facebook_not_install);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 授权成功后，将access_token等相关参数传递给业务服务器，注册、登录操作
     */
    private void loginToServer(final String option, final Object userInfo, final LoginPlatform thirdPartyType) {
        // Sends the third-party identity to the account server through the current strategy.
        // Loading dialog, error mapping and the no-user case are all handled in the listener.
        AppLogger.log("开始登录到服务器了");
        thirdPartyStrategy.loginByUserId(option, userInfo, new ThirdLoginListener<ThirdPartyLoginResult>(){
            @Override
            public void onStart() {
                showThirdPartyLoginDialog();
            }

            @Override
            public void onError(String error_code, Throwable e) {
                AppLogger.log("登录出错了 " + error_code + "\n" + e);
                closeThirdPartyLoginDialog();
                // An empty code uses the generic operator_error text. Otherwise, codes accepted by
                // Utils.isTostCmd get server-provided text, and the rest go through the switch.
                if (TextUtils.isEmpty(error_code))
                    T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, error_code));
                else
                    //一些特定错误Toast
                    if (Utils.isTostCmd(error_code))
                        T.showShort(mContext, Utils.GetToastCMDString(error_code, e.getMessage()));
                    else {
                        switch (error_code) {
                            // "998" calls loginToServer again with the same arguments. Each
                            // further "998" reply triggers another call.
                            case "998":
                                loginToServer(option, userInfo, thirdPartyType);
                                break;
                            case "999":
                                T.showShort(mContext, R.string.other_was_checking);
                                break;
                            case "10902005":
                                T.showShort(mContext, R.string.password_error);
                                break;
                            case "10902004":
                                T.showShort(mContext, R.string.account_no_exist);
                                break;
                            case "10902007":
                                T.showLong(mContext, R.string.input_countrycode);
                                break;
                            default:
                                T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, error_code));
                                break;
                        }
                    }
            }

            @Override
            public void onLoginSuccess(ThirdPartyLoginResult result) {
                AppLogger.log("登录成功了");
                // The dialog is closed before completeLogin, so the strategy takes over with no
                // loading UI left open.
                closeThirdPartyLoginDialog();
                thirdPartyStrategy.completeLogin(LoginActivity.this, result, userInfo);
            }

            @Override
            public void onNoUser() {
                closeThirdPartyLoginDialog();
                AppLogger.log("服务器没有该用户");
                Intent intent = new Intent(LoginActivity.this, WXBindActivity.class);
                Bundle bundle = new Bundle();
                switch (thirdPartyType) {
                    case FACEBOOK:
                        //facebook
                        FBLoginResult fbInfo = (FBLoginResult) userInfo;
                        bundle.putSerializable("fbUserInfo", fbInfo);
                        break;
                    case LINE:
                        LineProfile lineProfile = (LineProfile) userInfo;
                        bundle.putParcelable("lineUserInfo", lineProfile);
                        break;
                    case WEIXIN:
                    // WEIXIN and any other platform share this branch, which casts userInfo to
                    // WeChatInfo. Any other type would throw ClassCastException here.
                    default:
                        //wechat
                        WeChatInfo weChatInfo = (WeChatInfo) userInfo;
                        bundle.putSerializable("wxUserInfo", weChatInfo);
                        break;
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void login() {
        // Cleared so that a timeout from an earlier attempt does not silence this one's messages.
        isLoginTimeout = false;
        mInputName = mAccountName.getText().toString().trim();
        mInputPwd = mAccountPwd.getText().toString().trim();

        // Format checks run only when both trimmed fields are non-empty, which also keeps
        // charAt(0) in range.
        if (mInputName != null && !mInputName.equals("") && mInputPwd != null && !mInputPwd.equals("")) {

            // Rejects input that is not all digits, not an email, and does not start with '+'.
            if (!Utils.isNumeric(mInputName) && !Utils.isEmail(mInputName)
                    && '+' != mInputName.charAt(0)) {
                T.showShort(mContext, R.string.phone_or_email_format_error);
                return;
            }

            if (Utils.isNumeric(mInputName)) {
                // A number not starting with '0' is treated as a local mobile number. If
                // Utils.isMobileNO accepts it, it is sent as "+code-number", e.g. code 34 and
                // 612345678 become "+34-612345678". When the country name is "other", no prefix is
                // added.
                if (mInputName.charAt(0) != '0') {
                    if (!Utils.isMobileNO(mInputName)) {
                        T.showShort(mContext, R.string.phone_or_email_format_error);
                    } else {
                        isMobileLogin = true;
                        String countrystr = "+" + countryCode.getCountryCode();
                        //+34-
                        requestLogin(!(countryCode.getCountryName().equals("other")) ? countrystr + "-" + mInputName : mInputName, mInputPwd);
                    }
                } else {
                    // A number starting with '0' is treated as an account ID. It is sent unchanged
                    // only up to 10 characters, so "0123456" is sent but the 11-character
                    // "01234567890" gets account_no_exist.
                    if (mInputName.length() > 10) {
                        T.showShort(mContext, R.string.account_no_exist);
                    } else {
                        requestLogin(mInputName, mInputPwd);
                    }
                }
            } else if (Utils.isEmail(mInputName)) {
                requestLogin(mInputName, mInputPwd);
            } else if (Utils.isMobileNOAddCountryCode(mInputName)) {
                requestLogin(mInputName, mInputPwd);
            } else {
                T.showShort(mContext, R.string.phone_or_email_format_error);
            }
        } else if ((mInputName == null || mInputName.equals("")) && (mInputPwd != null && !mInputPwd.equals(""))) {
            T.showShort(mContext, R.string.input_account);
        } else if (!(mInputName == null || mInputName.equals("")) && (mInputPwd == null || mInputPwd.equals(""))) {
            T.showShort(mContext, R.string.not_empty);
        } else {
            T.showShort(mContext, R.string.not_empty);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards SDK results, such as the Facebook sign-in, to the active strategy. Results
        // arriving before any third-party click are ignored.
        if (thirdPartyStrategy != null) {
            thirdPartyStrategy.onActivityResult(requestCode, data);
        }
    }

    /**
     * 显示等待弹窗
     */
    public void showDialog() {
        AppLogger.log("showDialog");
        // A new dialog is built only when none is showing. A dialog already on screen is reused,
        // and its flags and timeout stay as they were.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new NormalDialog(mContext);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // A user cancel marks the attempt as abandoned, which silences later errors
                    // and stops loginSucced from navigating.
                    isDialogCanel = true;
                }
            });
            dialog.setTitle(mContext.getResources().getString(R.string.login_ing));
            // Skipped while the activity is finishing, so no window is attached to a dying
            // activity.
            if (!isFinishing())
                dialog.showLoadingDialog();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
                public void onTimeOut() {
                    // On timeout the other_was_checking message is shown at most once, then both
                    // flags are set. A late server reply is then treated as abandoned.
                    if (!isLoginTimeout) {
                        T.showShort(mContext, R.string.other_was_checking);
                    }
                    isLoginTimeout = true;
                    isDialogCanel = true;
                }
            });
            // 30000 ms gives the request 30 seconds before the timeout listener fires.
            dialog.setTimeOut(30000);
            isDialogCanel = false;
        }
    }

    public void showThirdPartyLoginDialog() {
        AppLogger.log("showThirdPartyLoginDialog");
        // Reuses any existing dialog. No cancel or timeout listener is added here, so this dialog
        // never sets isDialogCanel or isLoginTimeout.
        if (dialog == null) {
            dialog = new NormalDialog(mContext);
        }
        dialog.setTitle(mContext.getResources().getString(R.string.login_ing));
        dialog.showLoadingDialog();
        dialog.setCanceledOnTouchOutside(false);
    }

    public void closeThirdPartyLoginDialog() {
        if (dialog != null) {
            AppLogger.log("showThirdPartyLoginDialog");
            // The field is nulled after dismissing, so the next show builds a fresh dialog.
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 广播
     */
    public void regFilter() {
        // Six app-defined actions plus the system locale change are routed to mReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.REPLACE_EMAIL_LOGIN");
        filter.addAction("com.valtatro.REPLACE_PHONE_LOGIN");
        filter.addAction("com.valtatro.ACTION_COUNTRY_CHOOSE");
        filter.addAction("com.valtatro.SHOW_WXBIND_NETDIALOG");
        filter.addAction("com.valtatro.CLOSE_WXBIND_NETDIALOG");
        filter.addAction("com.valtatro.GetAccessTokenTask");

        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // From API 33 an export flag is required. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out, while system broadcasts such as the locale change still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both fields are replaced even when an extra is missing, whereas the phone variant
            // below keeps the old password if none is sent.
            if (intent.getAction().equals("com.valtatro.REPLACE_EMAIL_LOGIN")) {
                mAccountName.setText(intent.getStringExtra("username"));
                mAccountPwd.setText(intent.getStringExtra("password"));
            } else if (intent.getAction().equals("com.valtatro.REPLACE_PHONE_LOGIN")) {
                mAccountName.setText(intent.getStringExtra("username"));
                String password = intent.getStringExtra("password");
                if (!TextUtils.isEmpty(password)) {
                    mAccountPwd.setText(password);
                    mAccountPwd.setSelection(password.length());
                }
            } else if (intent.getAction().equals("com.valtatro.ACTION_COUNTRY_CHOOSE")) {
                // The chosen bean replaces countryCode, which the next phone login and the
                // register and reset screens then use. A missing extra would throw at
                // getCountryName.
                CountryCode.CountryCodeBean codeBean = (CountryCode.CountryCodeBean) intent.getSerializableExtra("CountryCodeBean");
                tx_country.setText(codeBean.getCountryName());
                countryCode = codeBean;
            } else if (intent.getAction().equals("com.valtatro.SHOW_WXBIND_NETDIALOG")) {
                AppLogger.log("show wxbind netdialog");
                // Uses showDialog, so the WeChat bind screen's request gets the 30-second timeout
                // and the cancel handling.
                showDialog();
            } else if (intent.getAction().equals("com.valtatro.CLOSE_WXBIND_NETDIALOG")) {
                closeThirdPartyLoginDialog();
            } else if (intent.getAction().equals("com.valtatro.GetAccessTokenTask")) {

                String code = intent.getStringExtra("code");
                // The WeChat authorization code from the SDK callback starts the token exchange
                // chain.
                getWXAccessToken(code, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", "authorization_code");
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                //系统语言改变
                Utils.killYoosee(LoginActivity.this,KillProgressActivity.class);
            }
        }
    };


    /**
     * Timestamps of the last six logo taps, oldest first. debug() shifts them left on each tap.
     */
    long[] mHits = new long[6];

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag prevents unregistering twice, which would throw IllegalArgumentException.
        if (isRegFilter) {
            unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
        // Dismissing the debug dialog here keeps a visible window from outliving the activity.
        if (debugDialog != null && debugDialog.isShowing()) {
            debugDialog.debugDialogDismiss();
        }
    }

    private void requestLogin(final String name, final String password) {
        // Maps every server reply code to an action. Each branch that shows an error also
        // dismisses and nulls the loading dialog, and its message is skipped once the user has
        // cancelled.
        SubscriberListener<LoginResult> subscriber = new SubscriberListener<LoginResult>() {
            @Override
            public void onStart() {
                AppLogger.log("requestLogin");
                showDialog();
            }

            @Override
            public void onNext(LoginResult result) {
                //一些特定错误Toast
                if (Utils.isTostCmd(result)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    T.showLong(mContext, Utils.GetToastCMDString(result));
                } else
                    switch (result.getError_code()) {
                        case "0":
                            // Receives the raw typed password, not the prefixed name, so the
                            // remembered password matches what the user entered.
                            loginSucced(result, password);
                            break;
                        case "998":
                            // "998" resends the same name and password. Each further "998"
                            // triggers another request.
                            requestLogin(name, password);
                            break;
                        case "999":
                            // Shares the one-time rule with the dialog timeout, so a timeout
                            // followed by "999" gives a single message.
                            if (!isLoginTimeout) {
                                T.showShort(mContext, R.string.other_was_checking);
                                isLoginTimeout = true;
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            break;
                        case "10902003":
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (!isDialogCanel)
                                T.showShort(mContext, R.string.password_error);
                            break;
                        case "10902011":
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (!isDialogCanel)
                                T.showShort(mContext, R.string.account_no_exist);
                            break;
                        case "10901022":
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (!isDialogCanel)
                                T.showShort(mContext, R.string.phone_or_email_format_error);
                            break;
                        case "10901023":
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (!isDialogCanel)
                                T.showShort(mContext, R.string.email_format_error);
                            break;
                        case "10902007":
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (!isDialogCanel)
                                T.showLong(mContext, R.string.input_countrycode);
                            break;
                        case "10902012"://重新登录
                            // "10902012" is broadcast app-wide as SESSION_ID_ERROR. The loading
                            // dialog is left as it is.
                            Intent intent = new Intent();
                            intent.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(intent);
                            break;
                        default:
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (!isDialogCanel)
                                T.showShort(mContext, Utils.getErrorWithCode(R.string.loginfail, result.getError_code()));//登录失败
                            break;
                    }

            }

            @Override
            public void onError(String error_code, Throwable e) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (!isDialogCanel)
                    T.showShort(mContext, Utils.getErrorWithCode(R.string.loginfail, error_code));
            }
        };
        // Every HttpMethods call in this class is preceded by this AccountApiHolder call.
        AccountApi.AccountApiHolder.getInstance();
        HttpMethods.getInstance().login(name, password, subscriber);
    }

    private void loginSucced(LoginResult result, String password) {
        //记录最后使用的indexHost
        String indexHost = SharedPreferencesManager.getInstance().getData(mContext, "gwell_debug", "indexHost");
        SharedPreferencesManager.getInstance().putData(mContext, "gwell_debug", "lastIndexHost", indexHost);
        //设置第三方可以注册状态
        BindStatePrefs.getInstance().setBinded(false);
        // The country is saved only for logins that were prefixed with a country code.
        if (isMobileLogin) {
            SharedPreferencesManager.getInstance().putData(mContext, "gwell", "recentCode",
                    countryCode.getCountryCode());
            SharedPreferencesManager.getInstance()
                    .putData(mContext, "gwell", "country_shorthand", countryCode.getCountry());
        }
        SharedPreferencesManager.getInstance().putData(mContext, "gwell", "recentName_emailorphone", mInputName);
        // The name is always saved. The password is saved only when remember is on; otherwise an
        // empty string replaces any previously stored one.
        SharedPreferencesManager.getInstance().putData(mContext, "gwell", "recentPass_emailorphone", isRemPwd ? password : "");
        SharedPreferencesManager.getInstance().putIsRememberPass(mContext, isRemPwd);
        // The parse round trip drops leading zeros, e.g. "007" becomes "7". A non-numeric or null
        // code throws NumberFormatException, which is not caught here.
        String rcode_1 = String.valueOf(Long.parseLong(result.getP2PVerifyCode1()));
        String rcode_2 = String.valueOf(Long.parseLong(result.getP2PVerifyCode2()));
        // An existing active account object is reused and its fields overwritten. A new Account is
        // created only when none is stored.
        Account accountInfo = AccountPersist.getInstance().getActiveAccountInfo(mContext);
        if (accountInfo == null) {
            accountInfo = new Account();
        }
        accountInfo.three_number = result.getUserID();
        accountInfo.phone = result.getPhoneNO();
        accountInfo.email = result.getEmail();
        accountInfo.sessionId = result.getSessionID();
        accountInfo.rCode1 = rcode_1;
        accountInfo.rCode2 = rcode_2;
        accountInfo.countryCode = result.getCountryCode();
        accountInfo.logintype = "0";
        accountInfo.SessionId2 = result.getSessionID2();
        accountInfo.nickName = result.getNickName();
        AccountPersist.getInstance().setActiveAccount(mContext, accountInfo);

        //用户ID
        NpcCommon.mThreeNum = AccountPersist.getInstance().getActiveAccountInfo(mContext).three_number;
        // If the dialog was cancelled or timed out, the account is still saved, but the screen
        // stays open with no navigation.
        if (!isDialogCanel) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // Device sync starts only when the server returned a non-empty user ID. MainActivity
            // is opened either way.
            if (!TextUtils.isEmpty(NpcCommon.mThreeNum)) {//登陆成功
                //加载设备，并更新升级
                DeviceSyncSPUtils.build().with(MyApp.app).saveSyncTime("0");
                DeviceSyncSPUtils.build().with(MyApp.app).saveLastUpgradeFlag("1");
                SyncDeviceTaskImpl.build().with(this).syncAllDevise(new SyncDeviceListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(String errorCode, Throwable e) {

                    }

                    @Override
                    public void onCompleted() {
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.loadding.contants");
                        mContext.sendBroadcast(intent);
                        //判断是否开启增值服务，如果开启查询权限
                        if (VasGetInfoUtils.isSupportVas()) {
                            //加载设备,查询授权权限
                            loadVasPermission();
                        }

                    }

                    @Override
                    public void onRetUpgCheckList(LoadDeviceResult data) {
                        // The upgrade check list from the device load is handed to
                        // CheckDeviceUpdateService.
                        CheckDeviceUpdateService.startCheckDeviceUpdate(mContext, data.getRetUpgCheckList());
                    }
                });

            }

            // Stores the current time in milliseconds as text. MainActivity is then started and
            // this screen finished.
            DeviceSyncSPUtils.build().with(this).saveSyncTime(System.currentTimeMillis() + "");
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取服务端的信息
     */
    private void loadVasPermission() {
        // The query runs only when there are device IDs. It passes a null listener, so its result
        // is not handled here.
        CloudMsgModelImpl cloudMsgModel = new CloudMsgModelImpl();
        String allDevicesIdsStr = VasGetInfoUtils.getDeviceIdsStr();
        if (!TextUtils.isEmpty(allDevicesIdsStr))
            cloudMsgModel.queryAllDeviceVasPermission(allDevicesIdsStr, null);
    }

    public void isLoginAnother() {
        // Launched with LoginAnother set to true, the screen shows the reminder_login_another
        // notice, which closes on confirm.
        if (getIntent().getBooleanExtra("LoginAnother", false)) {
            // 标识别其他手机登录
            final ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.setTitle(getString(R.string.reminder_login_another));
            dialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * 发送 获取AccessToken和refresh_token请求
     *
     * @param code
     */
    private void getWXAccessToken(String code, String app_id, String secret, String authorization_code) {
        AccountApi.AccountApiHolder.getInstance();
        // Step one of the WeChat chain exchanges the code for tokens. Only the refresh token is
        // passed on, and an empty one is routed to onError.
        SubscriberListener<WXAccessAndRefreshToken> subscriberListener = new SubscriberListener<WXAccessAndRefreshToken>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(WXAccessAndRefreshToken result) {
                String refreshToken = result.getRefresh_token();
                if (TextUtils.isEmpty(refreshToken)) {
                    // onError ignores its arguments, so passing nulls is fine. It broadcasts
                    // CLOSE_WXBIND_NETDIALOG, which the receiver turns into
                    // closeThirdPartyLoginDialog.
                    onError(null, null);
                    return;
                }
                getWXRefreshToken(app_id, refreshToken);
            }

            @Override
            public void onError(String error_code, Throwable e) {
                Intent intent = new Intent("com.valtatro.CLOSE_WXBIND_NETDIALOG");
                mContext.sendBroadcast(intent);
                T.showShort(mContext, R.string.other_was_checking);
            }

        };
        HttpMethods.getInstance().getWXAccessToken(code, app_id, secret, authorization_code, subscriberListener);
    }

    /**
     * 获取微信AccessToken 和WXRefreshToken
     *
     * @param refreshToken
     */
    private void getWXRefreshToken(String app_id, String refreshToken) {
        AccountApi.AccountApiHolder.getInstance();
        // Step two uses the refresh_token grant. It yields the access token and openid needed to
        // fetch the profile, and an empty access token counts as failure.
        SubscriberListener<WXAccessAndRefreshToken> subscriberListener = new SubscriberListener<WXAccessAndRefreshToken>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(WXAccessAndRefreshToken result) {
                String accessToken = result.getAccess_token();
                if (TextUtils.isEmpty(accessToken)) {
                    onError(null, null);
                    return;
                }
                String openId = result.getOpenid();
                getWXUserInfo(accessToken, openId);
            }

            @Override
            public void onError(String error_code, Throwable e) {
                Intent intent = new Intent("com.valtatro.CLOSE_WXBIND_NETDIALOG");
                mContext.sendBroadcast(intent);
                T.showShort(mContext, R.string.other_was_checking);
            }

        };
        HttpMethods.getInstance().refreshWXToken(app_id, refreshToken, "refresh_token", subscriberListener);
    }

    /**
     * 获取WX用户信息
     *
     * @param accessToken
     * @param openId
     */
    private void getWXUserInfo(String accessToken, String openId) {
        AccountApi.AccountApiHolder.getInstance();
        // Step three fetches the profile. An empty nickname is treated as failure with
        // get_wxinfo_fail; otherwise the WeChatInfo goes to loginToServer as WEIXIN.
        SubscriberListener<WeChatInfo> subscriberListener = new SubscriberListener<WeChatInfo>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(WeChatInfo result) {
                if (TextUtils.isEmpty(result.getNickname())) {
                    onError(null, null);
                    return;
                }
                loginToServer(FBLoginResult.FacebookLoginOptioner.OPTION_THIRD_LOGIN, result, LoginPlatform.WEIXIN);
            }

            @Override
            public void onError(String error_code, Throwable e) {
                Intent intent = new Intent("com.valtatro.CLOSE_WXBIND_NETDIALOG");
                mContext.sendBroadcast(intent);
                T.showShort(mContext, R.string.get_wxinfo_fail);
            }
        };
        HttpMethods.getInstance().getWeChatUserInfo(accessToken, openId, subscriberListener);
    }

    @Override
    protected boolean isSetStatusColor() {
        return true;
    }

    /**
     * 请求服务器获取国家码列表
     */
    private void getCountryCodeList() {
        //间隔24小时请求一次
        Long lastCountryCodeListTime = SharedPreferencesManager.getInstance().getTime(mContext, "get_country_code_time");
        // 1000 * 60 * 60 * 24 = 86,400,000 ms. A fetch done 90,000,000 ms ago triggers a new
        // request, while one done 1,000 ms ago is skipped.
        if (System.currentTimeMillis() - lastCountryCodeListTime > 1000 * 60 * 60 * 24) {
            AccountApi.AccountApiHolder.getInstance();
            SubscriberListener<GetCountryCodeListResult> subscriberListener = new SubscriberListener<GetCountryCodeListResult>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onNext(GetCountryCodeListResult result) {
                    // The list and its timestamp are stored only on code "0". A failed request
                    // leaves the old timestamp, so the next onCreate tries again.
                    if (result.getError_code().equals("0")) {
                        String countryCodeList = result.getCountryCodeList();
                        SharedPreferencesManager.getInstance().putCountryCodeList(mContext, countryCodeList);
                        SharedPreferencesManager.getInstance().putTime(MyApp.app, "get_country_code_time", System.currentTimeMillis());
                        CountryCodeList.getInstance().getSupportPhoneVerCode();
                    }
                }

                @Override
                public void onError(String error_code, Throwable e) {
                }
            };
            HttpMethods.getInstance().getCountryCodeList(subscriberListener);
        }
    }

    public void debug() {
        String strUserName = mAccountName.getText().toString().trim();
        String strPassWord = mAccountPwd.getText().toString().trim();
        // Drops the oldest tap and appends the current uptime, keeping the six most recent taps.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // mHits[0] is the sixth-latest tap. Taps at 0, 300, 600, 900, 1200 and 1500 ms pass
        // because 0 > 1500 − 2000. Both fields must also equal "gw", ignoring case.
        if (mHits[0] > SystemClock.uptimeMillis() - 2000 && ("gw".equalsIgnoreCase(strUserName) && "gw".equalsIgnoreCase(strPassWord))) {
            showInputDialog();
            T.showShort(mContext, getString(R.string.enter_debug_mode));
        }
    }

    private void showInputDialog() {
        // Built once and reused. The three fields are prefilled from gwell_debug, with a stored
        // "release" shown as blank, and setCancelable(false) leaves only the dialog's own buttons
        // to close it.
        if (debugDialog == null) {
            debugDialog = new DebugDialog(mContext);
            debugDialog.setCanceledOnTouchOutside(false);
            debugDialog.setCancelable(false);
            //获取本地缓存debug域名
            String p2pHost = SharedPreferencesManager.getInstance().getData(mContext, "gwell_debug", "p2pHost");
            String indexHost = SharedPreferencesManager.getInstance().getData(mContext, "gwell_debug", "indexHost");
            String addedServerHost = SharedPreferencesManager.getInstance().getData(mContext, "gwell_debug", "addedServerHost");
            if ("release".equals(indexHost)) {
                indexHost = "";
            }
            if ("release".equals(addedServerHost)) {
                addedServerHost = "";
            }
            if (!TextUtils.isEmpty(p2pHost)) {
                debugDialog.setEdtOneText(p2pHost);
            }
            if (!TextUtils.isEmpty(indexHost)) {
                debugDialog.setEdtTwoText(indexHost);
            }
            if (!TextUtils.isEmpty(addedServerHost)) {
                debugDialog.setEdtThreeText(addedServerHost);
            }
            debugDialog.setDebugDialogClickListner(debugClickListner);
        }
        debugDialog.debugDialogShow();
    }

    DebugDialog.DebugDialogClickListner debugClickListner = new DebugDialog.DebugDialogClickListner() {
        @Override
        public void onYesClick(Dialog dialog, View view, String p2phost, String indexhost, String addedServerHost) {
            // Each non-empty host is validated and applied independently. The dialog closes and
            // all three values are saved as typed, even if validation rejected them or all were
            // empty.
            if (TextUtils.isEmpty(p2phost) && TextUtils.isEmpty(indexhost) && TextUtils.isEmpty(addedServerHost)) {
                T.showShort(mContext, getString(R.string.not_empty));
            } else {
                if (!TextUtils.isEmpty(p2phost)) {
                    // A P2P host list is accepted only if it contains both "|" and ".". It is then
                    // handed to AppConfig2.saveHostList.
                    if (p2phost.contains("|") && p2phost.contains(".")) {
                        AppConfig2.AppConfigHolder.getInstance().saveHostList(p2phost);
                        T.showShort(mContext, getString(R.string.set_scuess_debug));
                    } else {
                        T.showShort(mContext, getString(R.string.input_unlawful));
                    }
                }
                if (!TextUtils.isEmpty(indexhost)) {
                    if (urlIsIllegal(indexhost)) {
                        AccountApi.AccountApiHolder.getInstance();
                        HttpMethods.getInstance().openDebugMode(indexhost);
                        T.showShort(mContext, getString(R.string.set_scuess_debug));
                    } else {
                        T.showShort(mContext, getString(R.string.input_unlawful));
                    }
                }
                if (!TextUtils.isEmpty(addedServerHost)) {
                    if (urlIsIllegal(addedServerHost)) {
                        AccountApi.AccountApiHolder.getInstance();
                        HttpMethods.getInstance().openAddedServerDebugMode(addedServerHost);
                        T.showShort(mContext, getString(R.string.set_scuess_debug));
                    } else {
                        T.showShort(mContext, getString(R.string.input_unlawful));
                    }
                }
            }
            if (debugDialog != null && debugDialog.isShowing()) {
                debugDialog.debugDialogDismiss();
            }
            saveDebugHost(p2phost, indexhost, addedServerHost);
        }

        @Override
        public void onNoClick(View view, String p2phost, String indexhost, String addedServerHost) {
            saveDebugHost(p2phost, indexhost, addedServerHost);
            if (debugDialog != null && debugDialog.isShowing())
                debugDialog.debugDialogDismiss();
        }
    };

    private boolean urlIsIllegal(String url) {
        boolean State = false;
        if (url.contains("|")) {
            String[] urlStr = url.split("\\|");
            for (int i = 0; i < urlStr.length; i++) {
                if (HttpUrl.parse(urlStr[i]) == null) {
                    return State;
                }
            }
            State = true;
            return State;
        } else {
            if (HttpUrl.parse(url) != null) {
                State = true;
                return State;
            } else {
                return State;
            }
        }
    }

    /**
     * All three keys are overwritten, including with empty values, which clears any earlier debug
     * host.
     */
    private void saveDebugHost(String p2phost, String indexhost, String addedServerHost) {
        SharedPreferencesManager.getInstance().putData(mContext, "gwell_debug", "p2pHost", p2phost);
        SharedPreferencesManager.getInstance().putData(mContext, "gwell_debug", "indexHost", indexhost);
        SharedPreferencesManager.getInstance().putData(mContext, "gwell_debug", "addedServerHost", addedServerHost);
    }
}
