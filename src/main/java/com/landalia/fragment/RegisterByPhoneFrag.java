/*
 * Runs the phone-number sign-up screen. With the default arguments it creates a new account; when
 * the arguments carry type 1, it binds a phone number and password to the active account instead.
 * Both paths need a one-time code: a click on get_vercode validates the number and calls
 * requestGetPhoneCode, and a click on btn_register runs register(). register() checks the form,
 * shows loadingDialog, then either verifies the code and submits a registration or submits the
 * binding. The shared fields countryCode, phone, pwd, time and loadingDialog link these steps. A
 * Handler ticks the resend countdown each second, and a BroadcastReceiver registered in
 * onCreateView and removed in onDestroy picks up country choices.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.LoginActivity;
import com.landalia.activity.RegisterActivity;
import com.landalia.activity.SearchListActivity;
import com.landalia.entity.Account;
import com.landalia.entity.CountryCode;
import com.landalia.global.AccountPersist;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.MyPassLinearLayout;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.HttpResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;

/**
 * Implementing OnClickListener lets a single onClick switch serve the five clickable views wired
 * in initUI.
 */
public class RegisterByPhoneFrag extends BaseFragment implements View.OnClickListener {

    private EditText et_phone, et_vercode, et_pwd;
    private Button btn_register;
    private Context context;
    /**
     * Replaced on every showLoadingDialog call. Callbacks check that it is non-null and still
     * showing before dismissing, so in most branches a result toast is dropped once the dialog has
     * already closed.
     */
    NormalDialog loadingDialog;
    private TextView get_vercode;
    private TextView tx_country;
    private TextView tx_user_email;
    private RelativeLayout choosee_country;
    private MyPassLinearLayout ll_p;
    private CheckBox cb_eye;
    private TextView backtime;
    private CheckBox img_protocol;
    private TextView tv_protocol;
    /**
     * Holds the last trimmed number read by the get_vercode click or by register().
     */
    private String phone;
    /**
     * Guards onDestroy so that br is unregistered at most once, and only after regFilter has
     * registered it.
     */
    private boolean isRegFilter = false;
    /**
     * The ticker posted in onCreateView lowers this by one per second, and setRefreshEnAble sets
     * it back to 120.
     */
    private int time = 120;// 倒计时,120s
    /**
     * Runs the countdown Runnable; onDestroyView clears every callback queued on it.
     */
    private Handler handler = new Handler();
    private RegisterActivity mActivity;
    /**
     * Starts as the fragment argument "countryCode" and is replaced by br. Its getCountryCode()
     * chooses the phone check ("86" uses isZhMobileNO, anything else isMobileNO) and is sent with
     * every request whose guard finds it non-empty.
     */
    private CountryCode.CountryCodeBean countryCode;
    private int useType = 0;//0-注册 1-账号绑定手机
    private TextView pageNameTV;
    private TextView pageTipsTV;
    /**
     * Filled by register() so the verifyPhoneCode success callback can pass it as both password
     * and repeat password.
     */
    private String pwd;

    /**
     * Handles the country-choice broadcast: it shows the chosen name and replaces countryCode.
     * When Utils.isSupportPhoneRegister rejects the new code, it asks RegisterActivity to switch
     * to the e-mail fragment with that country.
     */
    BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtatro.ACTION_COUNTRY_CHOOSE")) {
                CountryCode.CountryCodeBean countryCodeBean = (CountryCode.CountryCodeBean) intent.getSerializableExtra("CountryCodeBean");
                tx_country.setText(countryCodeBean.getCountryName());
                countryCode = countryCodeBean;
                if(!Utils.isSupportPhoneRegister(countryCode.getCountryCode())) {
                    mActivity.showRegisterByEmailFrag(countryCode);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_by_phone, container, false);
        context = getActivity();
        // The cast requires the host activity to be RegisterActivity; any other host throws
        // ClassCastException here.
        mActivity = (RegisterActivity) getActivity();
        // getArguments() must be non-null and carry a "countryCode" bean, because initUI reads its
        // name right away. A missing "type" falls back to 0, the registration mode.
        countryCode = (CountryCode.CountryCodeBean) getArguments().getSerializable("countryCode");
        useType = getArguments().getInt("type", 0);
        initUI(view);
        // Registered before any click can open SearchListActivity, so a country chosen there is
        // received.
        regFilter();
        // The ticker reposts itself every 1000 ms for the life of the view but only changes the
        // label while time is above 0. Because time starts at 120, the countdown already runs from
        // view creation. Example: after setRefreshEnAble sets 120, the 120th tick lowers time to
        // 0, calls setRefreshAble and writes "0s".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (time > 0) {
                    time--;
                    if (0 == time) {
                        setRefreshAble();
                    }
                    backtime.setText(time + "s");
                }
                // Reposted on every tick, including at 0, so the loop ends only when onDestroyView
                // removes the callbacks.
                handler.postDelayed(this, 1000);
            }
        }, 1000);
        return view;
    }

    /**
     * Finds the views, wires their clicks to onClick and adapts texts for bind mode. It depends on
     * countryCode having already been read from the arguments.
     */
    private void initUI(View view) {
        tx_user_email = (TextView) view.findViewById(R.id.tx_user_email);
        tv_protocol = (TextView) view.findViewById(R.id.tv_protocol);
        String userProtocol = getString(R.string.user_protocol);
        String strRegisiter = "<u>" + userProtocol + "</u>";
        // Html.fromHtml parses the u tag and toString keeps only the characters, so linkText is
        // the plain protocol title passed to the two-part styler.
        String linkText = Html.fromHtml(strRegisiter).toString();
        tv_protocol.setText(Utils.getTwoColorSizeStyleString(getResources().getString(R.string.before_user_pro), linkText));
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_vercode = (EditText) view.findViewById(R.id.et_vercode);
        et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        btn_register = (Button) view.findViewById(R.id.btn_register);
        get_vercode = (TextView) view.findViewById(R.id.get_vercode);
        tx_country = (TextView) view.findViewById(R.id.tx_country);
        choosee_country = (RelativeLayout) view.findViewById(R.id.choosee_country);
        ll_p = (MyPassLinearLayout) view.findViewById(R.id.ll_p);
        cb_eye = (CheckBox) view.findViewById(R.id.cb_eye);
        backtime = (TextView) view.findViewById(R.id.backtime);
        img_protocol = (CheckBox) view.findViewById(R.id.img_protocol);
        pageNameTV = (TextView)view.findViewById(R.id.page_name_tv);
        pageTipsTV = (TextView)view.findViewById(R.id.page_tips);
        tx_user_email.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        get_vercode.setOnClickListener(this);
        choosee_country.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        // 8 matches the minimum password length that register() enforces.
        ll_p.setLength(8);
        ll_p.setEditextListener(et_pwd);
        tx_user_email.setText(Utils.getTwoColorSizeStyleString(getResources().getString(R.string.no_receive_vercode), getResources().getString(R.string.user_email_register)));
        tx_country.setText(countryCode.getCountryName());
        // Toggles between visible and masked password text. After each switch the cursor is placed
        // at the length of the trimmed text.
        cb_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isc) {
                if (isc) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    String str = et_pwd.getText().toString().trim();
                    et_pwd.setSelection(str.length());
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    String str = et_pwd.getText().toString().trim();
                    et_pwd.setSelection(str.length());
                }
            }
        });
        // Bind mode (type 1) reuses this layout and changes the title, button label and e-mail
        // link text, and shows the tips line; registration hides that line.
        if(1==useType) {
            pageNameTV.setText(R.string.phone_bind_account);
            pageTipsTV.setVisibility(View.VISIBLE);
            btn_register.setText(R.string.bind);
            tx_user_email.setText(Utils.getTwoColorSizeStyleString(getResources().getString(R.string.no_receive_vercode), getResources().getString(R.string.user_email_bind)));
        }else{
            pageTipsTV.setVisibility(View.GONE);
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACTION_COUNTRY_CHOOSE");
        // Registered on the activity context; onDestroy unregisters through the same context.
        context.registerReceiver(br, filter);
        isRegFilter = true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.choosee_country:
                // Only opens the picker. No result is awaited here; countryCode changes only when
                // br receives its action.
                Intent intent = new Intent(context, SearchListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_protocol: {
                Uri uri = Uri.parse(Utils.getUserProtocolUrl());
                Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent3);
                break;
            }
            case R.id.get_vercode:
                // Same checks as register(), in this order: empty number, then "86" numbers
                // through isZhMobileNO and all others through isMobileNO. Both break and return
                // leave onClick without sending a request.
                phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    T.showShort(context, R.string.input_phone);
                    break;
                } // 手机号不合法
                else if ("86".equals(countryCode.getCountryCode())) {
                    if (!Utils.isZhMobileNO(phone)) {
                        T.showShort(context, R.string.phone_format_error);
                        return;
                    }
                } else if (!Utils.isMobileNO(phone)) {
                    T.showShort(context, R.string.phone_format_error);
                    return;
                }
                // The dialog is shown before the request so the callbacks find it showing and can
                // close it.
                showLoadingDialog();
                requestGetPhoneCode(phone); // 请求获取验证码
                break;
            case R.id.tx_user_email:
                // Switches to the e-mail fragment, carrying the current country.
                mActivity.showRegisterByEmailFrag(countryCode);
                break;
            default:
                break;
        }
    }

    private void checkAccountExist(final String account){

        SubscriberListener getUserInfoListener = new SubscriberListener<HttpResult>() {
            @Override
            public void onNext(HttpResult o) {
                switch (o.getError_code()) {
                    case "998":
                        checkAccountExist(account);
                        break;
                    case "999":
                        if(null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        T.showShort(context, R.string.other_was_checking);
                        break;
                    case "10902020": {
                        if(null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        T.showShort(context, R.string.phone_number_used);
                        break;
                    }
                    case "10902021": {
                        if(null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        T.showShort(context, R.string.email_used);
                        break;
                    }
                    case "10901023": {
                        if(null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        T.showShort(context, R.string.email_format_error);
                        break;
                    }
                    case "10902011": {
                        if(null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        requestGetPhoneCode(phone); // 请求获取验证码
                        break;
                    }
                    default:
                        if(null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        String errorStr = String.format(getResources().getString(R.string.get_userinfo_fail), o.getError_code());
                        T.showShort(context, errorStr);
                        break;
                }
            }

            @Override
            public void onError(String arg0, Throwable arg1) {
                if(null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                String errorStr = String.format(getResources().getString(R.string.get_userinfo_fail), arg0);
                T.showShort(context, errorStr);
            }

            @Override
            public void onStart() {
            }
        };

        AccountApi.AccountApiHolder.getInstance().getAccountExist2(account, getUserInfoListener);
    }


    /**
     * Asks the server to send a code to the number under the current country code, then reports
     * the outcome. A server toast command takes priority over the error code; otherwise each code
     * maps to a message, and "998" reissues the request with the same number.
     */
    private void requestGetPhoneCode(String PhoneNO) {
        // 结果回调
        SubscriberListener getPhoneCodeListener = new SubscriberListener<HttpResult>() {
            @Override
            public void onNext(HttpResult o) {
                // Checked before the error code, so a server-supplied message replaces the normal
                // handling. It is shown as a long toast, and only while the dialog is still up.
                if (Utils.isTostCmd(o)) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        T.showLong(context, Utils.GetToastCMDString(o));
                    }
                } else {
                    switch (o.getError_code()) {
                        // Success restarts the countdown only while the dialog is still showing.
                        // If the dialog has already closed, the code is sent but the get_vercode
                        // link stays as it was.
                        case "0":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.vercode_hassend);
                                time = 120;
                                setRefreshEnAble();
                            }
                            break;
                        // Broadcasts SESSION_ID_ERROR app-wide through MyApp.app; this branch
                        // leaves the dialog untouched.
                        case "10902012":
                            Intent intent = new Intent();
                            intent.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(intent);
                            break;
                        // Reissues the identical request; the dialog stays up across the retry.
                        case "998":
                            requestGetPhoneCode(PhoneNO);
                            break;
                        case "999":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.other_was_checking);
                            }
                            break;
                        case "10901022":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.phone_or_email_format_error);
                            }
                            break;
                        case "10902025":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.frequently_try_again);
                            }
                            break;
                        // Unlike the other branches, this toast appears even when the dialog is
                        // already gone.
                        case "10902024":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            T.showShort(context, R.string.failed_send_verification_code);
                            break;
                        case "10902020":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.phone_number_used);
                            }
                            break;
                        default:
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, Utils.getErrorWithCode(R.string.failed_send_verification_code, o.getError_code()));
                            }
                            break;
                    }
                }
            }

            // Transport failure: arg0 is embedded in the failure text, which is shown only while
            // the dialog is still up.
            @Override
            public void onError(String arg0, Throwable arg1) {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    T.showShort(context, Utils.getErrorWithCode(R.string.failed_send_verification_code, arg0));
                }
            }

            @Override
            public void onStart() {
            }
        };
        // With a null country or an empty code nothing is sent; verifyPhoneCode and the
        // registration request use the same guard.
        if( null != countryCode && !TextUtils.isEmpty(countryCode.getCountryCode())) {
            AccountApi.AccountApiHolder.getInstance().getPhoneCode2(countryCode.getCountryCode(), PhoneNO, getPhoneCodeListener);
        }
    }

    /**
     * Builds a new dialog on each call and stores it in loadingDialog, so later callbacks act on
     * the newest one. The same "registering" title is used for code requests, registration and
     * binding. After 20000 ms the timeout listener shows the other_was_checking toast.
     */
    private void showLoadingDialog() {
        loadingDialog = new NormalDialog(context, getResources().getString(R.string.registering), "", "", "");
        loadingDialog.setStyle(2);
        loadingDialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
            @Override
            public void onTimeOut() {
                T.showShort(context, R.string.other_was_checking);
            }
        });
        loadingDialog.setTimeOut(20000);
        loadingDialog.showDialog();
    }

    /**
     * Reads and trims the three inputs and rejects them in this order: missing phone or password,
     * missing code, invalid number, then a bad password. Only when every check passes does it show
     * the dialog and branch on useType.
     */
    private void register() {
        phone = et_phone.getText().toString().trim();
        String validCode = et_vercode.getText().toString().trim();//验证码
        pwd = et_pwd.getText().toString().trim();
        // 判定信息是否填写完毕
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
            T.showShort(context, R.string.not_empty);
            return;
        }
        if (TextUtils.isEmpty(validCode)) {
            T.showShort(context, R.string.input_vercode);
            return;
        }
        // 手机号不合法
        if ("86".equals(countryCode.getCountryCode())) {
            if (!Utils.isZhMobileNO(phone)) {
                T.showShort(context, R.string.phone_format_error);
                return;
            }
        } else {
            if (!Utils.isMobileNO(phone)) {
                T.showShort(context, R.string.phone_format_error);
                return;
            }
        }

        // Length bounds are inclusive. A 7-character password fails, 8 and 30 characters pass this
        // test, and 31 fails. A password of allowed length can still fail when
        // Utils.isWeakPassword flags it.
        if (pwd.length() > 30 || pwd.length() < 8 || Utils.isWeakPassword(pwd)) {
            T.showShort(context, R.string.device_pwd_format_error);
            return;
        } else {
            showLoadingDialog();
            // Registration verifies the code first (verifyPhoneCode, then the seven-argument
            // register). Binding sends the code together with the password in a single bindPhone
            // call.
            if(0==useType) {
                verifyPhoneCode(phone, validCode);
            }else if(1==useType){
                if(null != countryCode && !TextUtils.isEmpty(countryCode.getCountryCode())) {
                    bindPhone(countryCode.getCountryCode(), phone, pwd, validCode);
                }
            }
        }
    }

    /**
     * First server step of registration: it checks the code for the number under the current
     * country code. On "0" it moves straight to account creation without closing the dialog; the
     * registration callbacks dismiss it later.
     */
    private void verifyPhoneCode(final String phoneNO, final String code){
        SubscriberListener registerListener = new SubscriberListener<HttpResult>() {
            @Override
            public void onNext(HttpResult o) {

                if (Utils.isTostCmd(o)) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        T.showLong(context, Utils.GetToastCMDString(o));
                    }
                } else {
                    switch (o.getError_code()) {
                        case "0":
                            // The arguments are version flag "1", an empty e-mail, the number, pwd
                            // twice (as password and repeat), the code, and "1" for the last flag.
                            // pwd is the field that register() filled before this request started.
                            register("1", "", phoneNO, pwd, pwd, code, "1");
                            break;
                        case "10902012":
                            Intent intent = new Intent();
                            intent.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(intent);
                            break;
                        case "998":
                            // Reissues the verification with the same number and code.
                            verifyPhoneCode(phoneNO, code);
                            break;
                        case "10902009":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.verification_code_error);
                            }
                            break;
                        case "10902010":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.vfcode_timeout);
                            }
                            break;
                        default:
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, o.getError_code()));
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(String arg0, Throwable arg1) {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Here the toast appears whether or not the dialog was still up.
                T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, arg0));
            }

            @Override
            public void onStart() {
            }
        };
        if( null != countryCode && !TextUtils.isEmpty(countryCode.getCountryCode())) {
            AccountApi.AccountApiHolder.getInstance().verifyPhoneCode2(countryCode.getCountryCode(), phoneNO, code, registerListener);
        }
    }

    /**
     * Sends the number, password and code through HttpMethods rather than AccountApi. Inside this
     * method the countryCode parameter shadows the field of the same name, so the callbacks use
     * the value passed in.
     */
    private void bindPhone(String countryCode, String phoneNumber, String password, String validCode) {
        AccountApi.AccountApiHolder.getInstance();
        SubscriberListener registerListener = new SubscriberListener<HttpResult>() {
            @Override
            public void onNext(HttpResult o) {

                if (Utils.isTostCmd(o)) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        T.showLong(context, Utils.GetToastCMDString(o));
                    }
                } else {
                    switch (o.getError_code()) {
                        case "0":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                // The success path runs only while the dialog is showing. It sets
                                // phone, countryCode and reserve = 1 on the object returned by
                                // getActiveAccountInfo, then hands that object to bindSuccessful
                                // together with useType.
                                Account accountInfo = AccountPersist.getInstance().getActiveAccountInfo(mActivity);
                                accountInfo.phone = phoneNumber;
                                accountInfo.countryCode = countryCode;
                                accountInfo.reserve = 1;
                                mActivity.bindSuccessful(accountInfo, useType);
                            }
                            break;
                        case "10902012":
                            Intent intent = new Intent();
                            intent.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(intent);
                            break;
                        case "998":
                            bindPhone(countryCode, phone, password, validCode);
                            break;
                        case "10902021":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.email_used);
                            }
                            break;
                        case "10901023":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.email_format_error);
                            }
                            break;
                        case "999":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.other_was_checking);
                            }
                            break;

                        default:
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, o.getError_code()));
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(String arg0, Throwable arg1) {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, arg0));
                }
            }

            @Override
            public void onStart() {
            }
        };
        // Unlike the other requests, this call is not wrapped in a country-code check; register()
        // performs that check before calling.
        HttpMethods.getInstance().bindPhoneAndInitPwd(countryCode, phoneNumber, password, validCode, registerListener);
    }

    /**
     * Final registration request. It adds the current country code plus a fixed "0" and an empty
     * string to the caller's seven values.
     */
    private void register(String VersionFlag, String Email, String PhoneNO, String Pwd, String RePwd, String VerifyCode, String IgnoreSafeWarning) {
        // 结果回调
        SubscriberListener registerListener = new SubscriberListener<HttpResult>() {
            @Override
            public void onNext(HttpResult o) {

                if (Utils.isTostCmd(o)) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        T.showLong(context, Utils.GetToastCMDString(o));
                    }
                } else {
                    switch (o.getError_code()) {
                        case "0":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.regist_success);
                                Intent intent = new Intent();
                                intent.setClass(context, LoginActivity.class);
                                // The number and password go to LoginActivity as the "username"
                                // and "password" extras.
                                intent.putExtra("username", PhoneNO);
                                intent.putExtra("password", Pwd);
                                startActivity(intent);
                                // Finishing RegisterActivity means back navigation from the login
                                // screen does not return to this form.
                                mActivity.finish();
                            }
                            break;
                        case "10902012":
                            Intent intent = new Intent();
                            intent.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(intent);
                            break;
                        case "998":
                            // Reissues the registration with all seven original arguments.
                            register(VersionFlag, Email, PhoneNO, Pwd, RePwd, VerifyCode, IgnoreSafeWarning);
                            break;
                        case "10902021":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.email_used);
                            }
                            break;
                        case "10901023":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.email_format_error);
                            }
                            break;
                        case "999":
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, R.string.other_was_checking);
                            }
                            break;

                        default:
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, o.getError_code()));
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(String arg0, Throwable arg1) {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, arg0));
                }
            }

            @Override
            public void onStart() {
            }
        };
        if( null != countryCode && !TextUtils.isEmpty(countryCode.getCountryCode())) {
            AccountApi.AccountApiHolder.getInstance().register2(VersionFlag, Email, countryCode.getCountryCode(), PhoneNO, Pwd, RePwd, VerifyCode, IgnoreSafeWarning, "0", "", registerListener);
        }
    }

    /**
     * Stops the countdown loop before the views it writes to are released; the receiver stays
     * registered until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // Unregisters br once, using the flag set by regFilter, so a second call cannot throw
        // IllegalArgumentException for a receiver that is no longer registered.
        super.onDestroy();
        if (isRegFilter) {
            context.unregisterReceiver(br);
            isRegFilter = false;
        }
    }

    /**
     * Countdown finished: the request link reappears and the seconds label is removed from the
     * layout with GONE.
     */
    private void setRefreshAble() {
        get_vercode.setVisibility(View.VISIBLE);
        backtime.setVisibility(View.GONE);
    }

    /**
     * Called after a code has been sent. It resets time, hides the link with INVISIBLE so it keeps
     * its space, and shows the label at "120s" until the ticker's next decrement.
     */
    private void setRefreshEnAble() {
        time = 120;
        get_vercode.setVisibility(View.INVISIBLE);
        backtime.setText("120s");
        backtime.setVisibility(View.VISIBLE);
    }
}
